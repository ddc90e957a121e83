/*
 * Puts the report string from the starting intent into the error TextView; nothing else is read or
 * kept.
 */
package upload.com.storymaker.crash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import upload.com.storymaker.R;

/**
 * Shows the crash report that CrashHandler passes in the "error" extra.
 */
public class ExceptionDisplay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_display);
        TextView error = findViewById(R.id.error);
        // With no "error" extra, getStringExtra gives null and setText(null) leaves the view
        // empty.
        error.setText(getIntent().getStringExtra("error"));
    }
}
