package upload.com.storymaker.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import upload.com.storymaker.R;
import upload.com.storymaker.crash.CrashHandler;
import upload.com.storymaker.gallery_story.activity.GalleryVideo;

/**
 * The home screen. It installs CrashHandler for the UI thread, so a crash from here on opens
 * ExceptionDisplay, and its button opens the gallery.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
        setContentView(R.layout.activity_main);

        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, GalleryVideo.class));
            }
        });
    }
}
