// Stand-in for KProgressHUD's Indeterminate interface (com.kaopiz.kprogresshud), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.kaopiz.kprogresshud;

/**
 * A custom HUD view that animates without a known progress. The HUD passes its animation speed
 * on to such a view.
 */
public interface Indeterminate {
    void setAnimationSpeed(float scale);
}
