/*
 * Renders store returns-policy content as headers, question-and-answer rows, link rows and
 * disclaimers, chosen by each ContentItem's itemType. getItemViewType looks one item ahead to pick
 * card variants of Q&A and link rows, and onCreateViewHolder maps those extra types to card
 * layouts. The adapter is its own click listener for link rows: it reads the row position from the
 * view tag and opens that item's URL in the host activity.
 */
package com.norsabex.pricena.adapters;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class StoreReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Held as passed in; item order decides both the rows and which rows use card variants.
     */
    private final ArrayList<ContentItem> items;

    // view types for the card variants of question-and-answer and link rows
    private static final int QA_CARD_TYPE = 4;
    private static final int LINK_CARD_TYPE = 5;

    public StoreReturnsAdapter(@NonNull ArrayList<ContentItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ReturnHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_returns_header, parent, false));
            case 1:
            case QA_CARD_TYPE:
                // When the following item is a disclaimer (type 3) this row uses the card layout;
                // getItemViewType reports that as QA_CARD_TYPE.
                if (viewType == QA_CARD_TYPE) {
                    return new QaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_returns_qa_card, parent, false));
                } else {
                    return new QaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_returns_qa, parent, false));
                }
            case 2:
            case LINK_CARD_TYPE:
                if (viewType == LINK_CARD_TYPE) {
                    return new LinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_returns_link_card, parent, false));
                } else {
                    return new LinkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_returns_link, parent, false));
                }
            case 3:
                return new DisclaimerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_disclaimer, parent, false));
        }

        // Reached only for a view type outside 0 to 5.
        return null;
    }

    /**
     * The position comes from the tag set in onBindViewHolder. Only type 2 items open a URL, and
     * the context must be a BaseActivity.
     */
    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        ContentItem item = items.get(position);
        if (item.itemType == 2) {
            ((BaseActivity) view.getContext()).openUrlInternal(Uri.parse(item.url));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.getContext();
        ContentItem item = items.get(position);

        if (holder instanceof ReturnHeaderHolder) {
            ((ReturnHeaderHolder) holder).title.setText(item.title);
        }

        if (holder instanceof QaHolder) {
            ((QaHolder) holder).question.setText(item.question);
            ((QaHolder) holder).answer.setText(item.answer);
            // The answer is always set, but an empty or null question hides the question view
            // entirely.
            if (TextUtils.isEmpty(item.question)) {
                ((QaHolder) holder).question.setVisibility(View.GONE);
            } else {
                ((QaHolder) holder).question.setVisibility(View.VISIBLE);
            }
        }

        // Link text is parsed as HTML. The position tag lets the shared onClick find this row's
        // item.
        if (holder instanceof LinkHolder) {
            ((LinkHolder) holder).link.setText(Html.fromHtml(item.urlText));
            ((LinkHolder) holder).link.setOnClickListener(this);
            ((LinkHolder) holder).link.setTag(position);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is the view type, except for card variants; stored values must stay
        // within 0..3.
        int type = items.get(position).itemType;
        // The last item has no successor, so it always keeps its stored type. Example: types
        // 0,1,1,3,2,0 yield 0,1,4,3,5,0, because the second Q&A precedes a disclaimer and the link
        // precedes a header.
        if (position + 1 < items.size()) {
            int next = items.get(position + 1).itemType;
            if (type == 1 && next == 3) {
                return QA_CARD_TYPE;
            }
            if (type == 2 && (next == 3 || next == 0)) {
                return LINK_CARD_TYPE;
            }
        }
        return type;
    }

    static class QaHolder extends RecyclerView.ViewHolder {

        final FontTextView question;
        final FontTextView answer;

        public QaHolder(View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);

            itemView.findViewById(R.id.root);
        }
    }

    static class LinkHolder extends RecyclerView.ViewHolder {

        final FontTextView link;

        public LinkHolder(View itemView) {
            super(itemView);
            link = itemView.findViewById(R.id.link);

            itemView.findViewById(R.id.root);
        }
    }

    static class ReturnHeaderHolder extends RecyclerView.ViewHolder {

        final FontTextView title;

        public ReturnHeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Binds no data; the disclaimer layout shows only its own fixed content.
     */
    static class DisclaimerHolder extends RecyclerView.ViewHolder {

        public DisclaimerHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Plain data row. Header rows read title, Q&A rows read question and answer, and link rows
     * read urlText and url; storeName is not read by this adapter.
     */
    public static class ContentItem {
        public  int itemType;
        public String title;
        public String question;
        public String answer;
        public String urlText;
        public String url;
        public String storeName;
    }
}
