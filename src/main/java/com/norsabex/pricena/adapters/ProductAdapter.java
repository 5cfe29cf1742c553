/*
 * Shows products as cards in a RecyclerView and routes a tap on a card to product details, a link,
 * or an ad handler. Each binding renders the title, with an inline ad badge when showAds is set,
 * and a whole-number price with currency or a to-be-announced label. It also fills an optional
 * header and a Picasso-loaded image. updateProducts swaps both the list and the ad flag and
 * redraws everything, so the flag applies to every card at once.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.HomeActivity;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.locale.LocaleUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Locale;

class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout root;
        final ImageView productImage;
        final TextView title;
        final TextView header;
        final TextView price;
        final TextView storesCount;

        public ProductViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            productImage = itemView.findViewById(R.id.productImage);
            title = itemView.findViewById(R.id.title);
            header = itemView.findViewById(R.id.header);
            price = itemView.findViewById(R.id.price);
            storesCount = itemView.findViewById(R.id.storesCount);
        }
    }

    /**
     * Applies to every card: it changes how the title is drawn and how a tap is routed when the
     * product has no ProductSlug.
     */
    private boolean showAds;
    private ArrayList<Product> products;

    public ProductAdapter(ArrayList<Product> products, boolean showAds) {
        this.products = products;
        this.showAds = showAds;
    }

    /**
     * Replaces the list by reference and rebinds all cards through notifyDataSetChanged; there is
     * no per-item change tracking.
     */
    public void updateProducts(ArrayList<Product> products, boolean showAds) {
        this.products = products;
        this.showAds = showAds;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        Context context = holder.itemView.getContext();

        // onCreateViewHolder only ever creates ProductViewHolder, so this check passes for every
        // holder this adapter makes.
        if (holder instanceof ProductViewHolder) {
            Product product = products.get(index);
            int price;

            // title
            if (showAds) {
                // The first character of ads_prefix acts as a placeholder that the image span
                // below covers; the product name follows the rest of the prefix.
                SpannableString span = new SpannableString(context.getResources().getString(R.string.ads_prefix) + product.name);
                Drawable image = b.h.e.a_2.c(context, LocaleUtils.isArabic() ? R.drawable.ic_ad_ar : R.drawable.ic_ad_en);
                // An image span measures and draws its drawable from its bounds, so they must be
                // set first; the intrinsic size keeps the badge at its natural dimensions.
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                CenteredImageSpan centeredSpan = new CenteredImageSpan(image);

                // The range 0 to 1 replaces only that first character with the centred badge, so
                // the card reads as badge, rest of prefix, then name.
                span.setSpan(centeredSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                ((ProductViewHolder) holder).title.setText(span);
            } else {
                ((ProductViewHolder) holder).title.setText(product.name);
            }

            // price, falling back to the starting price
            price = (int) Double.parseDouble(product.price == null ? product.FromPrice : product.price);
            // FromPrice is parsed only when price is null, and the cast truncates. For example,
            // "199.99" shows as 199, while "0.5" becomes 0 and takes the to-be-announced branch
            // with the store count hidden.
            if (price != 0) {
                ((ProductViewHolder) holder).price.setAllCaps(true);
                ((ProductViewHolder) holder).storesCount.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).price.setText(String.format(LocaleUtils.getLocale(),"%s %s", String.valueOf(price), PricenaApplication.getCurrency()));
                ((ProductViewHolder) holder).storesCount.setText(product.getSoldBy(context));
            } else {
                ((ProductViewHolder) holder).price.setAllCaps(false);
                ((ProductViewHolder) holder).storesCount.setVisibility(View.GONE);
                ((ProductViewHolder) holder).price.setText(context.getString(R.string.price_to_be_announced));
            }

            // header
            if (!TextUtils.isEmpty(product.header)) {
                ((ProductViewHolder) holder).header.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).header.setText(product.header);
            } else
                ((ProductViewHolder) holder).header.setVisibility(View.GONE);

            // Image
            product.getImagePath();
            // The URL comes from the product's own getImagePath rather than being built from a
            // base URL as in the offer adapters.
            RequestCreator request = Picasso.with(context).load(product.getImagePath());
            request.a(R.drawable.no_image);
            request.into(((ProductViewHolder) holder).productImage);
            ((ProductViewHolder) holder).root.setOnClickListener(view -> {
                // Routing precedence: a non-empty ProductSlug wins, then ad handling when showAds
                // is set, then a plain details launch with slug and numeric id. In that last case
                // related is forwarded only when the host is ProductActivity; otherwise it is
                // false.
                if (!TextUtils.isEmpty(product.ProductSlug)) {
                    // A slug that is already a full link opens directly. For an id that is empty
                    // or "0" the slug is used as is; otherwise a trailing "-<id>" is removed, e.g.
                    // "phone-x-123" with id 123 becomes "phone-x". An empty or "0" id opens
                    // with product id 0.
                    if (product.ProductSlug.contains("://"))
                        ((BaseActivity) context).openUri(Uri.parse(product.ProductSlug));
                    else if (TextUtils.isEmpty(product.id) || TextUtils.equals("0", product.id))
                        ProductDetailsActivity_.intent(context).slug(product.ProductSlug).productId(0).start();
                    else
                        ProductDetailsActivity_.intent(context).slug(product.ProductSlug.replace(String.format(Locale.ENGLISH, "-%s", product.id), "")).productId(Long.parseLong(product.id)).start();
                } else if (showAds) {
                    // Ad taps are reported with a placement label chosen by the host activity, and
                    // related-ads also passes the product's slug. From any other host, an ad card
                    // without a ProductSlug does nothing on tap.
                    if (context instanceof HomeActivity)
                        ((BaseActivity) context).openAd(product, "homepage-ads", "");
                    else if (context instanceof ProductActivity)
                        ((BaseActivity) context).openAd(product, "related-ads", product.slug);
                } else
                    ProductDetailsActivity_.intent(context)
                            .slug(product.slug)
                            .productId(Long.parseLong(product.id))
                            .related(context instanceof ProductActivity ? product.related : false)
                            .start();
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads whichever list was set last, so after updateProducts the count follows the new
        // list.
        return products.size();
    }
}
