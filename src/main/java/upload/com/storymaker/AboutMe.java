/*
 * Sets activity_about_me as the screen; GalleryVideoTest finds a TextView showing about_text at
 * its root.
 */
package upload.com.storymaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's about text.
 */
public class AboutMe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
    }
}
