/*
 * Lays out a video list with two leading rows: position 0 shows the selected video's name,
 * position 1 a more-videos header, and each later position p shows video p-2. The last row uses a
 * card layout and the others a plain row. Tapping a video inside a ProductActivity stores it as
 * selected and asks the activity to play it. Every row is then rebound so the highlight and the
 * top title follow the selection.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.ProductActivity;
import com.norsabex.pricena.api.entities.VideoDetail;
import com.norsabex.pricena.deeplink.FontApplier;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    final ArrayList<VideoDetail> videos;
    /**
     * A video index, not an adapter position; as an int field it starts at 0, so the first video
     * is selected until a tap.
     */
    int selectedPosition;

    public VideoReviewAdapter(ArrayList<VideoDetail> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        // Two extra rows hold the title and the header, so an empty list still yields two rows.
        return this.videos.size() + 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 0 is the title, 1 the header, 2 the last row as a card,
        // and any other a plain video row.
        if (viewType==0){
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review_title, parent, false));
        }
        if (viewType==1){
            return new StoreHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.international_store_header, parent, false));
        }
        if (viewType==2){
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review_card, parent, false));
        }
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_review, parent, false));
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The tag is the video index stored during bind, not the adapter position.
        int position = (int) v.getTag();
        // Outside a ProductActivity the tap is ignored and the selection does not change.
        if (context instanceof ProductActivity) {
            selectedPosition = position;
            ((ProductActivity) context).playVideoAt(position);
            // A full rebind is needed because the old row, the new row and the title row all
            // change.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof VideoHolder) {
            Context context = holder.itemView.getContext();
            // Adapter position 2 maps to video 0.
            final VideoDetail video = videos.get(pos - 2);
            // A missing or empty image URL falls back to the no-image picture under the app's
            // image base URL.
            if (!TextUtils.isEmpty(video.img)) {
                Picasso.with(holder.itemView.getContext())
                        .load(video.img)
                        .into(((VideoHolder) holder).preview);
            } else {
                Picasso.with(holder.itemView.getContext())
                        .load(PricenaApplication.getImgHomeUrl() + "/images/no_image.jpg")
                        .into(((VideoHolder) holder).preview);
            }
            ((VideoHolder) holder).title.setText(video.name);
            holder.itemView.setTag(pos - 2);
            holder.itemView.setOnClickListener(this);
            // The selected row gets the light gray background and semibold font; the else branch
            // resets both because holders are recycled.
            if (selectedPosition == pos - 2) {
                ((VideoHolder) holder).root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_f7f7f7));

                FontApplier.from(context).setFont(((VideoHolder) holder).title, "ProximaSemibold.otf");
            } else {
                ((VideoHolder) holder).root.setBackgroundColor(ContextCompat.getColor(context, R.color.white_ffffff));
                FontApplier.from(context).setFont(((VideoHolder) holder).title, "ProximaRegular.otf");
            }
        }
        // The title row checks that the index is in range, so with no videos it shows an empty
        // string.
        if (holder instanceof TitleHolder) {

            ((TitleHolder) holder).title.setText(selectedPosition < videos.size() ? videos.get(selectedPosition).name : "");

        }
        if (holder instanceof StoreHeaderHolder) {
            ((StoreHeaderHolder) holder).title.setText(holder.itemView.getContext().getString(R.string.more_videos));
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 0;
        }
        if (position == 1){
            return 1;
        }
        // Checked after positions 0 and 1, so with no videos the headers keep their types. With
        // one video, position 2 is both first and last and gets the card layout.
        if (position == getItemCount() - 1){
            return 2;
        }

        return 3;
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final FontTextView title;

        public TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    static class StoreHeaderHolder extends RecyclerView.ViewHolder {
        final FontTextView title;

        public StoreHeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }


    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final FontTextView title;
        final LinearLayout root;

        public VideoHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.preview);
            title = view.findViewById(R.id.title);
            root = view.findViewById(R.id.root);
        }
    }


}
