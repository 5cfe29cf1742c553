/*
 * Shows one offline store's offers as a RecyclerView list: three fixed rows, then one row per
 * entry of storesOptions. Position 0 is a header with the product name and the location and filter
 * buttons, position 1 is a store card with logo, address, phone, directions and weekly hours, and
 * position 2 is a count of the available options. getItemViewType maps a position to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row by checking
 * which holder class it received. Expansion state lives in isExpanded for the hours panel and in
 * each option's own expanded flag, and toggling either one calls notifyDataSetChanged so every row
 * rebinds. Click handlers cast the item view's context to BaseActivity or ProductDetailsActivity,
 * so the adapter only works inside such an activity.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.api.entities.OfflineStore;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

public class OfflineStoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String phoneCallBid;
    /**
     * Origin coordinates for the directions link; they become the saddr part of the maps URL built
     * in the store card.
     */
    private final String lat;
    private final String lng;
    /**
     * Supplied by the caller and attached to the header's location and filter buttons on every
     * bind of row 0.
     */
    private final View.OnClickListener locationClickListener;
    private final View.OnClickListener filterClickListener;
    private final OfflineStore offlineStore;
    /**
     * Whether the store card shows the day-by-day hours; starts false and is flipped by tapping
     * the openNow area.
     */
    private boolean isExpanded;

    public OfflineStoresAdapter(OfflineStore offlineStore, String lat, String lng,
                                View.OnClickListener locationClickListener, View.OnClickListener filterClickListener) {
        this.locationClickListener = locationClickListener;
        this.filterClickListener = filterClickListener;
        this.offlineStore = offlineStore;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These values match getItemViewType: 0, 1 and 2 are the fixed rows, and any other value
        // (always 3) is an option row.
        if (viewType == 0)
            return new OfflineStoreHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_store_header, parent, false));

        if (viewType == 1)
            return new HeaderView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_store_top, parent, false));

        if (viewType == 2)
            return new OnlineStoresAdapter.InternationalStoreHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));

        return new OfflineStoreItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_store, parent, false));
    }

    /**
     * True when at least one day has hours other than "n/a". Every WorkingHours field must be
     * non-null, because equals is called on each one and a null value throws NullPointerException.
     */
    private boolean workingStatusAvailable() {
        return !offlineStore.WorkingHours_Monday.equals("n/a") ||
                !offlineStore.WorkingHours_Tuesday.equals("n/a") ||
                !offlineStore.WorkingHours_Wednesday.equals("n/a") ||
                !offlineStore.WorkingHours_Thursday.equals("n/a") ||
                !offlineStore.WorkingHours_Friday.equals("n/a") ||
                !offlineStore.WorkingHours_Saturday.equals("n/a") ||
                !offlineStore.WorkingHours_Sunday.equals("n/a");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder root, int i) {

        // The item view's context serves both for resources and as the host activity that the
        // click handlers cast to.
        Context location = root.itemView.getContext();
        if (root instanceof OfflineStoreHeader) {
            OfflineStoreHeader holder = (OfflineStoreHeader) root;
            holder.productName.setText(offlineStore.ProductStoreName);
            holder.location.setOnClickListener(locationClickListener);
            holder.filter.setOnClickListener(filterClickListener);
        }
        // The option count comes from storesOptions; for example size 3 gives "3 " plus the
        // available_options string, while sizes 1 and 0 both use the singular available_option
        // string.
        if (root instanceof OnlineStoresAdapter.InternationalStoreHeader) {
            final int size = offlineStore.storesOptions.size();
            String title = String.format(SystemHelpers.getCurrentAppLocale(), "%d %s", size,
                    location.getString(size > 1 ? R.string.available_options : R.string.available_option));
            ((OnlineStoresAdapter.InternationalStoreHeader) root).title.setText(title);
        }
        if (root instanceof HeaderView) {
            HeaderView holder = (HeaderView) root;

            // The summary counts as open only when it equals "Open" or the second fixed literal;
            // any other value, including empty, shows closed_now, and a null summary throws.
            holder.openNowText.setText(location.getString(offlineStore.currentWorkingStatusSummary.equals("Open") || offlineStore.currentWorkingStatusSummary.equals("\u0645\u0641\u062A\u0648\u062D") ? R.string.open_now : R.string.closed_now));

            // When no day has hours, the whole hours section is hidden and the day texts keep
            // whatever an earlier bind left in them.
            if (!workingStatusAvailable()) {
                holder.working.setVisibility(View.GONE);
            } else {

                holder.working.setVisibility(View.VISIBLE);

                holder.sunday.setText(offlineStore.WorkingHours_Sunday);
                holder.monday.setText(offlineStore.WorkingHours_Monday);
                holder.tuesday.setText(offlineStore.WorkingHours_Tuesday);
                holder.wednesday.setText(offlineStore.WorkingHours_Wednesday);
                holder.thursday.setText(offlineStore.WorkingHours_Thursday);
                holder.friday.setText(offlineStore.WorkingHours_Friday);
                holder.saturday.setText(offlineStore.WorkingHours_Saturday);

                // The trailing arrow is placed relative to text direction, so it sits at the end
                // in both LTR and RTL layouts, and it shows collapse while expanded.
                holder.daysLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                Drawable image = ContextCompat.getDrawable(location, isExpanded ? R.drawable.collapse : R.drawable.expand);
                holder.currentWorkingStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, image, null);

                holder.currentWorkingStatus.setText(offlineStore.currentDayWorkingHours);
            }

            // This is set on every bind, even when the hours section is hidden. Toggling rebinds
            // all rows, not just this one.
            holder.openNow.setOnClickListener(v -> {
                isExpanded = !isExpanded;
                notifyDataSetChanged();
            });

            holder.storeName.setText(offlineStore.OfflineStoreName);
            holder.txtLocation.setText(offlineStore.Address);
            holder.txtPhone.setText(offlineStore.PhoneNumber1);
            holder.txtPhone.setOnClickListener(v -> {
                // A non-empty second number makes the activity offer a list of the store's phones;
                // otherwise it goes straight to the permission-checked call of the first number.
                if (offlineStore.PhoneNumber2 != null && !offlineStore.PhoneNumber2.isEmpty())
                    ((BaseActivity) location).showStorePhonesList(offlineStore);
                else
                    ((BaseActivity) location).handlePhoneCallPermission(offlineStore.PhoneNumber1);
            });

            // For example, Storelogo "a.png" gives the image base URL plus "/images/stores/a.png";
            // a null logo loads the shared no_image picture instead.
            String imageUrl = PricenaApplication.getImageHomeUrl();
            if (offlineStore.Storelogo != null)
                imageUrl += "/images/stores/" + offlineStore.Storelogo;
            else imageUrl += "/images/no_image.jpg";
            Picasso.with(location).load(imageUrl).into(holder.logo);

            holder.directions.setOnClickListener(v -> {
                final String googleMap = offlineStore.GoogleMap;
                // GoogleMap must hold "lat,lng". For example "25.2, 55.3" splits into "25.2" and "
                // 55.3", and both are trimmed. A value without a comma makes latlng[1] throw, and
                // a null value throws on split. ACTION_VIEW hands the URL to whichever app handles
                // it.
                String[] latlng = googleMap.split(",");
                String uri = "http://maps.google.com/maps?+saddr=" +
                        lat + "," + lng + "&daddr=" + latlng[0].trim() + "," + latlng[1].trim();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                location.startActivity(intent);
            });
        }
        if (root instanceof OfflineStoreItem) {

            // Option rows start after the three fixed rows, so position 3 shows storesOptions[0]
            // and position 5 shows storesOptions[2].
            final OnlineStore item = offlineStore.storesOptions.get(i - 3);

            final OfflineStoreItem holder = (OfflineStoreItem) root;

            holder.name.setText(item.ProductStoreName);
            holder.currency.setText(PricenaApplication.getCurrency());
            holder.price.setText(Product.formatPrice(item.price, 0.5f));

            if (!TextUtils.isEmpty(item.Availability)) {
                holder.stock.setVisibility(View.VISIBLE);
                holder.stock.setText(item.Availability);
            } else holder.stock.setVisibility(View.GONE);

            holder.shipping.setText(item.getShippingString(location));

            // Every option row shows and dials the store's first phone number, not a per-option
            // one.
            holder.phoneNumber.setText(offlineStore.PhoneNumber1);
            holder.callLayout.setOnClickListener(v ->
                    ((BaseActivity) location).handlePhoneCallPermission(offlineStore.PhoneNumber1));

            holder.btnGoToShop.setOnClickListener(v -> {
                ProductDetailsActivity activity = (ProductDetailsActivity) location;
                // The lambda captures the bind-time position i, so the first option (i = 3)
                // reports index 2 together with the total option count. The cast throws unless the
                // host is a ProductDetailsActivity.
                activity.onOfferSelected(item.ProductID, item.storeid, i - 1, offlineStore.storesOptions.size(), item.CPCChargeFeatured);
                activity.logPurchasedEvent();
            });

            // moreInfo must sit directly in a FrameLayout for this cast to hold.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.moreInfo.getLayoutParams();
            // When collapsed, the toggle is centred with no margins, shipping shows one line and
            // the details container is hidden. When expanded, the toggle moves to the bottom end
            // with 8dp margins and shipping can show up to 20 lines.
            params.gravity = item.expanded ? Gravity.END | Gravity.BOTTOM : Gravity.CENTER;
            // 8dp is converted to pixels for the device density before it is used as a margin.
            int padding = (int) SystemHelpers.convertDpToPx(location, 8);
            if (!item.expanded) {
                holder.shipping.setMaxLines(1);
                holder.container.setVisibility(View.GONE);
                holder.moreInfo.setText(location.getString(R.string.more_info));
                params.setMargins(0, 0, 0, 0);
            } else {
                holder.shipping.setMaxLines(20);
                holder.container.setVisibility(View.VISIBLE);
                holder.moreInfo.setText(location.getString(R.string.less_info));
                params.setMargins(padding, padding, padding, padding);
            }
            holder.moreInfo.setOnClickListener(v -> {
                // The flag is stored on the OnlineStore object itself, so the state survives
                // holder recycling; the full rebind applies the new layout.
                item.expanded = !item.expanded;
                notifyDataSetChanged();
            });

            // DeliveryInfo is tested with isEmpty directly, so it must be non-null. The three
            // fields below use TextUtils.isEmpty, which treats null as empty.
            if (item.DeliveryInfo.isEmpty())
                holder.deliveryLayout.setVisibility(View.GONE);
            else {
                holder.deliveryLayout.setVisibility(View.VISIBLE);
                holder.txtDelivery.setText(item.DeliveryInfo);
            }

            if (TextUtils.isEmpty(item.Warranty))
                holder.warrantyLayout.setVisibility(View.GONE);
            else {
                holder.warrantyLayout.setVisibility(View.VISIBLE);
                holder.txtWarranty.setText(item.Warranty);
            }

            if (TextUtils.isEmpty(item.ShipsFrom))
                holder.shipsFromLayout.setVisibility(View.GONE);
            else {
                holder.shipsFromLayout.setVisibility(View.VISIBLE);
                holder.txtShipsFrom.setText(item.ShipsFrom);
            }

            if (TextUtils.isEmpty(item.Notes))
                holder.notesLayout.setVisibility(View.GONE);
            else {
                holder.notesLayout.setVisibility(View.VISIBLE);
                // Notes are parsed as HTML, so tags in the text are rendered rather than shown
                // literally.
                holder.txtNotes.setText(Html.fromHtml(item.Notes));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null store gives an empty list. Otherwise the count is the three fixed rows plus the
        // options, e.g. 2 options gives 5 rows, so storesOptions must be non-null.
        if (offlineStore == null) return 0;
        return offlineStore.storesOptions.size() + 3;
    }

    /**
     * Holder for row 0, which carries the product name and the two caller-supplied buttons.
     */
    static class OfflineStoreHeader extends RecyclerView.ViewHolder {

        final FontTextView productName;
        final ImageView filter;
        final ImageView location;

        public OfflineStoreHeader(View itemView) {
            super(itemView);
            productName = (FontTextView) itemView.findViewById(R.id.productName);
            filter = (ImageView) itemView.findViewById(R.id.filtersButton);
            location = (ImageView) itemView.findViewById(R.id.btnLocation);
        }
    }

    /**
     * Holder for the store card at row 1; the seven day views are filled only when some day has
     * hours.
     */
    static class HeaderView extends RecyclerView.ViewHolder {

        final FontTextView storeName;
        final ImageView logo;
        final FontTextView txtLocation;
        final FontTextView txtPhone;

        final FontTextView openNowText;

        final LinearLayout working;

        final LinearLayout directions;
        final LinearLayout openNow;
        final FontTextView currentWorkingStatus;
        final LinearLayout daysLayout;

        final FontTextView sunday;
        final FontTextView monday;
        final FontTextView tuesday;
        final FontTextView wednesday;
        final FontTextView thursday;
        final FontTextView friday;
        final FontTextView saturday;

        public HeaderView(View itemView) {
            super(itemView);

            working = (LinearLayout) itemView.findViewById(R.id.working);

            directions = (LinearLayout) itemView.findViewById(R.id.directions);
            openNow = (LinearLayout) itemView.findViewById(R.id.openNow);
            currentWorkingStatus = (FontTextView) itemView.findViewById(R.id.currentWorkingStatus);
            openNowText = (FontTextView) itemView.findViewById(R.id.openNowText);
            daysLayout = (LinearLayout) itemView.findViewById(R.id.daysLayout);

            storeName = (FontTextView) itemView.findViewById(R.id.storeName);
            txtLocation = (FontTextView) itemView.findViewById(R.id.txtLocation);

            sunday = (FontTextView) itemView.findViewById(R.id.sunday);
            monday = (FontTextView) itemView.findViewById(R.id.monday);
            tuesday = (FontTextView) itemView.findViewById(R.id.tuesday);
            wednesday = (FontTextView) itemView.findViewById(R.id.wednesday);
            thursday = (FontTextView) itemView.findViewById(R.id.thursday);
            friday = (FontTextView) itemView.findViewById(R.id.friday);
            saturday = (FontTextView) itemView.findViewById(R.id.saturday);

            txtPhone = (FontTextView) itemView.findViewById(R.id.txtPhone);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }
    }

    /**
     * Holder for one option row; the Layout fields wrap the optional detail sections that bind
     * hides when their text is empty.
     */
    static class OfflineStoreItem extends RecyclerView.ViewHolder {

        final FontTextView featuredStore;
        final FontTextView moreInfo;
        final FontTextView name;
        final FontTextView price;
        final FontTextView currency;
        final FontTextView shipping;
        final FontTextView stock;
        final FontButton btnGoToShop;
        final LinearLayout container;
        final LinearLayout callLayout;

        final FontTextView phoneNumber;

        final LinearLayout shipsFromLayout;
        final LinearLayout warrantyLayout;
        final LinearLayout deliveryLayout;
        final LinearLayout notesLayout;

        final FontTextView txtWarranty;
        final FontTextView txtNotes;
        final FontTextView txtShipsFrom;
        final FontTextView txtDelivery;

        final LinearLayout root;

        final LinearLayout grayContainer;

        public OfflineStoreItem(View itemView) {
            super(itemView);
            featuredStore = (FontTextView) itemView.findViewById(R.id.featuredStore);
            moreInfo = (FontTextView) itemView.findViewById(R.id.moreInfo);
            name = (FontTextView) itemView.findViewById(R.id.name);
            price = (FontTextView) itemView.findViewById(R.id.price);
            currency = (FontTextView) itemView.findViewById(R.id.currency);
            shipping = (FontTextView) itemView.findViewById(R.id.shipping);
            stock = (FontTextView) itemView.findViewById(R.id.stock);
            btnGoToShop = (FontButton) itemView.findViewById(R.id.btnGoToShop);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            callLayout = (LinearLayout) itemView.findViewById(R.id.callLayout);
            phoneNumber = (FontTextView) itemView.findViewById(R.id.phoneNumber);

            shipsFromLayout = (LinearLayout) itemView.findViewById(R.id.shipsFromLayout);
            warrantyLayout = (LinearLayout) itemView.findViewById(R.id.warrantyLayout);
            deliveryLayout = (LinearLayout) itemView.findViewById(R.id.deliveryLayout);
            notesLayout = (LinearLayout) itemView.findViewById(R.id.notesLayout);
            txtWarranty = (FontTextView) itemView.findViewById(R.id.txtWarranty);
            txtNotes = (FontTextView) itemView.findViewById(R.id.txtNotes);
            txtShipsFrom = (FontTextView) itemView.findViewById(R.id.txtShipsFrom);
            txtDelivery = (FontTextView) itemView.findViewById(R.id.txtDelivery);

            root = (LinearLayout) itemView.findViewById(R.id.root);
            grayContainer = (LinearLayout) itemView.findViewById(R.id.grayContainer);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 each get their own type, and every later position shares type 3, e.g.
        // position 7 gives 3.
        if (position < 3) return position;
        else return 3;
    }
}
