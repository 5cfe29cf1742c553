/*
 * Shows search results grouped into rows, one per inner list. Each row shows a title, a horizontal
 * nested list of that group's products and a "more" button. The group's first product supplies
 * both the title and the category that "more" searches in, so every group must be non-empty. The
 * adapter only reads the groups it is given and never changes them.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.api.entities.SearchParams;
import com.norsabex.pricena.helpers.ActivityHelpers;

import java.util.ArrayList;

public class SearchGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<ArrayList<Product>> productGroups;

    public SearchGroupsAdapter(ArrayList<ArrayList<Product>> productGroups) {
        this.productGroups = productGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_group, parent, false);
        return new ProductGroupContainer(view);
    }

    @Override
    public int getItemCount() {
        return productGroups.size();
    }

    /**
     * Holds one group row's nested list, category title and "more" button, looked up once per
     * inflated view.
     */
    static class ProductGroupContainer extends RecyclerView.ViewHolder{
        final RecyclerView list;
        final TextView title;
        final TextView more;
        public ProductGroupContainer(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.list);
            title = itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        if(holder instanceof ProductGroupContainer){

            // get(0) throws IndexOutOfBoundsException for an empty group.
            ArrayList<Product> productGroup = productGroups.get(position);
            final Product productSample = productGroup.get(0);
            ProductGroupContainer groupView = (ProductGroupContainer) holder;
            groupView.title.setText(productSample.CategoryName);
            // A new layout manager and adapter are set on every bind, so a reused row never shows
            // the previous group's products.
            groupView.list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            HorizontalProductListAdapter horAdapter = new HorizontalProductListAdapter(productGroup);
            groupView.list.setAdapter(horAdapter);

            // Made visible on every bind so a reused row always offers the button.
            groupView.more.setVisibility(View.VISIBLE);
            groupView.more.setOnClickListener((e)-> {
                SearchParams searchParams = new SearchParams();
                // The sample product's Subcatid2, category name and URL become the search's
                // selected category.
                searchParams.selectedCatid=productSample.Subcatid2;
                searchParams.categoryName=productSample.CategoryName;
                searchParams.categoryUrl=productSample.CategoryURL;
                PricenaApplication.saveCurrentFilters(null);
                ActivityHelpers.startSearchActivity(holder.itemView.getContext(), searchParams);
            });
        }
    }

    
}
