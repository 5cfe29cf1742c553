/*
 * Shows a store's details as a list of three kinds of rows. getItemViewType hands each
 * ContentItem's itemType to onCreateViewHolder, which inflates the matching layout, and
 * onBindViewHolder then fills the row according to the holder's class. Info and payment rows tag
 * their link text with the list index and send taps to onClick. onClick looks the item up again in
 * items and opens its url inside the app. Contact rows set their own click lambdas, which call
 * BaseActivity for phone calls, mail or links, and every path reads the one items list.
 */
package com.norsabex.pricena.adapters;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.helpers.StringHelpers;
import com.norsabex.pricena.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for a store's info screen; each ContentItem's itemType picks one of three row layouts, and the
 * same instance handles clicks on the link text of info and payment rows.
 */
public class StoreGeneralInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The caller's list is kept by reference and read both at bind time and at click time; a click
     * looks up items.get(tag), so the list must still hold that index when the user taps.
     */
    private final ArrayList<ContentItem> items;

    /**
     * Views of an info row; descriptionText and urlText are hidden for each item whose matching
     * field is empty.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        final FontTextView titleText;
        final FontTextView descriptionText;
        final FontTextView urlText;

        public InfoViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.description);
            urlText = itemView.findViewById(R.id.url);
        }
    }

    /**
     * The two RelativeLayouts are what get hidden and clicked; the texts inside them only display
     * the HTML-converted phone and email.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final FontTextView phoneText;
        final FontTextView emailText;
        final RelativeLayout phoneLayout;
        final RelativeLayout emailLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            phoneText = itemView.findViewById(R.id.phone);
            emailText = itemView.findViewById(R.id.email);
            emailLayout = itemView.findViewById(R.id.emailLayout);
            phoneLayout = itemView.findViewById(R.id.phoneLayout);
        }
    }

    /**
     * Eight fixed logo slots plus an optional link, so a payment row never shows more than eight
     * logos.
     */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        final FontTextView urlText;
        final ImageView paymentImage1;
        final ImageView paymentImage2;
        final ImageView paymentImage3;
        final ImageView paymentImage4;
        final ImageView paymentImage5;
        final ImageView paymentImage6;
        final ImageView paymentImage7;
        final ImageView paymentImage8;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            paymentImage1 = itemView.findViewById(R.id.image1);
            paymentImage2 = itemView.findViewById(R.id.image2);
            paymentImage3 = itemView.findViewById(R.id.image3);
            paymentImage4 = itemView.findViewById(R.id.image4);
            paymentImage5 = itemView.findViewById(R.id.image5);
            paymentImage6 = itemView.findViewById(R.id.image6);
            paymentImage7 = itemView.findViewById(R.id.image7);
            paymentImage8 = itemView.findViewById(R.id.image8);

            urlText = itemView.findViewById(R.id.url);
        }
    }

    public StoreGeneralInfoAdapter(ArrayList<ContentItem> items) {
        super();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // View types match ContentItem.itemType: 0 info, 1 payments, 2 contacts. Any other value leaves
        // holder null, which RecyclerView will not accept, so every item type must be one of these
        // three.
        if (viewType == 0)
            holder = new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_general_info, parent, false));
        else if (viewType == 1)
            holder = new PaymentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_general_info_payments, parent, false));
        else if (viewType == 2)
            holder = new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_general_info_contacts, parent, false));

        return holder;
    }

    /**
     * Shared click handler for the link text of info and payment rows. The tag set at bind time is
     * the item's list index, so a tap on row 3 opens items.get(3).url, whatever text is shown;
     * nothing happens for an empty url, and the view's context must be a BaseActivity for the cast
     * to hold.
     */
    @Override
    public void onClick(View view) {
        // Unboxes the Integer stored by setTag(index); only views that were given a tag in
        // onBindViewHolder carry this listener.
        int index = (int) view.getTag();
        ContentItem item = items.get(index);

        if (!TextUtils.isEmpty(item.url))
            ((BaseActivity) view.getContext()).openUrlInternal(Uri.parse(item.url));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // index is the adapter position, the same position getItemViewType saw when this holder's
        // type was chosen.
        ContentItem item = items.get(index);

        // The holder type, not item.itemType, decides which fields are read, so the two must stay in
        // step through getItemViewType.
        if (holder instanceof InfoViewHolder) {
            ((InfoViewHolder) holder).titleText.setText(item.title);

            // Description
            if (TextUtils.isEmpty(item.description)) {
                ((InfoViewHolder) holder).descriptionText.setVisibility(View.GONE);
            } else {
                ((InfoViewHolder) holder).descriptionText.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).descriptionText.setText(item.description);
            }

            // The link text shown comes from item.urlText, not url, so an item with a url must also
            // carry a non-null urlText or this throws.
            if (!TextUtils.isEmpty(item.url)) {
                ((InfoViewHolder) holder).urlText.setVisibility(View.VISIBLE);
                ((InfoViewHolder) holder).urlText.setText(Html.fromHtml(item.urlText.replace("wwww.", "")));
                ((InfoViewHolder) holder).urlText.setOnClickListener(StoreGeneralInfoAdapter.this);
                ((InfoViewHolder) holder).urlText.setTag(index);
            } else
                ((InfoViewHolder) holder).urlText.setVisibility(View.GONE);
        }

        //Payment holder
        if (holder instanceof PaymentViewHolder) {
            ((PaymentViewHolder) holder).urlText.setOnClickListener(StoreGeneralInfoAdapter.this);
            ((PaymentViewHolder) holder).urlText.setTag(index);

            // description holds a comma-separated list of payment names; each becomes a lowercased
            // file name, e.g. "Visa,Cash" loads ".../images/default/visa.jpg" and
            // ".../images/default/cash.jpg".
            String baseUrl = PricenaApplication.getImageHomeUrl();
            // A null description throws here; a payment row always needs one.
            String[] paymentArray = item.description.split(",");

            PaymentViewHolder paymentHolder = (PaymentViewHolder) holder;
            // Slots in display order, so paymentImages[i] is the view that entry i of the payment
            // list fills below.
            ImageView[] paymentImages = {paymentHolder.paymentImage1, paymentHolder.paymentImage2, paymentHolder.paymentImage3, paymentHolder.paymentImage4,
                    paymentHolder.paymentImage5, paymentHolder.paymentImage6, paymentHolder.paymentImage7, paymentHolder.paymentImage8};
            // Starts at the number of names: "Visa,Cash" gives 2, so slots 2 to 7 are cleared;
            // with eight or more names the loop does not run at all.
            for (int i = paymentArray.length; i < paymentImages.length; i++) {
                // Cancelling first stops a load that was started for an earlier item on this
                // recycled view from filling the slot after it has been cleared.
                Picasso.with(holder.itemView.getContext()).cancelRequest(paymentImages[i]);
                paymentImages[i].setImageDrawable(null);
            }

            // One logo per payment method, at most eight slots
            for (int i = 0; i < paymentArray.length; i++) {
                // Entries past the eighth are ignored. Slots beyond the list length are
                // cleared above, so a recycled row shows no logos from an earlier item.
                if (i == 0)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage1);
                // Each branch differs only in its target: entry i goes into slot i+1, the same
                // view as paymentImages[i], resized to 96 by 66 pixels. Names are not trimmed, so
                // "Visa, Cash" asks for " cash.jpg" with the leading space.
                if (i == 1)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage2);
                if (i == 2)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage3);
                if (i == 3)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage4);
                if (i == 4)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage5);
                if (i == 5)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage6);
                if (i == 6)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage7);
                if (i == 7)
                    Picasso.with(holder.itemView.getContext()).load(baseUrl + "/images/default/" + paymentArray[i].toLowerCase() + ".jpg").resize(96, 66).into(((PaymentViewHolder) holder).paymentImage8);
            }

            // The listener and tag were already set at the top of this branch and are set again
            // here whenever the link is shown.
            if (TextUtils.isEmpty(item.url))
                ((PaymentViewHolder) holder).urlText.setVisibility(View.GONE);
            else {
                ((PaymentViewHolder) holder).urlText.setVisibility(View.VISIBLE);
                ((PaymentViewHolder) holder).urlText.setText(Html.fromHtml(item.urlText.replace("wwww.", "")));
                ((PaymentViewHolder) holder).urlText.setOnClickListener(StoreGeneralInfoAdapter.this);
                ((PaymentViewHolder) holder).urlText.setTag(index);
            }
        }

        // Contact holder
        if (holder instanceof ContactViewHolder) {
            // Like the email branch, visibility is set both ways so a recycled row shows the
            // phone layout again.
            if (TextUtils.isEmpty(item.phone)) {
                ((ContactViewHolder) holder).phoneLayout.setVisibility(View.GONE);
            } else {
                ((ContactViewHolder) holder).phoneLayout.setVisibility(View.VISIBLE);
                ((ContactViewHolder) holder).phoneText.setText(StringHelpers.htmlToSpannable(item.phone));
                ((ContactViewHolder) holder).phoneLayout.setOnClickListener(view -> ((BaseActivity) view.getContext()).handlePhoneCallPermission(item.phone));
            }

            // Each bind sets a new click lambda on the email layout, replacing the one from an
            // earlier item, and the lambda reads item.email from the item captured at that bind.
            if (TextUtils.isEmpty(item.email)) {
                ((ContactViewHolder) holder).emailLayout.setVisibility(View.GONE);
            } else {
                ((ContactViewHolder) holder).emailLayout.setVisibility(View.VISIBLE);
                ((ContactViewHolder) holder).emailText.setText(StringHelpers.htmlToSpannable(item.email));
                ((ContactViewHolder) holder).emailLayout.setOnClickListener(view -> {
                    if (item.email.contains("@"))
                        ((BaseActivity) view.getContext()).sendEmail(null, item.email, null);
                    else
                        ((BaseActivity) view.getContext()).openUrlInternal(Uri.parse(item.email));
                });
            }
        }
    }

    /**
     * The returned type is passed to onCreateViewHolder as viewType, and RecyclerView reuses a
     * holder only for positions of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    /**
     * Plain row data; itemType must be 0, 1 or 2 to match onCreateViewHolder.
     */
    public static class ContentItem {
        /**
         * Heading of an info row; the other row types do not read it.
         */
        public String title;
        /**
         * Body text of an info row, or the comma-separated payment names of a payment row.
         */
        public String description;
        /**
         * Shown through StringHelpers.htmlToSpannable and passed unchanged to
         * handlePhoneCallPermission on tap.
         */
        public String phone;
        public String email;
        /**
         * Target opened by onClick; when it is empty the link text is hidden.
         */
        public String url;
        /**
         * HTML shown as the link text; it is read only when url is non-empty.
         */
        public String urlText;
        public int itemType;
    }
}
