// Stand-in for OnTabSelectListener of roughike's BottomBar (com.roughike:bottom-bar), written for this
// project because the library is not served.
package com.roughike.bottombar;

/** Told which tab became selected. */
public interface OnTabSelectListener {

    /** @param tabId the id the tab has in the tab XML resource */
    void onTabSelected(int tabId);
}
