/*
 * Runs image search end to end under native graphics. photograph opens the scanner, switches it to
 * image mode and takes a shot. With a path it overwrites the shot file with that image fetched
 * from the server's "img/" folder. It then confirms the crop and hands the crop's result back to
 * the scanner, which starts the image search screen. The tests then read that screen's list: a
 * match fills row 1's inner list and adds group rows and a final mail row, while no match shows
 * the not-identified layout and four rows in all.
 */
package com.norsabex.pricena.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.BarcodeScanActivity_;
import com.norsabex.pricena.activities.CropImageActivity;
import com.norsabex.pricena.activities.ImageSearchActivity_;
import com.norsabex.pricena.activities.MainActivity_;
import com.norsabex.pricena.activities.ProductDetailsActivity_;
import com.norsabex.pricena.activities.SearchActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Image search from the scan screen's image mode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchTest extends JobSteps {

    @Test
    public void aPhotoOfAProductFindsItAndItsGroups() throws Exception {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // the camera looks at the Nova X1's box: its picture is the product's image
        ImageSearchActivity_ search = photograph(home.get(), "products/nova-x1-128gb-black.png");
        RecyclerView list = search.findViewById(R.id.list);
        // Row 1 exists as soon as the list does, so the wait also requires its inner list to have
        // an adapter, which only happens once the results arrive.
        waitFor("the results", () -> innerList(list, 1) != null && innerList(list, 1).getAdapter() != null);

        RecyclerView found = innerList(list, 1);
        clickItem(found, 0);
        Intent product = next(search, ProductDetailsActivity_.class);
        assertEquals("nova-x1-128gb-black", product.getStringExtra("slug"));
        int count = list.getAdapter().getItemCount();
        // More than four rows means group rows follow the results. Row 3 opens a search, and the
        // last row writes a mail.
        assertTrue("group rows", count > 4);
        clickItem(list, 3);
        next(search, SearchActivity_.class);

        // Without a registered mailto handler the mail row's intent would not resolve.
        installMailApp();
        clickItem(list, count - 1);
        // The started intent wraps the mail in EXTRA_INTENT, as a chooser does, so the subject and
        // recipient are read from the inner intent.
        Intent email = nextStartedActivity(search).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Android - Search by image - United Arab Emirates", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("info@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aPhotoThatMatchesNothingShowsNotFound() throws Exception {
        ActivityController<MainActivity_> home = startLauncherAndChoose("ae");
        // With a null path the shot keeps its own picture, which the server matches to nothing.
        ImageSearchActivity_ search = photograph(home.get(), null);
        RecyclerView list = search.findViewById(R.id.list);
        waitFor("the answer", () -> row(list, 1).findViewById(R.id.notIdentifiedLayout).getVisibility() == View.VISIBLE);
        // Rows 1 and 2 both show the not-identified layout, and no result rows are added.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.notIdentifiedLayout).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /**
     * Image mode, the shot, the crop (kept whole), then the image search. With a path, the camera
     * sees that server image instead of the stand-in's own picture.
     */
    private static ImageSearchActivity_ photograph(MainActivity_ home, String imagePath) throws Exception {
        ActivityController<BarcodeScanActivity_> scanner = BarcodeScanTest.openScanner(home);
        BarcodeScanActivity_ screen = scanner.get();
        // The image button switches the scanner to image mode, in which the shot button must be
        // visible.
        screen.findViewById(R.id.imageButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shotButton).getVisibility());
        screen.findViewById(R.id.shotButton).performClick();
        // Lets the shot be written and the crop screen be started before its intent is read.
        settle();
        Intent crop = next(screen, CropImageActivity.class);
        // The shot is passed as a file URI, and the file must already hold data.
        File photo = new File(((Uri) crop.getParcelableExtra("imageUri")).getPath());
        assertTrue(photo.length() > 0);
        if (imagePath != null) {
            // Overwritten before the crop activity is built, so the crop and the search read the
            // server's image.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(fetch("img/" + imagePath));
            }
        }
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The OK button is found by its label, searched through the whole window.
        button(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        assertTrue(cropper.isFinishing());
        // writing the crop back closes a file descriptor: the test JVM needs --add-opens=java.base/java.io=ALL-UNNAMED
        assertEquals("the crop's result", Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Delivers the crop's result code and data to the scanner as its activity result, after
        // which the scanner must be finishing.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(screen.isFinishing());
        return open(ImageSearchActivity_.class, next(screen, ImageSearchActivity_.class));
    }

    private static Button button(View view, String text) {
        // contentEquals compares the button's CharSequence text without converting it to a String
        // first.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first: returns the first match in child order, or null if the subtree has
            // none.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
