/*
 * Shows the .mp4 files of the app's video folder in a grid and joins the user's picks into one new
 * video with ffmpeg. A tap opens a file in an outside player; a long press toggles it in two
 * matching lists, videoSelected for paths and positionSelected for grid slots, kept in pick order.
 * The floating button writes those paths to a concat list file, runs ffmpeg over it into
 * FileConstant.OUTPUT_PATH and, on success, opens SaveVideo with that path. The videos list is
 * filled when the grid adapter is built, so the adapter must exist before any grid listener reads
 * it.
 */
package upload.com.storymaker.gallery_story.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import upload.com.storymaker.AboutMe;
import upload.com.storymaker.R;
import upload.com.storymaker.custom.FileConstant;
import upload.com.storymaker.main.activity.MainActivity;
import upload.com.storymaker.saveVideo.SaveVideo;

public class GalleryVideo extends AppCompatActivity implements View.OnClickListener {

    ImageButton buttonList, buttonGrid, menu_back_footer, arrow_down;
    Button menu_home_image, exit_button, gallery_button, aboutMe;
    LinearLayout linear_layout_footer;
    /**
     * Paths of the grid's files, index-aligned with grid positions; set once by the ImageAdapter
     * constructor.
     */
    private ArrayList<String> videos;
    private FFmpeg ffmpeg;
    private FloatingActionButton mFloatButton;
    ProgressDialog progressDialog;
    boolean selectFirst = true;
    /**
     * Picked paths in pick order, which becomes the join order; kept in step with positionSelected
     * by the long-press listener.
     */
    private ArrayList<String> videoSelected = new ArrayList<>();
    /**
     * Picked grid positions; getView reads it to redraw the selection frame on recycled cells.
     */
    private ArrayList<Integer> positionSelected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_video_gallery_grid);
        // The tutorial overlay pointing at arrow_down appears only on this activity's first run,
        // since isFirstTime records the run at once.
        if (isFirstTime()) {
            TutoShowcase.from(this)
                    .setContentView(R.layout.tuto_showcase_sample)
                    .on(R.id.arrow_down)
                    .show();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        buttonList = findViewById(R.id.buttonList);
        buttonGrid = findViewById(R.id.buttonGrid);
        menu_back_footer = findViewById(R.id.menu_back_footer);
        linear_layout_footer = findViewById(R.id.linear_layout_footer);
        arrow_down = findViewById(R.id.arrow_down);
        gallery_button = findViewById(R.id.gallery_button);
        menu_home_image = findViewById(R.id.menu_home_image);
        exit_button = findViewById(R.id.exit_button);
        aboutMe = findViewById(R.id.aboutMe);

        menu_back_footer.setOnClickListener(this);
        linear_layout_footer.setOnClickListener(this);
        arrow_down.setOnClickListener(this);
        gallery_button.setOnClickListener(this);
        menu_home_image.setOnClickListener(this);
        exit_button.setOnClickListener(this);
        buttonList.setOnClickListener(this);
        aboutMe.setOnClickListener(this);


        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(GalleryVideo.this);
        }

        // Loads the ffmpeg binary up front; a failure on either route shows a dialog that closes
        // this screen.
        loadFFMpegBinary();


        mFloatButton = findViewById(R.id.fab);
        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the concat list, one line per pick in pick order: picking /a.mp4 then
                // /b.mp4 gives "file '/a.mp4'" and "file '/b.mp4'". With nothing picked the list
                // is empty and ffmpeg is still started.
                String input = "";
                for (int i = 0; i < videoSelected.size(); i++) {
                    input = input.concat("file '" + videoSelected.get(i).concat("'\n"));
                }
                // The list must be on disk before ffmpeg starts, because the command reads it from
                // VIDEO_FOLDER_PATH.
                if (!generateNoteOnSD(GalleryVideo.this, "inputVideos.txt", input)) {
                    Toast.makeText(GalleryVideo.this, "Could not write the list of videos", Toast.LENGTH_LONG).show();
                    return;
                }


                // -safe 0 lets the list hold absolute paths, -codec copy joins the streams without
                // re-encoding, and -y overwrites an existing output file.
                String cmd = "-y  -f  concat  -safe  0  -i  "
                        + FileConstant.VIDEO_FOLDER_PATH + "inputVideos.txt"
                        + "  -codec  copy  " + FileConstant.OUTPUT_PATH;
                // Arguments are split on double spaces only, so a path with single spaces stays
                // one argument: "-y  -f  concat" becomes ["-y", "-f", "concat"]; a path holding
                // two spaces in a row would be split apart.
                String[] cmdArgs = cmd.split("  ");

                try {
                    // The dialog cannot be cancelled, so the screen stays blocked until onFailure
                    // or onSuccess dismisses it.
                    progressDialog = new ProgressDialog(GalleryVideo.this);
                    progressDialog.setMessage("While your story is being created...");
                    progressDialog.setTitle("Please wait");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                    ffmpeg.execute(null, cmdArgs, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.d("FFmpeg", cmd);
                        }

                        @Override
                        public void onProgress(String message) {
                            Log.d("FFmpeg", message);
                        }

                        @Override
                        public void onFailure(String message) {
                            // On failure only the dialog closes; the picks stay, so the button can
                            // be pressed again.
                            Log.d("FFmpeg", message);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String message) {
                            // Passes the output path on under "VideoPath" and closes this screen.
                            Intent intent = new Intent(GalleryVideo.this, SaveVideo.class);
                            intent.putExtra("VideoPath", FileConstant.OUTPUT_PATH);
                            startActivity(intent);
                            finish();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // Reached when another ffmpeg command is still running; only the trace is
                    // printed.
                    e.printStackTrace();
                }


                Log.d("", "onClick: ");
            }
        });

        GridView gallery = findViewById(R.id.galleryGridView);
        // Building the adapter fills the videos field, which the two listeners below read.
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Boxed so that remove(Object) drops this value; remove(int) would instead drop
                // the entry at that index.
                Integer positionObject = new Integer(position);

                // A second long press on a cell undoes its pick, clearing its frame and path;
                // returning true keeps the normal click from firing as well.
                if (positionSelected.contains(positionObject)) {
                    positionSelected.remove(positionObject);
                    view.setForeground(null);
                    videoSelected.remove(videos.get(positionObject));
                } else {

                    view.setForeground(ContextCompat.getDrawable(GalleryVideo.this, R.drawable.select_frame));
                    positionSelected.add(positionObject);
                    videoSelected.add(videos.get(positionObject));
                }

                return true;
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Opens the tapped file in an app that handles video/mp4; the plain path parses to
                // a Uri with no scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position)));
                intent.setDataAndType(Uri.parse(videos.get(position)), "video/mp4");
                startActivity(intent);

                Log.d("", "Selected");
            }
        });
    }



    /**
     * Routes clicks from the views registered in onCreate; an id without a case, such as the
     * footer layout itself, does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button shows the footer menu, while arrow_down and gallery_button hide it
            // again.
            case R.id.menu_back_footer:
                linear_layout_footer.setVisibility(View.VISIBLE);
                break;

            case R.id.arrow_down:
                linear_layout_footer.setVisibility(View.GONE);
                break;
            // About opens its screen and closes this one, while home and list leave this screen
            // underneath theirs.
            case R.id.aboutMe:
                Intent intent = new Intent(GalleryVideo.this, AboutMe.class);
                startActivity(intent);
                finish();
                break;


            case R.id.gallery_button:
                linear_layout_footer.setVisibility(View.GONE);
                break;
            case R.id.exit_button:
                finish();
                // finish alone would only close this screen; System.exit then ends the whole
                // process.
                System.exit(0);
                break;
            case R.id.menu_home_image:
                Intent home_intent = new Intent(GalleryVideo.this, MainActivity.class);
                startActivity(home_intent);
                break;
            case R.id.buttonList:
                Intent intent1 = new Intent(GalleryVideo.this, GalleryVideoList.class);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }


    /**
     * Writes sBody to VIDEO_FOLDER_PATH/sFileName, creating the folder when absent and replacing
     * any earlier content. Returns false on an I/O error, and the caller then runs no ffmpeg.
     */
    public boolean generateNoteOnSD(Context context, String sFileName, String sBody) {
        try {
            File root = new File(FileConstant.VIDEO_FOLDER_PATH);
            if (!root.exists()) {
                // If mkdirs cannot create the folder, new FileWriter throws and the catch returns
                // false.
                root.mkdirs();
            }
            File noteFile = new File(root, sFileName);
            // FileWriter without append mode truncates the file, so each press writes a fresh
            // list.
            FileWriter writer = new FileWriter(noteFile);
            writer.append(sBody);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadFFMpegBinary() {
        try {
            // There are two failure routes: the exception below when the device is not supported,
            // and onFailure when loading fails later; both lead to the same dialog.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("activity", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }


    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, so OK, which closes this screen, is the only way out.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GalleryVideo.this.finish();
                    }
                })
                .create()
                .show();

    }


    /**
     * Grid adapter over the videos list; each item and its id are simply the position.
     */
    private class ImageAdapter extends BaseAdapter {
        RelativeLayout relativeLayoutGrid = null;
        ImageView img_video = null;
        ImageView img_play;
        private final Activity context;

        public ImageAdapter(Activity localContext) {
            context = localContext;
            // Filling the outer videos field here lets getCount and the click listeners share one
            // list.
            videos = getAllShownVideoPath(context);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the path; callers read videos directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView;

            // Only new cells are inflated; a recycled convertView is reused, and its thumbnail and
            // frame are set again below.
            if (convertView == null) {

                // Inflated with a null parent, so the grid supplies no layout params for the root.
                gridView = inflater.inflate(R.layout.grid_view_video, null);

                relativeLayoutGrid = gridView.findViewById(R.id.relativeLayoutGrid);

                img_play = gridView.findViewById(R.id.img_android_play);
            } else {
                gridView = convertView;
            }
            // Looked up on every call, not only on inflate, so a recycled cell loads into its own
            // image view.
            img_video = gridView.findViewById(R.id.img_android);
            // Glide loads a frame of the video file as the thumbnail, also into a recycled cell,
            // whose selection frame follows this position.
            Glide.with(context).load(videos.get(position)).into(img_video);
            gridView.setForeground(positionSelected.contains(position) ? ContextCompat.getDrawable(context, R.drawable.select_frame) : null);

            return gridView;
        }

    }

    /*Method to read the Videos and storing them in ArrayList*/
    static ArrayList<String> getAllShownVideoPath(Activity activity) {

        // Takes only direct children whose names end in lowercase ".mp4", so a.MP4 and subfolders
        // are skipped; the folder is the same as FileConstant.VIDEO_FOLDER_PATH, so merged outputs
        // are listed too.
        ArrayList<String> listOfAllVideos = new ArrayList<String>();
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "UploadApp" + File.separator;
        File file = new File(folderPath);
        File[] files = file.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty; file order is whatever listFiles returns.
        if (files != null) {
            for (File videoFile : files) {

                if (videoFile.isFile()) {
                    if (videoFile.getName().endsWith(".mp4")) {
                        listOfAllVideos.add(videoFile.getAbsolutePath());
                    }
                }
            }
        }

        return listOfAllVideos;
    }

    /**
     * Checks if the app is opening first time.
     * If it is, returns True. False otherwise. It makes an entry for the next time.
     */
    private boolean isFirstTime() {
        // getPreferences is private to this activity, so the flag does not carry over to other
        // screens.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            // commit writes synchronously, so the flag is stored before the method returns.
            editor.commit();
        }
        return !ranBefore;
    }


}
