/*
 * Shows a love percentage for up to six names. onCreate reads the names from the start intent and
 * derives the percent from a Random seeded by the names and the date. Layout work waits for a
 * one-shot pre-draw listener, which sizes the text and places the names on a circle once the view
 * has real dimensions; fitText then shrinks all names together if any one is too big. The share
 * item runs ShareTask, which captures mainView on the UI thread, writes a PNG in the background
 * and opens a chooser.
 */
package com.norriren.lovecalculatorlite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norriren.LoveCalculatorLite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class ResultActivity extends Activity {

    /**
     * Never assigned in this class, so onCreateOptionsMenu probes for share targets with an intent
     * that has no stream.
     */
    private Uri shareUri = null;
    /**
     * Largest shrink divisor applied so far; because it starts at 1, fitText only ever shrinks
     * names below textSize and never enlarges them.
     */
    private float scale = 1f;
    private View mainView;
    /**
     * Base name size in pixels, set by the first pre-draw pass and divided by the scale in
     * fitText.
     */
    private float textSize;
    private String name1, name2, name3, name4, name5, name6;
    private TextView name1Text, name2Text, name3Text, name4Text, name5Text, name6Text;
    private MenuItem shareItem;

    /**
     * The angle is 360/count per slot, offset by -90 so that slot 0 sits at the top; because
     * screen y grows downward, slots run clockwise. With count 4, index 1 gives 0 degrees (x =
     * distance, y = 0, to the right), and index 2 gives 90 degrees, straight below. Returns the
     * next index so calls can be chained.
     */
    private int placeOnCircle(TextView item, int distance, int index, int count){
        int deg_start = -90;
        int degree = (int)(360f / count * index) + deg_start;
        int y = (int)(distance * Math.sin(degree / 180f * Math.PI));
        int x = (int)(distance * Math.cos(degree / 180f * Math.PI));
        if (Build.VERSION.SDK_INT >= 11) {
            CompatHelper.translateX(item, x);
            CompatHelper.translateY(item, y);
        }
        else{
            // Before API 11 a zero-length animation with fillAfter holds the offset; only the
            // drawing moves, and the view's layout bounds stay where they were.
            TranslateAnimation anim = new TranslateAnimation(x, x, y, y);
            anim.setFillAfter(true);
            anim.setDuration(0);
            item.startAnimation(anim);
        }
        return index + 1;
    }

    private Bitmap captureView(View view){
        Bitmap.Config conf;
        if (Build.VERSION.SDK_INT < 13){
            conf = Bitmap.Config.ARGB_4444;
        }
        else {
            conf = Bitmap.Config.ARGB_8888;
        }
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), conf);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes to a fixed file name in the app cache, so each share overwrites the previous image;
     * FileProvider turns the file into a content URI under the given authority.
     */
    private Uri saveBitmap(Bitmap bitmap){
        File dir = new File(getCacheDir(), "images");
        Uri uri = null;
        try {
            dir.mkdirs();
            File file = new File(dir, "love_calc.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            uri = FileProvider.getUriForFile(this, "com.norriren.lovecalculatorlite.FileProvider", file);
        } catch (IOException ignored) {

        }
        // Null when writing fails.
        return uri;
    }

    /**
     * Turns each run of whitespace into one newline, then trims: "Anna  Maria " becomes
     * "Anna\nMaria\n" and then "Anna\nMaria". A name that is only whitespace ends up empty and is
     * later treated as absent.
     */
    static String wrapWords(String s){
        return s.replaceAll("\\s+", "\n").trim();
    }

    /**
     * Registers a one-shot check of this name's measured size against mainView, allowing 33% of
     * the width and 20% of the height. For example, a name half as wide as mainView gives 0.5 /
     * 0.33 ≈ 1.52, which exceeds scale 1, so all six names drop to textSize / 1.52 and scale
     * becomes 1.52.
     */
    private void fitText(final TextView view){
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        float hScale = (float)view.getWidth() / mainView.getWidth();
                        float vScale = (float)view.getHeight() / mainView.getHeight();

                        if (hScale / 0.33f > scale){
                            float innerSize = textSize / (hScale / 0.33f);
                            name1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name5Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name6Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            scale = hScale / 0.33f;
                        }
                        // The height rule applies only when it needs more shrinking than the width
                        // rule, so the larger divisor wins; both branches resize all six views to
                        // keep them uniform.
                        if (vScale / 0.2f > scale && vScale / 0.2f > hScale / 0.33f){
                            float innerSize = textSize / (vScale / 0.2f);
                            name1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name5Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            name6Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerSize);
                            scale = vScale / 0.2f;
                        }

                        return true;
                    }
                }
        );

    }

    /**
     * With a null uri the intent carries no stream, which is still enough to probe which apps
     * accept image/png sends.
     */
    private static Intent createShareIntent(Uri uri){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        return shareIntent;
    }

    /**
     * Light by day, and the dark default theme in night mode. Every screen calls this first.
     */
    static void applyTheme(Activity activity){
        // setTheme has to run before views are inflated. Below API 8 there is no night flag, so
        // the light theme always applies; in night mode the activity keeps its current theme.
        if (Build.VERSION.SDK_INT < 8 ||
                !CompatHelper.isNightMode(activity.getResources().getConfiguration())) {
            activity.setTheme(R.style.AppThemeLight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The shorter screen side picks the heart bitmap: a 1080 x 1920 display gives 1080 and
        // heart_1080, 720 gives heart_720, and 600 or less gives heart_480.
        int limit = Math.min(metrics.heightPixels, metrics.widthPixels);
        ImageView imgHeart = findViewById(R.id.imgHeart);
        if (Build.VERSION.SDK_INT >= 16){
            CompatHelper.hideFromAccessibility(imgHeart);
        }
        if (limit > 900){
            imgHeart.setImageResource(R.drawable.heart_1080);
        }
        else if (limit > 600){
            imgHeart.setImageResource(R.drawable.heart_720);
        }
        else {
            imgHeart.setImageResource(R.drawable.heart_480);
        }

        Intent startIntent = getIntent();
        name1 = startIntent.getStringExtra("name1");
        name2 = startIntent.getStringExtra("name2");
        name3 = startIntent.getStringExtra("name3");
        name4 = startIntent.getStringExtra("name4");
        name5 = startIntent.getStringExtra("name5");
        name6 = startIntent.getStringExtra("name6");
        final int count = startIntent.getIntExtra("count", 2);
        // Missing extras become empty strings, so wrapWords, hashCode and equals below never see
        // null; empty names are not placed on the circle.
        if (name1 == null){
            name1 = "";
        }
        if (name2 == null){
            name2 = "";
        }
        if (name3 == null){
            name3 = "";
        }
        if (name4 == null){
            name4 = "";
        }
        if (name5 == null){
            name5 = "";
        }
        if (name6 == null){
            name6 = "";
        }

        name1 = wrapWords(name1);
        name2 = wrapWords(name2);
        name3 = wrapWords(name3);
        name4 = wrapWords(name4);
        name5 = wrapWords(name5);
        name6 = wrapWords(name6);

        // Seeded by the names and the current date, so the same names give the same result for a day.
        long num = 0;
        num += name1.hashCode();
        num += name2.hashCode();
        num += name3.hashCode();
        num += name4.hashCode();
        num += name5.hashCode();
        num += name6.hashCode();
        final Calendar cal = Calendar.getInstance();
        // Day of year times year changes the seed from day to day; the hash codes are summed in a
        // long so the sum cannot wrap.
        num += (long) cal.get(Calendar.DAY_OF_YEAR) * cal.get(Calendar.YEAR);

        Random rand = new Random();
        rand.setSeed(num);
        // Adding 2^31 shifts nextInt into 0..2^32-1, and dividing by 2^32-1 gives 0..1, so the
        // rounded percent runs from 0 to 100. For example, nextInt 0 gives 2147483648 / 4294967295
        // ≈ 0.5, which is 50.
        final int percent = (int) Math.round((double) (rand.nextInt() + 2147483648L) / 4294967295L * 100.0);
        final TextView resultText = findViewById(R.id.txtResult);
        resultText.setText(getString(R.string.percent, String.valueOf(percent)));
        name1Text = findViewById(R.id.txtName1);
        name2Text = findViewById(R.id.txtName2);
        name3Text = findViewById(R.id.txtName3);
        name4Text = findViewById(R.id.txtName4);
        name5Text = findViewById(R.id.txtName5);
        name6Text = findViewById(R.id.txtName6);
        textSize = name1Text.getTextSize();

        name1Text.setTextColor(Color.BLACK);
        name2Text.setTextColor(Color.BLACK);
        name3Text.setTextColor(Color.BLACK);
        name4Text.setTextColor(Color.BLACK);
        name5Text.setTextColor(Color.BLACK);
        name6Text.setTextColor(Color.BLACK);

        name1Text.setText(name1);
        name2Text.setText(name2);
        name3Text.setText(name3);
        name4Text.setText(name4);
        name5Text.setText(name5);
        name6Text.setText(name6);

        mainView = findViewById(R.id.mainView);
        // View dimensions are still zero in onCreate, so sizing and placement wait for the first
        // draw; the listener removes itself so that this runs only once.
        mainView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                mainView.getViewTreeObserver().removeOnPreDrawListener(this);
                int index = 0;
                // The circle radius is a quarter of mainView's shorter side, so the circle of
                // names spans half of it.
                int distance = Math.min(mainView.getWidth(), mainView.getHeight()) / 4;

                // Text scales with the radius: a distance of 270 gives 0.04287902 * 270 * 4 ≈ 46.3
                // px, and the result text is 1.5 times that.
                textSize = 0.04287902f * distance * 4f;

                name1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                name2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                name3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                name4Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                name5Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                name6Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f*textSize);

                // name1 always takes slot 0 at the top (x 0, y -distance), through an animation on
                // every API level, so the next placed name starts at index 1.
                if (!name1.equals("")) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, -distance, -distance);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    name1Text.startAnimation(anim);
                    index++;
                }
                if (!name2.equals("")) {
                    // Empty names are skipped, so the shown names fill consecutive slots: with
                    // count 3 and names 1, 2 and 4, name4 takes slot 2 at 150 degrees.
                    index = placeOnCircle(name2Text, distance, index, count);
                }
                if (!name3.equals("")) {
                    index = placeOnCircle(name3Text, distance, index, count);
                }
                if (!name4.equals("")) {
                    index = placeOnCircle(name4Text, distance, index, count);
                }
                if (!name5.equals("")) {
                    index = placeOnCircle(name5Text, distance, index, count);
                }
                if (!name6.equals("")) {
                    placeOnCircle(name6Text, distance, index, count);
                }

                fitText(name1Text);
                fitText(name2Text);
                fitText(name3Text);
                fitText(name4Text);
                fitText(name5Text);
                fitText(name6Text);
                return true;
            }
        });
    }

    private class ShareTask extends AsyncTask<Uri, Integer, Void> {
        Uri imageUri;
        Bitmap bitmap;

        /**
         * Runs on the background thread, so the PNG write stays off the UI thread. The capture
         * is taken on the UI thread in onPreExecute.
         */
        protected Void captureAndSave(Uri... uris){
            // Reads the bitmap set in onPreExecute; AsyncTask runs onPreExecute before
            // doInBackground, so the bitmap is ready here.
            imageUri = saveBitmap(bitmap);
            return null;
        }

        /**
         * Runs on the UI thread after saving. imageUri is null when the write failed, and the
         * user is told instead of being shown the chooser.
         */
        protected void launchShare(Void result) {
            super.onPostExecute(result);
            if (imageUri == null) {
                Toast.makeText(ResultActivity.this, R.string.shareFailed, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(Intent.createChooser(createShareIntent(imageUri), getString(R.string.shareTitle)));
        }

        @Override
        protected Void doInBackground(Uri... uris) {
            return captureAndSave(uris);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views must be drawn on the UI thread, so the capture happens here rather than in
            // doInBackground.
            bitmap = captureView(mainView);
        }

        @Override
        protected void onPostExecute(Void result) {
            launchShare(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_result, menu);

        shareItem = menu.findItem(R.id.itmShare);

        if (Build.VERSION.SDK_INT >= 11){

            CompatHelper.showAlways(shareItem);
            CompatHelper.showAlways(menu.findItem(R.id.itmBuyFull));
        }
        if (shareItem != null) {
            // Share is hidden when no installed activity accepts an image/png ACTION_SEND intent.
            shareItem.setVisible(
                    !getApplicationContext().getPackageManager().queryIntentActivities(
                            createShareIntent(shareUri),
                            PackageManager.GET_RESOLVED_FILTER)
                            .isEmpty()
            );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.itmShare:
                new ShareTask().execute();
                break;
            case R.id.itmBuyFull:
                MainActivity.openFullVersion(this);
                break;
            case R.id.itmAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
