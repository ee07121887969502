/*
 * Renders a passed-in Throwable's full stack trace as text in a single TextView.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

/**
 * Shows the error that crashed the app, passed in the extra "exception".
 */
public class ExceptionReporterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_reporter);

        Throwable exception = (Throwable) getIntent().getSerializableExtra("exception");
        TextView text = (TextView) findViewById(R.id.report_text);
        // Without the extra the cast gives null and getStackTraceString returns an empty string,
        // so the screen is blank rather than crashing.
        text.setText(Log.getStackTraceString(exception));
    }
}
