/*
 * Lists video reviews beneath a title row naming the selected video and a "more videos" separator
 * row. Each video row shows a preview and name, and the selected one is highlighted. Tapping a row
 * records the selection, asks the hosting ProductDetailsActivity to play that video, and rebinds
 * every row so the highlight and title follow it.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductDetailsActivity;
import com.norsabex.pricena.api.entities.VideoDetail;
import com.norsabex.pricena.utils.FontManager;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoReviewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Video i sits at adapter position i + 2, after the title and separator rows.
     */
    final ArrayList<VideoDetail> videoDetails;
    /**
     * Index into videoDetails of the highlighted video; it starts at 0, so the first video is
     * highlighted and named in the title row until one is tapped.
     */
    int selectedPosition;

    public VideoReviewsAdapter(ArrayList<VideoDetail> VideoDetails) {
        this.videoDetails = VideoDetails;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 title, 1 separator, 2 the last row (card
        // layout), anything else a regular video row; types 2 and 3 share the ViewHolder class.
        if (viewType == 0) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review_title, parent, false));
        } else if (viewType == 1) {
            return new Separator(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));
        } else if (viewType == 2) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review_card, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final Context context = holder.itemView.getContext();
            // Subtracts the two leading rows, e.g. adapter position 2 binds video 0.
            final VideoDetail item = videoDetails.get(position - 2);

            // An empty or null img falls back to a placeholder image under the app's image base
            // URL.
            if (!TextUtils.isEmpty(item.img)) {
                Picasso.with(holder.itemView.getContext()).load(item.img).into(((ViewHolder) holder).preview);
            } else {
                Picasso.with(holder.itemView.getContext()).load(PricenaApplication.getImageHomeUrl() + "/images/no_image.jpg").into(((ViewHolder) holder).preview);
            }

            ((ViewHolder) holder).title.setText(item.name);
            // The tag carries the video index for onClick; the adapter itself is the one listener
            // for every row.
            holder.itemView.setTag(position - 2);
            holder.itemView.setOnClickListener(this);

            // Both branches set background and font, since recycled holders keep the look of their
            // previous row.
            if (selectedPosition == position - 2) {
                ((ViewHolder) holder).root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_f7f7f7));
                FontManager.get(context).set(((ViewHolder) holder).title, "ProximaSemibold.otf");
            } else {
                ((ViewHolder) holder).root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
                FontManager.get(context).set(((ViewHolder) holder).title, "ProximaRegular.otf");
            }
        }

        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(videoDetails.isEmpty() ? "" : videoDetails.get(selectedPosition).name);
        }

        if (holder instanceof Separator) {
            ((Separator) holder).title.setText(holder.itemView.getContext().getString(R.string.more_videos));
        }
    }

    /**
     * The order of checks matters: with no videos the count is 2, so position 1 is also the last
     * row, and testing position == 1 first keeps it a separator. With one video, position 2 is the
     * last row and gets the card layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public int getItemCount() {
        // +2 for the title row and the separator row
        return videoDetails.size() + 2;
    }

    /**
     * Acts only when the row's context is ProductDetailsActivity; notifyDataSetChanged rebinds all
     * rows, including the title row, so the new selection shows everywhere.
     */
    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        int position = (Integer) view.getTag();
        if (context instanceof ProductDetailsActivity) {
            selectedPosition = position;
            ((ProductDetailsActivity) context).startVideo(position);
            notifyDataSetChanged();
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final FontTextView title;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    static class Separator extends RecyclerView.ViewHolder {
        final FontTextView title;

        public Separator(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Used for both video row layouts, so each must provide preview, title and root views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final FontTextView title;
        final LinearLayout root;

        public ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            title = itemView.findViewById(R.id.title);
            root = itemView.findViewById(R.id.root);
        }
    }
}
