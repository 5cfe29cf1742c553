package com.norsabex.pricena.views.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsabex.pricena.R;

/**
 * Search overlay: a query bar (back, text, voice, clear) over a list for suggestions. It starts
 * closed (gone); openSearch shows it and closeSearch hides it again, keeping the typed text.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * Request code of the voice search; the hosting activity receives the recognised texts in
     * onActivityResult.
     */
    private static final int VOICE_REQUEST_CODE = 42;

    public interface OnQueryTextListener {
        /**
         * @return true if the query was handled; false lets the search view close.
         */
        boolean onQueryTextSubmit(String query);

        /**
         * Called on every edit, also for setQuery and with "" after the clear button.
         */
        void onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewOpened();

        void onSearchViewClosed();
    }

    private AppCompatEditText searchText;
    private RecyclerView suggestionsList;
    private ImageButton voiceButton;
    private ImageButton clearButton;
    private boolean open;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context) {
        super(context);
        init();
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated into this frame, so the ids below are found on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.search_view_material, this, true);
        searchText = findViewById(R.id.search_view_text);
        suggestionsList = findViewById(R.id.search_view_suggestions);
        voiceButton = findViewById(R.id.search_view_voice);
        clearButton = findViewById(R.id.search_view_clear);

        suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Closing keeps the typed text.
        findViewById(R.id.search_view_back).setOnClickListener(v -> closeSearch());
        // Clearing reports "" to the query listener and brings the voice button back.
        clearButton.setOnClickListener(v -> searchText.setText(""));
        voiceButton.setOnClickListener(v -> startVoiceSearch());

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for text set from code too, so the buttons always match the field.
                updateButtons();
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key of the soft keyboard, or Enter pressed on a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitQuery();
                    return true;
                }
                return false;
            }
        });

        // Starts closed (gone) with open false; the two have to agree, since openSearch and
        // closeSearch check only the flag.
        updateButtons();
        setVisibility(GONE);
    }

    /**
     * The voice button shows only while the field is empty and a speech recogniser is installed;
     * the clear button only while there is text.
     */
    private void updateButtons() {
        boolean empty = TextUtils.isEmpty(searchText.getText());
        clearButton.setVisibility(empty ? GONE : VISIBLE);
        voiceButton.setVisibility(empty && isVoiceAvailable() ? VISIBLE : GONE);
    }

    private boolean isVoiceAvailable() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Voice search needs an activity to start the recogniser for a result. startVoiceSearch
        // casts the context, relying on the button being visible only when this holds.
        return getContext() instanceof Activity
                && intent.resolveActivity(getContext().getPackageManager()) != null;
    }

    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only one recognised text is asked for.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        ((Activity) getContext()).startActivityForResult(intent, VOICE_REQUEST_CODE);
    }

    /**
     * A blank query is not submitted. When the listener does not handle the query, the search
     * view closes.
     */
    private void submitQuery() {
        String query = getCurrentQuery();
        // Whitespace-only queries are ignored and the view stays open. A submitted query is passed
        // on untrimmed.
        if (TextUtils.getTrimmedLength(query) == 0) {
            return;
        }
        // With no listener, every non-blank submit closes the view.
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    public void openSearch() {
        // Repeated calls do nothing, so the listener hears of each opening once.
        if (open) {
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        searchText.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewOpened();
        }
    }

    public void closeSearch() {
        // Repeated calls do nothing, so the listener hears of each closing once.
        if (!open) {
            return;
        }
        open = false;
        searchText.clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public String getCurrentQuery() {
        // A null text is read as "".
        return searchText.getText() == null ? "" : searchText.getText().toString();
    }

    /**
     * Sets the text (which reports the change to the query listener) and puts the cursor at its
     * end; with submit, the query is then submitted.
     */
    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        // The cursor is moved only for a non-null query.
        if (query != null) {
            searchText.setSelection(searchText.length());
        }
        if (submit) {
            // Goes through the same blank check and closing rule as the keyboard's search key.
            submitQuery();
        }
    }

    public AppCompatEditText getSearchView() {
        return searchText;
    }

    public RecyclerView getRecyclerView() {
        return suggestionsList;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }
}
