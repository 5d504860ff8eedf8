package com.norriren.lovecalculatorlite;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about layout that EulaDialog shows on the first start.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ResultActivity.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(EulaDialog.aboutView(this));
    }
}
