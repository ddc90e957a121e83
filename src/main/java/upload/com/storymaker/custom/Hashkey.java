/*
 * Application subclass whose startup does nothing beyond the base onCreate.
 */
package upload.com.storymaker.custom;

import android.app.Application;

public class Hashkey extends Application {

    public void onCreate() {
        super.onCreate();
    }
}
