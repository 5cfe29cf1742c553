/*
 * Holds the filter state of a product listing and turns it into request parameters. The state is
 * the price bounds, the price trend and offer flags, the brand and store lists, up to ten numbered
 * properties, a three-level category tree, and the search context strings. Options are marked
 * selected by isSelected = 1 and cleared by 0, and every method that changes a selection ends by
 * handing the whole object to PricenaApplication.saveCurrentFilters. initUnselectableFilters sets
 * the browsing flags from the context strings, and clearFilters and filtersSelected then leave
 * those dimensions alone. buildCurrentFilters maps the current selection to string parameters,
 * while the static buildFiltersWithSearchParams builds a similar map from a SearchParams object
 * instead.
 */
package com.norsabex.pricena.api.entities;

import android.text.TextUtils;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.helpers.EncryptionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public fields are read and written directly by the rest of the program, so the methods below
 * treat null members case by case. Brand, Store and Category are iterated without null checks
 * except in isBrandSelected and isStoreSelected.
 */
public class FiltersResponse implements Serializable {

	/**
	 * Static, so it is shared by every instance. buildCurrentFilters raises it for the length of
	 * its run so that getSelectedPropertyValues sends slugs even when the layout is right-to-left,
	 * then lowers it before returning.
	 */
	public static boolean buildingFilters;

	/**
	 * selectedValue "0" on both bounds means no price range. Any other value on either bound makes
	 * priceRangeSelected true.
	 */
	public Price MaxPrice;
	public Price MinPrice;
	public PriceTrend PriceTrend;
	public HasOffer HasOffer;
	public ArrayList<Brand> Brand;
	public ArrayList<Store> Store;
	/**
	 * The ten properties are reached only by number through switches. A number outside 1..10 gives
	 * an empty list, false or null, depending on the accessor.
	 */
	public FilterProperty Property1;
	public FilterProperty Property2;
	public FilterProperty Property3;
	public FilterProperty Property4;
	public FilterProperty Property5;
	public FilterProperty Property6;
	public FilterProperty Property7;
	public FilterProperty Property8;
	public FilterProperty Property9;
	public FilterProperty Property10;
	public ArrayList<FilterCategory> Category;
	/**
	 * These context strings do not hold user selections. initUnselectableFilters reads them to
	 * decide which browsing flag to set, and several of them are sent as-is in the parameter maps.
	 */
	public String selectedCatid;
	public String offer;
	public String offerStoreName;
	public String Keyword;
	public String Model;
	public String specialQueryID;
	
	// some filters are disabled while browsing
	public boolean browsingCategory;
	/**
	 * When a browsing flag is true, clearFilters keeps that dimension's selection, and
	 * filtersSelected or hasPriceOptionsSelected ignore it.
	 */
	public boolean browsingBrand;
	public boolean browsingOffers;
	public boolean browsingStore;
	/**
	 * "1" hides out-of-stock items: both builders send showOutOfStock "0" for it and "1" for any
	 * other value, including null.
	 */
	public String instock;
	/**
	 * Kept null rather than empty by setRefineKeyword, so the RefineKeywords parameter is either a
	 * real keyword or null.
	 */
	public String refineKeywords;
	
	/**
	 * Each helper saves on its own, so one call persists the object repeatedly. At least 14 saves
	 * happen (keyword, trend, range, ten properties, stock), and up to 18 when no dimension is
	 * being browsed. Price trend, price range, keyword, properties and stock are always reset,
	 * whatever the browsing flags say.
	 */
	public void clearFilters(){
		
		if (!browsingBrand) 
			unselectBrands(); 
		
		if (!browsingOffers)
			unselectOffer();
		
		if (!browsingCategory)
			unselectCategories();
		
		setRefineKeyword(null);
		
		unselectPriceTrend();
		
		unselectPriceRange();
		
		if (!browsingStore) 
			unselectStores();
		
		unselectProperty(1);
		unselectProperty(2);
		unselectProperty(3);
		unselectProperty(4);
		unselectProperty(5);
		unselectProperty(6);
		unselectProperty(7);
		unselectProperty(8);
		unselectProperty(9);
		unselectProperty(10);

		// "0" restores the default, in which out-of-stock items are shown (showOutOfStock "1").
		setInStock("0");
	}
	
	/**
	 * Category, brand and store count only when that dimension is not the one being browsed. The
	 * offer flag is handled the same way inside hasPriceOptionsSelected. Keyword, price trend,
	 * price range and every property always count. getSelectedCategory is called unconditionally,
	 * so Category must not be null here.
	 */
	public boolean filtersSelected(){
		boolean filtersSelected = false;
		
		FilterCategory selectedCategory = getSelectedCategory();
		
		// check for changes in category, brand and store only when not browsing
		if(selectedCategory!=null && !browsingCategory)
			filtersSelected=true;
		if(isBrandSelected() && !browsingBrand)
			filtersSelected=true;
		if(isStoreSelected() && !browsingStore)
			filtersSelected=true;

		boolean Property1Selected = isPropertySelected(1);
		boolean Property2Selected = isPropertySelected(2);
		boolean Property3Selected = isPropertySelected(3);
		boolean Property4Selected = isPropertySelected(4);
		boolean Property5Selected = isPropertySelected(5);
		boolean Property6Selected = isPropertySelected(6);
		boolean Property7Selected = isPropertySelected(7);
		boolean Property8Selected = isPropertySelected(8);
		boolean Property9Selected = isPropertySelected(9);
		boolean Property10Selected = isPropertySelected(10);
		
		boolean refineKeywordSelected= hasKeywordRefine();
		
		 // The result is true if any single check above is true; no order or priority among them
		 // matters.
		 filtersSelected = (filtersSelected || refineKeywordSelected || hasPriceOptionsSelected()
				|| Property1Selected || Property2Selected || Property3Selected
				|| Property4Selected || Property5Selected || Property6Selected
				|| Property7Selected || Property8Selected || Property9Selected
				|| Property10Selected);
		
		return filtersSelected;
	}

	/**
	 * Joins the Slug of each selected value with commas in list order, for example "red,blue" when
	 * those two are selected. It returns null, not an empty string, when nothing is selected. In a
	 * right-to-left layout, outside buildCurrentFilters, it delegates to the FilterValue variant
	 * instead.
	 */
	public String getSelectedPropertyValues(int propertyNumber) {
		
		if (SystemHelpers.isRTL() && !buildingFilters)
			return getArabicSelectedPropertyValues(propertyNumber);
		
		StringBuilder sb = null;
		ArrayList<PropertyValue> values = getPropertyValuesByNumber(propertyNumber);
		for (PropertyValue propertyValue : values) {
			if(propertyValue.isSelected == 1){
				if(sb==null){
					sb = new StringBuilder(propertyValue.Slug);
				}
				else{
					sb.append(',').append(propertyValue.Slug);
				}
			}
		}
		
		if(sb != null){
			return sb.toString();
		}
		else{
			return null;
		}
	}

	/**
	 * Same join as getSelectedPropertyValues, but over FilterValue, the same field that
	 * saveSelectedPropertyValues and unselectProperty(int, String) match on. For example, selected
	 * values "أحمر" and "أزرق" give "أحمر,أزرق". It returns null when none is selected.
	 */
	public String getArabicSelectedPropertyValues(int propertyNumber) {
		StringBuilder sb = null;
		ArrayList<PropertyValue> values = getPropertyValuesByNumber(propertyNumber);
		for (PropertyValue propertyValue : values) {
			if(propertyValue.isSelected == 1){
				if(sb==null){
					sb = new StringBuilder(propertyValue.FilterValue);
				}
				else{
					sb.append(',').append(propertyValue.FilterValue);
				}
			}
		}
		
		if(sb != null){
			return sb.toString();
		}
		else{
			return null;
		}
	}
	
	/**
	 * An unknown number or a missing property yields an empty list, so nothing is cleared, but the
	 * object is still saved.
	 */
	private void unselectProperty(int propertyNumber) {
		for (PropertyValue propertyValue : getPropertyValuesByNumber(propertyNumber)) {
			propertyValue.isSelected = 0;
		}
		
		saveCurrentFilters();
	}

	/**
	 * Unselects the value of the given property whose FilterValue matches, as the chip of that
	 * value is removed.
	 */
	public void unselectProperty(int propertyNumber, String name) {
		// Only the first value whose FilterValue equals name is cleared, and the save happens only
		// then. If nothing matches, no state changes and nothing is saved.
		for (PropertyValue propertyValue : getPropertyValuesByNumber(propertyNumber)) {
			if (propertyValue.FilterValue.equals(name)) {
				propertyValue.isSelected = 0;
				saveCurrentFilters();
				return;
			}
		}
	}

	/**
	 * "0" in both bounds means no range (see priceRangeSelected).
	 */
	public void unselectPriceRange() {
		// Null bounds are skipped, and the save still happens.
		if (MinPrice != null) MinPrice.selectedValue = "0";
		if (MaxPrice != null) MaxPrice.selectedValue = "0";
		saveCurrentFilters();
	}

	public void unselectOffer() {
		// Without a HasOffer object there is nothing to clear, but the save still runs.
		if (HasOffer!=null) HasOffer.isSelected=0;
		saveCurrentFilters();
	}
	
	/**
	 * True only for a non-null, non-empty keyword. setRefineKeyword already turns empty into null.
	 */
	public boolean hasKeywordRefine() {
		return !TextUtils.isEmpty(refineKeywords);
	}
	
	public void setInStock(String inStck) {
		this.instock = inStck;
		saveCurrentFilters();
	}
	
	/**
	 * Clears the top level and at most two levels of children. Nodes deeper than the third level
	 * are not visited. Category itself must be non-null.
	 */
	public void unselectCategories() {
		for (int i = 0; i < Category.size(); i++) {
			FilterCategory cat = Category.get(i);
			cat.isSelected=0;
			if(cat.children!=null){
			for (int j = 0; j < cat.children.size(); j++) {
				FilterCategory sbCat = cat.children.get(j);
				sbCat.isSelected=0;
				if(sbCat.children!=null){
				for (int k = 0; k < sbCat.children.size(); k++) {
					FilterCategory sbsbCat = sbCat.children.get(k);
					sbsbCat.isSelected=0;
				}
				}
			}
			}
		}
		
		saveCurrentFilters();
	}

	/**
	 * Every node in the three visited levels is rewritten. Nodes whose id equals id get 1 and all
	 * others get 0, so an id that matches nothing leaves the tree fully cleared. If two nodes
	 * share the id, both are marked, and getSelectedCategory will report the one met first in
	 * top-down order.
	 */
	public void selectCategoryById(int id) {
		for (int i = 0; i < Category.size(); i++) {
			FilterCategory cat = Category.get(i);
			if(cat.id==id)
				cat.isSelected=1;
			else			
				cat.isSelected=0;
			
			if(cat.children!=null){
			for (int j = 0; j < cat.children.size(); j++) {
				FilterCategory sbCat = cat.children.get(j);
				if(sbCat.id==id)
					sbCat.isSelected=1;
				else			
					sbCat.isSelected=0;

				if(sbCat.children!=null){
				for (int k = 0; k < sbCat.children.size(); k++) {
					FilterCategory sbsbCat = sbCat.children.get(k);
					if(sbsbCat.id==id)
						sbsbCat.isSelected=1;
					else			
						sbsbCat.isSelected=0;
				}
				}
			}
			}
		}
		
		saveCurrentFilters();
	}

	public void setRefineKeyword(String refineKeyword) {
		// An empty string is stored as null, so hasKeywordRefine and the RefineKeywords parameter
		// treat "" and null alike.
		this.refineKeywords = TextUtils.isEmpty(refineKeyword) ? null : refineKeyword;
		saveCurrentFilters();
	}

	public void unselectPriceTrend() {
		// A missing PriceTrend is skipped, but the object is saved either way.
		if(PriceTrend!=null)
		this.PriceTrend.isSelected = 0;
		saveCurrentFilters();
	}	
	
	/**
	 * All four flags are reset first. Then only the first matching case sets one: search, store
	 * name, offer, category, brand, then selected stores. Afterwards specialQueryID "2" forces
	 * browsingStore on top of whatever case matched. Example: Keyword "tv" with specialQueryID "2"
	 * takes the search case and then gets browsingStore = true. An offer of "*" skips the offers
	 * case and falls through to the category test.
	 */
	public void initUnselectableFilters() {
		
		browsingCategory = false;
		browsingBrand = false;
		browsingStore = false;
		browsingOffers = false;

		// True when Keyword or specialQueryID, or both, is non-empty.
		if (!(TextUtils.isEmpty(this.Keyword) && TextUtils.isEmpty(this.specialQueryID))) {
			//search case
			//all filters enabled
			
		} else if (!TextUtils.isEmpty(this.offerStoreName)) {
			//store case
			browsingStore = true;
			
		} else if (!TextUtils.isEmpty(this.offer) && !TextUtils.equals(this.offer, "*")) {
			//offers case
			browsingOffers = true;
		
		} else if (getSelectedCategory() != null || !TextUtils.isEmpty(this.selectedCatid)) {
			//category case
			browsingCategory = true;
		
		} else if (getSelectedBrands().size() != 0) {
			//brand case
			browsingBrand = true;
		
		} else if (getSelectedStores().size() != 0) {
			//store case
			browsingStore = true;
		}

		if (TextUtils.equals(specialQueryID, "2")) {
			browsingStore = true;
		} 
	}
	
	/**
	 * Most keys are put even when their filter is empty, with a null value. Only categoryid and
	 * categoryName are left out when no category is selected. ts is the current time in whole Unix
	 * seconds passed through EncryptionHelpers.generateEncodedString. The selection is read as it
	 * stands; nothing here is saved.
	 */
	public HashMap<String, String> buildCurrentFilters() {
		
		//while this flag is set, property values are built from slugs even in arabic
		buildingFilters = true;
		
		HashMap<String, String> map = new HashMap<String, String>();
		// Token & TS
		map.put("token", PricenaApplication.getToken());
		// Dividing milliseconds by 1000 truncates, so 1700000000999 ms becomes "1700000000" before
		// encoding.
		map.put("ts", EncryptionHelpers.generateEncodedString(String.valueOf(System.currentTimeMillis() / 1000)));

		// Result Update
		map.put("RefineKeywords", refineKeywords);

		// Stores
		map.put("stores", getSelectedStoresString());
		// Stores go out twice: "stores" carries each selected store's FilterValueID and
		// "storesNames" its FilterValue.
		map.put("storesNames", getSelectedStoreNames());
		
		// Category
		FilterCategory selectedCategory = getSelectedCategory();
		if (selectedCategory != null) {
			map.put("categoryid", String.valueOf(selectedCategory.id));
			map.put("categoryName", selectedCategory.name);
		}
		
		// Deals & Offers
		map.put("specialQueryID", isPriceTrendSelected() ? "1": null);
		
		// A selected HasOffer sends its own FilterValue. Otherwise the context offer string is
		// forwarded, which may be null or "*".
		if (isOfferSelected()) {
			map.put("offer", HasOffer.FilterValue);
		} else {
			map.put("offer",offer);
		}
		
		// instock "1" gives showOutOfStock "0". "0", null or anything else gives "1".
		map.put("showOutOfStock", TextUtils.equals(instock, "1") ? "0" : "1");
		
		// Price Range
		if (!priceRangeSelected()) {
			map.put("minprice", null);
			map.put("maxprice", null);
		} else {
			map.put("maxprice", MaxPrice.selectedValue);
			map.put("minprice", MinPrice.selectedValue);
		}

		// Brands
		map.put("brands", getSelectedBrandsString());

		// Property #1
		String pr1vals = getSelectedPropertyValues(1);
		// The property id is sent only when some value of it is selected, so PropertyN and
		// PropertyNValues are null together. Because the values string is non-null only when the
		// property exists, Property1.id is not read on a null property.
		map.put("Property1", pr1vals==null?null:String.valueOf(Property1.id));
		map.put("Property1Values", pr1vals);
		
		// Property #2
		String pr2vals = getSelectedPropertyValues(2);
		map.put("Property2", pr2vals==null?null:String.valueOf(Property2.id));
		map.put("Property2Values", pr2vals);

		// Property #3
		String pr3vals = getSelectedPropertyValues(3);
		map.put("Property3", pr3vals==null?null:String.valueOf(Property3.id));
		map.put("Property3Values", pr3vals);

		// Property #4
		String pr4vals = getSelectedPropertyValues(4);
		map.put("Property4", pr4vals==null?null:String.valueOf(Property4.id));
		map.put("Property4Values", pr4vals);

		// Property #5
		String pr5vals = getSelectedPropertyValues(5);
		map.put("Property5", pr5vals==null?null:String.valueOf(Property5.id));
		map.put("Property5Values", pr5vals);

		// Property #6
		String pr6vals = getSelectedPropertyValues(6);
		map.put("Property6", pr6vals==null?null:String.valueOf(Property6.id));
		map.put("Property6Values", pr6vals);

		// Property #7
		String pr7vals = getSelectedPropertyValues(7);
		map.put("Property7", pr7vals==null?null:String.valueOf(Property7.id));
		map.put("Property7Values", pr7vals);
		
		// Property #8
		String pr8vals = getSelectedPropertyValues(8);
		map.put("Property8", pr8vals==null?null:String.valueOf(Property8.id));
		map.put("Property8Values", pr8vals);

		// Property #9
		String pr9vals = getSelectedPropertyValues(9);
		map.put("Property9", pr9vals==null?null:String.valueOf(Property9.id));
		map.put("Property9Values", pr9vals);

		// Property #10
		String pr10vals = getSelectedPropertyValues(10);
		map.put("Property10", pr10vals==null?null:String.valueOf(Property10.id));
		map.put("Property10Values", pr10vals);
		
		map.put("Keyword", Keyword);
		
		// Lowered here so that later calls from the UI go back to display text in a right-to-left
		// layout.
		buildingFilters = false;
		
		return map;
	}
	
	/**
	 * A price range or a selected trend always counts. The offer flag counts only when offers are
	 * not the dimension being browsed.
	 */
	public boolean hasPriceOptionsSelected() {
		
		if (priceRangeSelected()) return true;
		
		if (PriceTrend != null && PriceTrend.isSelected == 1) return true;
		
		return (HasOffer != null && HasOffer.isSelected == 1 && !browsingOffers);
	}

	public boolean isPriceTrendSelected() {
	    return PriceTrend !=null && PriceTrend.isSelected == 1;
	}
	
	public boolean isOfferSelected() {
		// Any non-zero isSelected counts here, whereas the other checks in this class test for
		// exactly 1.
		return HasOffer !=null && HasOffer.isSelected != 0;
	}
	
	public boolean priceRangeSelected() {
		
		// Both bounds must exist. Then one bound differing from "0" is enough. For example, min
		// "0" with max "500" returns true.
		if(MinPrice==null || MaxPrice==null)
			return false;
		else 
			return (!MinPrice.selectedValue.equals("0") || !MaxPrice.selectedValue.equals("0"));
	}
	
	/**
	 * Joins the FilterValue of each selected brand with commas in list order. The length check
	 * skips the separator before the first item. Returns null when no brand is selected, for
	 * example "Acme,Zed" when two are selected.
	 */
	public String getSelectedBrandsString() {
		StringBuilder sb = new StringBuilder("");
	    for (Brand brand : Brand) {
	        if (brand.isSelected == 1) {
	            if (sb.length() == 0) {
	                sb.append(brand.FilterValue);
	            }
	            else {
	                sb.append(',').append(brand.FilterValue);
	            }
	        }
	    }
	    
	    String string = sb.toString();
	    return string.isEmpty() ? null : string; 
	}
	
	public boolean isBrandSelected() {
		// Unlike getSelectedBrandsString, this tolerates a null Brand list and returns false.
		if (Brand == null) return false;
	    for (Brand brand : Brand) {
	    	if (brand.isSelected == 1) {
	    		return true;
	    	}
	    }
	    
	    return false; 
	}
	
	/**
	 * Uses FilterValueID, while getSelectedStoreNames joins FilterValue over the same selected
	 * stores. Both return null when no store is selected.
	 */
	public String getSelectedStoresString() {
		StringBuilder sb = new StringBuilder("");
	    for (Store store : Store) {
	        if (store.isSelected == 1) {
	            if (sb.length() == 0) {
	                sb.append(store.FilterValueID);
	            }
	            else {
	                sb.append(',').append(store.FilterValueID);
	            }
	        }
	    }
	    
	    String string = sb.toString();
	    return string.isEmpty() ? null : string; 
	}
	
	public String getSelectedStoreNames() {
		StringBuilder sb = new StringBuilder("");
	    for (Store store : Store) {
	        if (store.isSelected == 1) {
	            if (sb.length() == 0) {
	                sb.append(store.FilterValue);
	            }
	            else {
	                sb.append(',').append(store.FilterValue);
	            }
	        }
	    }
	    
	    String string = sb.toString();
	    return string.isEmpty() ? null : string; 
	}
	
	/**
	 * Returns a new list holding the selected brand objects themselves, empty when none is
	 * selected. initUnselectableFilters only checks its size.
	 */
	public ArrayList<Brand> getSelectedBrands() {
		ArrayList<Brand> selected = new ArrayList<Brand>();
		
        for (Brand brand : Brand) {
        	if (brand.isSelected == 1) {
				selected.add(brand);
			}
		}
        
		return selected; 
	}
	
	/**
	 * Same as getSelectedBrands for stores, used by initUnselectableFilters for the last case.
	 */
	public ArrayList<Store> getSelectedStores() {
		ArrayList<Store> selected = new ArrayList<Store>();
		
        for (Store store : Store) {
        	if (store.isSelected == 1) {
				selected.add(store);
			}
		}
        
		return selected; 
	}

	/**
	 * Matches on FilterValue and rewrites every brand. A brand missing from values becomes
	 * unselected, so an empty list clears all, and duplicates in values change nothing.
	 */
	public void saveSelectedBrands(ArrayList<String> values) {
		for (Brand brand : Brand) {
			brand.isSelected = values.contains(brand.FilterValue)? 1 : 0;
		}
		
		saveCurrentFilters();
	}

	/**
	 * Same rule as saveSelectedBrands, applied to stores by FilterValue, not FilterValueID.
	 */
	public void saveSelectedStores(ArrayList<String> values) {
		for (Store store : Store) {
			store.isSelected = values.contains(store.FilterValue)? 1 : 0;
		}
		
		saveCurrentFilters();
	}
	
	/**
	 * A propNumber outside 1..10 matches no case, so nothing changes, but the object is still
	 * saved.
	 */
	public void saveSelectedPropertyValues(ArrayList<String> values, int propNumber) {
		switch (propNumber) {
		case 1:
			for (PropertyValue pValue : Property1.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 2:
			for (PropertyValue pValue : Property2.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 3:
			for (PropertyValue pValue : Property3.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 4:
			for (PropertyValue pValue : Property4.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 5:
			for (PropertyValue pValue : Property5.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 6:
			for (PropertyValue pValue : Property6.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 7:
			for (PropertyValue pValue : Property7.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 8:
			for (PropertyValue pValue : Property8.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 9:
			for (PropertyValue pValue : Property9.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		case 10:
			for (PropertyValue pValue : Property10.values) {
				pValue.isSelected = values.contains(pValue.FilterValue)? 1 : 0;
			}
			break;
		}
		
		saveCurrentFilters();
	}

	/**
	 * Only the first brand with that FilterValue is cleared. No match means no change and no save.
	 */
	public void unselectBrand(String name) {
		for (Brand brand : Brand) {
			if (brand.FilterValue.equals(name)) {
				brand.isSelected = 0;
				saveCurrentFilters();
				return;
			}
		}
	}

	/**
	 * Same rule as unselectBrand: the first store matching by FilterValue is cleared and saved,
	 * otherwise nothing happens.
	 */
	public void unselectStore(String name) {
		for (Store store : Store) {
			if (store.FilterValue.equals(name)) {
				store.isSelected = 0;
				saveCurrentFilters();
				return;
			}
		}
		
	}
    
	public boolean isStoreSelected() {
		// A null Store list counts as nothing selected.
		if (Store == null) return false;
	    for (Store store : Store) {
	    	if (store.isSelected == 1) {
	    		return true;
	    	}
	    }
	    
	    return false; 
	}
	
	/**
	 * A missing property or a number outside 1..10 leaves values null and returns false.
	 */
	public boolean isPropertySelected(int propertyNumber) {
		ArrayList<PropertyValue> values = null;
		switch (propertyNumber) {
		case 1:
		if (Property1 != null)
			values = Property1.values;
		break;
		case 2:
		if (Property2 != null)
			values = Property2.values;
		break;
		case 3:
		if (Property3 != null)
			values = Property3.values;
		break;
		case 4:
		if (Property4 != null)
			values = Property4.values;
		break;
		case 5:
		if (Property5 != null)
			values = Property5.values;
		break;
		case 6:
		if (Property6 != null)
			values = Property6.values;
		break;
		case 7:
		if (Property7 != null)
			values = Property7.values;
		break;
		case 8:
		if (Property8 != null)
			values = Property8.values;
		break;
		case 9:
		if (Property9 != null)
			values = Property9.values;
		break;
		case 10:
		if (Property10 != null)
			values = Property10.values;
		break;
		}
		
		if (values == null) {
			return false;
		}
		
		for (PropertyValue pValue : values) {
			if (pValue.isSelected == 1)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null both for a missing property and for a number outside 1..10.
	 */
	public String getPropertyNameByNumber(int propertyNumber) {
		switch (propertyNumber) {
		case 1:
			if (Property1 == null) return null;
			return Property1.name;
		case 2:
			if (Property2 == null) return null;
			return Property2.name;
		case 3:
			if (Property3 == null) return null;
			return Property3.name;
		case 4:
			if (Property4 == null) return null;
			return Property4.name;
		case 5:
			if (Property5 == null) return null;
			return Property5.name;
		case 6:
			if (Property6 == null) return null;
			return Property6.name;
		case 7:
			if (Property7 == null) return null;
			return Property7.name;
		case 8:
			if (Property8 == null) return null;
			return Property8.name;
		case 9:
			if (Property9 == null) return null;
			return Property9.name;
		case 10:
			if (Property10 == null) return null;
			return Property10.name;
		}
		
		return null;
	}
	
	/**
	 * When the property exists, this returns its own values list, so callers that set isSelected
	 * on its items change the live state. That is how unselectProperty works. A missing property
	 * or an unknown number gets a fresh empty list instead.
	 */
	public ArrayList<PropertyValue> getPropertyValuesByNumber(int propertyNumber) {
		ArrayList<PropertyValue> values = new ArrayList<PropertyValue>();
		switch (propertyNumber) {
		case 1:
		if (Property1 != null)
			values = Property1.values;
		break;
		case 2:
		if (Property2 != null)
			values = Property2.values;
		break;
		case 3:
		if (Property3 != null)
			values = Property3.values;
		break;
		case 4:
		if (Property4 != null)
			values = Property4.values;
		break;
		case 5:
		if (Property5 != null)
			values = Property5.values;
		break;
		case 6:
		if (Property6 != null)
			values = Property6.values;
		break;
		case 7:
		if (Property7 != null)
			values = Property7.values;
		break;
		case 8:
		if (Property8 != null)
			values = Property8.values;
		break;
		case 9:
		if (Property9 != null)
			values = Property9.values;
		break;
		case 10:
		if (Property10 != null)
			values = Property10.values;
		break;
		}
		
		return values;
	}
	
	/**
	 * Searches top-down in three levels, checking each node before its children, and returns the
	 * first node with that id, or null.
	 */
	public FilterCategory getCategoryById(int id) {
		
		for (int i = 0; i < Category.size(); i++) {
			FilterCategory cat = Category.get(i);
			if(cat.id == id)
			{
				return cat;
			}

			if(cat.children != null){
			for (int j = 0; j < cat.children.size(); j++) {
				FilterCategory sbCat = cat.children.get(j);	
				if(sbCat.id == id)
				{
					return sbCat;
				}

				if(sbCat.children != null){
				for (int k = 0; k < sbCat.children.size(); k++) {
					FilterCategory sbsbCat = sbCat.children.get(k);
					if(sbsbCat.id == id)
					{
						return sbsbCat;
					}
				}
				}
			}
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same top-down order as getCategoryById, so a selected parent is returned before any
	 * selected child beneath it. Returns null when nothing in the three levels is selected.
	 */
	public FilterCategory getSelectedCategory() {
		
		for (int i = 0; i < Category.size(); i++) {
			FilterCategory cat = Category.get(i);
			if(cat.isSelected == 1)
			{
				return cat;
			}

			if(cat.children != null){
			for (int j = 0; j < cat.children.size(); j++) {
				FilterCategory sbCat = cat.children.get(j);	
				if(sbCat.isSelected == 1)
				{
					return sbCat;
				}

				if(sbCat.children != null){
				for (int k = 0; k < sbCat.children.size(); k++) {
					FilterCategory sbsbCat = sbCat.children.get(k);
					
					if(sbsbCat.isSelected == 1)
					{
						return sbsbCat;
					}
				}
				}
			}
			}
		}
		
		return null;
	}
	
	/**
	 * Property1 through Property9 are compared by id in order, and the first match is returned.
	 */
	public FilterProperty getPropertyById(int id) {
		FilterProperty property = null;
		
		property = Property1;
		if (property != null && property.id == id)  return Property1;
		
		property = Property2;
		if (property != null && property.id == id)  return Property2;
		
		property = Property3;
		if (property != null && property.id == id)  return Property3;
		
		property = Property4;
		if (property != null && property.id == id)  return Property4;
		
		property = Property5;
		if (property != null && property.id == id)  return Property5;
		
		property = Property6;
		if (property != null && property.id == id)  return Property6;
		
		property = Property7;
		if (property != null && property.id == id)  return Property7;
		
		property = Property8;
		if (property != null && property.id == id)  return Property8;
		
		property = Property9;
		if (property != null && property.id == id)  return Property9;
		
		return Property10;
	}
	
	/**
	 * Static and independent of any instance's selection: every value comes from searchParams, and
	 * null fields are put as null values. It is not affected by buildingFilters.
	 */
	public static HashMap<String, String> buildFiltersWithSearchParams(SearchParams searchParams) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		
        // Token & TS
		map.put("token", PricenaApplication.getToken());
		map.put("ts", EncryptionHelpers.generateEncodedString(String.valueOf(System.currentTimeMillis() / 1000)));
		map.put("sortOption", searchParams.sortOption);
		
		// special query "3" is sent on its own, without the other filters
		if (searchParams.specialQueryID != null && searchParams.specialQueryID.equals("3")) {
			map.put("specialQueryID", "3");
			
		} else {
			map.put("Keyword", searchParams.keyword);
			map.put("brands", searchParams.brands);
			map.put("categoryid", searchParams.selectedCatid);
		
			// Uses the same stock mapping as buildCurrentFilters: instock "1" sends showOutOfStock
			// "0", and anything else sends "1".
			map.put("showOutOfStock", TextUtils.equals(searchParams.instock, "1") ? "0" : "1");
			
			map.put("brands", searchParams.brands);
	        map.put("specialQueryID", searchParams.specialQueryID);
			map.put("minprice", searchParams.minprice);
	        map.put("maxprice", searchParams.maxprice);
	        map.put("stores", searchParams.stores);
			map.put("Property1Values", searchParams.Property1Values);
	        map.put("Property2Values", searchParams.Property2Values);
	        map.put("Property3Values", searchParams.Property3Values);
	        map.put("Property4Values", searchParams.Property4Values);
	        map.put("Property5Values", searchParams.Property5Values);
	        map.put("Property6Values", searchParams.Property6Values);
	        map.put("Property7Values", searchParams.Property7Values);
	        map.put("Property8Values", searchParams.Property8Values);
	        map.put("Property9Values", searchParams.Property9Values);
	        map.put("Property10Values",searchParams.Property10Values);
	        map.put("Property1",searchParams.Property1);
	        map.put("Property2",searchParams.Property2);
	        map.put("Property3",searchParams.Property3);
	        map.put("Property4",searchParams.Property4);
	        map.put("Property5",searchParams.Property5);
	        map.put("Property6",searchParams.Property6);
	        map.put("Property7",searchParams.Property7);
	        map.put("Property8",searchParams.Property8);
	        map.put("Property9",searchParams.Property9);
	        map.put("Property10",searchParams.Property10);
	        map.put("categoryid", searchParams.selectedCatid);
	        map.put("Model", searchParams.Model);
	        map.put("offer", searchParams.offer);
		}
		 
		return map;
	}

	/**
	 * Clears every brand regardless of browsingBrand. clearFilters does that check before calling.
	 */
	private void unselectBrands() {
		for (Brand brand : Brand) {		
			brand.isSelected = 0;
		}
		saveCurrentFilters();
	}
	
	/**
	 * Clears every store; clearFilters decides whether browsingStore allows it.
	 */
	private void unselectStores() {
		for (Store store : Store) {		
			store.isSelected = 0;
		}
		saveCurrentFilters();
	}
	
	/**
	 * Takes over the state of another response by sharing its object references rather than
	 * copying them. Brand, Category and Store are replaced only when the incoming list is
	 * non-empty, so an empty list keeps the current ones. Every other copied field is taken even
	 * when null. Nothing is saved here, and the browsing flags are copied rather than recomputed.
	 * The incoming Brand, Category and Store lists must be non-null because their sizes are read.
	 */
	public void initWithFiltersResponse(FiltersResponse filters) {
		if (filters.Brand.size()    !=0) this.Brand = filters.Brand;
		if (filters.Category.size() !=0) this.Category = filters.Category;
		if (filters.Store.size()    !=0) this.Store = filters.Store;
		
		this.MaxPrice = filters.MaxPrice;
		this.MinPrice = filters.MinPrice;
		this.HasOffer = filters.HasOffer;
		this.PriceTrend = filters.PriceTrend;
		
		this.Property1 = filters.Property1;
		this.Property2 = filters.Property2;
		this.Property3 = filters.Property3;
		this.Property4 = filters.Property4;
		this.Property5 = filters.Property5;
		this.Property6 = filters.Property6;
		this.Property7 = filters.Property7;
		this.Property8 = filters.Property8;
		this.Property9 = filters.Property9;
		this.Property10 = filters.Property10;
		
		this.specialQueryID = filters.specialQueryID;
		this.offerStoreName = filters.offerStoreName;
        this.refineKeywords = filters.refineKeywords;
	
		this.browsingCategory = filters.browsingCategory;
		this.browsingBrand = filters.browsingBrand;
		this.browsingOffers = filters.browsingOffers;
		this.browsingStore = filters.browsingStore;
		
		this.selectedCatid = filters.selectedCatid;
		this.instock = filters.instock;	

		this.Keyword = filters.Keyword;
		this.Model = filters.Model;
		this.offer = filters.offer;
	}
	
	private void saveCurrentFilters() {
		// Every selection change persists through this single call, which passes the whole object
		// to PricenaApplication.
		PricenaApplication.saveCurrentFilters(this);
	}
	
}
