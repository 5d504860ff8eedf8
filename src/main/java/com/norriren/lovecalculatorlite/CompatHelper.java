/*
 * Static wrappers around framework calls that exist only from a given API level; @TargetApi on
 * each one only quiets lint, so a caller must check Build.VERSION.SDK_INT before calling, as
 * ResultActivity does.
 */
package com.norriren.lovecalculatorlite;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

class CompatHelper {
    @TargetApi(11)
    static void showAlways(MenuItem item){
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @TargetApi(16)
    static void hideFromAccessibility(View view){
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @TargetApi(17)
    static void setLabelFor(View view, int id){
        view.setLabelFor(id);
    }

    @TargetApi(11)
    static void translateX(TextView view, int x){
        view.setTranslationX(x);
    }

    @TargetApi(8)
    static boolean isNightMode(Configuration configuration){
        // Masking uiMode down to its night bits keeps the other uiMode flags, such as the device
        // type, out of the comparison.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    @TargetApi(11)
    static void translateY(TextView view, int y){
        view.setTranslationY(y);
    }
}
