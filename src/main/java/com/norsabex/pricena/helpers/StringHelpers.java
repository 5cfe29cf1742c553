/*
 * Input checks that signal failure by throwing IllegalArgumentException with the caller's message
 * instead of returning a result, plus an HTML-to-Spannable converter that removes link underlines.
 */
package com.norsabex.pricena.helpers;

import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Patterns;

import com.norsabex.pricena.utils.URLSpanNoUnderline;

public class StringHelpers {

    public static void checkEmail(String input, String error) {
        // Runs first, so a null or blank input fails with the given message rather than with a
        // NullPointerException from the matcher.
        isNullOrEmptyString(input, error);
        if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            throw new IllegalArgumentException(error);
        }
    }

    public static void isNullOrEmptyString(String input, String errorMessage) {
        if (input == null) {
            throw new IllegalArgumentException(errorMessage);
        }
        if (input.trim().isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void stringsEqual(String input1, String input2, String errorMessage) {
        // A null input1 throws NullPointerException instead of the given message, while a null
        // input2 simply fails as unequal.
        if (!input1.equals(input2)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static Spannable htmlToSpannable(String input) {
        Spannable fromHtml = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(input));
        URLSpan[] spans = fromHtml.getSpans(0, fromHtml.length(), URLSpan.class);
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration; each link keeps its URL and its start and end range, with flags 0.
        for (URLSpan span : spans) {
            int start = fromHtml.getSpanStart(span);
            int end = fromHtml.getSpanEnd(span);
            fromHtml.removeSpan(span);
            fromHtml.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return fromHtml;
    }
}
