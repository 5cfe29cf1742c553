/*
 * Builds the product page as one RecyclerView list whose rows are chosen purely by position. The
 * order is a header with images, rating and variation picker; a price summary row; one row per
 * online offer; then optional international offers, optional used offers with their own title, and
 * finally similar-product group rows. getItemCount and getItemViewType derive the same section
 * boundaries from productResponse's lists, the international store lists and productGroups.
 * onBindViewHolder subtracts those section offsets again to find each row's data index. Expanding
 * an offer flips the expanded flag stored on the offer object and rebinds every row, while clicks
 * go to the hosting activity through listener interfaces it may implement, or open store review,
 * search and options screens directly.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.activities.ProductOptionsActivity_;
import com.norsabex.pricena.activities.StoreReviewActivity_;
import com.norsabex.pricena.api.entities.Image;
import com.norsabex.pricena.api.entities.InternationalStore;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.ProductResponse;
import com.norsabex.pricena.listeners.OfferClickListener;
import com.norsabex.pricena.listeners.OfferClickListener2;
import com.norsabex.pricena.listeners.OptionsClickListener;
import com.norsabex.pricena.listeners.UsedOfferClickListener;
import com.norsabex.pricena.locale.LocaleUtils;
import com.norsabex.pricena.locale.ScreenUtils;
import com.norsabex.pricena.locale.SearchLauncher;
import com.norsabex.pricena.views.AutoResizeTextView;
import com.norsabex.pricena.views.DotsIndicator;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes ten view types in one adapter. Offer, used-offer and international-offer rows inflate the
 * same layout but get distinct view types, so RecyclerView keeps them in separate holder pools and
 * each kind can keep its own tweaks, such as relabelled buttons or a hidden shipping line, without
 * those leaking into the other kinds.
 */
public class ProductDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Private copy of the caller's groups, replaced wholesale by setProductGroups. Group 0 feeds
     * the similar-products title row, the last group feeds the ad header when its ads flag is set,
     * and the remaining positions index group rows.
     */
    private ArrayList<ProductGroup> productGroups;
    /**
     * Source of the header, price row, online offers and used offers. It is never replaced, so its
     * lists must stay consistent with the row count the RecyclerView was last given.
     */
    private final ProductResponse productResponse;
    /**
     * Each inner list holds the offers of one international store: its first element is the offer
     * shown in the row and the remaining elements are counted as extra options. Never null after
     * construction.
     */
    private ArrayList<ArrayList<InternationalStore>> internationalStores;
    /**
     * True only when an explicitly empty outer list was supplied; a null list leaves it false. The
     * international header binding uses it to tell "finished with nothing" apart from "still
     * waiting".
     */
    private boolean internationalStoresEmpty;
    /**
     * Handed to every header holder so a tap on the used-offers title can be reported; may be
     * null.
     */
    private final ActionCallback listener;

    /**
     * A null international list becomes an empty list without setting the empty flag, so the data
     * counts as not yet loaded, while a non-null empty list sets the flag. The group list is
     * copied, so later changes to the caller's list only reach the adapter through
     * setProductGroups.
     */
    public ProductDetailsAdapter(ProductResponse productResponse, List<ProductGroup> productGroupList, ArrayList<ArrayList<InternationalStore>> internationalStores, ActionCallback actionCallback) {
        this.productResponse = productResponse;
        this.internationalStores = internationalStores;
        listener = actionCallback;
        if(this.internationalStores == null){
            this.internationalStores = new ArrayList<>();
        }else if(internationalStores.size() == 0){
            internationalStoresEmpty = true;
        }

        // Null groups are treated as none, giving an empty copy.
        if(productGroupList == null){
            productGroupList = new ArrayList<>();
        }
        productGroups = new ArrayList<>(productGroupList);
    }

    /**
     * True for a null outer list or when every inner list is empty, so [[], []] counts as empty
     * while [[], [offer]] does not. getItemCount, getItemViewType and the bind offsets all use
     * this check, not internationalStoresEmpty, to decide whether the international section exists
     * at all.
     */
    private boolean isInternationalEmpty(){
        if(internationalStores == null){
            return true;
        }

        for(ArrayList<InternationalStore> internationalStores1: internationalStores){
            if(internationalStores1.size() != 0){
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the given list and rebinds every row; a null argument throws from the ArrayList copy
     * constructor.
     */
    public void setProductGroups(ArrayList<ProductGroup> productGroups) {
        this.productGroups = new ArrayList<>(productGroups);
        notifyDataSetChanged();
    }

    /**
     * Only the outer list is copied; the inner store lists are shared with the caller. The empty
     * flag follows the new size, so passing an empty list marks the international data as finished
     * with no results. Passing null throws from the copy constructor.
     */
    public void setInternationalStores(ArrayList<ArrayList<InternationalStore>> internationalStores) {
        this.internationalStores = new ArrayList<>(internationalStores);

        internationalStoresEmpty = internationalStores.size() == 0;

        notifyDataSetChanged();
    }

    /**
     * Routes each row by testing the holder's class rather than the view type. Each branch
     * rebuilds the row's data index from position by subtracting the sizes of the sections above
     * it, mirroring getItemViewType. Visibility toggles such as the delivery, warranty and notes
     * lines are set in both branches of their conditions because a recycled holder keeps whatever
     * the previous bind left.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Base URL for store logos and product images; logo paths are appended under
        // /images/stores/, with /images/no_image.jpg as the fallback.
        final String imgUrl = PricenaApplication.getImgHomeUrl();
        final String currency = PricenaApplication.getCurrency();

        // The similar-products title row always shows group 0 and puts that group's products in a
        // horizontal list, so productGroups must be non-empty whenever this row type is produced.
        if(holder instanceof SimilarProductsTitleHolder){
            final ProductGroup group = productGroups.get(0);

            SimilarProductsTitleHolder similarProductsTitleHolder = (SimilarProductsTitleHolder) holder;
            similarProductsTitleHolder.title.setText(group.title);
            // The "more" link appears only when the group carries search params, because its click
            // launches a search with exactly those params.
            similarProductsTitleHolder.more.setVisibility(group.params == null? View.GONE : View.VISIBLE);
            similarProductsTitleHolder.more.setOnClickListener(v -> {
                // Saved filters are cleared first so the launched search starts from the group's
                // params alone.
                PricenaApplication.saveFilters(null);
                SearchLauncher.launch(context, group.params, group.title);
            });
            similarProductsTitleHolder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            similarProductsTitleHolder.list.setAdapter(new ProductAdapter(group.products, false));
        }

        // The ad header row takes the last group and builds its horizontal list with
        // ProductAdapter's second argument set to true, unlike the title row.
        if(holder instanceof SimilarProductsHeaderHolder){
            final ProductGroup group = productGroups.get(productGroups.size() - 1);

            SimilarProductsHeaderHolder similarProductsHeaderHolder = (SimilarProductsHeaderHolder) holder;
            similarProductsHeaderHolder.title.setText(group.title);
            similarProductsHeaderHolder.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            similarProductsHeaderHolder.list.setAdapter(new ProductAdapter(group.products, true));
        }

        // A minPrice of 0 means there is no known price. The row then hides the store count and
        // shows the "to be announced" text at 15sp on a white background.
        if(holder instanceof PriceHolder){
            if(productResponse.minPrice != 0){
                String storesText;
                // More than one store picks the plural string; a storeCount of 1 or less picks the
                // singular one.
                if(productResponse.storeCount > 1){
                    storesText = context.getString(R.string.stores_starting_from);
                }else{
                    storesText = context.getString(R.string.store_starting_from);
                }

                // In RTL the word inside the store string is swapped for another form when the
                // count is below 2 or above 10. For example, counts 1 and 11 get the swapped form,
                // while 3 through 10 keep the original wording.
                if(LocaleUtils.isRtl() && (productResponse.storeCount < 2 || productResponse.storeCount > 10)){
                    storesText = storesText.replace("متاجر", "متجر");
                }

                ((PriceHolder)holder).count.setText(String.format(LocaleUtils.getLocale(), "%s %s", String.valueOf(productResponse.storeCount), storesText));
                ((PriceHolder)holder).price.setText(String.format(LocaleUtils.getLocale(), "%s %s", Product.formatPrice(productResponse.minPrice, 0.5f), currency));
            }else{
                ((PriceHolder)holder).count.setVisibility(View.GONE);
                ((PriceHolder)holder).price.setText(context.getString(R.string.price_to_be_announced));
                ((PriceHolder)holder).price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                ((PriceHolder)holder).root.setBackgroundColor(Color.WHITE);
            }
        }

        // The international header is filled only when a price exists and the product header's
        // lookup flag equals the string "1"; otherwise the row is collapsed. The flag must be
        // non-null because equals is called on it.
        if(holder instanceof InternationalHeaderHolder){
            if(productResponse.minPrice != 0 && productResponse.productHeader.InternationalStoresLookup.equals("1")) {
                // The lookup finished with no stores, so the spinner is hidden and the row
                // collapsed.
                if (internationalStoresEmpty) {
                    ((InternationalHeaderHolder) holder).progressBar.setVisibility(View.GONE);

                    // New LinearLayout params are built from the row's current size and then given
                    // height 0, so the row takes no vertical space but keeps its width.
                    int height = ((InternationalHeaderHolder) holder).root.getHeight();
                    int width = ((InternationalHeaderHolder) holder).root.getWidth();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    params.height = 0;

                    ((InternationalHeaderHolder) holder).root.setLayoutParams(params);
                } else {
                    ((InternationalHeaderHolder) holder).itemsCount.setVisibility(View.GONE);
                    // The spinner shows while the outer list is still empty, that is before any
                    // store list has arrived, and hides once one is present. The items count label
                    // is hidden in both cases.
                    if(internationalStores.size() == 0) {
                        ((InternationalHeaderHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    }else{
                        ((InternationalHeaderHolder) holder).progressBar.setVisibility(View.GONE);
                    }
                }
            }else{
                // Same zero-height collapse as above, used when there is no price or the lookup
                // flag is off.
                int height = ((InternationalHeaderHolder) holder).root.getHeight();
                int width = ((InternationalHeaderHolder) holder).root.getWidth();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.height = 0;

                ((InternationalHeaderHolder) holder).root.setLayoutParams(params);
            }
        }

        if(holder instanceof InternationalOfferHolder){
            // International rows start after the header, the price row, the online offers and the
            // international header. With 3 online offers the first international row is at
            // position 6, giving index 6 - (3 + 3) = 0.
            int position2 = position - (productResponse.productDetails.size() + 3);
            // Only the first offer of a store's list is displayed, so every bound store list must
            // be non-empty; the other entries are reached through the options link.
            final InternationalStore store = internationalStores.get(position2).get(0);
            final InternationalOfferHolder offerHolder = (InternationalOfferHolder) holder;
            offerHolder.storeName.setText(store.StoreName);

            // A null Storelogo falls back to the generic no-image picture under the same base URL.
            final String logo2;
            if(store.Storelogo != null){
                logo2 = imgUrl + "/images/stores/" + store.Storelogo;
            }else{
                logo2 = imgUrl + "/images/no_image.jpg";
            }

            // International rows are always styled as non-featured: white root, gray panels, a
            // green promotion strip and the featured label hidden.
            offerHolder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
            offerHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            offerHolder.promotionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green_f3f9f0));
            offerHolder.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            offerHolder.featuredStore.setVisibility(View.GONE);

            ((OfferHolder) holder).name.setText(store.name);

            // Each detail line is hidden when its text is null or empty and filled otherwise.
            // Setting both states matters because a recycled holder still carries the previous
            // row's visibility.
            if(TextUtils.isEmpty(store.DeliveryInfo)){
                ((OfferHolder) holder).deliveryLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).deliveryLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtDelivery.setText(store.DeliveryInfo);
            }

            if(TextUtils.isEmpty(store.Warranty)){
                ((OfferHolder) holder).warrantyLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).warrantyLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtWarranty.setText(store.Warranty);
            }

            if(TextUtils.isEmpty(store.ShipsFrom)){
                ((OfferHolder) holder).shipsFromLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).shipsFromLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtShipsFrom.setText(store.ShipsFrom);
            }

            // Notes are parsed as HTML, so markup in the text becomes styled spans instead of
            // literal tags.
            if(TextUtils.isEmpty(store.Notes)){
                ((OfferHolder) holder).notesLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).notesLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtNotes.setText(Html.fromHtml(store.Notes));
            }

            ((OfferHolder) holder).price.setText(Product.formatPrice(store.price, 0.5f));
            ((OfferHolder) holder).currency.setText(currency);

            // Tapping the store info area opens the review screen for this store's StoreID.
            offerHolder.storeInfoLayout.setOnClickListener(view -> StoreReviewActivity_.builder(context).storeId(store.StoreID).start());

            // A preorder value of 1 reuses the stock label to show the preorder text; any other
            // value hides the label.
            if(store.preorder == 1){
                ((OfferHolder) holder).stock.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).stock.setText(context.getString(R.string.preorder));
            }else{
                ((OfferHolder) holder).stock.setVisibility(View.GONE);
            }

            // The options link counts the extra offers in the store's list. A list of 3 shows "+2"
            // with the plural word; a list of 2 shows "+1" with the singular.
            if(internationalStores.get(position2).size() > 1){
                offerHolder.options.setVisibility(View.VISIBLE);

                offerHolder.options.setText(String.format(LocaleUtils.getLocale(), "+%d %s", internationalStores.get(position2).size() - 1, context.getString((internationalStores.get(position2).size() - 1) > 1? R.string.options: R.string.option)));
                // The click is acted on only when the context implements OptionsClickListener,
                // which receives the whole store list and the store's index within
                // internationalStores.
                offerHolder.options.setOnClickListener(view -> {
                    if(view.getContext() instanceof OptionsClickListener){
                        ((OptionsClickListener) view.getContext()).onInternationalOptionsClick(internationalStores.get(position2), position2);
                    }
                });
            }else{
                offerHolder.options.setVisibility(View.GONE);
            }

            // Star ratings are never shown on international rows.
            offerHolder.starsLayout.setVisibility(View.GONE);

            final int position3 = position2;
            // The last-clicked setting is reset to 0 before the offer, its index and the
            // "store-grid" source are handed to the hosting context, if it implements
            // OfferClickListener.
            offerHolder.btnGoToShop.setOnClickListener(v -> {
                if(v.getContext() instanceof OfferClickListener){
                    PricenaApplication.getSettings().setLastClickedPosition(0);
                    ((OfferClickListener) v.getContext()).onInternationalOfferClick(store, position3, "store-grid");
                }
            });

            // Both params objects are edited in place and take effect when the row is next laid
            // out. The casts require the more-info link to sit in a FrameLayout and the details
            // panel in a LinearLayout within item_offer.
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) ((OfferHolder) holder).moreInfo.getLayoutParams());
            LinearLayout.LayoutParams layoutParams2 = ((LinearLayout.LayoutParams) ((OfferHolder) holder).container.getLayoutParams());
            // Expanded rows pin the more/less link to the bottom end corner; collapsed rows centre
            // it.
            layoutParams.gravity = store.expanded? Gravity.BOTTOM | Gravity.END: Gravity.CENTER;
            // 8dp converted to pixels, e.g. 24px at a density of 3.
            int moreInfoPadding = (int)LocaleUtils.dpToPx(context, 8);

            if(!store.expanded){
                ((OfferHolder) holder).shipping.setMaxLines(1);
                ((OfferHolder) holder).container.setVisibility(View.GONE);
                ((OfferHolder) holder).moreInfo.setText(context.getString(R.string.more_info));
                // The collapsed state uses no link margins, a single shipping line, a hidden
                // details panel and a 16dp end margin on the panel.
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, 16));
            }else{
                layoutParams.setMargins(moreInfoPadding, 0, moreInfoPadding, 0);
                ((OfferHolder) holder).shipping.setMaxLines(20);
                ((OfferHolder) holder).container.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).moreInfo.setText(context.getString(R.string.less_info));
                // Expanded rows in RTL add 64dp to the panel's end margin, giving 80dp; LTR stays
                // at 16dp.
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, LocaleUtils.isRtl()? 16+64: 16));
            }
            ((OfferHolder) holder).moreInfo.setOnClickListener(v -> {
                // The flag lives on the offer object, not the holder, so the expanded state
                // follows the data through recycling. notifyDataSetChanged then rebinds every row,
                // which redraws this one in its new state.
                store.expanded = !store.expanded;
                notifyDataSetChanged();
            });

            final RequestCreator requestCreator = Picasso.with(context)
                    .load(logo2);
            // Logos are decoded at a quarter of the screen width with height 0, which Picasso
            // treats as keeping the aspect ratio; on a 1080px-wide screen that is 270px.
            int size = ScreenUtils.getScreenWidth(context)/4;
            requestCreator.resize(size, 0);
            requestCreator.into(offerHolder.storeLogo);
        }else if(holder instanceof UsedOfferHolder){
            // Used offers come after the online offers and, when present, the international block.
            // With 2 online offers and 3 international stores, adapter position 9 gives 9 - 5 = 4,
            // and removing the 3 + 1 international rows leaves used index 0. The used title row is
            // absorbed by the +3 base.
            int position2 = position - (productResponse.productDetails.size() + 3);

            int position3 = position2;
            // The international block contributes its header plus one row per store list, but only
            // when some store list is non-empty.
            int additionalOffset = isInternationalEmpty()? 0: internationalStores.size() + 1;

            position3 -= additionalOffset;

            final OnlineStore store = productResponse.productDetailsUsed.get(position3);

            final UsedOfferHolder offerHolder = (UsedOfferHolder) holder;
            // The data index is kept on the more-info view as its tag.
            offerHolder.moreInfo.setTag(position3);

            final String logo2;
            if(store.Storelogo != null){
                logo2 = imgUrl + "/images/stores/" + store.Storelogo;
            }else{
                logo2 = imgUrl + "/images/no_image.jpg";
            }

            // OfferPrice, when present, is parsed as a double and truncated, so "149.9" shows as
            // 149 followed by the currency and the "after discount" text. A non-numeric value
            // makes parseDouble throw.
            if(TextUtils.isEmpty(store.OfferPrice)){
                offerHolder.withDiscount.setVisibility(View.GONE);
            }else{
                offerHolder.withDiscount.setVisibility(View.VISIBLE);
                offerHolder.withDiscount.setText(LocaleUtils.format("%d %s %s", (int) Double.parseDouble(store.OfferPrice), currency, context.getString(R.string.after_discount)));
            }

            // A highlight of 1 marks a featured store, giving yellow backgrounds on the root and
            // three panels plus the featured label. Any other value resets to white and gray, with
            // the rounded drawable behind the promotion.
            if(store.highlight == 1){
                offerHolder.featuredStore.setVisibility(View.VISIBLE);
                offerHolder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.promotionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            }else{
                offerHolder.featuredStore.setVisibility(View.GONE);
                offerHolder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
                offerHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
                offerHolder.promotionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.offer_background_rounded));
                offerHolder.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            }

            // Used rows relabel the shop button. The label stays off online rows because used rows
            // have their own view type and therefore their own holders.
            offerHolder.btnGoToShop.setText(R.string.visit_website);

            ((UsedOfferHolder) holder).name.setText(store.ProductStoreName);
            ((UsedOfferHolder) holder).currency.setText(currency);
            ((UsedOfferHolder) holder).price.setText(Product.formatPrice(store.price, 0.5f));

            if(TextUtils.isEmpty(store.DeliveryInfo)){
                ((UsedOfferHolder) holder).deliveryLayout.setVisibility(View.GONE);
            }else{
                ((UsedOfferHolder) holder).deliveryLayout.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).txtDelivery.setText(store.DeliveryInfo);
            }

            if(TextUtils.isEmpty(store.Warranty)){
                ((UsedOfferHolder) holder).warrantyLayout.setVisibility(View.GONE);
            }else{
                ((UsedOfferHolder) holder).warrantyLayout.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).txtWarranty.setText(store.Warranty);
            }

            if(TextUtils.isEmpty(store.ShipsFrom)){
                ((UsedOfferHolder) holder).shipsFromLayout.setVisibility(View.GONE);
            }else{
                ((UsedOfferHolder) holder).shipsFromLayout.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).txtShipsFrom.setText(store.ShipsFrom);
            }

            if(TextUtils.isEmpty(store.Notes)){
                ((UsedOfferHolder) holder).notesLayout.setVisibility(View.GONE);
            }else{
                ((UsedOfferHolder) holder).notesLayout.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).txtNotes.setText(Html.fromHtml(store.Notes));
            }

            // Availability text, when present, is shown in the stock label.
            if(TextUtils.isEmpty(store.Availability)){
                ((UsedOfferHolder) holder).stock.setVisibility(View.GONE);
            }else{
                ((UsedOfferHolder) holder).stock.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).stock.setText(store.Availability);
            }

            // The review count appears in parentheses, e.g. "(12)", unless it is null or the
            // string "0".
            if(store.NumberOfReviews != null && !store.NumberOfReviews.equals("0")){
                ((UsedOfferHolder) holder).reviewsCount.setVisibility(View.VISIBLE);
                ((UsedOfferHolder) holder).reviewsCount.setText(String.format(LocaleUtils.getLocale(), "(%s)", store.NumberOfReviews));
            }else{
                ((UsedOfferHolder) holder).reviewsCount.setVisibility(View.GONE);
            }

            ((UsedOfferHolder) holder).storeLogo.setOnClickListener(view -> {
                // Both the logo and the store info area open the review screen for this store's
                // storeid.
                StoreReviewActivity_.builder(context).storeId(store.storeid).start();
            });

            ((UsedOfferHolder) holder).storeInfoLayout.setOnClickListener(view -> {
                StoreReviewActivity_.builder(context).storeId(store.storeid).start();
            });

            // The shipping text comes from the offer itself; it is cut to one line while collapsed
            // and allowed up to 20 lines when expanded.
            offerHolder.shipping.setText(store.getShippingString(context));

            offerHolder.storeName.setText(store.StoreName);

            // A positive options count shows "+N" with singular or plural wording, e.g. 1 gives
            // "+1" and the singular string.
            if(store.options > 0){
                offerHolder.options.setVisibility(View.VISIBLE);

                offerHolder.options.setText(String.format(LocaleUtils.getLocale(), "+%d %s", store.options, context.getString(store.options > 1? R.string.options: R.string.option)));
                // The listener receives the used index plus 2, the used list size and the "used"
                // source tag, and is called only if the context implements UsedOfferClickListener.
                final int position4 = position3;
                offerHolder.options.setOnClickListener(view -> {
                    if(view.getContext() instanceof UsedOfferClickListener){
                        ((UsedOfferClickListener) view.getContext()).onOptionsClick(store.ProductID, productResponse.productHeader.slug, store.storeid,position4 + 2, productResponse.productDetailsUsed.size(), "used");
                    }
                });
            }else{
                offerHolder.options.setVisibility(View.GONE);
            }

            // The promotion text uses "|" as a line separator, so "Gift|Free delivery" becomes two
            // lines. In RTL the text is end-aligned.
            if(TextUtils.isEmpty(store.PromotionText)){
                offerHolder.promotionLayout.setVisibility(View.GONE);
            }else{
                offerHolder.promotionLayout.setVisibility(View.VISIBLE);
                offerHolder.promotionText.setText(store.PromotionText.replace("|", "\n"));

                if(LocaleUtils.isRtl()){
                    offerHolder.promotionText.setGravity(Gravity.END);
                }
            }

            // The link text follows the stored expanded flag, so a recycled holder shows the right
            // label.
            offerHolder.moreInfo.setText(context.getString(store.expanded? R.string.less_info: R.string.more_info));

            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) offerHolder.moreInfo.getLayoutParams());
            layoutParams.gravity = store.expanded? Gravity.BOTTOM | Gravity.END: Gravity.CENTER;
            int moreInfoPadding = (int)LocaleUtils.dpToPx(context, 8);

            // The shop button stores the highlight value as the last-clicked setting. It then
            // reports the product, store, used index plus 2, used list size, CPCChargeFeatured and
            // the "store-grid-used" source to a context implementing OfferClickListener2.
            final int position4 = position3;
            offerHolder.btnGoToShop.setOnClickListener(v -> {
                if(v.getContext() instanceof OfferClickListener2){
                    PricenaApplication.getSettings().setLastClickedPosition(store.highlight);
                    ((OfferClickListener2) v.getContext()).onOfferClick(store.ProductID, store.storeid, position4 + 2, productResponse.productDetailsUsed.size(), store.CPCChargeFeatured, "store-grid-used");
                }
            });

            offerHolder.moreInfo.setOnClickListener(v -> {
                store.expanded = !store.expanded;
                notifyDataSetChanged();
            });

            // Collapsed rows reserve 136dp (96 + 40) at the shipping container's end and keep the
            // panel margin at 16dp. Expanded rows cut the shipping margin to 16dp and, in RTL,
            // widen the panel margin to 80dp.
            LinearLayout.LayoutParams layoutParams2 = ((LinearLayout.LayoutParams) ((UsedOfferHolder) holder).shippingContainer.getLayoutParams());
            LinearLayout.LayoutParams layoutParams3 = ((LinearLayout.LayoutParams) ((UsedOfferHolder) holder).container.getLayoutParams());

            if(!store.expanded){
                offerHolder.shipping.setMaxLines(1);
                ((UsedOfferHolder) holder).container.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, 96+40));
                layoutParams3.setMarginEnd((int) LocaleUtils.dpToPx(context, 16));
            }else{
                // Expanded rows give the link 8dp margins on all four sides.
                layoutParams.setMargins(moreInfoPadding, moreInfoPadding, moreInfoPadding, moreInfoPadding);
                ((UsedOfferHolder) holder).shipping.setMaxLines(20);
                ((UsedOfferHolder) holder).container.setVisibility(View.VISIBLE);
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, 16));
                layoutParams3.setMarginEnd((int) LocaleUtils.dpToPx(context, LocaleUtils.isRtl()? 16+64: 16));
            }

            // score stays 0 when ReviewScore is empty, and that later hides the stars.
            double score = 0;
            double finalScore = 0;

            if(TextUtils.isEmpty(store.ReviewScore)){
                offerHolder.starsLayout.setVisibility(View.GONE);
            }else{
                offerHolder.starsLayout.setVisibility(View.VISIBLE);
                // parseDouble throws on a non-numeric score string.
                score = Double.parseDouble(store.ReviewScore);
            }

            // Rounds the score to the nearest half star using quarter-point cut-offs, so 3.6 falls
            // in [3.25, 3.75) and becomes 3.5, while 4.8 becomes 5. Values above 0 but below 1,
            // and negative values, match no range and stay 0.
            if(score != 0) {
                if (score >= 1.00 && score < 1.25) {
                    finalScore = 1;
                } else if (score >= 1.25 && score < 1.75) {
                    finalScore = 1.5;
                } else if (score >= 1.75 && score < 2.25) {
                    finalScore = 2;
                } else if (score >= 2.25 && score < 2.75) {
                    finalScore = 2.5;
                } else if (score >= 2.75 && score < 3.25) {
                    finalScore = 3.0;
                } else if (score >= 3.25 && score < 3.75) {
                    finalScore = 3.5;
                } else if (score >= 3.75 && score < 4.25) {
                    finalScore = 4.0;
                } else if (score >= 4.25 && score < 4.75) {
                    finalScore = 4.5;
                } else if (score >= 4.75) {
                    finalScore = 5;
                }
            }

            // Visibility is decided by the rounded score and overrides the earlier choice, which
            // looked only at whether the text was empty. A ReviewScore of "0.8" therefore ends up
            // hidden.
            if(finalScore == 0){
                offerHolder.starsLayout.setVisibility(View.GONE);
            }else{
                offerHolder.starsLayout.setVisibility(View.VISIBLE);
            }

            // Whole values fill that many stars and leave the rest empty; 0 clears all five.
            if(finalScore == 0) {
                offerHolder.star1.setImageResource(R.drawable.star_empty);
                offerHolder.star2.setImageResource(R.drawable.star_empty);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 1) {

                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_empty);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 2) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 3) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 4) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_full);
            }else if(finalScore == 1.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_half_full);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 2.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_half_full);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 3.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_half_full);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 4.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_half_full);
            }

            // Same quarter-screen-width logo load as the international rows.
            final RequestCreator requestCreator = Picasso.with(context)
                    .load(logo2);
            int size = ScreenUtils.getScreenWidth(context)/4;
            requestCreator.resize(size, 0);
            requestCreator.into(offerHolder.storeLogo);
        }else if(holder instanceof OfferHolder){
            // Online offers start right after the header and price rows, so position 2 maps to
            // index 0.
            int position2 = position - 2;

            final OnlineStore store = productResponse.productDetails.get(position2);

            final OfferHolder offerHolder = (OfferHolder) holder;
            // Stores the online data index on the more-info view, as the used rows do.
            offerHolder.moreInfo.setTag(position2);

            final String logo;
            if(store.Storelogo != null){
                logo = imgUrl + "/images/stores/" + store.Storelogo;
            }else{
                logo = imgUrl + "/images/no_image.jpg";
            }

            // Same truncating discount-price format as the used rows; a non-numeric OfferPrice
            // throws.
            if(TextUtils.isEmpty(store.OfferPrice)){
                offerHolder.withDiscount.setVisibility(View.GONE);
            }else{
                offerHolder.withDiscount.setVisibility(View.VISIBLE);
                offerHolder.withDiscount.setText(LocaleUtils.format("%d %s %s", (int) Double.parseDouble(store.OfferPrice), currency, context.getString(R.string.after_discount)));
            }

            // Featured styling works the same way as for used rows, with both states set so a
            // recycled holder loses the yellow colours.
            if(store.highlight == 1){
                offerHolder.featuredStore.setVisibility(View.VISIBLE);
                offerHolder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.promotionLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
                offerHolder.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_fffedf));
            }else{
                offerHolder.featuredStore.setVisibility(View.GONE);
                offerHolder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
                offerHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
                offerHolder.promotionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.offer_background_rounded));
                offerHolder.grayContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_fafafa));
            }

            ((OfferHolder) holder).name.setText(store.ProductStoreName);
            ((OfferHolder) holder).currency.setText(currency);
            ((OfferHolder) holder).price.setText(Product.formatPrice(store.price, 0.5f));

            // Empty or null detail texts hide their line and non-empty ones fill and show it.
            if(TextUtils.isEmpty(store.DeliveryInfo)){
                ((OfferHolder) holder).deliveryLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).deliveryLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtDelivery.setText(store.DeliveryInfo);
            }

            if(TextUtils.isEmpty(store.Warranty)){
                ((OfferHolder) holder).warrantyLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).warrantyLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtWarranty.setText(store.Warranty);
            }

            if(TextUtils.isEmpty(store.ShipsFrom)){
                ((OfferHolder) holder).shipsFromLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).shipsFromLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtShipsFrom.setText(store.ShipsFrom);
            }

            if(TextUtils.isEmpty(store.Notes)){
                ((OfferHolder) holder).notesLayout.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).notesLayout.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).txtNotes.setText(Html.fromHtml(store.Notes));
            }

            // Availability fills the stock label only when present.
            if(TextUtils.isEmpty(store.Availability)){
                ((OfferHolder) holder).stock.setVisibility(View.GONE);
            }else{
                ((OfferHolder) holder).stock.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).stock.setText(store.Availability);
            }

            // The review count is hidden for null or "0" and shown in parentheses otherwise.
            if(store.NumberOfReviews != null && !store.NumberOfReviews.equals("0")){
                ((OfferHolder) holder).reviewsCount.setVisibility(View.VISIBLE);
                ((OfferHolder) holder).reviewsCount.setText(String.format(LocaleUtils.getLocale(), "(%s)", store.NumberOfReviews));
            }else{
                ((OfferHolder) holder).reviewsCount.setVisibility(View.GONE);
            }

            ((OfferHolder) holder).storeLogo.setOnClickListener(view -> {
                // Logo and store info taps open the review screen for the offer's storeid.
                StoreReviewActivity_.builder(context).storeId(store.storeid).start();
            });

            ((OfferHolder) holder).storeInfoLayout.setOnClickListener(view -> {
                StoreReviewActivity_.builder(context).storeId(store.storeid).start();
            });

            offerHolder.shipping.setText(store.getShippingString(context));

            offerHolder.storeName.setText(store.StoreName);

            if(store.options > 0){
                offerHolder.options.setVisibility(View.VISIBLE);

                offerHolder.options.setText(String.format(LocaleUtils.getLocale(), "+%d %s", store.options, context.getString(store.options > 1? R.string.options: R.string.option)));
                // Unlike used rows, the options callback gets the adapter position minus 1, so the
                // first online offer at position 2 reports 1, together with the online list size
                // and the "online" tag.
                final int position3 = position;
                offerHolder.options.setOnClickListener(view -> {
                    if(view.getContext() instanceof UsedOfferClickListener){
                        ((UsedOfferClickListener) view.getContext()).onOptionsClick(store.ProductID, productResponse.productHeader.slug, store.storeid,position3 - 1, productResponse.productDetails.size(), "online");
                    }
                });
            }else{
                offerHolder.options.setVisibility(View.GONE);
            }

            // "|" in the promotion text becomes a line break, and RTL end-aligns it.
            if(TextUtils.isEmpty(store.PromotionText)){
                offerHolder.promotionLayout.setVisibility(View.GONE);
            }else{
                offerHolder.promotionLayout.setVisibility(View.VISIBLE);
                offerHolder.promotionText.setText(store.PromotionText.replace("|", "\n"));

                if(LocaleUtils.isRtl()){
                    offerHolder.promotionText.setGravity(Gravity.END);
                }
            }

            offerHolder.moreInfo.setText(context.getString(store.expanded? R.string.less_info: R.string.more_info));

            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) offerHolder.moreInfo.getLayoutParams());
            layoutParams.gravity = store.expanded? Gravity.BOTTOM | Gravity.END: Gravity.CENTER;
            int moreInfoPadding = (int)LocaleUtils.dpToPx(context, 8);

            // Online offers report their raw adapter position, e.g. 2 for the first offer, with
            // the online list size and the "store-grid" source.
            final int position4 = position;
            offerHolder.btnGoToShop.setOnClickListener(v -> {
                if(v.getContext() instanceof OfferClickListener2){
                    // Integer.valueOf boxes the highlight value before it is stored as the
                    // last-clicked setting.
                    PricenaApplication.getSettings().setLastClickedPosition(Integer.valueOf(store.highlight));
                    ((OfferClickListener2) v.getContext()).onOfferClick(store.ProductID, store.storeid, position4, productResponse.productDetails.size(), store.CPCChargeFeatured, "store-grid");
                }
            });

            // Toggles the flag on the offer object and rebinds every row, as the other offer kinds
            // do.
            offerHolder.moreInfo.setOnClickListener(v -> {
                store.expanded = !store.expanded;
                notifyDataSetChanged();
            });

            // Same collapsed and expanded margin scheme as the used rows: 136dp versus 16dp on the
            // shipping container, and 16dp versus 80dp in RTL on the panel.
            LinearLayout.LayoutParams layoutParams2 = ((LinearLayout.LayoutParams) ((OfferHolder) holder).shippingContainer.getLayoutParams());
            LinearLayout.LayoutParams layoutParams3 = ((LinearLayout.LayoutParams) ((OfferHolder) holder).container.getLayoutParams());

            if(!store.expanded){
                offerHolder.shipping.setMaxLines(1);
                ((OfferHolder) holder).container.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, 96+40));
                layoutParams3.setMarginEnd((int) LocaleUtils.dpToPx(context, 16));
            }else{
                layoutParams.setMargins(moreInfoPadding, moreInfoPadding, moreInfoPadding, moreInfoPadding);
                ((OfferHolder) holder).shipping.setMaxLines(20);
                ((OfferHolder) holder).container.setVisibility(View.VISIBLE);
                layoutParams2.setMarginEnd((int) LocaleUtils.dpToPx(context, 16));
                layoutParams3.setMarginEnd((int) LocaleUtils.dpToPx(context, LocaleUtils.isRtl()? 16+64: 16));
            }

            double score = 0;
            double finalScore = 0;

            // An empty ReviewScore leaves score at 0, which hides the stars below.
            if(TextUtils.isEmpty(store.ReviewScore)){
                offerHolder.starsLayout.setVisibility(View.GONE);
            }else{
                offerHolder.starsLayout.setVisibility(View.VISIBLE);
                score = Double.parseDouble(store.ReviewScore);
            }

            // Same half-star rounding as the used rows; for example "2.3" falls in [2.25, 2.75),
            // becomes 2.5 and draws two full stars and a half.
            if(score != 0) {
                if (score >= 1.00 && score < 1.25) {
                    finalScore = 1;
                } else if (score >= 1.25 && score < 1.75) {
                    finalScore = 1.5;
                } else if (score >= 1.75 && score < 2.25) {
                    finalScore = 2;
                } else if (score >= 2.25 && score < 2.75) {
                    finalScore = 2.5;
                } else if (score >= 2.75 && score < 3.25) {
                    finalScore = 3.0;
                } else if (score >= 3.25 && score < 3.75) {
                    finalScore = 3.5;
                } else if (score >= 3.75 && score < 4.25) {
                    finalScore = 4.0;
                } else if (score >= 4.25 && score < 4.75) {
                    finalScore = 4.5;
                } else if (score >= 4.75) {
                    finalScore = 5;
                }
            }

            // The final visibility depends on the rounded value, so sub-1 scores end hidden.
            if(finalScore == 0){
                offerHolder.starsLayout.setVisibility(View.GONE);
            }else{
                offerHolder.starsLayout.setVisibility(View.VISIBLE);
            }

            if(finalScore == 0) {
                offerHolder.star1.setImageResource(R.drawable.star_empty);
                offerHolder.star2.setImageResource(R.drawable.star_empty);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 1) {

                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_empty);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 2) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 3) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 4) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_full);
            }else if(finalScore == 1.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_half_full);
                offerHolder.star3.setImageResource(R.drawable.star_empty);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 2.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_half_full);
                offerHolder.star4.setImageResource(R.drawable.star_empty);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 3.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_half_full);
                offerHolder.star5.setImageResource(R.drawable.star_empty);
            }else if(finalScore == 4.5) {
                offerHolder.star1.setImageResource(R.drawable.star_full);
                offerHolder.star2.setImageResource(R.drawable.star_full);
                offerHolder.star3.setImageResource(R.drawable.star_full);
                offerHolder.star4.setImageResource(R.drawable.star_full);
                offerHolder.star5.setImageResource(R.drawable.star_half_full);
            }

            // Logo load at a quarter of the screen width, height following the aspect ratio.
            final RequestCreator requestCreator = Picasso.with(context)
                    .load(logo);
            int size = ScreenUtils.getScreenWidth(context)/4;
            requestCreator.resize(size, 0);
            requestCreator.into(offerHolder.storeLogo);
        }

        // Group rows subtract everything above them: the header, price row and online block, the
        // international block if any, and the used block with its title if any. With 2 online
        // offers, no international offers, 2 used offers and 2 groups, position 8 gives 8 - 4 = 4,
        // minus 3 for the used rows, which is group 1. The similar title row at position 7 covers
        // group 0.
        if(holder instanceof SimilarProductHolder) {
            int position2 = position - (productResponse.productDetails.size() + 2);
            position2 -= (!isInternationalEmpty() ?  1 + internationalStores.size(): 0);
            position2 -= (productResponse.productDetailsUsed.size() > 0 ?  productResponse.productDetailsUsed.size() + 1: 0);

            // An index past the end of the groups leaves the row invisible rather than gone, so it
            // still occupies its space.
            if(productGroups.size() > position2){
                SimilarProductHolder similarProductHolder = (SimilarProductHolder) holder;
                similarProductHolder.root.setVisibility(View.VISIBLE);

                ProductGroup group = productGroups.get(position2);
                similarProductHolder.name.setText(group.title);

                // A group with params opens a search with those params after clearing the saved
                // filters; otherwise the search is launched for the group object itself.
                similarProductHolder.root.setOnClickListener(v -> {
                    if(group.params != null){
                        PricenaApplication.saveFilters(null);
                        SearchLauncher.launch(context, group.params, group.title);
                    }else {
                        SearchLauncher.launchForGroup(context, group, group.title);
                    }
                });

                // Only the final row of the whole list gets the shadow background. Every other row
                // is set to plain white, which also resets recycled holders.
                if(position == getItemCount() - 1){
                    similarProductHolder.root.setBackgroundResource(R.drawable.similar_item_shadow);
                }else{
                    similarProductHolder.root.setBackgroundColor(Color.WHITE);
                }
            }else{
                ((SimilarProductHolder)holder).root.setVisibility(View.INVISIBLE);
            }
        }

        // With no used stores the used-offer title is hidden. Otherwise it shows the currency
        // before the lowest used price, the reverse of the price row's order.
        if(holder instanceof OffersHeaderHolder){
            if(productResponse.usedStoreCount == 0) {
                ((OffersHeaderHolder)holder).usedOfferTitle.setVisibility(View.GONE);
            }else{
                ((OffersHeaderHolder)holder).usedPrice.setText(String.format(LocaleUtils.getLocale(), "%s %s", currency, Product.formatPrice(productResponse.minPriceUsed, 1f)));
                ((OffersHeaderHolder)holder).usedOfferTitle.setVisibility(View.VISIBLE);
            }

            ((OffersHeaderHolder)holder).name.setText(productResponse.productHeader.ProductName);
            ((OffersHeaderHolder)holder).btnVideoReview.setVisibility(productResponse.videoDetails.size() > 0? View.VISIBLE: View.GONE);
            ((OffersHeaderHolder)holder).btnVideoReview.setOnClickListener(v -> {
                // Video reviews open only when the hosting context is a ProductActivity.
                if(context instanceof ProductActivity){
                    ((ProductActivity) context).openVideoReviews();
                }
            });

            ((OffersHeaderHolder)holder).rootView.getLayoutParams().height = (int)LocaleUtils.dpToPx(context, 240);

            // Image URLs join the base URL and each image path with "/".
            final ArrayList<String> images = new ArrayList<>();
            for(Image image: productResponse.images){
                images.add(PricenaApplication.getImgHomeUrl() + "/" + image.Image);
            }

            // A new pager adapter is created on every bind from the freshly built URL list.
            ProductImagePagerAdapter productImagePagerAdapter = new ProductImagePagerAdapter(images);
            ((OffersHeaderHolder)holder).imagesPager.setAdapter(productImagePagerAdapter);
            ((OffersHeaderHolder)holder).imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    // In RTL the pager order is mirrored for the dots, so with 4 images page 0
                    // lights dot 3.
                    updateDots(((OffersHeaderHolder)holder).dotsLayout, holder.itemView.getContext(), LocaleUtils.isRtl()? productImagePagerAdapter.getCount() - 1 - i: i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            ((OffersHeaderHolder)holder).btnVariation.setOnClickListener(view -> {
                // The context must be a ProductActivity; the cast throws otherwise.
                ProductActivity activity = ((ProductActivity)holder.itemView.getContext());

                // When model variations exist, the button's current text is passed as both the
                // variation and the current variation. In both cases the whole response is
                // serialised with Gson into the activity's product cache before the options screen
                // starts, and its result returns under request code 10000.
                if(productResponse.productsModelVariations.size() > 0) {
                    String storeName = ((OffersHeaderHolder)holder).btnVariation.getText().toString();
                    activity.getProductCache().setProductJson(new Gson().toJson(productResponse));
                    ProductOptionsActivity_.builder(activity).variation(storeName).currentVariation(storeName).startForResult(10000);
                    // The slide direction follows the layout direction, using right-side
                    // animations in RTL and left-side ones otherwise.
                    if(LocaleUtils.isRtl()) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }else {
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }else {
                    activity.getProductCache().setProductJson(new Gson().toJson(productResponse));
                    ProductOptionsActivity_.builder(activity).startForResult(10000);
                    if(LocaleUtils.isRtl()) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }else {
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            });

            // Cast again to reach the variation state kept on the activity.
            ProductActivity activity = ((ProductActivity)holder.itemView.getContext());
            // The picker is interactive only when either variation list has more than one entry;
            // otherwise the arrow is hidden and the click listener removed.
            boolean hasVariation = productResponse.productsModelVariations.size() > 1 || productResponse.productsVariations.size() > 1;

            if(!hasVariation){
                ((OffersHeaderHolder)holder).arrow.setVisibility(View.GONE);
                ((OffersHeaderHolder)holder).btnVariation.setOnClickListener(null);
            }

            // Product variations take precedence over model variations. The first product
            // variation becomes the activity's default only when none is set yet, so a value
            // already stored there is kept across rebinds.
            if(productResponse.productsVariations.size() > 0){
                ((OffersHeaderHolder)holder).btnVariation.setVisibility(View.VISIBLE);
                ((OffersHeaderHolder)holder).arrow.setVisibility(View.VISIBLE);

                if(activity.defaultVariation == null) {
                    activity.defaultVariation = productResponse.productsVariations.get(0).CurrentProductvariation;
                }
                ((OffersHeaderHolder)holder).btnVariation.setText(activity.defaultVariation);
            }else if(productResponse.productsModelVariations.size() > 0){
                // For model variations the button shows only when the activity already holds a
                // non-empty default.
                if(!TextUtils.isEmpty(activity.defaultVariation)){
                    ((OffersHeaderHolder)holder).btnVariation.setVisibility(View.VISIBLE);
                    ((OffersHeaderHolder)holder).btnVariation.setText(activity.defaultVariation);
                }else{
                    ((OffersHeaderHolder)holder).btnVariation.setVisibility(View.GONE);
                }
            }else{
                ((OffersHeaderHolder)holder).btnVariation.setVisibility(View.GONE);
            }

            // The initial dot is the first page, or the last index in RTL to match the mirrored
            // pager.
            updateDots(((OffersHeaderHolder)holder).dotsLayout, context, LocaleUtils.isRtl()? productImagePagerAdapter.getCount() - 1: 0);

            // The rating block is filled only when the response reports a rating score.
            final boolean isReview = productResponse.hasRatingScore();

            if(isReview){
                ((OffersHeaderHolder) holder).starsLayout.setVisibility(View.VISIBLE);
                ((OffersHeaderHolder) holder).starsLayout.setOnClickListener(v -> {
                    if(context instanceof ProductActivity) {
                        ((ProductActivity) context).showRatingsTab();
                    }
                });

                // RatingsScore must parse as a double. A score of 0 hides the stars, and any other
                // value is rounded to half stars as in the offer rows.
                double score = Double.parseDouble(productResponse.productHeader.RatingsScore);
                double finalScore = 0;

                if(score == 0) {
                    ((OffersHeaderHolder) holder).starsLayout.setVisibility(View.GONE);
                }else{
                    ((OffersHeaderHolder) holder).starsLayout.setVisibility(View.VISIBLE);
                }

                if(score != 0) {
                    if (score >= 1.00 && score < 1.25) {
                        finalScore = 1;
                    } else if (score >= 1.25 && score < 1.75) {
                        finalScore = 1.5;
                    } else if (score >= 1.75 && score < 2.25) {
                        finalScore = 2;
                    } else if (score >= 2.25 && score < 2.75) {
                        finalScore = 2.5;
                    } else if (score >= 2.75 && score < 3.25) {
                        finalScore = 3.0;
                    } else if (score >= 3.25 && score < 3.75) {
                        finalScore = 3.5;
                    } else if (score >= 3.75 && score < 4.25) {
                        finalScore = 4.0;
                    } else if (score >= 4.25 && score < 4.75) {
                        finalScore = 4.5;
                    } else if (score >= 4.75) {
                        finalScore = 5;
                    }
                }

                if(finalScore == 0) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 1) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 2) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 3) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 4) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 5) {
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_full);
                }else if(finalScore == 1.5){
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_half_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 2.5){
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_half_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_empty);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 3.5){
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_half_full);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_empty);
                }else if(finalScore == 4.5){
                    ((OffersHeaderHolder) holder).star1.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star2.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star3.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star4.setImageResource(R.drawable.star_full);
                    ((OffersHeaderHolder) holder).star5.setImageResource(R.drawable.star_half_full);
                }

                ((OffersHeaderHolder)holder).rate.setText(productResponse.productHeader.RatingsScore);

                // NumberOfRatings is parsed as an int and throws on non-numeric text. Only counts
                // above 1 are shown, e.g. "(25 ratings)" in LTR; 0 or 1 clears the label.
                int ratingsCount = Integer.parseInt(productResponse.productHeader.NumberOfRatings);
                if(ratingsCount > 1) {
                    String numberOfRatings;
                    if (LocaleUtils.isRtl()) {
                        numberOfRatings = String.format(LocaleUtils.getLocale(), "%d تقييم", ratingsCount);
                    } else {
                        numberOfRatings = String.format(LocaleUtils.getLocale(), "%d ratings", ratingsCount);
                    }
                    ((OffersHeaderHolder) holder).reviewsCount.setText(String.format(LocaleUtils.getLocale(), "(%s)", numberOfRatings));
                }else{
                    ((OffersHeaderHolder) holder).reviewsCount.setText("");
                }
            }
        }

        // Title rows only ever show the used/refurbished heading.
        if(holder instanceof TitleHolder){
            ((TitleHolder)holder).title.setText(holder.itemView.getContext().getString(R.string.used_refurbished));
        }
    }

    /**
     * Adds nothing to OfferHolder; its own class lets onBindViewHolder route used rows to their
     * branch.
     */
    public static class UsedOfferHolder extends OfferHolder{

        public UsedOfferHolder(View view) {
            super(view);
        }
    }

    /**
     * The shipping line is made invisible after the base constructor has set it visible, so it
     * keeps its space but shows nothing. That order matters: reversing it would show the line
     * again.
     */
    public static class InternationalOfferHolder extends OfferHolder{

        public InternationalOfferHolder(View view) {
            super(view);
            shipping.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds every view of the item_offer layout shared by online, used and international rows,
     * with all lookups done once per holder. Subclasses must be tested before this class in
     * onBindViewHolder, since instanceof OfferHolder also matches them.
     */
    static class OfferHolder extends RecyclerView.ViewHolder {
        final ImageView storeLogo;
        final RelativeLayout shippingContainer;
        final LinearLayout root;
        final LinearLayout container;
        final LinearLayout grayContainer;
        final LinearLayout starsLayout;
        final FontTextView name;
        final FontTextView txtDelivery;
        final FontTextView txtWarranty;
        final FontTextView txtNotes;
        final FontTextView txtShipsFrom;
        final FontTextView shipping;
        final FontTextView price;
        final FontTextView storeName;
        final FontTextView currency;
        final FontTextView stock;
        final FontTextView reviewsCount;
        final FontTextView options;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final LinearLayout promotionLayout;
        final FontTextView promotionText;
        final FontButton btnGoToShop;
        final LinearLayout deliveryLayout;
        final LinearLayout warrantyLayout;
        final LinearLayout notesLayout;
        final LinearLayout shipsFromLayout;
        final LinearLayout storeInfoLayout;
        final FontTextView withDiscount;
        final FontTextView moreInfo;
        final FontTextView featuredStore;

        public OfferHolder(View view) {
            super(view);

            featuredStore = (FontTextView) view.findViewById(R.id.featuredStore);
            storeLogo = (ImageView) view.findViewById(R.id.storeLogo);
            name = (FontTextView) view.findViewById(R.id.name);
            storeName = (FontTextView) view.findViewById(R.id.storeName);
            price = (FontTextView) view.findViewById(R.id.price);
            currency = (FontTextView) view.findViewById(R.id.currency);
            shipping = (FontTextView) view.findViewById(R.id.shipping);
            storeInfoLayout = (LinearLayout) view.findViewById(R.id.storeInfoLayout);
            stock = (FontTextView) view.findViewById(R.id.stock);
            withDiscount = (FontTextView) view.findViewById(R.id.withDiscount);
            shippingContainer = (RelativeLayout) view.findViewById(R.id.shippingContainer);
            grayContainer = (LinearLayout) view.findViewById(R.id.grayContainer);
            options = (FontTextView) view.findViewById(R.id.options);
            root = (LinearLayout) view.findViewById(R.id.root);
            moreInfo = (FontTextView) view.findViewById(R.id.moreInfo);

            txtWarranty = (FontTextView) view.findViewById(R.id.txtWarranty);
            txtNotes = (FontTextView) view.findViewById(R.id.txtNotes);
            txtShipsFrom = (FontTextView) view.findViewById(R.id.txtShipsFrom);

            txtDelivery = (FontTextView) view.findViewById(R.id.txtDelivery);

            reviewsCount = (FontTextView) view.findViewById(R.id.reviewsCount);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            promotionLayout = (LinearLayout) view.findViewById(R.id.promotionLayout);
            starsLayout = (LinearLayout) view.findViewById(R.id.starsLayout);
            promotionText = (FontTextView) view.findViewById(R.id.promotionText);
            btnGoToShop = (FontButton) view.findViewById(R.id.btnGoToShop);
            shipsFromLayout = (LinearLayout) view.findViewById(R.id.shipsFromLayout);
            warrantyLayout = (LinearLayout) view.findViewById(R.id.warrantyLayout);
            deliveryLayout = (LinearLayout) view.findViewById(R.id.deliveryLayout);
            notesLayout = (LinearLayout) view.findViewById(R.id.notesLayout);

            container = (LinearLayout) view.findViewById(R.id.container);

            // Shipping starts visible; subclasses may override this after calling super.
            shipping.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header row views: product name, image pager with dots, rating stars, variation button and
     * arrow, video button, and the used-offer summary.
     */
    static class OffersHeaderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final FontTextView rate;
        final FontTextView reviewsCount;
        final ViewPager imagesPager;
        final LinearLayout dotsLayout;
        final RelativeLayout rootView;
        final ViewGroup starsLayout;
        final FontButton btnVariation;
        final ImageView arrow;
        final ImageView btnVideoReview;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;

        final FontTextView usedPrice;
        final ViewGroup usedOfferTitle;

        /**
         * The used-offer title click is wired once per holder here and reports to the captured
         * callback only when it is non-null.
         */
        public OffersHeaderHolder(View view, ActionCallback actionCallback) {
            super(view);
            rate = (FontTextView) view.findViewById(R.id.rate);
            reviewsCount = (FontTextView) view.findViewById(R.id.reviewsCount);
            btnVideoReview = (ImageView) view.findViewById(R.id.btnVideoReview);
            name = (TextView) view.findViewById(R.id.name);
            imagesPager = (ViewPager) view.findViewById(R.id.imagesPager);
            rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            dotsLayout = (LinearLayout) view.findViewById(R.id.dotsLayout);
            btnVariation = (FontButton) view.findViewById(R.id.btnVariation);
            arrow = (ImageView) view.findViewById(R.id.arrow);
            starsLayout = (ViewGroup) view.findViewById(R.id.starsLayout);
            star1 = (ImageView) view.findViewById(R.id.star1);
            star2 = (ImageView) view.findViewById(R.id.star2);
            star3 = (ImageView) view.findViewById(R.id.star3);
            star4 = (ImageView) view.findViewById(R.id.star4);
            star5 = (ImageView) view.findViewById(R.id.star5);
            usedOfferTitle = (ViewGroup) view.findViewById(R.id.vg_used_offer_title);
            usedOfferTitle.setOnClickListener(view1 -> {
                if (actionCallback != null) {
                    actionCallback.onAction();
                }
            });
            usedPrice = view.findViewById(R.id.tv_used_price);
        }
    }

    /**
     * Similar-products title row with a horizontal product list and an optional "more" link.
     */
    static class SimilarProductsTitleHolder extends RecyclerView.ViewHolder {
        final AutoResizeTextView title;
        final RecyclerView list;
        final FontTextView more;


        public SimilarProductsTitleHolder(View view) {
            super(view);
            title = (AutoResizeTextView) view.findViewById(R.id.title);
            list = (RecyclerView) view.findViewById(R.id.list);
            more = view.findViewById(R.id.more);
        }
    }

    /**
     * Same layout as the title row, but the "more" link is hidden once at construction and never
     * shown again; used for the ad group.
     */
    static class SimilarProductsHeaderHolder extends RecyclerView.ViewHolder {
        final AutoResizeTextView title;
        final RecyclerView list;
        final FontTextView more;

        public SimilarProductsHeaderHolder(View view) {
            super(view);
            title = (AutoResizeTextView) view.findViewById(R.id.title);
            list = (RecyclerView) view.findViewById(R.id.list);
            more = view.findViewById(R.id.more);
            more.setVisibility(View.GONE);
        }
    }

    /**
     * One similar-product group row: the group name and a tappable root.
     */
    static class SimilarProductHolder extends RecyclerView.ViewHolder {
        final FontTextView name;
        final View root;

        public SimilarProductHolder(View view) {
            super(view);
            name = (FontTextView) view.findViewById(R.id.name);
            root = view.findViewById(R.id.root);
        }
    }

    /**
     * Price summary row: lowest price, store count and a root whose background can be changed.
     */
    static class PriceHolder extends RecyclerView.ViewHolder {
        final FontTextView price;
        final FontTextView count;
        final LinearLayout root;

        public PriceHolder(View view) {
            super(view);

            price = (FontTextView) view.findViewById(R.id.price);
            count = (FontTextView) view.findViewById(R.id.count);
            root = (LinearLayout) view.findViewById(R.id.root);
        }
    }

    /**
     * International section header with a loading spinner; its root can be collapsed to zero
     * height when there is nothing to show.
     */
    static class InternationalHeaderHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final FontTextView itemsCount;
        final FontTextView title;
        final LinearLayout root;

        public InternationalHeaderHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            itemsCount = (FontTextView) view.findViewById(R.id.itemsCount);
            title = (FontTextView) view.findViewById(R.id.title);
            root = (LinearLayout) view.findViewById(R.id.root);
        }
    }

    /**
     * Plain heading row that inflates the international header layout and uses only its title.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        public TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Rebuilds the pager dots from scratch. Existing dots are removed first so repeated calls do
     * not stack them, and none are drawn for zero or one image.
     */
    private void updateDots(final LinearLayout dotsLayout, final Context context, final int selectedIndex){
        dotsLayout.removeAllViews();

        if(productResponse.images.size() > 1) {
            DotsIndicator.show(context, dotsLayout, selectedIndex, productResponse.images.size());
        }
    }

    /**
     * Counts the header and price rows, the online offers, the international block (header plus
     * one row per store list) when some list is non-empty, one extra row when the last group has
     * ads, the used block (title plus offers) when there are used offers, and one row per group.
     * For example, 3 online offers, 3 international stores, 2 used offers, 4 groups and no ads
     * give 2 + 4 + 3 + 4 + 3 = 16.
     */
    @Override
    public int getItemCount() {
        int specialItemCount = 2;

        if(!isInternationalEmpty()){
            // Once any list is non-empty, every inner list gets a row, empty ones included.
            specialItemCount += 1 + internationalStores.size();
        }

        // The ad header row is counted only when the last group carries the ads flag.
        if(productGroups.size() > 0 && productGroups.get(productGroups.size() - 1).ads){
            specialItemCount++;
        }

        // The used block adds its title row plus one row per used offer.
        if(productResponse.productDetailsUsed.size() > 0){
            specialItemCount += productResponse.productDetailsUsed.size() + 1;
        }

        return (productGroups.size() > 0? specialItemCount + productGroups.size(): specialItemCount) + productResponse.productDetails.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if(holder instanceof OffersHeaderHolder){
            // Toggle the name view's enabled state each time the header is attached
            ((OffersHeaderHolder)holder).name.setEnabled(false);
            ((OffersHeaderHolder)holder).name.setEnabled(true);
        }
    }

    /**
     * Maps view types to holders and layouts: 0 header, 1 price, 2 online offer, 3 international
     * header, 4 international offer, 5 similar title, 6 similar group, 7 ad group header, 8 used
     * title, 9 used offer. Types 2, 4 and 9 inflate the same item_offer layout. Any other type
     * returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType){
            case 0:
                // Header holders receive the adapter's callback for the used-offers title.
                holder = new OffersHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_header, parent, false), listener);
                break;
            case 1:
                holder = new PriceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_stores_header, parent, false));
                break;
            case 2:
                holder = new OfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
                break;
            case 3:
                holder = new InternationalHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));
                break;
            case 4:
                holder = new InternationalOfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
                break;
            case 5:
                holder = new SimilarProductsTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_products_header, parent, false));
                break;
            case 6:
                holder = new SimilarProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_product_group, parent, false));
                break;
            case 7:
                holder = new SimilarProductsHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_products_header, parent, false));
                break;
            case 8:
                holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));
                break;
            case 9:
                holder = new UsedOfferHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Walks the sections in order: header, price, online offers, then one of three layouts for the
     * rest, depending on whether international offers exist and whether usedStoreCount is
     * positive. The used block length here comes from usedStoreCount, while getItemCount and the
     * used binding use productDetailsUsed.size(), so the two must agree for rows to line up.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }

        if(position == 1){
            return 1;
        }

        // Positions 2 through productDetails.size() + 1 are online offers; with 3 offers that is
        // 2, 3 and 4.
        if(position - 2 < productResponse.productDetails.size()) {
            return 2;
        }else{
            // With no international offers but some used offers, position2 counts from the first
            // row after the online block.
            if(isInternationalEmpty() && productResponse.usedStoreCount > 0){
                int position2 = position - (productResponse.productDetails.size() + 2);

                // 0 is the used title, 1 through usedStoreCount are used offers, and the next row
                // is the similar title.
                if(position2 == 0){
                    return 8;
                }else if(position2 > 0 && position2 <= productResponse.usedStoreCount){
                    return 9;
                }else if(position2 == productResponse.usedStoreCount + 1){
                    return 5;
                }else if(position2 == productResponse.usedStoreCount + 1 + productGroups.size() && productGroups.size() > 0 && productGroups.get(productGroups.size() - 1).ads){
                    return 7;
                }else{
                    return 6;
                }
            }else{
                // The first row after the online offers is the similar title when there are no
                // international offers, and the international header otherwise.
                if(position == productResponse.productDetails.size() + 2){
                    if(isInternationalEmpty()) {
                        return 5;
                    }else{
                        return 3;
                    }
                }else{
                    if(isInternationalEmpty()){
                        // With neither international nor used offers, the ad header check uses
                        // productDetails.size() + 1 + groups.size(), which is position 6 for 3
                        // offers and 2 groups.
                        if(position == productResponse.productDetails.size() + 1 + productGroups.size() && productGroups.size() > 0 && productGroups.get(productGroups.size() - 1).ads){
                            return 7;
                        }else{
                            return 6;
                        }
                    }else {
                        // International offer rows run from productDetails.size() + 3 to
                        // productDetails.size() + 2 + internationalStores.size(); with 2 offers
                        // and 3 stores that is positions 5, 6 and 7.
                        if(position > productResponse.productDetails.size() + 2 && position < productResponse.productDetails.size() + 3 + internationalStores.size()) {
                            return 4;
                        }else{

                            // After the international rows come the used title, the used offers,
                            // then the similar title. With 2 offers, 3 stores and usedStoreCount
                            // 2, the title is at 8, used offers at 9 and 10, and the similar title
                            // at 11.
                            if(productResponse.usedStoreCount > 0){
                                if(position == productResponse.productDetails.size() + 3 + internationalStores.size()){
                                    return 8;
                                }else if(position > productResponse.productDetails.size() + 3 + internationalStores.size() && position <= productResponse.productDetails.size() + 3 + internationalStores.size() + productResponse.usedStoreCount){
                                    return 9;
                                }else if(position == productResponse.productDetails.size() + 4 + internationalStores.size() + productResponse.usedStoreCount){
                                    return 5;
                                }else if(position == productResponse.productDetails.size() + 4 + internationalStores.size() + productGroups.size() + productResponse.usedStoreCount && productGroups.size() > 0 && productGroups.get(productGroups.size() - 1).ads){
                                    return 7;
                                }else{
                                    return 6;
                                }
                            }else{
                                // Without used offers the similar title directly follows the last
                                // international row, e.g. position 8 for 2 offers and 3 stores.
                                if(position == productResponse.productDetails.size() + 3 + internationalStores.size()){
                                    return 5;
                                }else{
                                    // The ad header check for international offers without used
                                    // offers; with 2 offers, 3 stores and 2 groups it matches
                                    // position 9.
                                    if(position == productResponse.productDetails.size() + 2 + internationalStores.size() + productGroups.size() && productGroups.size() > 0 && productGroups.get(productGroups.size() - 1).ads){
                                        return 7;
                                    }else{
                                        return 6;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
