package com.norriren.lovecalculatorlite;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.norriren.LoveCalculatorLite.R;

/**
 * Shows the about layout that EulaDialog shows on the first start.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < 8 ||
                !CompatHelper.isNightMode(getResources().getConfiguration())) {
            setTheme(R.style.AppThemeLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(EulaDialog.aboutView(this));
    }
}
