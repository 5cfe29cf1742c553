/*
 * Shows a horizontal row of product cards. Each bound card gets a name, an optional header, a
 * whole-number price with a sold-by line or a to-be-announced label, and a Picasso-loaded image
 * that falls back to a placeholder on error. Tapping a card either opens its slug as a link inside
 * the current BaseActivity or starts the product details screen with a slug and a numeric product
 * id. The list reference is shared with the caller and replaced wholesale through setProducts.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

class HorizontalProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored by reference, and getItemCount and binding read it directly, so
     * it must be non-null before the first layout.
     */
    private ArrayList<Product> products;

    public HorizontalProductListAdapter(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same card layout, so the view type argument is ignored.
        return new ProductItem(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_card, viewGroup, false));
    }

    /**
     * Swaps in a new list and rebinds every visible card, with no per-item change events.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        if (holder instanceof ProductItem) {
            final Product product = products.get(position);
            ProductItem item = (ProductItem) holder;
            item.title.setText(product.name);
            // price takes precedence over FromPrice. The string is parsed as a double and
            // truncated toward zero, so "149.99" shows as 149 and "0.4" counts as zero, which
            // takes the to-be-announced branch.
            String price = product.price != null ? product.price : product.FromPrice;
            int intPrice = (int) Double.parseDouble(price);
            if (intPrice != 0) {
                // Number first, then the app currency, separated by a space, e.g. "149" followed
                // by the currency text.
                item.price.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", String.valueOf(intPrice),
                        PricenaApplication.getCurrency()));
                item.price.setAllCaps(true);
                item.storesCount.setVisibility(View.VISIBLE);
                item.storesCount.setText(product.getSoldBy(context));
            } else {
                // Holders are recycled, so the priced branch restores all-caps and the count
                // when a holder bound here is later reused for a priced product.
                item.price.setAllCaps(false);
                item.storesCount.setVisibility(View.GONE);
                item.price.setText(context.getString(R.string.price_to_be_announced));
            }
            // The header is shown only when non-empty, and the else branch hides it again on
            // reused holders.
            if (!TextUtils.isEmpty(product.header)) {
                item.header.setVisibility(View.VISIBLE);
                item.header.setText(product.header);
            } else {
                item.header.setVisibility(View.GONE);
            }

            product.getImagePath();
            // A failed load shows the no_image drawable in place of the product picture.
            Picasso.with(context).load(product.getImagePath()).error(R.drawable.no_image).into(item.productImage);
            item.root.setOnClickListener(v -> {
                // There are three routes. A ProductSlug containing a scheme separator is opened as
                // a link. Otherwise a usable nonzero id lets the slug be stripped of its id
                // suffix. With no ProductSlug, the plain slug field is used.
                if (!TextUtils.isEmpty(product.ProductSlug)) {
                    if (product.ProductSlug.contains("://")) {
                        ((BaseActivity) context).openUrlInternal(Uri.parse(product.ProductSlug));
                    } else if (!TextUtils.isEmpty(product.id) && !TextUtils.equals("0", product.id)) {
                        // Removes every "-<id>" occurrence, so slug "phone-x-123" with id "123"
                        // becomes "phone-x". The id is then passed parsed as a long.
                        ProductDetailsActivity_.intent(context).slug(product.ProductSlug.replace(String.format(Locale.ENGLISH, "-%s", product.id), ""))
                                .pid(Long.parseLong(product.id)).start();
                    } else {
                        // Reached when id is empty or "0"; an empty id is passed as 0.
                        ProductDetailsActivity_.intent(context).slug(product.ProductSlug)
                                .pid(TextUtils.isEmpty(product.id) ? 0L : Long.parseLong(product.id)).start();
                    }
                } else {
                    // Here id is parsed without an empty check, so this path needs a numeric id.
                    ProductDetailsActivity_.intent(context).slug(product.slug)
                            .pid(Long.parseLong(product.id)).start();
                }

            });
        }
    }

    /**
     * Looks up the card's child views once per holder, so binding does not repeat findViewById.
     */
    static class ProductItem extends RecyclerView.ViewHolder {
        final RelativeLayout root;
        final ImageView productImage;
        final TextView title;
        final TextView header;
        final TextView price;
        final TextView storesCount;

        public ProductItem(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            productImage = v.findViewById(R.id.productImage);
            title = v.findViewById(R.id.title);
            header = v.findViewById(R.id.header);
            price = v.findViewById(R.id.price);
            storesCount = v.findViewById(R.id.storesCount);
        }
    }
}
