/*
 * Shows the search history as a header, one row per stored query, and a trailing clear button. An
 * empty history shows no rows at all, not even the header. Because the header comes first, adapter
 * positions are one ahead of history indices. Choosing a row sends its text to a
 * SearchHistorySelectedCallback host. The clear button calls BaseActivity.clearSearchHistory,
 * empties the shared list in place and refreshes.
 */
package com.norsabex.pricena.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BaseActivity;
import com.norsabex.pricena.callbacks.SearchHistorySelectedCallback;
import com.norsabex.pricena.helpers.SystemHelpers;
import com.norsabex.pricena.views.FontButton;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<String> history;
    /**
     * View types for the header, the history rows and the clear button.
     */
    private static final int HISTORY_HEADER = 0;
    private static final int HISTORY_ITEM = 1;
    private static final int CLEAR_ITEM = 2;

    public SearchHistoryAdapter(ArrayList<String> history) {
        this.history = history;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == HISTORY_HEADER ? new HistoryHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.autocomplete_header, parent, false)) :
                viewType == HISTORY_ITEM ? new HistoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false)) :
                        new ClearHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.button_clear_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resources r = holder.itemView.getContext().getResources();

        if (holder instanceof HistoryItemHolder) {
            HistoryItemHolder h = (HistoryItemHolder) holder;
            // At click time the text is looked up from the current adapter position minus one for
            // the header, and nothing is sent if the host does not implement the callback.
            h.rootLayout.setOnClickListener(v -> {
                if (holder.itemView.getContext() instanceof SearchHistorySelectedCallback) {
                    ((SearchHistorySelectedCallback) holder.itemView.getContext()).onHistoryItemSelected(history.get(holder.getAdapterPosition() - 1));
                }
            });
            // Position minus one skips the header, so position 1 shows history entry 0.
            h.nameView.setText(history.get(position - 1));
            h.nameView.setTextDirection(SystemHelpers.isRTL() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }

        if (holder instanceof ClearHistoryHolder) {
            ClearHistoryHolder h = (ClearHistoryHolder) holder;
            h.clearButton.setOnClickListener(v -> {
                ((BaseActivity) v.getContext()).clearSearchHistory();
                // Emptying the list makes getItemCount return 0, so after the refresh the header
                // and button disappear as well.
                history.clear();
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // n entries give n + 2 rows (header, entries, button), while 0 entries give 0 rows.
        return history.size() > 0 ? history.size() + 2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // With 3 entries, position 0 is the header, positions 1 to 3 are entries and position 4 is
        // the clear button.
        return position == 0 ? HISTORY_HEADER : position <= history.size() ? HISTORY_ITEM : CLEAR_ITEM;
    }

    static class HistoryItemHolder extends RecyclerView.ViewHolder {
        final FontTextView nameView;
        final RelativeLayout rootLayout;

        public HistoryItemHolder(View item) {
            super(item);
            nameView = (FontTextView) item.findViewById(R.id.name);
            rootLayout = (RelativeLayout) item.findViewById(R.id.root);
        }
    }

    static class HistoryHeaderHolder extends RecyclerView.ViewHolder {
        final FontTextView headerView;

        public HistoryHeaderHolder(View item) {
            super(item);
            headerView = (FontTextView) item.findViewById(R.id.header);
            Context context = item.getContext();
            // The header text is set once, in upper case, when the holder is created, since
            // binding never touches this holder.
            headerView.setText(context.getString(R.string.search_history).toUpperCase());
        }
    }

    static class ClearHistoryHolder extends RecyclerView.ViewHolder {
        final FontButton clearButton;

        public ClearHistoryHolder(View item) {
            super(item);
            clearButton = (FontButton) item.findViewById(R.id.clearHistory);
        }
    }
}
