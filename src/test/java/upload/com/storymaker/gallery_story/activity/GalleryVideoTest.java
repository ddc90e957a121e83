/*
 * Runs the gallery's features end to end against a real folder. setUp uses the host's ffmpeg to
 * rebuild two short clips and one non-video file. Each test then opens the gallery through
 * MainActivity, drives it with clicks and long presses, and checks the intents started, the files
 * written and the views shown. The join tests poll the main looper while the background ffmpeg
 * work ends, and they need ffmpeg and ffprobe on the host's PATH.
 */
package upload.com.storymaker.gallery_story.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import upload.com.storymaker.AboutMe;
import upload.com.storymaker.ExitTrap;
import upload.com.storymaker.R;
import upload.com.storymaker.custom.FileConstant;
import upload.com.storymaker.custom.PlayImageView;
import upload.com.storymaker.main.activity.MainActivity;
import upload.com.storymaker.saveVideo.SaveVideo;

/**
 * The gallery opened from the home screen's button, on a folder of two real clips and a text file.
 * Host facts the tests make up for: FFmpegAndroid takes its binary by Build.CPU_ABI, which
 * Robolectric resets for each test, keeps the first test's application in its static instance,
 * and clears the application's ApplicationInfo flags, which Robolectric's PackageManager shares,
 * so Glide would find the app not installed; FileConstant keeps the first test's storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoTest {

    /**
     * The lavfi testsrc source makes a 1-second, 64x64 clip at 10 frames per second, so two joined
     * clips should last about 2 seconds.
     */
    private static final String CLIP = "testsrc=duration=1:size=64x64:rate=10";
    /**
     * Each test reads inputVideos.txt and expected clip paths from this folder; setUp makes its
     * parent the external storage root.
     */
    private final File folder = new File(FileConstant.VIDEO_FOLDER_PATH);

    @Before
    public void setUp() throws Exception {
        // x86 lets the FFmpeg loader find a binary; the unsupported-device test sets mips instead
        // to reach the error dialog.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // mkdirs comes first because listFiles gives null for a folder that does not exist, and
        // the loop below would then fail.
        folder.mkdirs();
        // Leftovers from an earlier test, such as inputVideos.txt or a joined file, would
        // otherwise show up as extra items.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // -y overwrites any clip left behind, and run fails the test unless ffmpeg exits with 0.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", CLIP, folder + "/a.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", CLIP, folder + "/b.mp4");
        // This non-video file must be left out, so the grid below counts 2 items, not 3.
        Files.write(new File(folder, "notes.txt").toPath(), "not a clip".getBytes());
    }

    @Test
    public void gridShowsOnlyTheClips() {
        GridView grid = openGallery().findViewById(R.id.galleryGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Each cell is expected to hold a PlayImageView as its img_android child.
        assertTrue(grid.getChildAt(1).findViewById(R.id.img_android) instanceof PlayImageView);
    }

    @Test
    public void unlistableFolderGivesEmptyGrid() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        // A plain file takes the UploadApp name under a fresh storage root; the gallery must still
        // open, with an empty grid.
        new File(storage, "UploadApp").createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        assertEquals(0, ((GridView) openGallery().findViewById(R.id.galleryGridView)).getCount());
    }

    @Test
    public void longPressPicksThenDropsCell() {
        GridView grid = openGallery().findViewById(R.id.galleryGridView);
        longPress(grid, 0);
        // A picked cell is marked by a foreground drawable.
        assertNotNull(grid.getChildAt(0).getForeground());
        // Reusing cell 0's view for position 1, which is not picked, must clear the mark;
        // otherwise recycled views would show wrong picks.
        assertNull(grid.getAdapter().getView(1, grid.getChildAt(0), grid).getForeground());
        // A second long press on the same cell unpicks it.
        longPress(grid, 0);
        assertNull(grid.getChildAt(0).getForeground());
    }

    @Test
    public void tapPlaysClip() {
        GalleryVideo gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.galleryGridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertPlaysClip(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void footerHidesAndShows() {
        GalleryVideo gallery = openGallery();
        View footer = gallery.findViewById(R.id.linear_layout_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // arrow_down hides the footer, menu_back_footer shows it again, and gallery_button hides
        // it once more.
        gallery.findViewById(R.id.arrow_down).performClick();
        assertEquals(View.GONE, footer.getVisibility());
        gallery.findViewById(R.id.menu_back_footer).performClick();
        assertEquals(View.VISIBLE, footer.getVisibility());
        gallery.findViewById(R.id.gallery_button).performClick();
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void menuOpensHomeAndAbout() {
        GalleryVideo gallery = openGallery();
        gallery.findViewById(R.id.menu_home_image).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // Going home leaves the gallery running, but the about button also finishes it, as checked
        // below.
        assertFalse(gallery.isFinishing());

        gallery.findViewById(R.id.aboutMe).performClick();
        Intent about = shadowOf(gallery).getNextStartedActivity();
        assertTrue(gallery.isFinishing());
        AboutMe aboutMe = Robolectric.buildActivity(AboutMe.class, about).setup().get();
        // AboutMe has no id on its text view, so the first child of the content frame is checked
        // against about_text.
        TextView text = (TextView) ((ViewGroup) aboutMe.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(aboutMe.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void listShowsClipNamesAndPlaysOne() {
        GalleryVideo gallery = openGallery();
        gallery.findViewById(R.id.buttonList).performClick();
        GalleryVideoList list = Robolectric.buildActivity(GalleryVideoList.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        ListView names = list.findViewById(R.id.galleryListView);
        assertEquals(2, names.getAdapter().getCount());
        // The two names are checked without order, because the test does not assume which clip
        // comes first in the list.
        List<Object> shown = Arrays.asList(names.getAdapter().getItem(0), names.getAdapter().getItem(1));
        assertTrue(shown.contains("a.mp4") && shown.contains("b.mp4"));

        names.performItemClick(names.getChildAt(0), 0, 0);
        assertPlaysClip(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.buttonGrid).performClick();
        // buttonGrid only finishes the list, going back to the gallery under it.
        assertTrue(list.isFinishing());
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        GalleryVideo first = openGallery();
        // The tutorial is added to the decor view, not the content view, so it is searched from
        // there.
        View tutorial = first.getWindow().getDecorView().findViewById(R.id.tutorial_text);
        assertTrue(tutorial.isShown());
        ((View) tutorial.getParent()).performClick();
        assertNull(first.getWindow().getDecorView().findViewById(R.id.tutorial_text));

        // A second gallery in the same test shares the application's stored state, so it must not
        // show the tutorial again.
        GalleryVideo second = openGallery();
        assertNull(second.getWindow().getDecorView().findViewById(R.id.tutorial_text));
    }

    @Test
    public void exitFinishesAndEndsProcess() {
        final GalleryVideo gallery = openGallery();
        int status = ExitTrap.exitStatusOf(new Runnable() {
            @Override
            public void run() {
                // The exit button finishes the gallery and then calls System.exit(0), which
                // ExitTrap turns into the status returned here.
                gallery.findViewById(R.id.exit_button).performClick();
            }
        });
        assertEquals(0, status);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void joinsPickedClipsInPickingOrder() throws Exception {
        final GalleryVideo gallery = openGallery();
        // The private list gives the path behind each grid position, so the expected concat list
        // can be built from positions.
        List<String> videos = ReflectionHelpers.getField(gallery, "videos");
        GridView grid = gallery.findViewById(R.id.galleryGridView);
        // Picking 1 and then 0 checks that the join follows picking order, not grid order.
        longPress(grid, 1);
        longPress(grid, 0);
        gallery.findViewById(R.id.fab).performClick();
        // Finishing is the sign the join is done; waitFor keeps the main looper running so the
        // callbacks posted there can arrive.
        waitFor(gallery::isFinishing);

        // Each picked clip takes one line in ffmpeg's concat-list form, file 'path', and each line
        // ends with a newline.
        assertEquals("file '" + videos.get(1) + "'\nfile '" + videos.get(0) + "'\n",
                new String(Files.readAllBytes(new File(folder, "inputVideos.txt").toPath())));
        Intent saved = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SaveVideo.class.getName(), saved.getComponent().getClassName());
        assertEquals(FileConstant.OUTPUT_PATH, saved.getStringExtra("VideoPath"));
        // The progress dialog must be closed before SaveVideo takes over.
        assertFalse(gallery.progressDialog.isShowing());
        // ffprobe prints only the container duration as a number; two 1-second clips should give
        // 2.0, within 0.3.
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", FileConstant.OUTPUT_PATH));
        assertEquals(2.0, seconds, 0.3);
    }

    @Test
    public void joinWithNothingPickedFailsAndStays() throws Exception {
        final GalleryVideo gallery = openGallery();
        gallery.findViewById(R.id.fab).performClick();
        // The dialog shows at once, and then ffmpeg fails because there is no clip to join.
        assertTrue(gallery.progressDialog.isShowing());
        waitFor(() -> !gallery.progressDialog.isShowing());
        // The failed join starts no activity and leaves the gallery open.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void savedVideoPlaysAndShowsItsPath() {
        String path = folder + "/a.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveVideo.class).putExtra("VideoPath", path);
        SaveVideo saveVideo = Robolectric.buildActivity(SaveVideo.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) saveVideo.findViewById(R.id.video_view));
        assertEquals(path, video.getVideoPath());
        // START means start() was called on the VideoView right after the path was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(((TextView) saveVideo.findViewById(R.id.saved_path)).getText().toString().contains(path));
    }

    @Test
    public void unsupportedDeviceShowsDialogAndOkCloses() {
        // mips replaces the x86 value setUp gave, so loading the FFmpeg binary is refused and the
        // unsupported-device dialog appears.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        GalleryVideo gallery = openGallery();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK button's finish work is posted, so the main looper is idled before checking
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    /** Opens the gallery as a user does, from the home screen's button. */
    private GalleryVideo openGallery() {
        // The gallery is opened from the intent that MainActivity's button really started, so that
        // intent's extras and flags are the app's own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_gallery).performClick();
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The flags are copied before create() and put back straight after, so the later start,
        // resume and image loading see them whole.
        int flags = info.flags;
        ActivityController<GalleryVideo> gallery =
                Robolectric.buildActivity(GalleryVideo.class, shadowOf(main).getNextStartedActivity()).create();
        info.flags = flags;
        gallery.start().postCreate(null).resume().visible();
        // Idling lets the grid lay out its cells, so tests can reach them with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery.get();
    }

    /**
     * Calls the grid's long-click listener directly with the cell's view, passing the position as
     * the id as well.
     */
    private static void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /**
     * Checks the intent is a video/mp4 view of one of the two clips; either clip passes because
     * order is not fixed.
     */
    private void assertPlaysClip(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        String path = intent.getData().getPath();
        assertTrue(path.equals(folder + "/a.mp4") || path.equals(folder + "/b.mp4"));
    }

    /**
     * Runs a host command and returns its trimmed standard output; the test fails unless it exits
     * with 0 within 60 seconds.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Standard output is read in full before waiting, so a full pipe cannot stall the process;
        // errors go straight to the test's stderr.
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0);
        return out.trim();
    }

    /**
     * Polls until the condition holds, running the main looper's pending tasks every 20 ms, and
     * fails after 30 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
