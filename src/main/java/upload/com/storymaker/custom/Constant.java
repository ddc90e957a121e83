/*
 * Holds one shared integer request code, 111, for taking a photo.
 */
package upload.com.storymaker.custom;

public class Constant {
    public static final int REQUEST_TAKE_PHOTO =  111;
}
