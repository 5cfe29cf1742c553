/*
 * Builds the detail list for one physical store: a fixed header row, a row with the store's hours,
 * address, phone, logo and directions, a heading with the option count, then one row per entry in
 * store.storesOptions. getItemViewType gives positions 0, 1 and 2 their own view types and maps
 * every later position to the option type, so option rows read their data at position minus three.
 * Expand state is kept in two places, expandedHours on the adapter for the hours panel and the
 * expanded flag on each option, and both toggles call notifyDataSetChanged to rebind every row.
 * Click handlers cast the row's context to BaseActivity or ProductActivity, so the list must be
 * shown inside such an activity.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.api.entities.OfflineStore;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

public class OfflineStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values double as positions: rows 0 to 2 each have their own type, and 3 is shared by
     * every option row.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_OFFLINE_STORE = 1;
    private static final int VIEW_TYPE_HEADER_INTL = 2;
    private static final int VIEW_TYPE_ONLINE_STORE = 3;

    /**
     * May be null, in which case getItemCount reports an empty list; when it is present,
     * storesOptions must be non-null.
     */
    private final OfflineStore store;
    /**
     * Whether the per-day hours panel is open; it belongs to the single info row and is flipped by
     * tapping that row's open-now area.
     */
    private boolean expandedHours;
    /**
     * Origin coordinates are kept as text and inserted unchanged into the directions URL.
     */
    private final String originLatitude;
    private final String originLongitude;
    /**
     * Passed straight to the header row's location and filter buttons; the adapter does no
     * handling of its own for them.
     */
    private final View.OnClickListener headerClickListener;
    private final View.OnClickListener buttonClickListener;

    public OfflineStoreAdapter(OfflineStore store, String originLatitude, String originLongitude, View.OnClickListener headerClickListener, View.OnClickListener buttonClickListener) {
        this.headerClickListener = headerClickListener;
        this.buttonClickListener = buttonClickListener;

        this.store = store;
        this.originLatitude = originLatitude;
        this.originLongitude = originLongitude;
    }

    /**
     * True unless all seven day fields equal "n/a", so one real day is enough to show the hours
     * section. Every field must be non-null because equals is called on it.
     */
    private boolean hasWorkingHours() {
        return !(store.WorkingHours_Monday.equals("n/a")
                && store.WorkingHours_Tuesday.equals("n/a")
                && store.WorkingHours_Wednesday.equals("n/a")
                && store.WorkingHours_Thursday.equals("n/a")
                && store.WorkingHours_Friday.equals("n/a")
                && store.WorkingHours_Saturday.equals("n/a")
                && store.WorkingHours_Sunday.equals("n/a"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the three fixed rows gets its own layout; the count heading reuses the holder
        // class from ProductDetailsAdapter.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_store_header, parent, false);
            return new OfflineStoreHeaderHolder(view);
        }

        if (viewType == VIEW_TYPE_OFFLINE_STORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_store_top, parent, false);
            return new OfflineStoreInfoHolder(view);
        }

        if (viewType == VIEW_TYPE_HEADER_INTL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false);
            return new ProductDetailsAdapter.InternationalHeaderHolder(view);
        }

        // Any other type, in practice 3, is an option row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_store, parent, false);
        return new StoreOptionHolder(view);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch below checks the holder's class rather than the position, so a holder only
        // binds the fields its own layout has.
        final Context context = holder.itemView.getContext();

        if (holder instanceof OfflineStoreHeaderHolder) {
            OfflineStoreHeaderHolder header = (OfflineStoreHeaderHolder)holder;
            header.productNameView.setText(store.ProductStoreName);
            header.locationButton.setOnClickListener(headerClickListener);
            header.filtersButton.setOnClickListener(buttonClickListener);
        }

        if (holder instanceof ProductDetailsAdapter.InternationalHeaderHolder) {
            // Count text uses the singular string for 0 or 1 and the plural above that: 3 options
            // give "3 " followed by the available_options text.
            int count = store.storesOptions.size();
            String text = String.format(LocaleUtils.getLocale(),
                    "%d %s", count, context.getString(count > 1 ? R.string.available_options : R.string.available_option));
            ((ProductDetailsAdapter.InternationalHeaderHolder)holder).title.setText(text);
        }

        if (holder instanceof OfflineStoreInfoHolder) {
            OfflineStoreInfoHolder offlineStore = (OfflineStoreInfoHolder) holder;
            // Shows open or closed by matching currentWorkingStatusSummary against two literal
            // values; any other value counts as closed.
            offlineStore.openNowView.setText(context.getString((store.currentWorkingStatusSummary.equals("Open")
                            || store.currentWorkingStatusSummary.equals("مفتوح"))
                            ? R.string.open_now
                            : R.string.closed_now));

            if (!hasWorkingHours()) {
                offlineStore.workingLayout.setVisibility(View.GONE);
            } else {
                offlineStore.workingLayout.setVisibility(View.VISIBLE);
                offlineStore.sundayView.setText(store.WorkingHours_Sunday);
                offlineStore.mondayView.setText(store.WorkingHours_Monday);
                offlineStore.tuesdayView.setText(store.WorkingHours_Tuesday);
                offlineStore.wednesdayView.setText(store.WorkingHours_Wednesday);
                offlineStore.thursdayView.setText(store.WorkingHours_Thursday);
                offlineStore.fridayView.setText(store.WorkingHours_Friday);
                offlineStore.saturdayView.setText(store.WorkingHours_Saturday);

                // The hours panel and its arrow follow expandedHours: collapse icon when open,
                // expand icon when closed, placed at the end side so it moves over in
                // right-to-left layouts.
                offlineStore.daysLayout.setVisibility(expandedHours ? View.VISIBLE : View.GONE);
                Drawable arrow = ContextCompat.getDrawable(context, expandedHours ? R.drawable.collapse : R.drawable.expand);
                offlineStore.workingStatusView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrow, null);

                offlineStore.workingStatusView.setText(store.currentDayWorkingHours);
            }

            // Flips expandedHours and rebinds the whole list, since the adapter keeps no reference
            // to this row's position.
            offlineStore.openNowLayout.setOnClickListener(v -> {
                expandedHours = !expandedHours;
                notifyDataSetChanged();
            });

            offlineStore.storeNameView.setText(store.OfflineStoreName);
            offlineStore.locationView.setText(store.Address);

            offlineStore.phoneView.setText(store.PhoneNumber1);
            // With no second number, the tap dials the first one directly; otherwise the activity
            // is given the store so it can offer both numbers.
            offlineStore.phoneView.setOnClickListener(v -> {
                if (store.PhoneNumber2 == null || store.PhoneNumber2.isEmpty()) {
                    ((BaseActivity) context).callPhoneNumber(store.PhoneNumber1);
                } else {
                    ((BaseActivity) context).showPhoneNumbers(store);
                }
            });

            String imgHomeUrl = PricenaApplication.getImageBaseUrl();
            // Logo falls back to the generic no-image path only when Storelogo is null; an empty
            // string still builds the store-logo path.
            String imgUrl = store.Storelogo != null ?
                    imgHomeUrl + "/images/stores/" + store.Storelogo :
                    imgHomeUrl + "/images/no_image.jpg";
            Picasso.with(context).load(imgUrl).into(offlineStore.logoView);

            // Open directions from the origin coordinates to the store's location
            offlineStore.directionsLayout.setOnClickListener(view -> {
                // GoogleMap is read as "lat,lng" and must contain a comma: "25.20, 55.27" splits
                // into "25.20" and " 55.27", which are trimmed and used as the destination pair.
                String[] latLng = store.GoogleMap.split(",");
                String uri = "http://maps.google.com/maps?+" + "saddr=" + originLatitude + "," + originLongitude + "&daddr=" + latLng[0].trim() + "," + latLng[1].trim();
                // ACTION_VIEW hands the maps URL to whichever installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            });
        }

        if (holder instanceof StoreOptionHolder) {
            // Options start after the three fixed rows, so position 3 binds storesOptions[0] and
            // position 4 binds storesOptions[1].
            final OnlineStore data = store.storesOptions.get(position - 3);
            StoreOptionHolder storeHolder = (StoreOptionHolder) holder;
            storeHolder.nameView.setText(data.ProductStoreName);
            storeHolder.currencyView.setText(PricenaApplication.getCurrency());
            storeHolder.priceView.setText(Product.formatPrice(data.price, 0.5f));

            // The stock line is hidden for null or empty Availability and shown otherwise; both
            // branches set visibility because holders are recycled.
            boolean showStock = !TextUtils.isEmpty(data.Availability);
            if (showStock) {
                storeHolder.stockView.setVisibility(View.VISIBLE);
                storeHolder.stockView.setText(data.Availability);
            } else {
                storeHolder.stockView.setVisibility(View.GONE);
            }

            storeHolder.shippingView.setText(data.getShippingString(context));
            // Option rows show and dial the store's first phone number, not a number of their own.
            storeHolder.phoneView.setText(store.PhoneNumber1);
            storeHolder.callLayout.setOnClickListener(v -> ((BaseActivity) context).callPhoneNumber(store.PhoneNumber1));

            // Records the click with the option's product and store ids, position - 1, the option
            // count, its CPC flag and the "store-grid-offline" source, then asks the activity to
            // navigate.
            storeHolder.goToShopButton.setOnClickListener(view -> {
                ProductActivity act = (ProductActivity) context;
                act.registerStoreClick(data.ProductID, data.storeid,
                        position - 1, store.storesOptions.size(), data.CPCChargeFeatured, "store-grid-offline");
                act.goToStore();
            });

            // The more-info label's placement follows the option's own expanded flag. Collapsed:
            // centred, no margins, shipping text limited to one line. Expanded: moved to the
            // bottom end with 8 dp margins on every side, and shipping text may wrap to 20 lines.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) storeHolder.moreInfoView.getLayoutParams();
            params.gravity = data.expanded ? (Gravity.END | Gravity.BOTTOM) : Gravity.CENTER;
            int margin = (int) LocaleUtils.dpToPx(context, 8);
            if (!data.expanded) {
                storeHolder.shippingView.setMaxLines(1);
                storeHolder.container.setVisibility(View.GONE);
                storeHolder.moreInfoView.setText(context.getString(R.string.more_info));
                params.setMargins(0, 0, 0, 0);
            } else {
                storeHolder.shippingView.setMaxLines(20);
                storeHolder.container.setVisibility(View.VISIBLE);
                storeHolder.moreInfoView.setText(context.getString(R.string.less_info));
                params.setMargins(margin, margin, margin, margin);
            }

            // The flag is stored on the OnlineStore object, so each option keeps its state across
            // recycling and rebinds.
            storeHolder.moreInfoView.setOnClickListener(view -> {
                data.expanded = !data.expanded;
                notifyDataSetChanged();
            });

            // DeliveryInfo is tested with isEmpty, so it must be non-null, unlike the optional
            // fields below, which go through TextUtils.isEmpty and accept null.
            if (data.DeliveryInfo.isEmpty()) {
                storeHolder.deliveryLayout.setVisibility(View.GONE);
            } else {
                storeHolder.deliveryLayout.setVisibility(View.VISIBLE);
                storeHolder.deliveryView.setText(data.DeliveryInfo);
            }

            if (TextUtils.isEmpty(data.Warranty)) {
                storeHolder.warrantyLayout.setVisibility(View.GONE);
            } else {
                storeHolder.warrantyLayout.setVisibility(View.VISIBLE);
                storeHolder.warrantyView.setText(data.Warranty);
            }

            if (TextUtils.isEmpty(data.ShipsFrom)) {
                storeHolder.shipsFromLayout.setVisibility(View.GONE);
            } else {
                storeHolder.shipsFromLayout.setVisibility(View.VISIBLE);
                storeHolder.shipsFromView.setText(data.ShipsFrom);
            }

            // Notes are rendered as HTML, so tags in the text become formatting rather than
            // showing literally.
            if (TextUtils.isEmpty(data.Notes)) {
                storeHolder.notesLayout.setVisibility(View.GONE);
            } else {
                storeHolder.notesLayout.setVisibility(View.VISIBLE);
                storeHolder.notesView.setText(Html.fromHtml(data.Notes));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null store gives no rows at all, not even the headers; otherwise there are the three
        // fixed rows plus one per option, so 2 options give 5 rows.
        if (store == null)
            return 0;
        else
            return 3 + store.storesOptions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 return themselves, matching the VIEW_TYPE constants, and every
        // later position returns 3.
        return position < 3 ? position : 3;
    }

    /**
     * Holds the top row's product name and its two image buttons.
     */
    static class OfflineStoreHeaderHolder extends RecyclerView.ViewHolder {

        final FontTextView productNameView;
        final ImageView filtersButton;
        final ImageView locationButton;

        public OfflineStoreHeaderHolder(View itemView) {
            super(itemView);
            productNameView = (FontTextView) itemView.findViewById(R.id.productName);
            filtersButton = (ImageView) itemView.findViewById(R.id.filtersButton);
            locationButton = (ImageView) itemView.findViewById(R.id.btnLocation);
        }
    }

    /**
     * Caches the store-info row's views; the day views are filled only when hasWorkingHours is
     * true.
     */
    static class OfflineStoreInfoHolder extends RecyclerView.ViewHolder {
        final LinearLayout workingLayout;
        final LinearLayout directionsLayout;
        final LinearLayout openNowLayout;
        final FontTextView workingStatusView;
        final FontTextView openNowView;

        final LinearLayout daysLayout;

        final FontTextView sundayView;
        final FontTextView mondayView;
        final FontTextView tuesdayView;
        final FontTextView wednesdayView;
        final FontTextView thursdayView;
        final FontTextView fridayView;
        final FontTextView saturdayView;

        final FontTextView storeNameView;
        final FontTextView locationView;
        final FontTextView phoneView;
        final ImageView logoView;

        public OfflineStoreInfoHolder(View itemView) {
            super(itemView);
            workingLayout = (LinearLayout) itemView.findViewById(R.id.working);
            directionsLayout = (LinearLayout) itemView.findViewById(R.id.directions);
            openNowLayout = (LinearLayout) itemView.findViewById(R.id.openNow);
            workingStatusView = (FontTextView) itemView.findViewById(R.id.currentWorkingStatus);
            openNowView = (FontTextView) itemView.findViewById(R.id.openNowText);

            daysLayout = (LinearLayout)itemView.findViewById(R.id.daysLayout);

            sundayView = (FontTextView) itemView.findViewById(R.id.sunday);
            mondayView = (FontTextView) itemView.findViewById(R.id.monday);
            tuesdayView = (FontTextView) itemView.findViewById(R.id.tuesday);
            wednesdayView = (FontTextView) itemView.findViewById(R.id.wednesday);
            thursdayView = (FontTextView) itemView.findViewById(R.id.thursday);
            fridayView = (FontTextView) itemView.findViewById(R.id.friday);
            saturdayView = (FontTextView) itemView.findViewById(R.id.saturday);

            storeNameView = (FontTextView) itemView.findViewById(R.id.storeName);
            locationView = (FontTextView) itemView.findViewById(R.id.txtLocation);
            phoneView = (FontTextView) itemView.findViewById(R.id.txtPhone);
            logoView = (ImageView) itemView.findViewById(R.id.logo);
        }
    }

    /**
     * Caches an option row's views; container wraps the extra details that are visible only while
     * the option is expanded.
     */
    static class StoreOptionHolder extends RecyclerView.ViewHolder {

        final FontTextView moreInfoView;

        final FontTextView nameView;
        final FontTextView priceView;
        final FontTextView currencyView;
        final FontTextView shippingView;
        final FontTextView stockView;
        final FontButton goToShopButton;

        final LinearLayout container;
        final LinearLayout callLayout;
        final FontTextView phoneView;

        final LinearLayout shipsFromLayout;
        final LinearLayout warrantyLayout;
        final LinearLayout deliveryLayout;
        final LinearLayout notesLayout;

        final FontTextView warrantyView;
        final FontTextView notesView;
        final FontTextView shipsFromView;
        final FontTextView deliveryView;

        public StoreOptionHolder(View itemView) {
            super(itemView);
            LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
            LinearLayout grayContainerLayout = (LinearLayout) itemView.findViewById(R.id.grayContainer);
            FontTextView featuredStoreView = (FontTextView) itemView.findViewById(R.id.featuredStore);
            moreInfoView = (FontTextView) itemView.findViewById(R.id.moreInfo);
            nameView = (FontTextView) itemView.findViewById(R.id.name);
            priceView = (FontTextView) itemView.findViewById(R.id.price);
            currencyView = (FontTextView) itemView.findViewById(R.id.currency);
            shippingView = (FontTextView) itemView.findViewById(R.id.shipping);
            stockView = (FontTextView) itemView.findViewById(R.id.stock);
            goToShopButton = (FontButton) itemView.findViewById(R.id.btnGoToShop);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            callLayout = (LinearLayout) itemView.findViewById(R.id.callLayout);
            phoneView = (FontTextView) itemView.findViewById(R.id.phoneNumber);

            shipsFromLayout = (LinearLayout) itemView.findViewById(R.id.shipsFromLayout);
            warrantyLayout = (LinearLayout) itemView.findViewById(R.id.warrantyLayout);
            deliveryLayout = (LinearLayout) itemView.findViewById(R.id.deliveryLayout);
            notesLayout = (LinearLayout) itemView.findViewById(R.id.notesLayout);

            warrantyView = (FontTextView) itemView.findViewById(R.id.txtWarranty);
            notesView = (FontTextView) itemView.findViewById(R.id.txtNotes);
            shipsFromView = (FontTextView) itemView.findViewById(R.id.txtShipsFrom);
            deliveryView = (FontTextView) itemView.findViewById(R.id.txtDelivery);
        }
    }

}
