/*
 * Launches the app's StartActivity under Robolectric with native graphics. StubServer is started
 * first, at the address in the api_base_url resource, so it is running before the activity is
 * built. The main looper is then drained. After that, the decor view's visible texts are written
 * to target/start-screen.txt, and the same view is laid out and drawn to target/start-screen.png.
 */
package com.quanozo.metproject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (README: Start): the stand-in server, then the launcher activity under
 * Robolectric; writes the first screen's visible texts and a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs main-thread work queued during setup, so the screen reflects it before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // target/ is resolved against the working directory. PrintWriter and FileOutputStream
        // would throw if the directory did not exist.
        new File("target").mkdirs();
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", "UTF-8")) {
            out.println(activity.getClass().getSimpleName());
            writeTexts(root, out);
        }
        // Lays out at a fixed 480x800 so the drawing does not depend on a display. Any failure
        // here, including errors from native graphics, only prints a note, so the text dump still
        // counts as the result.
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
        System.out.println("First screen written to target/start-screen.txt");
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE together with its whole subtree. It
     * prints the text of each TextView with non-empty text, in child order; Buttons and EditTexts
     * are TextViews, so they are printed too.
     */
    private void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
