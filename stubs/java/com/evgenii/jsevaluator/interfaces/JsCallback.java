// Stand-in for JsEvaluator's callback interface (com.evgenii.jsevaluator.interfaces.JsCallback),
// which no package registry serves. Own code written from this app's calls; it is not the real
// library.
package com.evgenii.jsevaluator.interfaces;

/** Receives the result of a JavaScript function call, or its error, on the main thread. */
public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}
