package com.norsabex.pricena.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsabex.pricena.AppTestCase;
import com.norsabex.pricena.R;
import com.norsabex.pricena.activities.MainActivity_;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the replacement server and the
 * launcher under Robolectric, goes through the first start (country chooser, token, config and
 * home data), closes the tutorial, writes a screenshot of the home screen to target/home.png
 * (-Dstart.png=PATH) and prints the texts on it. -Dstart.country=sa picks the other country.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        runStartedServices(); // what Android would run at start: the push token service
        // Without -Dstart.country the country is ae.
        ActivityController<MainActivity_> controller = startLauncherAndChoose(System.getProperty("start.country", "ae"));
        MainActivity_ activity = controller.get();
        // the first start shows the tutorial over home: close it as a person would
        if (activity.findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.closeButton).performClick();
        }
        View root = activity.getWindow().getDecorView();
        // Laid out before the wait and again after, as content loaded in between can change sizes.
        layOut(root);
        // Picasso hands its images over in batches after a delay and fades each one in, both by
        // the clock, which Robolectric moves only when told to
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        layOut(root);
        // 1080 by 1920 pixels is 360 by 640 dp at xxhdpi (3x), matching the config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/home.png")).getAbsoluteFile();
        // Creates the folder of the file, such as target for the default path.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " (home), country "
                + prefs().countryCode().get() + ", language " + prefs().appLocale().get() + ", server " + server.baseUrl());
        System.out.println("Texts on it:");
        printTexts(root);
        System.out.println("Screenshot: " + png);
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
    }

    private static void printTexts(View view) {
        // A view not shown, or below a hidden ancestor, is skipped with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint(); // an empty field shows its hint
            // Texts clipped off the screen are left out.
            if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                // Newlines are replaced so each text prints on one line.
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
