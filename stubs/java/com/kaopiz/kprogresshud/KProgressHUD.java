// Stand-in for KProgressHUD (com.kaopiz.kprogresshud.KProgressHUD), which no package registry
// serves. Own code written from this app's calls; it is not the real library.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress HUD: a dialog with a rounded, coloured box in the middle of the screen that holds
 * the spinner (the custom view, or a platform spinner) and an optional label.
 */
public class KProgressHUD {

    /**
     * This stub has only SPIN_INDETERMINATE, unlike KProgressHUD, which also offers the
     * determinate pie, annular and bar styles.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private View customView;
    private String label;
    private float dimAmount;
    private int backgroundColor = Color.parseColor("#B0000000");
    private int animationSpeed = 1;
    private boolean cancellable = true;

    private Dialog dialog;
    private TextView labelView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Dims the screen behind the HUD, from 0 (none) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.dimAmount = dimAmount;
        }
        return this;
    }

    public KProgressHUD setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Speed factor for the spinner: 2 turns it twice as fast. */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = scale;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            applyLabel();
        }
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(16);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(10));
        box.setBackground(background);

        View spinner = customView;
        if (spinner == null && style == Style.SPIN_INDETERMINATE) {
            // A platform ProgressBar does not implement Indeterminate, so here setAnimationSpeed
            // changes only a custom view that implements it. KProgressHUD's own default spinner
            // takes the speed.
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            spinner = progressBar;
        }
        if (spinner != null) {
            if (spinner instanceof Indeterminate) {
                ((Indeterminate) spinner).setAnimationSpeed(animationSpeed);
            }
            if (spinner.getParent() instanceof ViewGroup) {
                ((ViewGroup) spinner.getParent()).removeView(spinner);
            }
            box.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(8);
        box.addView(labelView, labelParams);
        applyLabel();

        hud.setContentView(box);
        hud.setCancelable(cancellable);
        Window window = hud.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = dimAmount;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        return hud;
    }

    private void applyLabel() {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
