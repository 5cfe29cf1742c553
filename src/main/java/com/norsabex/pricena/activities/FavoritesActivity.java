package com.norsabex.pricena.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norsabex.pricena.R;
import com.norsabex.pricena.adapters.FavoritesAdapter;
import com.norsabex.pricena.api.ResponseParser;
import com.norsabex.pricena.api.entities.Product;
import com.norsabex.pricena.callbacks.UndoExpiredCallback;
import com.norsabex.pricena.utils.SwipeUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's favourite products, loaded page by page, where a swipe-to-delete is sent to the
 * server only after its undo time runs out.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_favorites)
public class FavoritesActivity extends BaseActivity implements UndoExpiredCallback {

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.list)
    RecyclerView favoritesList;

    @ViewById(R.id.noContent)
    View noContentView;

    @ViewById
    ProgressBar progressBar;

    ArrayList<Product> products;
    /**
     * Guards the scroll listener so only one page request is in flight at a time.
     */
    boolean isLoading;
    private FavoritesAdapter favoritesAdapter;

    @AfterViews
    void initViews() {
        favoritesList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        logStringToGA(getPreferences().countryCode().get() + '/' + getPreferences().appLocale().get() + "/favorites" + (getPreferences().openingPush().get() ? "?ref=push" : ""));
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolbar.setTitle(R.string.my_favorites);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        // products survives stop/start, so the first load happens only once and later starts just
        // rebind the list.
        if (products == null) {
            products = new ArrayList<>();
            isLoading = true;
            showLoader();
            getFavorites();
        } else
            setupList();
    }

    void getFavorites() {
        // products.size() is sent as the offset, so each call asks for the page after what is
        // already loaded.
        apiCall = getApi().getFavorites(getDeviceId_2(), getToken(), getEncryptedTimestamp(), products.size());
        startApiCall(getFavoritesCallback);
    }

    private final Callback<String> getFavoritesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            hideLoader();
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            if (response.isSuccessful()) {
                ArrayList<Product> page = ResponseParser.parseProducts(response.body());
                products.addAll(page);
                // a short page means there is nothing more to load
                if (page.size() < 32) {
                    favoritesList.clearOnScrollListeners();
                }
                if (products.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    setupList();
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            handleApiError(t, this);
        }
    };

    private void setupList() {
        // The adapter and listeners are built once; later calls only refresh, because adding them
        // again would stack scroll listeners and touch helpers.
        if (favoritesAdapter == null) {
            favoritesAdapter = new FavoritesAdapter(products);
            favoritesList.setAdapter(favoritesAdapter);
            favoritesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // Loads the next page when the last visible row is within 4 of the end.
                        if (favoritesList.getLayoutManager().getChildCount() + firstVisibleItem >= favoritesList.getLayoutManager().getItemCount() - 4) {
                            if (!isLoading) {
                                progressBar.setVisibility(View.VISIBLE);
                                isLoading = true;
                                getFavorites();
                            }
                        }
                    }
                }
            });
            setSwipeForRecyclerView();
        } else
            favoritesAdapter.notifyDataSetChanged();
    }

    private void setSwipeForRecyclerView() {
        SwipeUtil swipeController = new SwipeUtil(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, FavoritesActivity.this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                FavoritesAdapter adapter = (FavoritesAdapter) favoritesList.getAdapter();
                adapter.markForRemoval(FavoritesActivity.this, swipedPosition);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A row already waiting for its undo time cannot be swiped again.
                int position = viewHolder.getAdapterPosition();
                FavoritesAdapter adapter = (FavoritesAdapter) favoritesList.getAdapter();
                if (adapter.isFavorite(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(favoritesList);
    }

    /**
     * Called when an undo window closes; the remove request goes out only then.
     */
    @Override
    public void onUndoExpired(int position) {
        try {
            String removeId = products.get(position).id;
            apiCall = getApi().removeFavorite(removeId, getDeviceId_2(), getEncryptedTimestamp(), getToken());
            startApiCall(removeFavoriteCallback);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    private final Callback<String> removeFavoriteCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.isSuccessful()) {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };

    @Click(R.id.clearAll)
    void clearAll() {
        materialDialog = new MaterialDialog.Builder(this)
                .content(R.string.clear_favorites_q)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.green_6ebd44)
                .negativeColorRes(R.color.green_6ebd44)
                .onPositive((dialog, which) -> {
                    apiCall = getApi().clearFavorites(getDeviceId_2(), getToken(), getEncryptedTimestamp());
                    startApiCall(clearFavoritesCallback);
                })
                .build();
        if (!isFinishing())
            materialDialog.show();
    }

    private final Callback<String> clearFavoritesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // The list is emptied only when the body's status says 200, not just on HTTP
                // success.
                if (ResponseParser.parseStatus(response.body()).success == 200) {
                    // Nulling the adapter makes setupList build a new one over the new empty list.
                    favoritesAdapter = null;
                    products = new ArrayList<>();
                    setupList();
                    noContentView.setVisibility(View.VISIBLE);
                }
            } else {
                handleApiError(response.code(), this);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            handleApiError(t, this);
        }
    };
}
