/*
 * Adds view binding, click and menu wiring, extra injection and a typed launcher to the search
 * screen. onCreate makes this instance's notifier current while init_ restores like and rate,
 * registers for view callbacks and copies the product group, title and search parameters out of
 * the intent; the parent's onCreate then runs. The setContentView call that follows triggers
 * onViewChanged, which binds eleven views, attaches click handlers to the filter layout, the sort
 * view and the three mode views, and calls init last. The search and share menu items reach
 * openSearch and share only when the parent declines them.
 */
package com.norsabex.pricena.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import com.norsabex.pricena.R;
import com.norsabex.pricena.api.entities.ProductGroup;
import com.norsabex.pricena.api.entities.SearchParams;
import java.io.Serializable;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder's setters and injectExtras_ share these keys; changing a key on one side only
     * means that extra is never read.
     */
    public static final String PRODUCT_GROUP_EXTRA = "productGroup";
    public static final String TITLE_EXTRA = "title";
    public static final String SEARCH_PARAMS_EXTRA = "searchParams";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent sees the restored state and all three
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content is set after the old notifier has been restored, but setContentView fires
        // this instance's own notifier, so onViewChanged still runs.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Here injection comes after registration. The order has no effect, because neither step
        // reads what the other one sets.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The items are inflated before super is called, so the parent's onCreateOptionsMenu sees
        // them and its return value decides whether the menu is shown.
        menuInflater.inflate(R.menu.menu_search_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance, and only items it does not handle reach the id checks
        // below.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        // For example, tapping the search item when the parent returns false calls openSearch and
        // reports the item as handled; any other id ends with false.
        if (itemId_ == R.id.search) {
            openSearch();
            return true;
        }
        if (itemId_ == R.id.action_share) {
            share();
            return true;
        }
        return false;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and the null checks below then skip
        // that handler.
        this.filter = hasViews.internalFindViewById(R.id.filter);
        this.filterLayout = hasViews.internalFindViewById(R.id.filterLayout);
        this.panel = hasViews.internalFindViewById(R.id.panel);
        this.searchPlaceholder = hasViews.internalFindViewById(R.id.searchPlaceholder);
        this.list = hasViews.internalFindViewById(R.id.list);
        this.sort = hasViews.internalFindViewById(R.id.sort);
        this.modeList = hasViews.internalFindViewById(R.id.modeList);
        this.grid = hasViews.internalFindViewById(R.id.grid);
        this.gallery = hasViews.internalFindViewById(R.id.gallery);
        this.searchView = hasViews.internalFindViewById(R.id.searchView);
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The tap that opens filters goes to filterLayout, not to the filter view.
        if (this.filterLayout!= null) {
            this.filterLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.openFilters();
                }
            }
            );
        }
        // A tap on the sort view calls sort.
        if (this.sort!= null) {
            this.sort.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.sort();
                }
            }
            );
        }
        // grid, modeList and gallery each call their own mode method: setGridMode, setListMode or
        // setGalleryMode.
        if (this.grid!= null) {
            this.grid.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.setGridMode();
                }
            }
            );
        }
        if (this.modeList!= null) {
            this.modeList.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.setListMode();
                }
            }
            );
        }
        if (this.gallery!= null) {
            this.gallery.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchActivity_.this.setGalleryMode();
                }
            }
            );
        }
        // init runs after every field is bound and every handler is attached, so it sees them set,
        // or null where an id is absent.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // These keys match the reads in restoreSavedInstanceState_.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so like and rate keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is read only if it is present, so a missing extra leaves its field
            // unchanged and a later setIntent can update just some of the fields.
            if (extras_.containsKey(PRODUCT_GROUP_EXTRA)) {
                // The cast back to ProductGroup matches what productGroup() stored; a value of a
                // different type under this key would throw ClassCastException.
                this.productGroup = ((ProductGroup) extras_.getSerializable(PRODUCT_GROUP_EXTRA));
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(SEARCH_PARAMS_EXTRA)) {
                this.searchParams = ((SearchParams) extras_.getSerializable(SEARCH_PARAMS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras in the replacement intent overwrite productGroup, title and searchParams, and any
        // keys it lacks leave those fields as they were.
        super.setIntent(newIntent);
        injectExtras_();
    }


    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The host activity becomes the context, so the fragment must be attached when the
            // builder is created.
            super(fragment.getActivity(), SearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start order is the support fragment, then the framework fragment, then an
            // Activity context, then a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // ignored here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * @param productGroup
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchActivity_.IntentBuilder_ productGroup(ProductGroup productGroup) {
            // The group is stored as a Serializable extra. A null argument still stores the key,
            // so injection later sets productGroup to null.
            return super.extra(PRODUCT_GROUP_EXTRA, ((Serializable) productGroup));
        }

        /**
         * @param title
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

        /**
         * @param searchParams
         *     the value for this extra
         * @return
         *     the IntentBuilder to chain calls
         */
        public SearchActivity_.IntentBuilder_ searchParams(SearchParams searchParams) {
            // injectExtras_ reads this back with a cast to SearchParams.
            return super.extra(SEARCH_PARAMS_EXTRA, ((Serializable) searchParams));
        }
    }
}
