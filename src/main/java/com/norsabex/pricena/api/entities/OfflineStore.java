/*
 * A physical store branch offering a product, with address, phone numbers, map link and one
 * working-hours string per weekday.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineStore implements Serializable {

    public String StoreName;
    public String OfflineStoreName;
    public String price;
    public String City;
    public String Address;
    public String Branchid;
    public String Storelogo;
    public String PhoneNumber1;
    public String PhoneNumber2;
    public String WorkingHours_Sunday;
    public String WorkingHours_Monday;
    public String WorkingHours_Tuesday;
    public String WorkingHours_Wednesday;
    public String WorkingHours_Thursday;
    public String WorkingHours_Friday;
    public String WorkingHours_Saturday;
    public String GoogleMap;
    public String Availability;
    public String ProductID;
    public String ProductStoreName;
    public String storeid;

    public String currentWorkingStatus;
    public String currentDayWorkingHours;
    public String currentWorkingStatusSummary;
    public String workingHoursPerWeek;
    /**
     * The last fields hold working-status text computed from the weekday hours. storesOptions
     * starts as an empty list, so it can be appended to without a null check.
     */
    public ArrayList<OnlineStore> storesOptions = new ArrayList<>();

    public boolean expanded;
}
