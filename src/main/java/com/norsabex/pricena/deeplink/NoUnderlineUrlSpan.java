/*
 * A URLSpan that keeps the standard link drawing except for the underline.
 */
package com.norsabex.pricena.deeplink;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineUrlSpan extends URLSpan {

    public NoUnderlineUrlSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must come after the super call, which turns the underline on.
        ds.setUnderlineText(false);
    }
}
