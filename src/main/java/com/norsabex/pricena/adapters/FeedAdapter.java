/*
 * Shows a list of feed notifications, optionally preceded by an alert header row that opens push
 * settings. While the header is shown, every adapter position is one greater than its index in the
 * feed list. The view type, click handling, binding and the popup menu all subtract that offset
 * before reading a feed. Feed rows show texts, a status dot, an optional price block and an
 * optional Picasso image. Their menu deletes a notification or disables similar ones through
 * MyFeedActivity, and header and feed row clicks share one listener that reads the position from
 * the view tag.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MyFeedActivity;
import com.norsabex.pricena.api.entities.Feed;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The caller's list object is stored directly, so deletions from the popup menu also remove
     * entries from the list the caller holds.
     */
    private final ArrayList<Feed> feeds;
    /**
     * When false, position 0 is the header and the item count is one larger than the feed count.
     */
    private final boolean alertHeaderHidden;

    public FeedAdapter(final ArrayList<Feed> feeds, final boolean alertHeaderHidden) {
        this.feeds = feeds;
        this.alertHeaderHidden = alertHeaderHidden;
    }

    static class FeedViewHolder extends RecyclerView.ViewHolder {
        private final ImageView feedImage;
        private final FontTextView titleView;
        private final FontTextView messageView;
        private final FontTextView timeView;
        private final FontTextView priceView;
        private final FontTextView soldByView;
        private final FontTextView currencyView;
        private final ViewGroup priceLayout;
        private final ImageView menuIcon;

        public FeedViewHolder(final View itemView) {
            super(itemView);

            feedImage = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.name);
            messageView = itemView.findViewById(R.id.text3);
            timeView = itemView.findViewById(R.id.notificationTime);
            priceView = itemView.findViewById(R.id.price);
            soldByView = itemView.findViewById(R.id.soldBy);
            currencyView = itemView.findViewById(R.id.currency);
            final ViewGroup root = itemView.findViewById(R.id.root);
            priceLayout = itemView.findViewById(R.id.priceLayout);
            menuIcon = itemView.findViewById(R.id.menuIcon);

        }
    }

    static class AlertViewHolder extends RecyclerView.ViewHolder {

        public AlertViewHolder(final View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // View type 1 is the header and 0 is a feed row; with the header shown, position 3 is type
        // 0 and maps to feed index 2.
        if (position == 0 && !alertHeaderHidden)
            return 1;

        return 0;
    }

    @Override
    public void onClick(final View v) {

        final int position = (int) v.getTag();

        if (position == 0 && !alertHeaderHidden) {
            SystemHelpers.openPushSettings(v.getContext());
        } else {

            // Example: with the header shown, a tap on position 3 opens feeds.get(2); with it
            // hidden, feeds.get(3).
            final int feedPosition = alertHeaderHidden ? position : position - 1;
            final Feed feed = feeds.get(feedPosition);
            ((MyFeedActivity) v.getContext()).onFeedClick(feed);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        // Type 0 is a feed row; any other value gets the header layout, matching the two values
        // getItemViewType returns.
        if (viewType == 0) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemLayout = inflater.inflate(R.layout.item_feed, parent, false);
            return new FeedViewHolder(itemLayout);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemLayout = inflater.inflate(R.layout.item_feed_alert, parent, false);
            return new AlertViewHolder(itemLayout);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FeedViewHolder) {
            final int feedPosition = alertHeaderHidden ? position : position - 1;
            final Feed feed = feeds.get(feedPosition);

            final Context context = holder.itemView.getContext();

            // Tags are reset on every bind because holders are recycled and must carry their
            // current position for the shared onClick.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(position);

            ((FeedViewHolder) holder).titleView.setText(feed.NotificationText2);
            ((FeedViewHolder) holder).timeView.setText(feed.notification_time);
            ((FeedViewHolder) holder).messageView.setText(feed.NotificationText3);

            ((FeedViewHolder) holder).menuIcon.setTag(position);
            ((FeedViewHolder) holder).menuIcon.setOnClickListener(view -> {
                // The popup is built on each tap of the menu icon, using the bind-time context to
                // show it.
                final PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.feed_menu);
                popupMenu.setOnMenuItemClickListener(item -> {
                    // The index is read from the icon's tag when an item is chosen, not from a
                    // captured position; for example, tag 4 with the header shown gives feed index
                    // 3.
                    final int selectedIndex = (int) view.getTag() - (alertHeaderHidden ? 0 : 1);
                    switch (item.getItemId()) {
                        case R.id.delete_notification:
                            ((MyFeedActivity) view.getContext()).deleteNotification(feeds.get(selectedIndex));
                            // The activity receives the feed before it is removed.
                            // notifyDataSetChanged then rebinds every row so that all tags match
                            // the shifted positions.
                            feeds.remove(selectedIndex);
                            notifyDataSetChanged();
                            return true;
                        case R.id.disable_similar_notifications:
                            ((MyFeedActivity) view.getContext()).disableSimilarNotifications(feeds.get(selectedIndex));
                            return true;
                        default:
                            return false;
                    }
                });
                popupMenu.show();
            });

            // TextUtils.equals tolerates null, so only Status "0" gets the red dot and any other
            // value, including null, gets the white one.
            if (TextUtils.equals(feed.Status, "0")) {
                ((FeedViewHolder) holder).titleView.setDrawableRightCompat(R.drawable.red_dot);
            } else {
                ((FeedViewHolder) holder).titleView.setDrawableRightCompat(R.drawable.white_dot);
            }


            // The price is parsed as a double and cast to int, truncating toward zero: "12.75"
            // shows 12, and "0.5" becomes 0, which hides the price block.
            final int price = (int) Double.parseDouble(feed.Price);

            if (price != 0) {
                ((FeedViewHolder) holder).soldByView.setVisibility(View.VISIBLE);

                ((FeedViewHolder) holder).priceLayout.setVisibility(View.VISIBLE);
                ((FeedViewHolder) holder).priceView.setText(String.valueOf(price));
                ((FeedViewHolder) holder).currencyView.setText(PricenaApplication.getCurrency());

                ((FeedViewHolder) holder).soldByView.setText(feed.getSoldBy(context));
            } else {
                ((FeedViewHolder) holder).priceLayout.setVisibility(View.GONE);
                ((FeedViewHolder) holder).soldByView.setVisibility(View.GONE);

            }

            if (!TextUtils.isEmpty(feed.Image)) {
                ((FeedViewHolder) holder).feedImage.setVisibility(View.VISIBLE);
                // The image URL joins the application's image base and the feed's image name with
                // a slash; the placeholder shows until Picasso finishes loading.
                final String imgUrl = PricenaApplication.getImageHomeUrl() + "/" + feed.Image;

                Picasso picasso = Picasso.with(context);
                RequestCreator requestCreator = picasso.load(imgUrl);
                requestCreator.placeholder(R.drawable.no_image);
                requestCreator.into(((FeedViewHolder) holder).feedImage);
            } else {
                ((FeedViewHolder) holder).feedImage.setVisibility(View.GONE);
            }
        }
        // The header has no content to bind and only needs its position tag and the shared
        // listener.
        if (holder instanceof AlertViewHolder) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        // One extra item is reported for the header when it is shown.
        return feeds.size() + (alertHeaderHidden ? 0 : 1);
    }

}
