/*
 * Shows the user's own reviews in a RecyclerView. Each row gets a store logo loaded by Picasso,
 * the date and store name, five stars filled from the overall score, a colored status label and
 * the review text, which shrinks to five lines with a read-more toggle when it runs longer. The
 * adapter changes the list it was given in place: remove drops an entry, and a row click flips the
 * entry's isExpanded flag; both then redraw all rows with notifyDataSetChanged. Deleting goes
 * through the host ReviewsActivity, which receives the row's current adapter position.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ReviewsActivity;
import com.norsabex.pricena.api.entities.Review;
import com.norsabex.pricena.helpers.ScreenHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyReviewsAdapter extends RecyclerView.Adapter<MyReviewsAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The caller's list is held by reference and not copied, so changes made here and by the
     * caller are seen by both sides.
     */
    private final List<Review> items;

    public MyReviewsAdapter(List<Review> list) {
        items = list;
    }

    /**
     * Drops the entry at pos and rebinds every row; pos must be between 0 and size minus 1, or
     * List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int pos) {
        items.remove(pos);
        MyReviewsAdapter.this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int pos) {
        final Review item = items.get(pos);
        final Context context = viewHolder.itemView.getContext();
        viewHolder.date.setText(item.CreatedTS);
        viewHolder.storeName.setText(item.Name);
        // The logo URL is the application's image host, then "/images/stores/", then the store's
        // logo file name, with nothing escaped in between.
        String image = PricenaApplication.getImageHomeUrl() + "/images/stores/" + item.StoreLogo;

        // Width is a quarter of the screen, and a height of 0 lets Picasso keep the aspect ratio;
        // on a 1080-pixel-wide screen the logo is decoded 270 pixels wide.
        Picasso.with(context)
                .load(image)
                .resize(ScreenHelpers.getScreenWidth(context) / 4, 0)
                .into(viewHolder.image);

        // A score from 0 to 5 fills that many stars from the left and empties the rest. Any other
        // score matches no branch, so the stars keep the state left by the last item bound to this
        // recycled holder.
        if (item.OverAllScore == 0) {
            viewHolder.star1.setImageResource(R.drawable.star_empty);
            viewHolder.star2.setImageResource(R.drawable.star_empty);
            viewHolder.star3.setImageResource(R.drawable.star_empty);
            viewHolder.star4.setImageResource(R.drawable.star_empty);
            viewHolder.star5.setImageResource(R.drawable.star_empty);
        }
        if (item.OverAllScore == 1) {
            viewHolder.star1.setImageResource(R.drawable.star_full);
            viewHolder.star2.setImageResource(R.drawable.star_empty);
            viewHolder.star3.setImageResource(R.drawable.star_empty);
            viewHolder.star4.setImageResource(R.drawable.star_empty);
            viewHolder.star5.setImageResource(R.drawable.star_empty);
        }
        if (item.OverAllScore == 2) {
            viewHolder.star1.setImageResource(R.drawable.star_full);
            viewHolder.star2.setImageResource(R.drawable.star_full);
            viewHolder.star3.setImageResource(R.drawable.star_empty);
            viewHolder.star4.setImageResource(R.drawable.star_empty);
            viewHolder.star5.setImageResource(R.drawable.star_empty);
        }
        if (item.OverAllScore == 3) {
            viewHolder.star1.setImageResource(R.drawable.star_full);
            viewHolder.star2.setImageResource(R.drawable.star_full);
            viewHolder.star3.setImageResource(R.drawable.star_full);
            viewHolder.star4.setImageResource(R.drawable.star_empty);
            viewHolder.star5.setImageResource(R.drawable.star_empty);
        }
        if (item.OverAllScore == 4) {
            viewHolder.star1.setImageResource(R.drawable.star_full);
            viewHolder.star2.setImageResource(R.drawable.star_full);
            viewHolder.star3.setImageResource(R.drawable.star_full);
            viewHolder.star4.setImageResource(R.drawable.star_full);
            viewHolder.star5.setImageResource(R.drawable.star_empty);
        }
        if (item.OverAllScore == 5) {
            viewHolder.star1.setImageResource(R.drawable.star_full);
            viewHolder.star2.setImageResource(R.drawable.star_full);
            viewHolder.star3.setImageResource(R.drawable.star_full);
            viewHolder.star4.setImageResource(R.drawable.star_full);
            viewHolder.star5.setImageResource(R.drawable.star_full);
        }

        // Code 0 replaces the server text with the local "pending" string, and it does so on the
        // Review object itself, so the list entry keeps the new text.
        if (item.StatusCode == 0) {
            item.Status = context.getString(R.string.pending);
        }

        viewHolder.status.setText(item.Status);


        // Codes 0 and 1 share the blue pending style, 2 is green published and 3 is red not
        // approved. Any other code keeps the style left by the holder's last binding.
        switch (item.StatusCode) {
            case 2:
                viewHolder.status.setBackgroundResource(R.drawable.border_review_published);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.green_6ebd44));
                break;
            case 0:
                viewHolder.status.setBackgroundResource(R.drawable.border_review_pending);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.blue_136e9e));
                break;
            case 1:
                viewHolder.status.setBackgroundResource(R.drawable.border_review_pending);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.blue_136e9e));
                break;
            case 3:
                viewHolder.status.setBackgroundResource(R.drawable.border_review_not_approved);
                viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.red_bf0500));
                break;
        }
        // The position is read at click time through getAdapterPosition and not taken from the
        // bound pos, so it stays right after rows above it are removed. The cast needs the row's
        // context to be a ReviewsActivity.
        viewHolder.delete.setOnClickListener(v -> ((ReviewsActivity) viewHolder.itemView.getContext()).removeReview(viewHolder.getAdapterPosition()));

        viewHolder.description.setTag(pos);
        viewHolder.description.setText(item.ReviewText);
        // The line count is only known after layout, so a one-shot pre-draw listener chooses
        // between collapsed and expanded once the text has been measured.
        viewHolder.description.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int l = viewHolder.description.getLineCount();
                // A count of 0 means the text is not laid out yet, and in that case the row's
                // layout is left unchanged.
                if (l != 0) {
                    // Text longer than five lines gets the toggle. The whole row calls onClick,
                    // and the adapter position is stored as the tag that onClick reads. isExpanded
                    // then picks either five lines with "read more" or no limit with "read less".
                    if (l > 5) {
                        viewHolder.readMore.setVisibility(View.VISIBLE);
                        viewHolder.itemView.setOnClickListener(MyReviewsAdapter.this);
                        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
                        if (!item.isExpanded) {
                            viewHolder.description.setMaxLines(5);
                            viewHolder.readMore.setText(context.getString(R.string.read_more));
                        } else {
                            viewHolder.description.setMaxLines(Integer.MAX_VALUE);
                            viewHolder.readMore.setText(context.getString(R.string.read_less));
                        }
                    } else {
                        // At five lines or fewer, the toggle is hidden and the row click is
                        // removed. The line limit is also lifted, because a longer review bound
                        // earlier to this recycled holder may have set it.
                        viewHolder.readMore.setVisibility(View.GONE);
                        viewHolder.itemView.setOnClickListener(null);
                        viewHolder.description.setMaxLines(Integer.MAX_VALUE);
                    }
                }
                // Removing itself stops the listener from running on every frame. Returning false
                // cancels this draw, so the frame is redone with the new line limit.
                viewHolder.description.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        viewHolder.description.onPreDraw();
    }

    /**
     * Reads the position stored as the row's tag and flips that review's isExpanded flag. It then
     * rebinds all rows so the pre-draw step applies the new limit. Only rows longer than five
     * lines get this listener, so the tag is set whenever this runs.
     */
    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        items.get(position).isExpanded = !items.get(position).isExpanded;
        notifyDataSetChanged();

    }

    /**
     * Looks up the row's child views from item_my_review once, so each binding reuses them instead
     * of searching the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final FontTextView date;
        final FontTextView description;
        final FontTextView readMore;
        final FontTextView storeName;
        final FontTextView status;
        final FontTextView delete;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.storeLogo);
            date = (FontTextView) v.findViewById(R.id.date);
            description = (FontTextView) v.findViewById(R.id.txtDescription);
            readMore = (FontTextView) v.findViewById(R.id.readMore);
            storeName = (FontTextView) v.findViewById(R.id.storeName);
            star1 = (ImageView) v.findViewById(R.id.star1);
            star2 = (ImageView) v.findViewById(R.id.star2);
            star3 = (ImageView) v.findViewById(R.id.star3);
            star4 = (ImageView) v.findViewById(R.id.star4);
            star5 = (ImageView) v.findViewById(R.id.star5);
            status = (FontTextView) v.findViewById(R.id.status);
            delete = (FontTextView) v.findViewById(R.id.delete);
        }
    }
}
