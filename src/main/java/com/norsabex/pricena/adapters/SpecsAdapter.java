/*
 * Shows a product's description as a header row followed by one row per property. Position 0 is
 * the description (view type 0), and position p for p ≥ 1 shows properties[p - 1] (type 1).
 * Tapping the description flips viewingMore between five lines and no limit, then rebinds every
 * row. Properties with a null value are drawn as section headings in larger semibold text with an
 * empty value. Other properties show a bold 15sp name and an HTML value. Text direction follows
 * SystemHelpers.isRTL on every bind.
 */
package com.norsabex.pricena.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.Property;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.utils.FontManager;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class SpecsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final ArrayList<Property> properties;
    private final String productDescription;
    /**
     * Shared by all binds; starts false, so the description first shows collapsed.
     */
    private boolean viewingMore;


    public SpecsAdapter(ArrayList<Property> properties, String productDescription) {
        this.properties = properties;
        this.productDescription = productDescription;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types come from getItemViewType: 0 gives the description header and 1 a property row;
        // any other type returns null.
        switch (viewType){
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.specs_header, parent, false);
                viewHolder = new Description(header);
                break;
            case 1:
                View payBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_specification, parent, false);
                viewHolder = new PropertyItem(payBar);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof Description){
            ((Description)holder).description.setOnClickListener((e)->{
                // Flips the flag and refreshes everything, so the next bind applies the new line
                // limit.
                viewingMore = !viewingMore;
                SpecsAdapter.this.notifyDataSetChanged();
            });

            ((Description)holder).description.setText(this.productDescription.trim());
            if(viewingMore){
                ((Description)holder).description.setMaxLines(Integer.MAX_VALUE);
            }else{
                ((Description)holder).description.setMaxLines(5);
            }
        }
        if(holder instanceof PropertyItem){
            // Shifted by one for the header, e.g. position 1 shows properties[0] and the last
            // position shows the last property.
            Property property = properties.get(position - 1);
            PropertyItem propertyItem = (PropertyItem) holder;
            propertyItem.name.setText(Html.fromHtml(property.propertyName));
            // A null value marks a heading row.
            if(property.propertyValue == null){
                // Both branches set font and size, and the value text, because a reused holder may
                // still carry the other style.
                FontManager.get(holder.itemView.getContext()).set(propertyItem.name, "ProximaSemibold.otf");
                propertyItem.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                propertyItem.value.setText("");
            }else{
                FontManager.get(holder.itemView.getContext()).set(propertyItem.name, "ProximaBold.otf");
                propertyItem.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                propertyItem.value.setText(Html.fromHtml(property.propertyValue));
            }
            // Set on each bind, so rows follow the current RTL setting even when reused.
            propertyItem.name.setTextDirection(SystemHelpers.isRTL()?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
            propertyItem.value.setTextDirection(SystemHelpers.isRTL()?View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the property count for the header; with no properties only the description
        // row shows.
        return properties.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives type 0 (description) and positions 1, 2 and up give type 1.
        switch (position){
            case 0:         return 0;
            default:        return 1;
        }
    }

    private static class ViewHolder{
        FontTextView name, value;
    }

    /**
     * Holds the header's description text view.
     */
    static class Description extends RecyclerView.ViewHolder{
            final FontTextView description;
            public Description(View itemView) {
                super(itemView);
                description = itemView.findViewById(R.id.description);
            }
    }

    /**
     * Holds one property row's name and value views.
     */
    static class PropertyItem extends RecyclerView.ViewHolder{
        final FontTextView name, value;
        public PropertyItem(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            value = itemView.findViewById(R.id.value);
        }
    }

}
