/*
 * Fixed external-storage paths for the video folder, a merged output file inside it and a
 * recording folder; OUTPUT_PATH's timestamp is taken once at class load, so it stays the same for
 * the whole process.
 */
package upload.com.storymaker.custom;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

public class FileConstant {
    public static final String VIDEO_FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "UploadApp" + File.separator;
    public static final String OUTPUT_PATH = VIDEO_FOLDER_PATH + Calendar.getInstance().getTimeInMillis() + ".mp4";
    public static final String AUDIO_PATH = Environment.getExternalStorageDirectory() + File.separator + "recordedfile" + File.separator;

}
