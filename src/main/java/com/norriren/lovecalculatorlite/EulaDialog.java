/*
 * Builds the about view, with the version text and a website button, and shows it once as a
 * dialog. Acceptance is recorded in the private "settings" preferences under the eula key.
 * aboutView is static so other screens can inflate the same content, while showEula checks the
 * stored flag first and sets it only when OK is pressed.
 */
package com.norriren.lovecalculatorlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriren.LoveCalculatorLite.R;

class EulaDialog {
    private final SharedPreferences preferences;
    private final String eulaKey = "eula";
    private final Context context;

    EulaDialog(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The about layout with the version, and the button to the maker's site.
     */
    static View aboutView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.activity_about, null);
        Button moreApps = content.findViewById(R.id.btnWebsite);
        final Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.ojanenSite)));
        // When no activity can open the site URL, the button is hidden and a text note is shown
        // instead, so a tap can never reach startActivity without a handler.
        if (moreAppsIntent.resolveActivity(context.getPackageManager()) == null){
            moreApps.setVisibility(View.GONE);
            TextView websiteNote = content.findViewById(R.id.txtWebsite);
            websiteNote.setVisibility(View.VISIBLE);
        }
        else{
            moreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(moreAppsIntent);
                }
            });
        }

        TextView versionText = content.findViewById(R.id.txtVersion);
        // The version number is a literal formatted into R.string.version, so it has to be updated
        // by hand for each release.
        versionText.setText(context.getString(R.string.version, "1.2.1"));
        return content;
    }

    void showEula() {
        // The flag defaults to false, so the dialog appears until it has been stored.
        if (!preferences.getBoolean(eulaKey, false)) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            if (Build.VERSION.SDK_INT < 11) {
                b.setInverseBackgroundForced(true);
            }
            b.setView(aboutView(context));
            b.setTitle(context.getString(R.string.about));
            b.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the OK button sets the flag; leaving the dialog any other way
                            // means it shows again on the next call. commit writes synchronously.
                            preferences.edit().putBoolean(eulaKey, true).commit();
                        }
                    });
            b.show();
        }
    }
}
