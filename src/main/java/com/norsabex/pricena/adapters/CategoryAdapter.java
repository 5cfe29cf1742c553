/*
 * Binds an array of categories to rows from item_category, picking the icon and separator from an
 * integer display mode. Mode 0 hides the separator and loads a drawable named "cat_" plus the
 * category id. Any other mode shows the separator and clears the icon. The one exception is mode
 * 1, where a first row with a null id gets a drawable named "cat_" plus the prefix. Tapping a row
 * hands that category to the hosting context if it implements CategorySelectListener.
 */
package com.norsabex.pricena.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Category;
import com.norsabex.pricena.listeners.CategorySelectListener;
import com.norsabex.pricena.views.FontTextView;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero and nothing is bound.
     */
    private final Category[] categories;
    /**
     * Only compared against 0 and 1; any other value acts like 1 except that no prefix icon is
     * ever loaded.
     */
    private final int displayMode;
    /**
     * Used only for the first row with a null id in mode 1; for example, the prefix "home"
     * resolves the drawable "cat_home".
     */
    private final String iconPrefix;

    public CategoryAdapter(Category[] categories, int displayMode, String iconPrefix) {
        this.categories = categories;
        this.displayMode = displayMode;
        this.iconPrefix = iconPrefix;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rootView;
        private final View separatorView;
        private final ImageView icon;
        private final FontTextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            rootView = itemView.findViewById(R.id.root);
            separatorView = itemView.findViewById(R.id.separator);
        }


    }

    @Override
    public void onBindViewHolder(final @NonNull CategoryViewHolder holder, final int position) {
        final Resources resources = holder.itemView.getResources();

        final Category category = categories[position];
        // Display mode 0 shows each category's own icon without separators
        if(displayMode != 0) {
            holder.separatorView.setVisibility(View.VISIBLE);
            // In the non-zero modes only a null-id first row can get an icon; every other row has
            // its icon set to null, which also clears an image left on a recycled holder.
            if(category.id==null) {
                if (position == 0) {
                    holder.nameView.setText(category.name);
                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    if (displayMode == 1){

                        // An unmatched name gives identifier 0, whose drawable lookup throws, so
                        // the catch leaves the icon empty instead of failing the bind.
                        try {
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), resources.getIdentifier("cat_" + iconPrefix, "drawable", holder.itemView.getContext().getPackageName())));
                        } catch (Exception e) {
                            holder.icon.setImageDrawable(null);
                        }

                    }
                } else {
                    holder.nameView.setText(category.name);
                    holder.icon.setImageDrawable(null);
                }
            } else{
                holder.nameView.setText(category.name);

                holder.icon.setImageDrawable(null);
            }
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

        } else{
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            holder.separatorView.setVisibility(View.GONE);

            holder.nameView.setText(category.name);

            try {
                // The id is concatenated into the resource name, so id 12 looks up "cat_12"; an
                // unmatched name falls into the catch and shows no icon.
                holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), resources.getIdentifier("cat_" + category.id, "drawable", holder.itemView.getContext().getPackageName())));
            } catch (Exception e) {
                holder.icon.setImageDrawable(null);
            }
        }

        // The listener reads categories[position] using the position captured at bind time; if the
        // context does not implement CategorySelectListener, the click does nothing.
        holder.rootView.setOnClickListener(v -> {
            if(v.getContext() instanceof CategorySelectListener){
                ((CategorySelectListener)v.getContext()).onCategorySelected(categories[position]);
            }
        });

        if(category.children ==null){
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params are applied.
        final View itemLayout = inflater.inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.length;
    }
}
