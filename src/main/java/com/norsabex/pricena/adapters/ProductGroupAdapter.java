/*
 * Shows a vertical list of product groups, each with a title, a nested horizontal product list and
 * a "more" link. The first product of each group supplies the title and the category used by
 * "more". The "more" link builds SearchParams from that product, passes null to
 * PricenaApplication.saveFilters, and then starts a search through SearchLauncher.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.FiltersResponse;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.utils.SearchLauncher;

import java.util.ArrayList;

public class ProductGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each inner list is one row, and get(0) on it during binding means every group needs at least
     * one product.
     */
    private final ArrayList<ArrayList<Product>> groups;

    public ProductGroupAdapter(ArrayList<ArrayList<Product>> groups) {
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_group, parent, false);
        return new ProductGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        if (holder instanceof ProductGroupHolder) {
            final ArrayList<Product> currentProductList = groups.get(position);
            // An empty group would throw IndexOutOfBoundsException here.
            final Product currentProduct = currentProductList.get(0);

            ProductGroupHolder g = (ProductGroupHolder) holder;
            g.titleView.setText(currentProduct.CategoryName);
            // A new layout manager and a new ProductAdapter are attached on every bind, so a
            // recycled row always shows the current group's products.
            g.productList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            g.productList.setAdapter(new ProductAdapter(currentProductList, false));
            g.moreView.setVisibility(View.VISIBLE);
            g.moreView.setOnClickListener(v -> {
                SearchParams params = new SearchParams();
                // The search targets the first product's Subcatid2, name and URL, which stand in
                // for the whole group.
                params.selectedCatid = currentProduct.Subcatid2;
                params.categoryName = currentProduct.CategoryName;
                params.categoryUrl = currentProduct.CategoryURL;

                // Saved filters are replaced with null before the search starts.
                PricenaApplication.saveFilters((FiltersResponse) null);
                SearchLauncher.startSearch(holder.itemView.getContext(), params);
            });
        }
    }

    static class ProductGroupHolder extends RecyclerView.ViewHolder {
        final RecyclerView productList;
        final TextView titleView;
        final TextView moreView;

        public ProductGroupHolder(View item) {
            super(item);
            productList = (RecyclerView) item.findViewById(R.id.list);
            titleView = (TextView) item.findViewById(R.id.title);
            moreView = (TextView) item.findViewById(R.id.more);
        }
    }
}
