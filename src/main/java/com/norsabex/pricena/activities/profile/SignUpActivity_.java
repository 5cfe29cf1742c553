/*
 * Wraps SignUpActivity to bind its form views, wire its buttons and keep its like and rate fields
 * across recreation. Before the superclass onCreate runs, onCreate restores those fields and
 * registers for view callbacks. It then sets the sign-up layout, which fires onViewChanged. That
 * callback assigns the toolbar, the four input fields and the three error views, and attaches
 * clicks to validateAndRegister, showPasswords and openPrivacyPolicy. The nested IntentBuilder_
 * chooses how to start the screen and carries no extras.
 */
package com.norsabex.pricena.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.norsabex.pricena.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpActivity_
    extends SignUpActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that setContentView uses; init_ registers this activity on it while it is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this activity's notifier current so the registration in init_ lands on
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass onCreate runs with like and rate already restored but with every view
        // field still null.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the override still notifies onViewChangedNotifier_
        // directly.
        setContentView(R.layout.activity_sign_up);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds all view fields and reattaches the three click listeners.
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

    public static SignUpActivity_.IntentBuilder_ intent(Context context) {
        return new SignUpActivity_.IntentBuilder_(context);
    }

    public static SignUpActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SignUpActivity_.IntentBuilder_(fragment);
    }

    public static SignUpActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SignUpActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The keys must match those in restoreSavedInstanceState_.
        bundle_.putInt("like", like);
        bundle_.putInt("rate", rate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle on a fresh start leaves the defaults in place; a missing key reads as 0.
        if (savedInstanceState == null) {
            return ;
        }
        this.like = savedInstanceState.getInt("like");
        this.rate = savedInstanceState.getInt("rate");
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // T comes from the assigned field: a view of a mismatched type fails at that assignment,
        // and a missing id gives null.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = hasViews.internalFindViewById(R.id.toolbar);
        this.nameInput = hasViews.internalFindViewById(R.id.name);
        this.emailInput = hasViews.internalFindViewById(R.id.email);
        this.passwordInput = hasViews.internalFindViewById(R.id.password);
        // The confirm field is bound from the repeatPassword id.
        this.confirmPasswordInput = hasViews.internalFindViewById(R.id.repeatPassword);
        this.nameError = hasViews.internalFindViewById(R.id.nameError);
        this.emailError = hasViews.internalFindViewById(R.id.emailError);
        // passwordError is bound to the showPassword view, so the same view serves as the toggle
        // wired to showPasswords below.
        this.passwordError = hasViews.internalFindViewById(R.id.showPassword);
        // Views that are needed only for their listeners stay local.
        View view_signUp = hasViews.internalFindViewById(R.id.signUp);
        View view_privacyPolicy = hasViews.internalFindViewById(R.id.privacyPolicy);

        // Each listener is attached only when its view exists in the layout; a missing id is
        // skipped without error.
        if (view_signUp!= null) {
            view_signUp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The qualified this points at the activity from inside the anonymous
                    // listener.
                    SignUpActivity_.this.validateAndRegister();
                }
            }
            );
        }
        if (this.passwordError!= null) {
            this.passwordError.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.showPasswords();
                }
            }
            );
        }
        if (view_privacyPolicy!= null) {
            view_privacyPolicy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.openPrivacyPolicy();
                }
            }
            );
        }
    }

    /**
     * Builder for starting the sign-up screen; it has no extra setters.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SignUpActivity_.IntentBuilder_>
    {
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SignUpActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the Intent's context, and the fragment is kept
            // for startForResult.
            super(fragment.getActivity(), SignUpActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SignUpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher precedence is support fragment, framework fragment, Activity context, and
            // otherwise startActivity on the context, with requestCode unused.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
