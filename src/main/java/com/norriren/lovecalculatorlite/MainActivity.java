package com.norriren.lovecalculatorlite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norriren.LoveCalculatorLite.R;

/**
 * The start: takes up to six names and opens ResultActivity with them.
 */
public class MainActivity extends Activity {

    static final int[] NAME_FIELDS = {R.id.edtName1, R.id.edtName2, R.id.edtName3,
            R.id.edtName4, R.id.edtName5, R.id.edtName6};

    /**
     * Opens the store page of the full edition, whose package is this one without "Lite".
     */
    static void openFullVersion(Activity activity){
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "market://details?id=" + activity.getPackageName().replace("Lite", ""))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ResultActivity.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnCalculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculate();
            }
        });
        new EulaDialog(this).showEula();
    }

    private void calculate(){
        Intent intent = new Intent(this, ResultActivity.class);
        // count is the number of names that ResultActivity places, so blank ones are left out.
        int count = 0;
        for (int i = 0; i < NAME_FIELDS.length; i++) {
            String name = ((EditText)findViewById(NAME_FIELDS[i])).getText().toString();
            intent.putExtra("name" + (i + 1), name);
            if (!ResultActivity.wrapWords(name).equals("")) {
                count++;
            }
        }
        intent.putExtra("count", count);
        startActivity(intent);
    }
}
