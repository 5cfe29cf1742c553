/*
 * Checks the first launch: once a country is picked, its code and a non-empty token are stored in
 * preferences and the home list fills with sections.
 */
package com.norsabex.pricena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.norsabex.pricena.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends AppTestCase {

    @Test
    public void firstStartChoosesACountryAndShowsHome() {
        ActivityController<MainActivity_> controller = startLauncherAndChoose("ae");
        assertEquals("ae", prefs().countryCode().get());
        assertTrue(!prefs().token().get().isEmpty());
        RecyclerView list = controller.get().findViewById(R.id.list);
        // The sections load asynchronously, so this polls until the list has an adapter holding at
        // least one item.
        waitFor("home sections", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }
}
