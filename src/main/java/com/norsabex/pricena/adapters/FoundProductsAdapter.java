/*
 * Feeds a RecyclerView of search results built from one shared product list. An optional counter
 * row comes first when noResultsText is non-empty. An "international stores" header row is
 * inserted before the last internationalProductsCount products. getItemViewType maps an adapter
 * position to one of these row kinds, and onBindViewHolder maps it back to an index in products by
 * removing the counter and header offsets. Product rows fill prices, stock, favorite state,
 * half-star ratings and buttons, then store the Product or its list index as view tags. The
 * holders' click listeners read those tags and forward them to whichever callback interfaces the
 * hosting activity implements.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.OnFavoriteChangeCallback;
import com.norsabex.pricena.callbacks.ProductSelectedCallback;
import com.norsabex.pricena.callbacks.SingleInternationalOfferSelectedCallback;
import com.norsabex.pricena.callbacks.SingleOfferSelectedCallback;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FoundProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row view types. Product rows use the literal 1 from getItemViewType, which matches none of
     * these, so onCreateViewHolder falls through to the mode-based layouts for them.
     */
    private static final int ITEM_NO_RESULTS_FOUND=0;
    private static final int PAGING_PROGRESS=4;
    private static final int INTERNATIONAL_STORES_HEADER=3;

    /**
     * Never null after construction. The list passed in is stored as is, not copied, so the
     * caller's later changes to it appear once a notify method runs.
     */
    private final List<Product> products;
    /**
     * Picks the product row layout: 1 is grid, 2 is list, and any other value is gallery.
     */
    private int mode;
    private String noResultsText;
    /**
     * How many entries at the end of products belong to international stores; 0 means no header
     * row. getItemCount forces it back to 0 whenever products is empty.
     */
    private int internationalProductsCount;
    /**
     * While true, the last adapter position is drawn as a progress row instead of its usual
     * content.
     */
    private boolean isPagginating;

    /**
     * A null list becomes an empty one, so products.size() never throws later.
     */
    public FoundProductsAdapter(List<Product> products, int mode, String noResultsText, int internationalProductsCount){
        this.products=products==null ? new ArrayList<Product>() : products;
        this.internationalProductsCount=internationalProductsCount;
        this.mode=mode;
        this.noResultsText=noResultsText;
    }

    /**
     * A full refresh is needed because the header position and getItemCount both depend on this
     * count.
     */
    public void setInternationalProductsCount(int internationalProductsCount){
        this.internationalProductsCount=internationalProductsCount;
        notifyDataSetChanged();
    }

    /**
     * getItemCount does not add a row for the progress indicator; the flag only changes which view
     * type the last position gets, so every position is rebound.
     */
    public void setPagginating(boolean isPagginating){
        this.isPagginating=isPagginating;
        notifyDataSetChanged();
    }

    public boolean isPagginating(){
        return isPagginating;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The fixed row types are checked before mode, so mode only affects product rows.
        if(viewType==PAGING_PROGRESS)
            return new PagingProgress(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paging_progress, parent, false));

        if(viewType==ITEM_NO_RESULTS_FOUND)
            return new ProductCounterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_counter, parent, false));

        if(viewType==INTERNATIONAL_STORES_HEADER)
            return new Separator(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));

        //grid mode
        if(mode==1)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_mode, parent, false));

        //list mode
        if(mode==2)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_found_product, parent, false));

        // Reached for any mode other than 1 or 2.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_mode, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The same test on noResultsText decides the +1 offset in getItemCount, here and in
        // onBindViewHolder; the three places must agree.
        boolean hasNoProductsFoundCounter=!TextUtils.isEmpty(noResultsText);

        // Checked first, so while paginating the last position shows progress even if it would
        // otherwise be a product or the header.
        if(position==getItemCount()-1 && isPagginating())
            return PAGING_PROGRESS;

        if(position==0 && !TextUtils.isEmpty(noResultsText))
            return ITEM_NO_RESULTS_FOUND;

        // The header sits right after the local products. With 10 products, 3 international and a
        // counter row, it is at (10-3)+1 = 8: counter at 0, local products at 1..7, header at 8,
        // international products at 9..11.
        if(internationalProductsCount>0 && position==(products.size()-internationalProductsCount) + (hasNoProductsFoundCounter ? 1 : 0))
            return INTERNATIONAL_STORES_HEADER;

        // The product row type; onCreateViewHolder picks its layout from mode.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ProductCounterHolder)
            ((ProductCounterHolder)holder).noResultsText.setText(Html.fromHtml(noResultsText));

        if(holder instanceof Separator)
            ((Separator)holder).title.setText(R.string.showing_products_international_stores);

        if(holder instanceof ViewHolder){
            // Removes the counter row offset, turning the adapter position into a products index.
            int productPosition = TextUtils.isEmpty(noResultsText) ? position : position-1;

            // Rows after the header also skip it. In the example with 10 products and 3
            // international, position 9 gives 9-1 = 8, then 9 > 7 lowers it to index 7, the first
            // international product. The header itself is bound by Separator and never reaches
            // here. International rows hide the favorite icon.
            if(internationalProductsCount>0 && position>products.size()-internationalProductsCount) {
                --productPosition;
                ((ViewHolder) holder).favoriteIcon.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).favoriteIcon.setVisibility(View.VISIBLE);
            }

            // Throws IndexOutOfBoundsException if the offsets above disagree with getItemCount.
            final Product product=products.get(productPosition);

            final Context ctx=holder.itemView.getContext();
            final String currency=PricenaApplication.getCurrency();
            PricenaApplication.getImageHomeUrl();

            // An availability of exactly "0" means out of stock, which hides any offer text. Any
            // other value, including null, counts as in stock.
            if(!TextUtils.equals(product.availability, "0")) {
                ((ViewHolder) holder).outOfStock.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(product.OfferText)) {
                    ((ViewHolder) holder).offerText.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).offerText.setText(product.OfferText);
                } else {
                    ((ViewHolder) holder).offerText.setVisibility(View.GONE);
                }
            } else {
                ((ViewHolder) holder).outOfStock.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).outOfStock.setText(ctx.getString(R.string.out_of_stock));
                ((ViewHolder) holder).offerText.setVisibility(View.GONE);
            }

            ((ViewHolder)holder).name.setText(product.name);

            // FromPrice wins when it is non-null, otherwise price is used. Either string must
            // parse as a double, or Double.parseDouble throws.
            double price=Double.parseDouble(product.FromPrice==null ? product.price : product.FromPrice);
            // An empty or null used or nearby price becomes 0, and 0 hides its layout below.
            double usedPrice=TextUtils.isEmpty(product.usedPrice) ? 0d : Double.parseDouble(product.usedPrice);
            double nearbyPrice=TextUtils.isEmpty(product.nearbyPrice) ? 0d : Double.parseDouble(product.nearbyPrice);

            // A price of exactly 0 shows the "to be announced" label instead of the price,
            // currency and seller.
            if(price!=0d){
                ((ViewHolder)holder).price.setText(Product.formatPrice(price, 0.5f));
                ((ViewHolder)holder).currency.setText(currency);

                ((ViewHolder)holder).soldBy.setText(product.getSoldBy(ctx));
                ((ViewHolder)holder).soldBy.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).priceToBeAnnounced.setVisibility(View.GONE);

                ((ViewHolder)holder).priceLayout.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder)holder).priceLayout.setVisibility(View.GONE);
                ((ViewHolder)holder).priceToBeAnnounced.setVisibility(View.VISIBLE);

                ((ViewHolder)holder).soldBy.setVisibility(View.GONE);
            }


            // Used and nearby prices are formatted with 1f, while the main price uses 0.5f.
            if(usedPrice!=0d) {
                ((ViewHolder) holder).priceUsedLayout.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).priceUsed.setText(Product.formatPrice(usedPrice, 1f));
                ((ViewHolder) holder).currencyUsed.setText(currency);
            } else {
                ((ViewHolder) holder).priceUsedLayout.setVisibility(View.GONE);
            }

            if(nearbyPrice!=0d) {
                ((ViewHolder)holder).priceNearbyLayout.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).priceNearby.setText(Product.formatPrice(nearbyPrice, 1f));
                ((ViewHolder)holder).currencyNearby.setText(currency);
            } else {
                ((ViewHolder) holder).priceNearbyLayout.setVisibility(View.GONE);
            }

            // Falls back to no_image if the path fails to load.
            Picasso.with(ctx)
                    .load(product.getImagePath())
                    .error(R.drawable.no_image)
                    .into(((ViewHolder)holder).image);

            ((ViewHolder)holder).root.setTag(product);

            //favorite support
            if(product.isFavorite)
                ((ViewHolder)holder).favoriteIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.results_fav_active));
            else
                ((ViewHolder)holder).favoriteIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.results_fav));

            ((ViewHolder) holder).favoriteIcon.setTag(productPosition);

            //Setup rating
            boolean hasVideo=TextUtils.equals(product.Video, "1");
            // An empty rating becomes 0; any other text must parse as a double.
            double rating=TextUtils.isEmpty(product.rating) ? 0d : Double.parseDouble(product.rating);
            ((ViewHolder)holder).starsLayout.setVisibility(TextUtils.isEmpty(product.rating) ? View.GONE : View.VISIBLE);

            // The stars and video indicator share starsLayout, so it is shown if either one
            // applies. Inside it, each part is toggled on its own, and the reviews count is always
            // hidden.
            if(!hasVideo && rating==0d){
                ((ViewHolder)holder).starsLayout.setVisibility(View.GONE);
            } else {
                ((ViewHolder)holder).starsLayout.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).starsContainer.setVisibility(rating==0d ? View.GONE : View.VISIBLE);
                ((ViewHolder)holder).videoContainer.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                ((ViewHolder) holder).reviewsCount.setVisibility(View.GONE);
            }

            // The direct shop button only appears when exactly one store offers the product. Its
            // tag feeds the click listener set up in ViewHolder.
            if(product.getStoresCount()==1)
                ((ViewHolder)holder).btnGoToShop.setVisibility(View.VISIBLE);
            else
                ((ViewHolder)holder).btnGoToShop.setVisibility(View.GONE);

            ((ViewHolder)holder).btnGoToShop.setTag(product);

            //round the rating to the nearest half star, below one star counts as no rating
            double roundUpRating;
            // Rounds to the nearest half star on .25 and .75 boundaries. For example, 3.3 falls in
            // [3.25, 3.75) and gives 3.5, while 4.8 gives 5, as does anything above 5. A non-zero
            // rating below 1, such as 0.8, or a negative one falls to the last else and gives 0.
            if(rating!=0d){
                if(rating>=1d && rating<1.25d)
                    roundUpRating=1d;
                else if(rating>=1.25d && rating<1.75d)
                    roundUpRating=1.5d;
                else if(rating>=1.75d && rating<2.25d)
                    roundUpRating=2d;
                else if(rating>=2.25d && rating<2.75d)
                    roundUpRating=2.5d;
                else if(rating>=2.75d && rating<3.25d)
                    roundUpRating=3d;
                else if(rating>=3.25d && rating<3.75d)
                    roundUpRating=3.5d;
                else if(rating>=3.75d && rating<4.25d)
                    roundUpRating=4d;
                else if(rating>=4.25d && rating<4.75d)
                    roundUpRating=4.5d;
                else if(rating>=4.75d)
                    roundUpRating=5d;
                else
                    roundUpRating=0d;
            } else {
                roundUpRating=0d;
            }

            // Runs after the visibility block above and overrides its starsLayout setting. A
            // rating that rounds to 0 therefore hides the whole layout, video indicator included,
            // even when hasVideo is true.
            if(roundUpRating==0d)
                ((ViewHolder)holder).starsLayout.setVisibility(View.GONE);
            else
                ((ViewHolder)holder).starsLayout.setVisibility(View.VISIBLE);

            // Exact == on doubles is reliable here because roundUpRating only ever holds one of
            // the literals assigned above. Each branch resets all five stars, since a recycled
            // holder may still show an earlier product's stars. For example, 3.5 gives full, full,
            // full, half, empty.
            if(roundUpRating==0d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==1d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==2d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==3d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==4d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==5d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_full);
            } else if(roundUpRating==1.5d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_half_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==2.5d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_half_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_empty);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==3.5d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_half_full);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_empty);
            } else if(roundUpRating==4.5d){
                ((ViewHolder)holder).star1.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star2.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star3.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star4.setImageResource(R.drawable.star_full);
                ((ViewHolder)holder).star5.setImageResource(R.drawable.star_half_full);
            }

        }
    }

    /**
     * Changing noResultsText adds or removes the counter row and shifts every later position, so
     * the whole list is refreshed.
     */
    public void updateList(String noResultsText, int mode) {
        this.noResultsText=noResultsText;
        this.mode=mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        //if no results found clean all we don't need to show international stores section
        if(products.size()==0)
            internationalProductsCount=0;
        // Products plus one counter row if noResultsText is non-empty, plus one header row if
        // international products exist. With 10 products, a counter and 3 international, this
        // gives 10+1+1 = 12.
        int count=products.size() + (TextUtils.isEmpty(noResultsText) ? 0 : 1);
        return internationalProductsCount==0 ? count : count + 1;
    }


    /**
     * Shows noResultsText as HTML in the first row.
     */
    static class ProductCounterHolder extends RecyclerView.ViewHolder {
        final FontTextView noResultsText;
        public ProductCounterHolder(View itemView) {
            super(itemView);
            noResultsText=itemView.findViewById(R.id.noResultsText);
        }

    }

    /**
     * One product row, in whichever layout mode picked. The click listeners are set once here and
     * read the tags that onBindViewHolder writes, so rebinding a recycled holder needs no new
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final FontTextView name;
        final FontTextView price;
        final FontTextView priceNearby;
        final FontTextView priceUsed;
        final FontTextView currency;
        final FontTextView reviewsCount;
        final FontTextView currencyUsed;
        final FontTextView currencyNearby;
        final FontTextView soldBy;
        final View root;
        final ImageView favoriteIcon;
        final FontTextView offerText;
        final AppCompatTextView outOfStock;
        final FontTextView priceToBeAnnounced;
        final LinearLayout priceLayout;
        final LinearLayout priceUsedLayout;
        final LinearLayout priceNearbyLayout;
        final LinearLayout videoContainer;
        final LinearLayout starsContainer;
        final LinearLayout starsLayout;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final Button btnGoToShop;

        public ViewHolder(View itemView) {
            super(itemView);

            image=itemView.findViewById(R.id.image);
            name=itemView.findViewById(R.id.name);
            price=itemView.findViewById(R.id.price);
            priceNearby=itemView.findViewById(R.id.priceNearby);
            priceUsed=itemView.findViewById(R.id.priceUsed);
            currency =itemView.findViewById(R.id.currency);
            reviewsCount =itemView.findViewById(R.id.reviewsCount);
            currencyUsed=itemView.findViewById(R.id.currencyUsed);
            currencyNearby=itemView.findViewById(R.id.currencyNearby);
            soldBy=itemView.findViewById(R.id.soldBy);
            root=itemView.findViewById(R.id.root);
            favoriteIcon=itemView.findViewById(R.id.favoriteIcon);
            offerText=itemView.findViewById(R.id.offerText);
            outOfStock=itemView.findViewById(R.id.outOfStock);
            priceToBeAnnounced=itemView.findViewById(R.id.priceToBeAnnounced);
            priceLayout=itemView.findViewById(R.id.priceLayout);

            priceUsedLayout=itemView.findViewById(R.id.priceUsedLayout);
            priceNearbyLayout=itemView.findViewById(R.id.priceNearbyLayout);
            videoContainer=itemView.findViewById(R.id.videoContainer);
            starsContainer=itemView.findViewById(R.id.starsContainer);
            starsLayout=itemView.findViewById(R.id.starsLayout);
            star1=itemView.findViewById(R.id.star1);
            star2=itemView.findViewById(R.id.star2);
            star3=itemView.findViewById(R.id.star3);
            star4=itemView.findViewById(R.id.star4);
            star5=itemView.findViewById(R.id.star5);
            btnGoToShop=itemView.findViewById(R.id.btnGoToShop);

            // The tag is the products index, not the adapter position. Nothing happens unless the
            // hosting context implements OnFavoriteChangeCallback.
            favoriteIcon.setOnClickListener(view -> {
                if(!(view.getContext() instanceof OnFavoriteChangeCallback) || !(view.getTag() instanceof Integer))
                    return;

                int position=((Integer)view.getTag());
                ((OnFavoriteChangeCallback)view.getContext()).onFavorite(position);
            });

            // Needs a Product tag and a BaseActivity context.
            root.setOnClickListener(view -> {
               if(!(view.getTag() instanceof Product) || !(view.getContext() instanceof BaseActivity))
                   return;

               Product product=((Product)view.getTag());
               // A non-null ProductSlug goes to the international offer callback when the activity
               // implements it; otherwise it is opened as a URL inside the app. Without a
               // ProductSlug, product.id must parse as a long for onProductSelected.
               if(product.ProductSlug!=null) {
                   if(view.getContext() instanceof SingleInternationalOfferSelectedCallback)
                       ((SingleInternationalOfferSelectedCallback) view.getContext()).onInternationalOfferSelected(product.id, product.StoreID, 0, 1, product.price, product.slug, product.ProductSlug);
                   else
                       ((BaseActivity)view.getContext()).openUrlInternal(Uri.parse(product.ProductSlug));
               } else if(view.getContext() instanceof ProductSelectedCallback){
                   ((ProductSelectedCallback)view.getContext()).onProductSelected(product.slug, Long.parseLong(product.id), product.name, product.CPCChargeFeatured);
               }
            });

            // Same routing as the row click, except that products without a ProductSlug go to
            // SingleOfferSelectedCallback.onOfferSelected instead of product selection.
            btnGoToShop.setOnClickListener(view -> {
                if(!(view.getTag() instanceof Product) || !(view.getContext() instanceof BaseActivity))
                    return;

                Product product=((Product)view.getTag());
                // A non-null ProductSlug takes the same international path as the row click.
                if(product.ProductSlug!=null) {
                    if(view.getContext() instanceof SingleInternationalOfferSelectedCallback)
                        ((SingleInternationalOfferSelectedCallback) view.getContext()).onInternationalOfferSelected(product.id, product.StoreID, 0, 1, product.price, product.slug, product.ProductSlug);
                    else
                        ((BaseActivity)view.getContext()).openUrlInternal(Uri.parse(product.ProductSlug));

                } else if(view.getContext() instanceof SingleOfferSelectedCallback){
                    ((SingleOfferSelectedCallback)view.getContext()).onOfferSelected(product.id, product.StoreID, 0, 1, product.price, product.slug);
                }
            });

        }
    }

    /**
     * Header row placed before the international products; its title text is set in
     * onBindViewHolder.
     */
    static class Separator extends RecyclerView.ViewHolder {

        final FontTextView title;

        public Separator(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
        }

    }


    /**
     * Last row shown while isPagginating is true.
     */
    static class PagingProgress extends RecyclerView.ViewHolder {

        final ViewGroup root;

        public PagingProgress(View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.root);
            // Gives the progress row a white background regardless of the layout's own setting.
            root.setBackgroundColor(Color.WHITE);
        }

    }

}
