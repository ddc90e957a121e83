/*
 * Reads one path from the starting intent and uses it twice: once in the saved_to caption and once
 * as the VideoView's source.
 */
package upload.com.storymaker.saveVideo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.VideoView;

import upload.com.storymaker.R;

/**
 * Plays the joined video from the "VideoPath" extra and shows where it was saved.
 */
public class SaveVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
        String videoPath = getIntent().getStringExtra("VideoPath");

        TextView savedPath = findViewById(R.id.saved_path);
        // The path fills the format argument of the saved_to string resource, so the caption
        // changes with each saved file.
        savedPath.setText(getString(R.string.saved_to, videoPath));

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(videoPath);
        // Calling start() before the file is prepared is allowed; VideoView keeps the request and
        // plays once preparing ends.
        videoView.start();
    }
}
