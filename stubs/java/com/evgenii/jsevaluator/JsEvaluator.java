// Stand-in for JsEvaluator (com.evgenii.jsevaluator.JsEvaluator), which no package registry
// serves. Own code written from this app's calls; it is not the real library. The script runs in
// Mozilla Rhino (org.mozilla:rhino) instead of a WebView.
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Runs a script, calls one of its functions with the given arguments and hands the result, as a
 * string (null for undefined or null), to the callback's onResult on the main thread. A script
 * error, or no function of that name, goes to the callback's onError instead.
 */
public class JsEvaluator {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsEvaluator(Context context) {
    }

    public void callFunction(String jsCode, final JsCallback resultCallback, String name, Object... args) {
        String result = null;
        String error = null;
        // The script runs on the calling thread before this returns, and only the callback is
        // posted. The library evaluates in a WebView instead.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Interpreted mode: no class generation, which Android cannot load.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, jsCode, "script", 1, null);
            Object function = scope.get(name, scope);
            if (function instanceof Function) {
                Object[] jsArgs = new Object[args == null ? 0 : args.length];
                for (int i = 0; i < jsArgs.length; i++) {
                    jsArgs[i] = org.mozilla.javascript.Context.javaToJS(args[i], scope);
                }
                Object value = ((Function) function).call(cx, scope, scope, jsArgs);
                if (value != null && !(value instanceof Undefined)) {
                    result = org.mozilla.javascript.Context.toString(value);
                }
            } else {
                error = name + " is not a function";
            }
        } catch (RhinoException e) {
            error = e.getMessage();
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        final String finalResult = result;
        final String finalError = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    resultCallback.onError(finalError);
                } else {
                    resultCallback.onResult(finalResult);
                }
            }
        });
    }
}
