package com.norsabex.pricena.jobs;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsabex.pricena.AppTestCase;

import org.junit.After;
import org.junit.Before;

/** Job tests whose screens are used by touch, as the search and category screens are. */
abstract class TouchModeTestCase extends AppTestCase {

    /** The screens are used by touch (Robolectric starts out of touch mode, where focus moves and scrolls lists). */
    @Before
    public void inTouchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void outOfTouchMode() {
        // Turned back off after each test, as the instrumentation outlives one test and the next
        // expects Robolectric's default.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }
}
