/*
 * Lists the categories of one level of the category tree and reports a tapped row to the hosting
 * screen. Level 0 rows show an icon drawable named after each category id. Deeper levels show a
 * separator and, for an end category in the first row of level 1, the icon of the top-level
 * parent. Icons are looked up by resource name at bind time, and a missing one leaves the image
 * empty. A tap passes the category to the context when it implements CategorySelectedCallback.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.callbacks.CategorySelectedCallback;
import com.norsabex.pricena.views.FontTextView;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private final Category[] items;
    private final int level;
    private final String parentCategoryId; // 1st level parent category id, we have the icons saved using this id

    public CategoriesAdapter(Category[] items, int level, String parentCategoryId) {
        this.items = items;
        this.level = level;
        this.parentCategoryId = parentCategoryId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_category,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Resources resources = holder.itemView.getResources();

        //If level > 0: Either hide the image or display the parent category icon
        //If level 0, always display the icon
        if (level != 0) {
            holder.separator.setVisibility(View.VISIBLE);

            Category category = items[position];

            //Items is an end category (does not expand)
            if (category.id == null) {

                // Only the first row of a deeper level can show the parent's icon, and only at
                // level 1; the drawable name is cat_ followed by the parent id.
                if ((position == 0)) {
                    holder.name.setText(category.name);
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                     
                    if (level == 1) {
                        // getIdentifier returns 0 for a missing drawable, and loading resource 0
                        // throws, so the catch clears the image instead.
                        try {
                            holder.image.setImageDrawable(ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    resources.getIdentifier("cat_" + parentCategoryId, "drawable", holder.itemView.getContext().getPackageName())
                            ));
                        } catch (Exception e) {
                            holder.image.setImageDrawable(null);
                        }
                    }
                } else {
                    holder.name.setText(category.name);
                    // Other rows clear the image so a recycled holder does not keep an icon.
                    holder.image.setImageDrawable(null);
                }

            } else { //Items expand into other subcategories
                holder.name.setText(category.name);
                holder.image.setImageDrawable(null);
            }

            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {

            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.separator.setVisibility(View.GONE);
            Category category = items[position];

            holder.name.setText(category.name);

            // Level 0 icons are named after the row's own id; for example id 12 looks up the
            // drawable cat_12.
            try {
                holder.image.setImageDrawable(ContextCompat.getDrawable(
                        holder.itemView.getContext(),
                        resources.getIdentifier("cat_" + category.id, "drawable", holder.itemView.getContext().getPackageName())
                ));
            }catch (Exception e) {
                holder.image.setImageDrawable(null);
            }
        }

        // The listener captures the bound position, and the items array is fixed for this adapter,
        // so the position still names the same category when tapped.
        holder.root.setOnClickListener(view -> {

            Context context = view.getContext();

            // If the context does not implement the callback, the tap does nothing.
            if (context instanceof CategorySelectedCallback) {
                ((CategorySelectedCallback) context).onCategorySelected(items[position]);
            }
        });

        if (items[position].children == null) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
            );
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return items == null ? 0 : items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final FontTextView name;
        final RelativeLayout root;
        final View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (FontTextView) itemView.findViewById(R.id.name);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
