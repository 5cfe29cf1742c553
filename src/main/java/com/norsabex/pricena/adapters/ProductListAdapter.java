/*
 * Feeds a RecyclerView of product search results, mixing several kinds of extra rows with the
 * product rows. These are an HTML counter row at the top when header text is set, an international
 * stores header before the last pinnedCount products, a paging progress row at the last position
 * while loading, and sponsored rows for products marked related. getItemCount and getItemViewType
 * map adapter positions onto the list, onCreateViewHolder picks a layout from the view type and
 * the current view mode, and onBindViewHolder fills in prices, stock, offers, stars and suggested
 * store offers. Clicks are not handled by the adapter itself: the holders pass them to listener
 * interfaces on the hosting Context, using view tags set during binding.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.api.entities.OnlineStore;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.listeners.AlertListener;
import com.norsabex.pricena.listeners.FavoriteListener;
import com.norsabex.pricena.listeners.OfferClickListener3;
import com.norsabex.pricena.listeners.ProductClickListener;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no product state beyond the list it is given and four display settings. Each setter calls
 * notifyDataSetChanged, because any of these settings can change the row count, which positions
 * are headers, or which layout a row uses.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of trailing list entries shown below the international stores header. Any non-zero
     * value adds one header row to the count, and getItemCount resets it to zero when the list is
     * empty.
     */
    private int pinnedCount;

    /**
     * Kept as passed to the constructor, not copied, so the caller and the adapter share the same
     * list; never null.
     */
    private final List<Product> products;
    /**
     * HTML text for the counter row at position 0. A null or empty value removes that row, and
     * with it the one-position offset that the other methods subtract.
     */
    private String headerText;
    /**
     * 1 selects the grid layout, 2 the list layout, and any other value the gallery layout; it is
     * read only when holders are created.
     */
    private int viewMode;
    /**
     * While true, the last adapter position is reported as the paging progress row; getItemCount
     * adds no row for it, so that row takes the last existing position.
     */
    private boolean loading;

    /**
     * A null list is replaced with a new empty one, so the other methods never have to check for
     * null.
     */
    public ProductListAdapter(List<Product> products, int viewMode, String headerText, int pinnedCount) {
        if (products == null) {
            products = new ArrayList<>();
        }
        this.pinnedCount = pinnedCount;
        this.products = products;
        this.viewMode = viewMode;
        this.headerText = headerText;
    }

    /**
     * Both values change row layouts or the row count, so the whole data set is invalidated rather
     * than single items.
     */
    public void setHeaderAndViewMode(String textHeader, int viewMode) {
        this.headerText = textHeader;
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    /**
     * Rebinding everything lets getItemViewType start or stop reporting the progress type for the
     * last position.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A new count moves the international header and shifts every pinned position, so all rows are
     * rebound.
     */
    public void setPinnedCount(int pinnedCount) {
        this.pinnedCount = pinnedCount;
        notifyDataSetChanged();
    }

    /**
     * View types come from getItemViewType: 4 is progress, 0 the counter, 3 the international
     * header, 5 a sponsored product and 1 a regular product. Product rows use the layout of the
     * current view mode, and the sponsored list layout is chosen only when the mode is neither 1
     * nor 2. So in grid mode a sponsored row gets the grid layout, and in list mode it gets the
     * list layout through the earlier branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paging_progress, parent, false);
            return new ProgressViewHolder(view);
        }
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_counter, parent, false);
            return new CounterViewHolder(view);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false);
            return new HeaderViewHolder(view);
        }
        // view mode 1 is the grid, 2 the list; anything else is the gallery
        if (viewMode == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_mode, parent, false);
            return new ProductViewHolder(view);
        } else if (viewMode == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_found_product, parent, false);
            return new ProductViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_found_product, parent, false);
            return new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_mode, parent, false);
            return new ProductViewHolder(view);
        }
    }

    /**
     * Counts the products, plus one row for the counter when header text is set and one for the
     * international header when pinnedCount is non-zero; the progress row is not counted. Example:
     * 10 products, header text set and pinnedCount 3 give 10 + 1 + 1 = 12.
     */
    @Override
    public int getItemCount() {
        // An empty list cannot have pinned products, so the count is cleared here, which also
        // stops getItemViewType from placing an international header.
        if (products.size() == 0) {
            pinnedCount = 0;
        }
        int count = products.size();
        count += TextUtils.isEmpty(headerText) ? 0 : 1;
        count += pinnedCount == 0 ? 0 : 1;

        return count;
    }

    /**
     * The checks run in a fixed order, so earlier types win. The progress row takes the last
     * position even when that position would otherwise be a product or a header, and the counter
     * takes position 0 before the international header is considered.
     */
    @Override
    public int getItemViewType(int position) {
        int offset = TextUtils.isEmpty(headerText) ? 0 : 1;
        if (position == getItemCount() - 1 && loading) {
            return 4; // paging progress
        }
        if (position == 0 && !TextUtils.isEmpty(headerText)) {
            return 0; // counter header
        }
        // The international header sits right after the unpinned products. With 10 products, a
        // counter row (offset 1) and pinnedCount 3, it is at position 10 - 3 + 1 = 8.
        if (pinnedCount > 0 && position == products.size() - pinnedCount + offset) {
            return 3; // international stores header
        }
        // This maps the adapter position back to a list index, subtracting the header rows before
        // it.
        int index = position - offset;
        // Positions past the international header must also skip that row. In the example above,
        // position 9 becomes index 9 - 1 - 1 = 7 and position 11 becomes index 9, the last
        // product.
        if (pinnedCount > 0 && position > products.size() - pinnedCount + offset) {
            index--;
        }
        // The bounds check keeps header positions and out-of-range values away from products.get.
        // Anything that is not a related product falls through to the default type 1.
        if (index >= 0 && products.size() > index) {
            Product product = products.get(index);
            if (product.related) {
                return 5; // sponsored product
            }
        }
        return 1; //Default
    }

    /**
     * Each holder type has its own branch, and the instanceof checks are independent, so only the
     * branch matching the holder built in onCreateViewHolder does any work.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int primitivePosition) {
        if (viewHolder instanceof CounterViewHolder) {
            CounterViewHolder holder = (CounterViewHolder) viewHolder;
            // Html.fromHtml turns markup in the header text into styled text for the counter row.
            holder.text.setText(Html.fromHtml(headerText));
        }

        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.title.setText(R.string.showing_products_international_stores);
        }

        // Converts the adapter position to a list index. One is subtracted when the counter row
        // exists, and one more when primitivePosition is greater than products.size() -
        // pinnedCount.
        if (viewHolder instanceof ProductViewHolder) {
            int position;
            if(TextUtils.isEmpty(headerText)){
                position = primitivePosition;
            } else{
                position = primitivePosition - 1;
            }
            // Rows in this range are the pinned ones, so their favorite icon is hidden. The keyed
            // tag records this so the visibility can be restored after the related check below.
            // With 10 products, a counter row and pinnedCount 3, position 9 passes 9 > 7 and maps
            // to index 9 - 1 - 1 = 7.
            if (pinnedCount > 0 && primitivePosition > products.size() - pinnedCount) {
                position--;
                ((ProductViewHolder) viewHolder).favoriteIcon.setVisibility(View.GONE);
                ((ProductViewHolder) viewHolder).favoriteIcon.setTag(R.id.action_back, false);
            } else {
                ((ProductViewHolder) viewHolder).favoriteIcon.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).favoriteIcon.setTag(R.id.action_back, true);
            }
            // From here on, position is the list index. It is also stored on the favorite icon so
            // that the click handler can report which product was tapped.
            Product product = products.get(position);
            Context context = viewHolder.itemView.getContext();
            // Read once per bind and reused for the main, used and nearby price labels.
            String currency = PricenaApplication.getCurrency();
            PricenaApplication.getImgHomeUrl();

            // Sponsored products show the ad label and never the offer text or the favorite icon.
            // Regular products go through the stock and offer logic below.
            if (product.related) {
                ((ProductViewHolder) viewHolder).offerText.setVisibility(View.GONE);
                ((ProductViewHolder) viewHolder).adLabel.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).favoriteIcon.setVisibility(View.GONE);
            } else {
                // An availability of exactly "0" marks the product as out of stock, and the
                // out-of-stock label replaces the offer text. Any other value, including null,
                // counts as in stock.
                if (!TextUtils.equals(product.availability, "0")) {
                    ((ProductViewHolder) viewHolder).outOfStock.setVisibility(View.GONE);

                    // In-stock products show the offer text only when it is non-empty, so a
                    // recycled row does not keep an earlier product's offer.
                    if (!TextUtils.isEmpty(product.OfferText)) {
                        ((ProductViewHolder) viewHolder).offerText.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) viewHolder).offerText.setText(product.OfferText);
                    } else {
                        ((ProductViewHolder) viewHolder).offerText.setVisibility(View.GONE);
                    }
                } else {
                    ((ProductViewHolder) viewHolder).outOfStock.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).outOfStock.setText(context.getString(R.string.out_of_stock));
                    ((ProductViewHolder) viewHolder).offerText.setVisibility(View.GONE);
                }
                // The keyed tag was set at the top of this method, true for unpinned rows and
                // false for pinned ones, so this restores the favorite icon's visibility after the
                // branches above.
                if (Boolean.TRUE.equals(((ProductViewHolder) viewHolder).favoriteIcon.getTag(R.id.action_back))) {
                    ((ProductViewHolder) viewHolder).favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) viewHolder).favoriteIcon.setVisibility(View.GONE);
                }
                ((ProductViewHolder) viewHolder).adLabel.setVisibility(View.GONE);
            }

            ((ProductViewHolder) viewHolder).name.setText(product.name);
            // FromPrice is preferred over price. Double.parseDouble throws NumberFormatException
            // on non-numeric text, and NullPointerException when both fields are null.
            double price = Double.parseDouble(product.FromPrice != null ? product.FromPrice : product.price);
            // Empty or null used and nearby prices become 0, which the checks below treat as no
            // price, hiding their layouts.
            double priceToCompare = TextUtils.isEmpty(product.usedPrice) ? 0 : Double.parseDouble(product.usedPrice);
            double nearbyPrice = TextUtils.isEmpty(product.nearbyPrice) ? 0 : Double.parseDouble(product.nearbyPrice);

            // A main price of 0 hides the price block and the sold-by line, and shows the
            // price-to-be-announced text instead.
            if (price != 0) {
                ((ProductViewHolder) viewHolder).price.setText(Product.formatPrice(price, 0.5f));
                ((ProductViewHolder) viewHolder).currency.setText(currency);
                ((ProductViewHolder) viewHolder).soldBy.setText(product.getSoldBy(context));
                ((ProductViewHolder) viewHolder).soldBy.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).priceToBeAnnounced.setVisibility(View.GONE);
                ((ProductViewHolder) viewHolder).priceLayout.setVisibility(View.VISIBLE);
            } else {
                ((ProductViewHolder) viewHolder).priceLayout.setVisibility(View.GONE);
                ((ProductViewHolder) viewHolder).priceToBeAnnounced.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).soldBy.setVisibility(View.GONE);
            }

            if (priceToCompare != 0) {
                ((ProductViewHolder) viewHolder).priceUsedLayout.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).priceUsed.setText(Product.formatPrice(priceToCompare, 1.0f));
                ((ProductViewHolder) viewHolder).currencyUsed.setText(currency);
            } else {
                ((ProductViewHolder) viewHolder).priceUsedLayout.setVisibility(View.GONE);
            }

            if (nearbyPrice != 0) {
                ((ProductViewHolder) viewHolder).priceNearbyLayout.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).priceNearby.setText(Product.formatPrice(nearbyPrice, 1.0f));
                ((ProductViewHolder) viewHolder).currencyNearby.setText(currency);
            } else {
                ((ProductViewHolder) viewHolder).priceNearbyLayout.setVisibility(View.GONE);
            }

            // Loads the product image into the row. A new request is made on every bind, so a
            // recycled row gets the image of its current product.
            RequestCreator requestCreator = Picasso.with(context).load(product.getImagePath());
            requestCreator.a(R.drawable.no_image);
            requestCreator.into(((ProductViewHolder) viewHolder).image);

            ((ProductViewHolder) viewHolder).root.setTag(product);
            // The Product set as the root tag just above is what the root and suggested-offer
            // click handlers read. The favorite icon's drawable follows isFavorite on every bind.
            if (product.isFavorite) {
                ((ProductViewHolder) viewHolder).favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.results_fav_active));
            } else {
                ((ProductViewHolder) viewHolder).favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.results_fav));
            }
            ((ProductViewHolder) viewHolder).favoriteIcon.setTag(position);

            // Only the exact string "1" counts as having a video.
            boolean hasVideo = TextUtils.equals(product.Video, "1");

            double rating = 0;
            // A non-empty rating is parsed as a double, so non-numeric text throws; an empty
            // rating leaves rating at 0.
            if (TextUtils.isEmpty(product.rating)) {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.GONE);
            } else {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.VISIBLE);
                rating = Double.parseDouble(product.rating);
            }

            // Inside the shared stars layout, the star and video containers are toggled
            // independently, and the reviews count is hidden in this branch.
            if (hasVideo || rating != 0) {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.VISIBLE);
                ((ProductViewHolder) viewHolder).starsContainer.setVisibility(rating == 0 ? View.GONE : View.VISIBLE);
                ((ProductViewHolder) viewHolder).videoContainer.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                ((ProductViewHolder) viewHolder).reviewsCount.setVisibility(View.GONE);
            } else {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.GONE);
            }

            // Rounds the rating to the nearest half star, with values at .25 and .75 going up: 3.6
            // gives 3.5, 3.8 gives 4, 1.25 gives 1.5 and 4.8 gives 5. Ratings above 5 give 5.
            // Ratings above 0 but below 1, and negative ratings, match no range and give 0.
            double starsCount = 0;
            if (rating != 0) {
                if (rating >= 1 && rating < 1.25) {
                    starsCount = 1;
                } else if (rating >= 1.25 && rating < 1.75) {
                    starsCount = 1.5;
                } else if (rating >= 1.75 && rating < 2.25) {
                    starsCount = 2;
                } else if (rating >= 2.25 && rating < 2.75) {
                    starsCount = 2.5;
                } else if (rating >= 2.75 && rating < 3.25) {
                    starsCount = 3;
                } else if (rating >= 3.25 && rating < 3.75) {
                    starsCount = 3.5;
                } else if (rating >= 3.75 && rating < 4.25) {
                    starsCount = 4;
                } else if (rating >= 4.25 && rating < 4.75) {
                    starsCount = 4.5;
                } else if (rating >= 4.75) {
                    starsCount = 5;
                } else {
                    starsCount = 0;
                }
            }

            // This check runs after the branches above and decides the stars layout's final
            // visibility from starsCount alone.
            if (starsCount == 0) {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.GONE);
            } else {
                ((ProductViewHolder) viewHolder).starsLayout.setVisibility(View.VISIBLE);
            }

            // Sets the five star images for each possible starsCount. A whole value fills that
            // many stars, and a .5 value adds one half star after the full ones, so 3.5 gives
            // three full, one half and one empty. Every value the rounding above can produce has a
            // branch here.
            if (starsCount == 0) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 1) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 2) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 3) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 4) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 5) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_full);
            } else if (starsCount == 1.5) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_half_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 2.5) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_half_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_empty);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 3.5) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_half_full);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_empty);
            } else if (starsCount == 4.5) {
                ((ProductViewHolder) viewHolder).star1.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star2.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star3.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star4.setImageResource(R.drawable.star_full);
                ((ProductViewHolder) viewHolder).star5.setImageResource(R.drawable.star_half_full);
            }

            // Only layouts that contain the suggested-items container get this block; other
            // layouts leave their suggested views untouched. At most the first three offers are
            // bound.
            if (((ProductViewHolder) viewHolder).suggestedItemsContainer != null && product.suggestedOffers != null && product.suggestedOffers.size() > 0) {
                // A single offer goes into the dedicated single slot when the layout has one, and
                // slot 1 is hidden. Otherwise the single slot is hidden and the first offer goes
                // into slot 1. Every slot is either bound or hidden on each pass, so a recycled
                // row never shows offers from its previous product.
                if (product.suggestedOffers.size() == 1 && ((ProductViewHolder) viewHolder).suggestedSingle != null) {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(product.suggestedOffers.get(0), ((ProductViewHolder) viewHolder).suggestedSingle);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested1);
                } else {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggestedSingle);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(product.suggestedOffers.get(0), ((ProductViewHolder) viewHolder).suggested1);
                }

                if (product.suggestedOffers.size() > 1) {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(product.suggestedOffers.get(1), ((ProductViewHolder) viewHolder).suggested2);
                } else {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested2);
                }

                if (product.suggestedOffers.size() > 2) {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(product.suggestedOffers.get(2), ((ProductViewHolder) viewHolder).suggested3);
                } else {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested3);
                }
            } else if (((ProductViewHolder) viewHolder).suggestedItemsContainer != null) {
                // Without suggested offers, a showGoToStore of "1" turns the product's own store
                // into one suggested offer. It is built from the product's store, price, offer,
                // delivery and slug fields.
                if ("1".equals(product.showGoToStore)) {
                    OnlineStore suggestedStore = new OnlineStore();
                    suggestedStore.ProductID = product.id;
                    // A null or "0" id falls back to id2 for the ProductID that the offer click
                    // handlers pass on.
                    if (suggestedStore.ProductID == null || "0".equals(suggestedStore.ProductID)) {
                        suggestedStore.ProductID = product.id2;
                    }
                    suggestedStore.StoreName = product.StoreName;
                    suggestedStore.Storelogo = product.StoreLogo;
                    suggestedStore.suggestedOfferPrice = product.FromPrice;
                    suggestedStore.storeIdSuggested = product.StoreID;
                    suggestedStore.OfferText = product.OfferText;
                    suggestedStore.DeliveryCharge = product.DeliveryCharge;
                    suggestedStore.slug = product.slug;
                    // Placed the same way as a single real offer: in the single slot when the
                    // layout has one, otherwise in slot 1. Slots 2 and 3 are hidden in both cases.
                    if (((ProductViewHolder) viewHolder).suggestedSingle != null) {
                        ((ProductViewHolder) viewHolder).bindSuggestedOffer(suggestedStore, ((ProductViewHolder) viewHolder).suggestedSingle);
                        ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested1);
                    } else {
                        ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggestedSingle);
                        ((ProductViewHolder) viewHolder).bindSuggestedOffer(suggestedStore, ((ProductViewHolder) viewHolder).suggested1);
                    }
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested2);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested3);
                } else {
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggestedSingle);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested1);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested2);
                    ((ProductViewHolder) viewHolder).bindSuggestedOffer(null, ((ProductViewHolder) viewHolder).suggested3);
                }
            }
        }

    }

    /**
     * Holds the counter row's text view, which is filled with the HTML header text.
     */
    static class CounterViewHolder extends RecyclerView.ViewHolder {
        final FontTextView text;

        public CounterViewHolder(View itemView) {
            super(itemView);
            text = (FontTextView) itemView.findViewById(R.id.noResultsText);
        }
    }

    /**
     * Caches every view a product row may use, looked up once per holder. The layouts differ, so
     * the suggested slots can be null and are checked before use.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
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
        final ViewGroup suggestedItemsContainer;
        final ViewGroup suggested1;
        final ViewGroup suggested2;
        final ViewGroup suggested3;
        final ViewGroup suggestedSingle;
        final View adLabel;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (FontTextView) itemView.findViewById(R.id.name);
            price = (FontTextView) itemView.findViewById(R.id.price);
            priceNearby = (FontTextView) itemView.findViewById(R.id.priceNearby);
            priceUsed = (FontTextView) itemView.findViewById(R.id.priceUsed);
            currency = (FontTextView) itemView.findViewById(R.id.currency);
            reviewsCount = (FontTextView) itemView.findViewById(R.id.reviewsCount);
            currencyUsed = (FontTextView) itemView.findViewById(R.id.currencyUsed);
            currencyNearby = (FontTextView) itemView.findViewById(R.id.currencyNearby);
            soldBy = (FontTextView) itemView.findViewById(R.id.soldBy);
            root = itemView.findViewById(R.id.root);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.favoriteIcon);
            offerText = (FontTextView) itemView.findViewById(R.id.offerText);
            outOfStock = (AppCompatTextView) itemView.findViewById(R.id.outOfStock);
            priceToBeAnnounced = (FontTextView) itemView.findViewById(R.id.priceToBeAnnounced);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.priceLayout);
            priceUsedLayout = (LinearLayout) itemView.findViewById(R.id.priceUsedLayout);
            priceNearbyLayout = (LinearLayout) itemView.findViewById(R.id.priceNearbyLayout);
            videoContainer = (LinearLayout) itemView.findViewById(R.id.videoContainer);
            starsContainer = (LinearLayout) itemView.findViewById(R.id.starsContainer);
            starsLayout = (LinearLayout) itemView.findViewById(R.id.starsLayout);
            star1 = (ImageView) itemView.findViewById(R.id.star1);
            star2 = (ImageView) itemView.findViewById(R.id.star2);
            star3 = (ImageView) itemView.findViewById(R.id.star3);
            star4 = (ImageView) itemView.findViewById(R.id.star4);
            star5 = (ImageView) itemView.findViewById(R.id.star5);
            suggestedItemsContainer = (ViewGroup) itemView.findViewById(R.id.vg_suggested_items);
            suggested1 = (ViewGroup) itemView.findViewById(R.id.suggested_1);
            suggested2 = (ViewGroup) itemView.findViewById(R.id.suggested_2);
            suggested3 = (ViewGroup) itemView.findViewById(R.id.suggested_3);
            suggestedSingle = (ViewGroup) itemView.findViewById(R.id.suggested_single);
            adLabel = itemView.findViewById(R.id.tv_ad);

            // Reports the list index stored as the icon's plain tag, only when the Context
            // implements FavoriteListener. The Integer check matters because the icon also carries
            // a keyed Boolean tag, which getTag() without a key does not return.
            favoriteIcon.setOnClickListener(v -> {
                if (v.getContext() instanceof FavoriteListener && v.getTag() instanceof Integer) {
                    int position = (int) v.getTag();
                    ((FavoriteListener) v.getContext()).onFavoriteClick(position);
                }
            });

            // Acts only when the row has a Product tag and sits in a BaseActivity. Sponsored
            // products go to onAdProductClick with the source "search-ad". Products with a
            // ProductSlug go to onProductClick when the activity implements ProductClickListener,
            // or are opened as a URI otherwise. Products without one request an alert through
            // AlertListener, which parses the id as a long.
            root.setOnClickListener(v -> {
                if (v.getTag() instanceof Product && v.getContext() instanceof BaseActivity) {
                    Product product = (Product) v.getTag();
                    if (product.related) {
                        ((OfferClickListener3) v.getContext()).onAdProductClick(product.id, product.StoreID, 1, product.getStoresCount(), product.Suggested_Price, product.ProductSlug, "", "search-ad");
                        return;
                    }
                    if (product.ProductSlug != null) {
                        if (v.getContext() instanceof ProductClickListener) {
                            ((ProductClickListener) v.getContext()).onProductClick(product.id, product.StoreID, 0, product.getStoresCount(), product.price, product.slug, product.ProductSlug);
                        } else {
                            ((BaseActivity) v.getContext()).openUri(Uri.parse(product.ProductSlug));
                        }
                    } else if (v.getContext() instanceof AlertListener) {
                        ((AlertListener) v.getContext()).onAlertRequested(product.slug, Long.parseLong(product.id), product.name, product.CPCChargeFeatured);
                    }
                }
            });

            // The four suggested-slot handlers differ only in the slot index they report: 0 for
            // the single slot, and 1 to 3 for the numbered ones. An emptied slot has a null tag,
            // so clicks on it do nothing.
            if (suggestedSingle != null) {
                suggestedSingle.setOnClickListener(v -> {
                    if (v.getTag() instanceof OnlineStore && v.getContext() instanceof OfferClickListener3) {
                        OnlineStore suggestedOffer = (OnlineStore) v.getTag();
                        String slug = suggestedOffer.slug;
                        String searchType = "search";
                        int count = 1;
                        // The row's Product, read from the root tag at click time, fills in what
                        // the offer lacks. The search type becomes "search-ad" for sponsored rows,
                        // the count comes from its store count, and an empty offer slug falls back
                        // to the product's slug and then to its ProductSlug.
                        if (root.getTag() instanceof Product) {
                            if (((Product) root.getTag()).related)
                                searchType = "search-ad";
                            count = ((Product) root.getTag()).getStoresCount();
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).slug;
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).ProductSlug;

                        }
                        ((OfferClickListener3) v.getContext()).onSuggestedOfferClick(suggestedOffer.ProductID, suggestedOffer.storeIdSuggested, 0, count, suggestedOffer.suggestedOfferPrice, slug, suggestedOffer.Featured, searchType);
                    }
                });
            }

            // Same as the single-slot handler, but reports slot index 1.
            if (suggested1 != null) {
                suggested1.setOnClickListener(v -> {
                    if (v.getTag() instanceof OnlineStore && v.getContext() instanceof OfferClickListener3) {
                        OnlineStore suggestedOffer = (OnlineStore) v.getTag();
                        String slug = suggestedOffer.slug;
                        String searchType = "search";
                        int count = 1;
                        if (root.getTag() instanceof Product) {
                            if (((Product) root.getTag()).related)
                                searchType = "search-ad";
                            count = ((Product) root.getTag()).getStoresCount();
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).slug;
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).ProductSlug;

                        }
                        ((OfferClickListener3) v.getContext()).onSuggestedOfferClick(suggestedOffer.ProductID, suggestedOffer.storeIdSuggested, 1, count, suggestedOffer.suggestedOfferPrice, slug, suggestedOffer.Featured, searchType);
                    }
                });
            }

            // Same as the single-slot handler, but reports slot index 2.
            if (suggested2 != null) {
                suggested2.setOnClickListener(v -> {
                    if (v.getTag() instanceof OnlineStore && v.getContext() instanceof OfferClickListener3) {
                        OnlineStore suggestedOffer = (OnlineStore) v.getTag();
                        String slug = suggestedOffer.slug;
                        String searchType = "search";
                        int count = 1;
                        if (root.getTag() instanceof Product) {
                            if (((Product) root.getTag()).related)
                                searchType = "search-ad";
                            count = ((Product) root.getTag()).getStoresCount();
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).slug;
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).ProductSlug;

                        }
                        ((OfferClickListener3) v.getContext()).onSuggestedOfferClick(suggestedOffer.ProductID, suggestedOffer.storeIdSuggested, 2, count, suggestedOffer.suggestedOfferPrice, slug, suggestedOffer.Featured, searchType);
                    }
                });
            }

            // Same as the single-slot handler, but reports slot index 3.
            if (suggested3 != null) {
                suggested3.setOnClickListener(v -> {
                    if (v.getTag() instanceof OnlineStore && v.getContext() instanceof OfferClickListener3) {
                        OnlineStore suggestedOffer = (OnlineStore) v.getTag();
                        String slug = suggestedOffer.slug;
                        String searchType = "search";
                        int count = 1;
                        if (root.getTag() instanceof Product) {
                            if (((Product) root.getTag()).related)
                                searchType = "search-ad";
                            count = ((Product) root.getTag()).getStoresCount();
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).slug;
                            if (TextUtils.isEmpty(slug))
                                slug = ((Product) root.getTag()).ProductSlug;

                        }
                        ((OfferClickListener3) v.getContext()).onSuggestedOfferClick(suggestedOffer.ProductID, suggestedOffer.storeIdSuggested, 3, count, suggestedOffer.suggestedOfferPrice, slug, suggestedOffer.Featured, searchType);
                    }
                });
            }

        }

        /**
         * Fills one suggested-offer slot or hides it, and returns at once for a slot the layout
         * lacks. A null offer clears the tag as well as hiding the view, so the slot's click
         * handler no longer finds an OnlineStore.
         */
        public void bindSuggestedOffer(OnlineStore product, ViewGroup viewGroup) {
            if (viewGroup == null)
                return;
            if (product == null) {
                viewGroup.setTag(null);
                viewGroup.setVisibility(View.GONE);
                return;
            }
            // The logo and name views are used without null checks, so a slot layout without them
            // would throw; the price and offer views are optional.
            ImageView ivLogo = (ImageView) viewGroup.findViewById(R.id.iv_suggested_logo);
            RequestCreator requestCreator = Picasso.with(viewGroup.getContext()).load(product.getImagePath());
            requestCreator.a(R.drawable.no_image);
            requestCreator.into(ivLogo);
            ((TextView) viewGroup.findViewById(R.id.tv_suggested_name)).setText(product.StoreName);
            TextView priceView = (TextView) viewGroup.findViewById(R.id.tv_suggested_price);
            if (priceView != null) {
                String currency = PricenaApplication.getCurrency();
                // When there is no offer price, the price text is cleared.
                if (product.suggestedOfferPrice != null) {
                    // Formats the price followed by a space and the currency. Locale.ENGLISH keeps
                    // this format the same whatever the device locale.
                    priceView.setText(String.format(Locale.ENGLISH, "%s %s", Product.formatPrice(product.suggestedOfferPrice, 0.5f), currency));
                } else {
                    priceView.setText("");
                }
            }
            TextView offerView = (TextView) viewGroup.findViewById(R.id.tv_suggested_offer);
            if (offerView != null) {
                offerView.setText(product.getShippingString(viewGroup.getContext()));
            }
            // The tag is set once the slot is filled, and it is what the click handlers read.
            viewGroup.setTag(product);
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the paging progress row; its root container gets a white background when the holder is
     * created, before any binding.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup container;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.root);
            container.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Holds the international stores header, whose title is set from the same string resource on
     * every bind.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final FontTextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (FontTextView) itemView.findViewById(R.id.title);
        }
    }
}
