/*
 * Robolectric tests that drive MainActivity as a user would: launching it through the manifest's
 * launcher entry, the about dialog on first start, the calculation that opens ResultActivity, and
 * the choice of theme by day or night. launch and calculate are shared helpers that
 * ResultActivityTest also uses to reach a result screen. Dialog state is read through
 * ShadowAlertDialog, which keeps the latest dialog across launches within a test.
 */
package com.norriren.lovecalculatorlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norriren.LoveCalculatorLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher activity as Android does, from the manifest's MAIN/LAUNCHER entry. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails the test if the manifest's launcher entry points at another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so onCreate has already shown the dialog on the
        // first start.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsAboutUntilOk() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.2.1",
                ((TextView) dialog.findViewById(R.id.txtVersion)).getText().toString());
        // No app can open the site here, so the note stands in for the button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnWebsite).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtWebsite).getVisibility());
        dialog.dismiss();
        // Dismissing without OK is not acceptance, so a second launch must show a new dialog.
        launch();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted click handling run before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Clearing the recorded dialogs makes the null below prove that the third launch showed
        // none, so the OK is remembered across launches.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Fills the first names.length fields, presses Calculate and builds ResultActivity from the
     * intent it started.
     */
    static ResultActivity calculate(String... names) throws Exception {
        MainActivity main = launch();
        for (int i = 0; i < names.length; i++) {
            ((EditText) main.findViewById(MainActivity.NAME_FIELDS[i])).setText(names[i]);
        }
        main.findViewById(R.id.btnCalculate).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
        // Runs work posted during setup, such as laying out the names, before callers read
        // positions or sizes.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void calculateShowsPercentAndNamesOnCircle() throws Exception {
        // The blank second field is not counted, so count is 2; the double space in "Ann  Marie"
        // still gives one word per line.
        ResultActivity result = calculate("Ann  Marie", " ", "Bob");
        assertEquals(2, result.getIntent().getIntExtra("count", 0));
        String percent = text(result, R.id.txtResult);
        assertTrue(percent, percent.matches("\\d+%"));
        assertTrue(Integer.parseInt(percent.replace("%", "")) <= 100);
        assertEquals("Ann\nMarie", text(result, R.id.txtName1));
        assertEquals("", text(result, R.id.txtName2));
        assertEquals("Bob", text(result, R.id.txtName3));
        // Two names: the first at the top, the other opposite it, below the centre.
        View main = result.findViewById(R.id.mainView);
        // With an 800 by 1200 view the distance is 800 / 4 = 200, and the third field, being the
        // second name placed, sits 200 below the centre.
        int distance = Math.min(main.getWidth(), main.getHeight()) / 4;
        assertTrue(distance > 0);
        assertEquals(distance, result.findViewById(R.id.txtName3).getTranslationY(), 1f);
        // A second run with the same names must give the same percent.
        assertEquals(percent, text(calculate("Ann  Marie", " ", "Bob"), R.id.txtResult));
    }

    @Test
    public void lightByDayDarkAtNight() throws Exception {
        assertEquals(R.style.AppThemeLight, (int) shadowOf(launch()).callGetThemeResId());
        // The "+night" qualifier switches both activities from AppThemeLight to AppTheme.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(R.style.AppTheme, (int) shadowOf(launch()).callGetThemeResId());
        assertEquals(R.style.AppTheme, (int) shadowOf(calculate("Ann", "Bob")).callGetThemeResId());
    }
}
