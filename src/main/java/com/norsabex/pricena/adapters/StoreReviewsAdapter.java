/*
 * Lists the reviews of one store from a StoreInfoResponse, one row per review, with text, author,
 * date, an optional store reply and a five-star score. Line counts are known only after layout, so
 * a one-shot pre-draw listener either collapses long text to five lines with a read more/less
 * toggle or shows it whole. The adapter itself is the click listener for collapsible rows: a click
 * flips the review's isExpanded flag and rebinds the list. Expansion state therefore lives in the
 * ReviewsInfo objects.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ReviewsInfo;
import com.norsabex.pricena.api.entities.StoreInfoResponse;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class StoreReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * May be null at construction; getItemCount replaces null with an empty response.
     */
    private StoreInfoResponse storeInfo;

    public StoreReviewsAdapter(StoreInfoResponse storeInfo) {
        this.storeInfo = storeInfo;
    }

    @Override
    public int getItemCount() {
        // Replacing null here yields 0 rows and keeps later store_reviews lookups from meeting a
        // null response.
        if (storeInfo == null) {
            storeInfo = new StoreInfoResponse();
            storeInfo.store_reviews = new ArrayList<>();
        }

        return storeInfo.store_reviews.size();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_review, parent, false));
    }

    /**
     * The position comes from the tag set in the pre-draw listener. Rebinding every row re-runs
     * that listener, so the new max-lines value is applied.
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        ReviewsInfo reviewsInfo = storeInfo.store_reviews.get(position);
        reviewsInfo.isExpanded = !reviewsInfo.isExpanded;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // This adapter creates only ReviewHolder, so this check holds for every row.
        if (holder instanceof ReviewHolder) {
            Context context = holder.itemView.getContext();
            ReviewsInfo reviewsInfo = storeInfo.store_reviews.get(position);
            // Removes line breaks and trims, and writes the result back into the review.
            // ReviewText must not be null.
            reviewsInfo.ReviewText = reviewsInfo.ReviewText.replace("\n", "").replace("\r", "").trim();
            ((ReviewHolder) holder).description.setText(reviewsInfo.ReviewText);

            if (SystemHelpers.isRTL()) {
                ((ReviewHolder) holder).username.setGravity(Gravity.END);
                ((ReviewHolder) holder).date.setGravity(Gravity.END);
            }

            // The reply title is the store name followed by the localized "reply" word, so
            // store_info must be set whenever a reply exists.
            if (!TextUtils.isEmpty(reviewsInfo.ReplyText)) {
                ((ReviewHolder) holder).replyContainer.setVisibility(View.VISIBLE);
                ((ReviewHolder) holder).replyTitle.setText(String.format(SystemHelpers.getCurrentAppLocale(), "%s %s", storeInfo.store_info.Name, context.getString(R.string.reply)));
                ((ReviewHolder) holder).replyText.setText(reviewsInfo.ReplyText);
            } else {
                ((ReviewHolder) holder).replyContainer.setVisibility(View.GONE);
            }

            // Only the final review shows the separator.
            if (position == getItemCount() - 1) {
                ((ReviewHolder) holder).separator.setVisibility(View.VISIBLE);
            } else {
                ((ReviewHolder) holder).separator.setVisibility(View.GONE);
            }

            // once the text is laid out, collapse long reviews to 5 lines with a read more toggle
            ((ReviewHolder) holder).description.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // A count of 0 leaves the toggle and line limit unchanged on this pass.
                    int lineCount = ((ReviewHolder) holder).description.getLineCount();
                    if (lineCount != 0) {
                        // Example: 8 laid-out lines show the toggle and clip to 5 unless expanded;
                        // 4 lines show all text and remove the row's click listener.
                        if (lineCount > 5) {
                            ((ReviewHolder) holder).readMore.setVisibility(View.VISIBLE);
                            holder.itemView.setOnClickListener(StoreReviewsAdapter.this);
                            // The tag stores the adapter position so onClick can find the review
                            // to toggle.
                            holder.itemView.setTag(holder.getAdapterPosition());

                            if (!reviewsInfo.isExpanded) {
                                ((ReviewHolder) holder).description.setMaxLines(5);
                                ((ReviewHolder) holder).readMore.setText(context.getString(R.string.read_more));
                            } else {
                                ((ReviewHolder) holder).description.setMaxLines(Integer.MAX_VALUE);
                                ((ReviewHolder) holder).readMore.setText(context.getString(R.string.read_less));
                            }
                        } else {
                            ((ReviewHolder) holder).readMore.setVisibility(View.GONE);
                            ((ReviewHolder) holder).itemView.setOnClickListener(null);
                            ((ReviewHolder) holder).description.setMaxLines(Integer.MAX_VALUE);
                        }
                    }

                    ((ReviewHolder) holder).description.getViewTreeObserver().removeOnPreDrawListener(this);

                    // The listener has just removed itself, so it runs once per bind. Returning
                    // false cancels this draw pass so the row is redrawn with the new line limit.
                    return false;
                }
            });

            ((ReviewHolder) holder).description.onPreDraw();
            ((ReviewHolder) holder).date.setText(reviewsInfo.CreatedTS);
            ((ReviewHolder) holder).username.setText(reviewsInfo.Name);

            // OverAllScore must be a numeric string: null throws NullPointerException and other
            // text throws NumberFormatException.
            double rate = Double.parseDouble(reviewsInfo.OverAllScore);

            // Only whole scores from 0 to 5 and the ranges x.75 up to x+1 are matched. Any other
            // score, such as 2.5 or 1.5, shows one full star for each whole point reached.
            ((ReviewHolder) holder).star1.setImageResource(rate >= 1.0 ? R.drawable.star_full : R.drawable.star_empty);
            ((ReviewHolder) holder).star2.setImageResource(rate >= 2.0 ? R.drawable.star_full : R.drawable.star_empty);
            ((ReviewHolder) holder).star3.setImageResource(rate >= 3.0 ? R.drawable.star_full : R.drawable.star_empty);
            ((ReviewHolder) holder).star4.setImageResource(rate >= 4.0 ? R.drawable.star_full : R.drawable.star_empty);
            ((ReviewHolder) holder).star5.setImageResource(rate >= 5.0 ? R.drawable.star_full : R.drawable.star_empty);
            if (rate == 0.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate == 1.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate == 2.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate == 3.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate == 4.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate == 5.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_full);
            }

            // Each half-star range overrides the baseline set above. Example: 1.8 shows star1 full
            // and star2 half, where the baseline alone would show one full star.
            if (rate >= 1.75 && rate < 2.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_half_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 2.75 && rate < 3.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_half_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_empty);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            // Example: 3.8 falls here, giving three full stars, a half star4 and an empty star5.
            if (rate >= 3.75 && rate < 4.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_half_full);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_empty);
            }

            if (rate >= 4.75 && rate < 5.0) {
                ((ReviewHolder) holder).star1.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star2.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star3.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star4.setImageResource(R.drawable.star_full);
                ((ReviewHolder) holder).star5.setImageResource(R.drawable.star_half_full);
            }
        }

    }

    /**
     * Looks up every row view once by id, so binding never searches the layout again.
     */
    static class ReviewHolder extends RecyclerView.ViewHolder {

        final FontTextView date;
        final FontTextView username;
        final FontTextView description;
        final FontTextView replyText;
        final FontTextView readMore;
        final FontTextView replyTitle;
        final View replyContainer;
        final ImageView star1;
        final ImageView star2;
        final ImageView star3;
        final ImageView star4;
        final ImageView star5;
        final View separator;

        public ReviewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            username = itemView.findViewById(R.id.username);
            description = itemView.findViewById(R.id.description);
            replyText = itemView.findViewById(R.id.replyText);
            readMore = itemView.findViewById(R.id.readMore);
            replyTitle = itemView.findViewById(R.id.replyTitle);
            replyContainer = itemView.findViewById(R.id.replyContainer);
            star1 = itemView.findViewById(R.id.star1);
            star2 = itemView.findViewById(R.id.star2);
            star3 = itemView.findViewById(R.id.star3);
            star4 = itemView.findViewById(R.id.star4);
            star5 = itemView.findViewById(R.id.star5);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
