/*
 * Robolectric tests of ResultActivity's menu actions, the about screen it opens and how long names
 * are sized, each starting from MainActivityTest.calculate. install registers a fake activity from
 * another package in the shadow package manager, so whether the share item or the website button
 * appears depends on what a test installed first. The share test also routes AsyncTask work to a
 * real worker thread to check that drawing stays on the main thread and that the image reaches the
 * chooser through the FileProvider.
 */
package com.norriren.lovecalculatorlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norriren.LoveCalculatorLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /** Installs another app's activity that handles the action on the type or scheme given. */
    private static void install(String action, String type, String scheme) throws Exception {
        // The package is built from the action, so each action gets its own fake app, and
        // addActivityIfNotPresent keeps a repeated install from adding it twice.
        ComponentName app = new ComponentName("org.example." + action, "org.example.Handler");
        IntentFilter filter = new IntentFilter(action);
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        // startActivity and resolveActivity match implicit intents only against filters with the
        // default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, filter);
    }

    static Menu menu(ResultActivity activity) {
        // A fresh menu on each call makes item visibility reflect the apps installed at that
        // moment.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    @Test
    public void shareSendsPngThroughFileProvider() throws Exception {
        ResultActivity result = MainActivityTest.calculate("Ann", "Bob");
        // Share stays hidden until some app accepts ACTION_SEND for image/png.
        assertFalse(menu(result).findItem(R.id.itmShare).isVisible());
        install(Intent.ACTION_SEND, "image/png", null);
        assertTrue(menu(result).findItem(R.id.itmShare).isVisible());
        boolean[] drawnOffMain = {false};
        ((ViewGroup) result.findViewById(R.id.mainView)).addView(new View(result) {
            @Override protected void onDraw(Canvas canvas) {
                drawnOffMain[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        }, new ViewGroup.LayoutParams(10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // In paused looper mode AsyncTask work then runs on this real thread, so the share's
        // background step truly leaves the main thread.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        assertTrue(shadowOf(result).clickMenuItem(R.id.itmShare));
        worker.shutdown();
        // Shutdown and waiting let the queued task finish; the idle after it runs the result
        // handling posted back to the main thread.
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("drawn off the UI thread", drawnOffMain[0]);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, which carries the image as a content URI with
        // a read grant.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.norriren.lovecalculatorlite.FileProvider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes served through the provider must match the file written to the cache's images
        // folder.
        byte[] png = Files.readAllBytes(new File(result.getCacheDir(), "images/love_calc.png").toPath());
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png, in.readAllBytes());
        }
        assertEquals("image/png", result.getContentResolver().getType(uri));
    }

    @Test
    public void buyFullOpensStorePage() throws Exception {
        ResultActivity result = MainActivityTest.calculate("Ann", "Bob");
        assertTrue(shadowOf(result).clickMenuItem(R.id.itmBuyFull));
        Intent store = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Removing "Lite" from the package com.norriren.LoveCalculatorLite gives
        // com.norriren.LoveCalculator.
        assertEquals(Uri.parse("market://details?id=com.norriren.LoveCalculator"), store.getData());
    }

    @Test
    public void aboutShowsVersionAndOpensSite() throws Exception {
        // With an http viewer installed, the about screen shows the website button and hides the
        // note, the reverse of the first-start dialog in MainActivityTest.
        install(Intent.ACTION_VIEW, null, "http");
        ResultActivity result = MainActivityTest.calculate("Ann", "Bob");
        assertTrue(shadowOf(result).clickMenuItem(R.id.itmAbout));
        Intent started = shadowOf(result).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.2.1",
                ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.txtWebsite).getVisibility());
        about.findViewById(R.id.btnWebsite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse(about.getString(R.string.ojanenSite)), site.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNameShrinksAllNamesTogether() throws Exception {
        ResultActivity result = MainActivityTest.calculate("Bartholomew-Maximilian", "Bob");
        View main = result.findViewById(R.id.mainView);
        // The bound is a fixed fraction of the quarter-side distance times four, computed with the
        // same integer division that the placement uses.
        float full = 0.04287902f * (Math.min(main.getWidth(), main.getHeight()) / 4) * 4f;
        TextView longName = result.findViewById(R.id.txtName1);
        float size = longName.getTextSize();
        assertTrue(size + " < " + full, size < full);
        // The empty sixth field shares the shrunken size too, so all names shrink together, not
        // only the long one.
        assertEquals(size, ((TextView) result.findViewById(R.id.txtName2)).getTextSize(), 0.01f);
        assertEquals(size, ((TextView) result.findViewById(R.id.txtName6)).getTextSize(), 0.01f);
    }
}
