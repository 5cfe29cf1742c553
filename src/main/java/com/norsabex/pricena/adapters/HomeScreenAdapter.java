/*
 * Drives a vertical RecyclerView home screen from a list of HomeScreenSliderContainer objects.
 * Each container becomes one row: an image slider with page dots, a horizontal product list, a
 * single product card, a two-image fashion row, a horizontal store list or a horizontal coupon
 * list. While another page loads, a progress row is added at the end. getItemViewType picks the
 * row kind from which container fields are set, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder writes the item position into the view tag before a bind method reads it
 * back. Nested horizontal lists share one scroll listener and a position map, so their offsets
 * survive recycling.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.HistoryActivity_;
import com.norsabex.pricena.activities.OffersActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.StoresActivity_;
import com.norsabex.pricena.api.entities.HomeScreenSliderContainer;
import com.norsabex.pricena.api.entities.ImageSlider;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.api.entities.StoreItem;
import com.norsabex.pricena.api.entities.StoreOffer;
import com.norsabex.pricena.helpers.ActivityHelpers;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.DotsScrollBar;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type ids returned by getItemViewType. onCreateViewHolder builds the progress row in its
     * default branch, so PAGING_HOLDER and any id not listed there both inflate
     * item_paging_progress.
     */
    private static final int IMAGE_PAGER_HOLDER = 0;
    private static final int PRODUCT_GROUP_HOLDER = 1;
    private static final int SINGLE_PRODUCT_HOLDER = 2;
    private static final int FASHION_HOLDER = 3;
    private static final int COUPONS_HOLDER = 4;
    private static final int STORES_HOLDER = 5;
    private static final int PAGING_HOLDER = 6;
    /**
     * The list given to the constructor is held, not copied, so the clear and addAll calls in
     * setProductGroups and addProductGroups also change the caller's list.
     */
    private ArrayList<HomeScreenSliderContainer> containers;
    /**
     * Maps an outer adapter position to the first visible index of the nested horizontal list in
     * that row. Keys are positions, not container identities.
     */
    private HashMap<Integer, Integer> mScrollPositions;
    /**
     * When true, getItemCount adds one progress row after the last container.
     */
    private boolean loading;
    
    // Remembers the first visible item of each horizontal list, keyed by its adapter position
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only horizontal motion is recorded. RecyclerView also calls onScrolled with 0,0
            // after a layout pass, and that call is skipped.
            if (dx != 0) {
                // The cast needs a LinearLayoutManager, which ensureLayoutManager installs on
                // every nested list.
                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // The tag is the outer adapter position copied onto the nested list during bind.
                Integer position = (Integer) recyclerView.getTag();
                // Example: scrolling until item 4 is first stores 4 for this row, and scrolling
                // back to item 0 deletes the entry so a rebind starts at the left. An empty list
                // reports -1, which matches neither branch and leaves the map unchanged.
                if (firstVisiblePosition > 0) {
                    mScrollPositions.put((Integer) recyclerView.getTag(),
                            firstVisiblePosition);
                } else if (firstVisiblePosition == 0
                        && mScrollPositions.containsKey(position)) {
                    mScrollPositions.remove(position);
                }
            }
        }
    };

    public HomeScreenAdapter(ArrayList<HomeScreenSliderContainer> containers, boolean loading) {
        this.containers = containers;
        this.loading = loading;
        mScrollPositions = new HashMap<>();
    }

    /**
     * Only real changes notify. Example with 5 containers: going from true to false drops the
     * count from 6 to 5 and reports removal at index 5. Going from false to true raises the count
     * to 6 and reports insertion at 5. Both cases point to the same slot after the last container.
     */
    public void setPagginating(boolean loading){
        if (this.loading && !loading){
            this.loading = false;
            notifyItemRemoved(getItemCount());
        }
        if (!this.loading && loading){
            this.loading = true;
            notifyItemInserted(getItemCount()-1);
        }
    }

    /**
     * Replaces all rows and sets the progress flag in one step, then redraws everything with no
     * item animations.
     */
    public void setProductGroups(ArrayList<HomeScreenSliderContainer> containers, boolean loading){
        this.containers.clear();
        this.containers.addAll(containers);
        this.loading = loading;
        notifyDataSetChanged();   
    }

    /**
     * Each group becomes its own container and the progress row is dropped. The progress row's
     * removal is reported, then one inserted item per appended group from the old container count.
     * For example, 5 containers plus a progress row and 3 new groups give 8 items, inserted from
     * index 5.
     */
    public void addProductGroups(ArrayList<ProductGroup> productGroups){
        ArrayList<HomeScreenSliderContainer> containers = new ArrayList<>();
        for (ProductGroup productGroup: productGroups){
            HomeScreenSliderContainer container = new HomeScreenSliderContainer();
            container.productGroup = productGroup;
            containers.add(container);
        }
        // Captured before addAll, so it is the index of the first new row. It is also the index
        // the progress row had, if one was shown.
        int start = this.containers.size();
        boolean wasLoading = loading;
        this.containers.addAll(containers);
        loading = false;
        // The removal of the old progress row is reported before the insertion, matching the order
        // in which the count changed.
        if (wasLoading) {
            notifyItemRemoved(start);
        }
        notifyItemRangeInserted(start, productGroups.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates into the parent with attachToRoot false, as RecyclerView requires;
        // RecyclerView attaches the view itself.
        switch(viewType){
            case IMAGE_PAGER_HOLDER:
                return new ImagePagerHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_pager, parent, false));
            case PRODUCT_GROUP_HOLDER:
                return new ProductGroupHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_group, parent, false));
            case SINGLE_PRODUCT_HOLDER:
                return new SingleProductHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_screen_single_product, parent, false));
            case FASHION_HOLDER:
                return new FashionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_fashion, parent, false));
            case STORES_HOLDER:
                return new StoresHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shops_on_pricena, parent, false));
            case COUPONS_HOLDER:
                // Coupon rows reuse the product group layout, so CouponsHolder finds the same
                // list, title and more ids.
                return new CouponsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_group, parent, false));
            default:
                return new PagingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paging_progress, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 7 containers while loading gives 8 items, the last being the progress row.
        return containers.size() + (loading ? 1 : 0);
    }
    
    @Override
    public int getItemViewType(int position) {
        // The progress row only exists while loading and is always the last item, so its index
        // never reaches containers.get.
        if (position == getItemCount()-1 && loading){
            return PAGING_HOLDER;
        }
        HomeScreenSliderContainer container = containers.get(position);
        ArrayList<ImageSlider> imageSliders = container.imageSliders;
        ProductGroup productGroup = container.productGroup;
        // Later checks override earlier ones, so precedence is coupons, then stores, then fashion,
        // then product group (single card when it holds exactly one product), then the default
        // image pager. Example: a container with both storeItems and coupons set becomes a coupons
        // row.
        int viewType = IMAGE_PAGER_HOLDER;
        if (productGroup != null) {
            viewType = PRODUCT_GROUP_HOLDER;
            // productGroup.products must be non-null for any container that has a productGroup.
            if (productGroup.products.size() == 1) {
                viewType = SINGLE_PRODUCT_HOLDER;
            }
        }
        if (container.isShopFashionSlider) {
            viewType = FASHION_HOLDER;
        }
        if (container.storeItems != null) {
            viewType = STORES_HOLDER;
        }
        if (container.coupons != null) {
            viewType = COUPONS_HOLDER;
        }
        return viewType;
    }
    
    /**
     * Rebuilds the dots from scratch on each call. The slide count always comes from the first
     * container's sliders, and with only one slide no dots are drawn.
     */
    private void updateDots(LinearLayout dotsLayout, Context context, int currentIndex){
        dotsLayout.removeAllViews();
        if (containers.get(0).imageSliders.size() > 1){
            DotsScrollBar.createDotScrollBar(context, dotsLayout, currentIndex, containers.get(0).imageSliders.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This must run first, because every bind method and the nested scroll listener read the
        // position back from this tag.
        holder.itemView.setTag(position);
        Context context = holder.itemView.getContext();
        if (holder instanceof ImagePagerHolder){
            bindImagePager(holder);
        } else if (holder instanceof ProductGroupHolder){
            ((ProductGroupHolder)holder).bind(containers.get(position), mScrollPositions,
                    mScrollListener, getItemCount());
        } else if (holder instanceof SingleProductHolder){
            bindSingleProductHolder(holder);
        } else if (holder instanceof FashionHolder){
            bindFashionHolder(holder);
        } else if (holder instanceof StoresHolder){
            bindStoresHolder(holder);
        } else if (holder instanceof CouponsHolder){
            bindCouponsHolder(holder);
        }
    }

    private void bindImagePager(RecyclerView.ViewHolder holder){
        // The tag was set by onBindViewHolder just before this call.
        int position = (int)holder.itemView.getTag();
        final Context context = holder.itemView.getContext();
        final ArrayList<ImageSlider> imageSliders = containers.get(position).imageSliders;
        // With no sliders the row keeps whatever size, pages and dots the recycled view already
        // had. imageSliders must be non-null for containers that fall to the default row type.
        if (imageSliders.size() > 0){
            // The height is the width divided by 2.3125. Example: a width of 1080 gives (int)
            // 467.02, so the row is 467 pixels high.
            int width = ScreenHelpers.getScreenWidth(context);
            ((ImagePagerHolder)holder).rootView.setLayoutParams(new ViewGroup.LayoutParams(width,
                    (int)(width / 2.3125)));
            ArrayList<String> images = new ArrayList<>();
            for (ImageSlider imageSlider : imageSliders) {
                images.add(imageSlider.getImageUrl());
            }

            // A new pager adapter is built on every bind. Old page listeners are cleared first, so
            // a recycled pager does not keep updating dots for a previous binding.
            final HomePageSlidersAdapter imagePagerAdapter = new HomePageSlidersAdapter(images);
            ((ImagePagerHolder)holder).imagesPager.setAdapter(imagePagerAdapter);
            ((ImagePagerHolder)holder).imagesPager.clearOnPageChangeListeners();

            final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Dots are laid out in reverse order for right-to-left locales
                    updateDots(((ImagePagerHolder) holder).dotsLayout, holder.itemView.getContext(),
                            SystemHelpers.isRTL() ? containers.get(0).imageSliders.size() - 1 - position : position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            ((ImagePagerHolder)holder).imagesPager.addOnPageChangeListener(onPageChangeListener);
            // Sets the initial dots for page 0. In right-to-left locales the dots are reversed, so
            // 3 slides start with dot index 2 highlighted.
            updateDots(((ImagePagerHolder) holder).dotsLayout, holder.itemView.getContext(),
                    SystemHelpers.isRTL() ? imagePagerAdapter.getCount() - 1 : 0);
        }
    }
    
    /**
     * Holds the slider pager, the dot container and the root layout that bindImagePager resizes.
     */
    static class ImagePagerHolder extends RecyclerView.ViewHolder {
        final ViewPager imagesPager;
        final LinearLayout dotsLayout;
        final RelativeLayout rootView;
        
        public ImagePagerHolder(View itemView) {
            super(itemView);
            imagesPager = (ViewPager) itemView.findViewById(R.id.imagesPager);
            dotsLayout = (LinearLayout) itemView.findViewById(R.id.dotsLayout);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rootView);
        }
    }

    /**
     * Row with a title, a "more" link, a horizontal product list and a spacer shown only under the
     * last row.
     */
    static class ProductGroupHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;
        final TextView titleView;
        final TextView moreView;
        final View bottomMargin;
        
        public ProductGroupHolder(View itemView) {
            super(itemView);
            list = (RecyclerView) itemView.findViewById(R.id.list);
            titleView = (TextView) itemView.findViewById(R.id.title);
            moreView = (TextView) itemView.findViewById(R.id.more);
            bottomMargin = itemView.findViewById(R.id.bottomMargin);
        }
        
        /**
         * Fills the title, reuses or creates the nested list adapter, restores the saved
         * horizontal offset, then registers the shared listener so later scrolling updates the
         * map. The position comes from the item tag, so onBindViewHolder must have set it first.
         */
        public void bind(HomeScreenSliderContainer container, 
                         HashMap<Integer, Integer> scrollPositions, 
                         RecyclerView.OnScrollListener scrollListener, int itemCount) {
            Context context = itemView.getContext();
            int position = (int)itemView.getTag();
            ProductGroup productGroup = container.productGroup;
            // The "more" link shows when the container asks for a see-all link or when the group
            // carries search parameters.
            boolean showMore = container.showSeeAll
                    || (productGroup.params != null);
            titleView.setText(productGroup.name);
            // ensureLayoutManager checks for null again, so this outer check only skips a call.
            if (list.getLayoutManager() == null){
                ensureLayoutManager(list);
            }
            final boolean isPromotions =
                    "-1".equals(productGroup.order) && "0".equals(productGroup.groupId);
            // An existing HorizontalProductListAdapter is reused and given the new products. Any
            // other adapter left over from recycling is replaced.
            if (list.getAdapter() == null) {
                list.setAdapter(new HorizontalProductListAdapter(productGroup.products));
            } else if (list.getAdapter() instanceof HorizontalProductListAdapter){
                ((HorizontalProductListAdapter)list.getAdapter()).setProducts(productGroup.products);
            } else {
                list.setAdapter(new HorizontalProductListAdapter(productGroup.products));
            }
            // The saved offset is restored before the listener is added, so this jump is not
            // recorded again as a user scroll.
            if (scrollPositions.containsKey(position)){
                list.scrollToPosition(scrollPositions.get(position));
            }
            list.setTag(itemView.getTag());
            list.addOnScrollListener(scrollListener);
            moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
            // A group whose name equals the localized "recently viewed" string opens the history
            // screen. Any other group opens search with its params and name, and those params may
            // be null when only showSeeAll enabled the link.
            moreView.setOnClickListener(view -> {
                if (TextUtils.equals(productGroup.name, context.getString(R.string.recently_viewed))) {
                    HistoryActivity_.intent(context).start();
                } else {
                    ActivityHelpers.startSearchActivity(view.getContext(), productGroup.params, productGroup.name);
                }
            });
            // itemCount includes the progress row, so while loading no product row is treated as
            // last.
            if (position == itemCount-1){
                bottomMargin.setVisibility(View.VISIBLE);
            } else {
                bottomMargin.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Every nested list gets a horizontal, non-reversed LinearLayoutManager, which the shared
     * scroll listener's cast depends on.
     */
    private static void ensureLayoutManager(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null){
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * Card for a group with exactly one product: an optional header, the group title, the product
     * name, the price with currency and seller, and the product image.
     */
    static class SingleProductHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final FontTextView nameView;
        final FontTextView priceView;
        final FontTextView soldByView;
        final FontTextView currencyView;
        final RelativeLayout regularLayout;
        final FontTextView titleView;
        final FontTextView headerView;
        final View bottomMargin;
        
        public SingleProductHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            nameView = (FontTextView) itemView.findViewById(R.id.name);
            priceView = (FontTextView) itemView.findViewById(R.id.price);
            soldByView = (FontTextView) itemView.findViewById(R.id.soldBy);
            currencyView = (FontTextView) itemView.findViewById(R.id.currency);
            regularLayout = (RelativeLayout) itemView.findViewById(R.id.regularLayout);
            titleView = (FontTextView)itemView.findViewById(R.id.title);
            headerView = (FontTextView)itemView.findViewById(R.id.header);
            bottomMargin = itemView.findViewById(R.id.bottomMargin);
        }
    }
    
    /**
     * Renders the first and only product of the group. The view type guarantees the products list
     * has size 1 here.
     */
    private void bindSingleProductHolder(RecyclerView.ViewHolder holder){
        int position = (int)holder.itemView.getTag();
        ProductGroup productGroup = containers.get(position).productGroup;
        final Product product = productGroup.products.get(0);
        final Context context = holder.itemView.getContext();
        // onBindViewHolder only dispatches SingleProductHolder here, so this check always passes.
        if (holder instanceof SingleProductHolder) {
            if (!TextUtils.isEmpty(product.header)){
                ((SingleProductHolder)holder).headerView.setVisibility(View.VISIBLE);
                ((SingleProductHolder)holder).headerView.setText(product.header);
            } else {
                ((SingleProductHolder)holder).headerView.setVisibility(View.GONE);
            }
            ((SingleProductHolder)holder).titleView.setText(containers.get(position).productGroup.name);
            ((SingleProductHolder)holder).nameView.setText(product.name);
            // product.price must be a numeric string, or parseDouble throws. The value is
            // truncated, so "199.99" shows 199 and "0.5" becomes 0, which takes the "to be
            // announced" branch with smaller text and no currency or seller.
            int price = (int) Double.parseDouble(product.price);
            if (price != 0) {
                ((SingleProductHolder)holder).priceView.setText(String.valueOf(price));
                ((SingleProductHolder)holder).currencyView.setVisibility(View.VISIBLE);
                ((SingleProductHolder)holder).currencyView.setText(PricenaApplication.getCurrency());
                ((SingleProductHolder)holder).priceView.setAllCaps(true);
                ((SingleProductHolder)holder).soldByView.setVisibility(View.VISIBLE);
                ((SingleProductHolder)holder).soldByView.setText(product.getSoldBy(context));
                ((SingleProductHolder)holder).priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            } else {
                ((SingleProductHolder)holder).priceView.setAllCaps(false);
                ((SingleProductHolder)holder).soldByView.setVisibility(View.GONE);
                ((SingleProductHolder)holder).currencyView.setVisibility(View.GONE);
                ((SingleProductHolder)holder).priceView
                        .setText(context.getString(R.string.price_to_be_announced));
                ((SingleProductHolder)holder).priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            
            // The image URL is the application's home image base, a slash, and product.img.
            // Picasso shows the no_image drawable if loading fails.
            final String imgUrl = PricenaApplication.getImageHomeUrl() + "/" + product.img;
            RequestCreator requestCreator = Picasso.with(context).load(imgUrl);
            requestCreator.error(R.drawable.no_image);
            requestCreator.into(((SingleProductHolder)holder).image);

            ((SingleProductHolder)holder).regularLayout.setOnClickListener(
                    (v) -> ProductDetailsActivity_.intent(context).slug(product.slug)
                        .pid(Long.parseLong(product.id)).start());
            // getItemCount counts the progress row, so the spacer appears only when this card is
            // truly the last item.
            if (position == getItemCount()-1){
                ((SingleProductHolder)holder).bottomMargin.setVisibility(View.VISIBLE);
            } else {
                ((SingleProductHolder)holder).bottomMargin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds only the inflated progress view; nothing is bound to it.
     */
    static class PagingHolder extends RecyclerView.ViewHolder {
        public PagingHolder(View v) {
            super(v);
        }
    }

    /**
     * Fixed row with a title and two tappable images.
     */
    static class FashionHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView image1;
        final ImageView image2;

        public FashionHolder(View v) {
            super(v);
            titleView = (TextView)v.findViewById(R.id.title);
            image1 = (ImageView) v.findViewById(R.id.image1);
            image2 = (ImageView) v.findViewById(R.id.image2);
        }
    }

    private void bindFashionHolder(RecyclerView.ViewHolder holder){
        final Context context = holder.itemView.getContext();
        // Both images are squares half the screen width. Example: a width of 1080 gives two 540 by
        // 540 images.
        int imageHeight = ScreenHelpers.getScreenWidth(context) / 2;
        ((FashionHolder)holder).titleView.setText(R.string.shop_fashion);
        ((FashionHolder)holder).image1.setLayoutParams(new LinearLayout.LayoutParams(imageHeight, imageHeight));
        ((FashionHolder)holder).image2.setLayoutParams(new LinearLayout.LayoutParams(imageHeight, imageHeight));

        ((FashionHolder)holder).image1.setOnClickListener(v -> {
            // Each image starts a search with a fixed category id and a localized category name.
            // The two click handlers differ only in these two values.
            SearchParams params = new SearchParams();
            params.selectedCatid = "158";
            params.categoryName = context.getString(R.string.women_fashion);
            ActivityHelpers.startSearchActivity(context, params);
        });

        ((FashionHolder)holder).image2.setOnClickListener(v -> {
            SearchParams params = new SearchParams();
            params.selectedCatid = "157";
            params.categoryName = context.getString(R.string.men_fashion);
            ActivityHelpers.startSearchActivity(context, params);
        });
    }

    /**
     * Same view ids as ProductGroupHolder, bound to a horizontal store list that links to the full
     * stores screen.
     */
    static class StoresHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;
        final TextView titleView;
        final TextView moreView;
        final View bottomMargin;

        public StoresHolder(View v) {
            super(v);
            list = (RecyclerView)v.findViewById(R.id.list);
            titleView = (TextView)v.findViewById(R.id.title);
            moreView = (TextView)v.findViewById(R.id.more);
            bottomMargin = v.findViewById(R.id.bottomMargin);
        }
    }

    /**
     * Filters the container's stores down to active ones and shows them in the nested list,
     * restoring the saved horizontal offset.
     */
    private void bindStoresHolder(RecyclerView.ViewHolder holder){
        final Context context = holder.itemView.getContext();
        int position = (int)holder.itemView.getTag();
        // This is non-null here, because getItemViewType returns STORES_HOLDER only when
        // storeItems is set.
        StoreItem[] storeItems = containers.get(position).storeItems;
        ArrayList<StoreItem> activeStores = new ArrayList<>();
        for (StoreItem storeItem : storeItems){
            // Only an IsActive value of exactly "1" counts. TextUtils.equals treats a null value
            // as not equal, so it does not throw.
            if (TextUtils.equals(storeItem.IsActive, "1")){
                activeStores.add(storeItem);
            }
        }
        ((StoresHolder)holder).titleView.setText(R.string.stores_on_pricena);
        ((StoresHolder)holder).moreView.setOnClickListener(v -> StoresActivity_.intent(context).start());

        // The check uses the unfiltered array, so when every store is inactive the list still gets
        // an empty adapter.
        if (storeItems.length > 0){
            ensureLayoutManager(((StoresHolder)holder).list);
            // A new StoresHomePageAdapter is set on every bind, so a recycled list always shows
            // this row's active stores.
            if (((StoresHolder)holder).list.getAdapter() == null){
                ((StoresHolder)holder).list.setAdapter(
                        new StoresHomePageAdapter(activeStores));
            } else if (!(((StoresHolder)holder).list.getAdapter() instanceof StoresHomePageAdapter)) {
                ((StoresHolder)holder).list.setAdapter(
                        new StoresHomePageAdapter(activeStores));
            } else {
                ((StoresHolder)holder).list.setAdapter(
                        new StoresHomePageAdapter(activeStores));
            }
            ((StoresHolder)holder).list.setTag(holder.itemView.getTag());
            ((StoresHolder)holder).list.addOnScrollListener(mScrollListener);
            // The offset is restored after the listener is added. A jump here can therefore write
            // the same value back into the map.
            if (mScrollPositions.containsKey(position)){
                ((StoresHolder)holder).list.scrollToPosition(mScrollPositions.get(position));
            }
        }
        // As with the other rows, the progress row counts toward getItemCount when deciding
        // whether this row is last.
        if (position == getItemCount()-1){
            ((StoresHolder)holder).bottomMargin.setVisibility(View.VISIBLE);
        } else {
            ((StoresHolder)holder).bottomMargin.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other list rows, this holder has no bottom spacer, so a coupon row never shows
     * one.
     */
    static class CouponsHolder extends RecyclerView.ViewHolder {
        final RecyclerView list;
        final TextView titleView;
        final TextView moreView;

        public CouponsHolder(View v) {
            super(v);
            list = (RecyclerView)v.findViewById(R.id.list);
            titleView = (TextView)v.findViewById(R.id.title);
            moreView = (TextView)v.findViewById(R.id.more);
        }
    }

    /**
     * Shows the container's coupons in a horizontal list, restores the saved offset, and links
     * "more" to the offers screen.
     */
    private void bindCouponsHolder(RecyclerView.ViewHolder holder) {
        holder.itemView.getContext();
        int position = (int)holder.itemView.getTag();
        // This is non-null here, because getItemViewType returns COUPONS_HOLDER only when coupons
        // is set.
        ArrayList<StoreOffer> coupons = containers.get(position).coupons;
        ((CouponsHolder)holder).titleView.setText(R.string.latest_coupons);
        ((CouponsHolder)holder).moreView.setOnClickListener(v -> {
            // The offers screen is started from the clicked view's context.
            OffersActivity_.intent(v.getContext()).start();
        });

        // An empty coupon list leaves the nested list untouched. As with stores, a new
        // HomeScreenCouponsAdapter is set on every bind, so it shows this row's coupons.
        if (coupons.size() > 0) {
            ensureLayoutManager(((CouponsHolder) holder).list);
            if (((CouponsHolder) holder).list.getAdapter() == null) {
                ((CouponsHolder) holder).list.setAdapter(new HomeScreenCouponsAdapter(coupons));
            } else if (!(((CouponsHolder) holder).list.getAdapter() instanceof HomeScreenCouponsAdapter)) {
                ((CouponsHolder) holder).list.setAdapter(new HomeScreenCouponsAdapter(coupons));
            } else {
                ((CouponsHolder) holder).list.setAdapter(new HomeScreenCouponsAdapter(coupons));
            }
            ((CouponsHolder) holder).list.setTag(holder.itemView.getTag());
            ((CouponsHolder) holder).list.addOnScrollListener(mScrollListener);
            if (mScrollPositions.containsKey(position)) {
                ((CouponsHolder) holder).list.scrollToPosition(mScrollPositions.get(position));
            }
        }
    }
}
