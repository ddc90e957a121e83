package upload.com.storymaker.gallery_story.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import upload.com.storymaker.R;

/**
 * Lists the .mp4 files of the grid by name; a tap plays one as the grid does, and
 * buttonGrid goes back to the grid that opened this screen.
 */
public class GalleryVideoList extends AppCompatActivity {

    private ArrayList<String> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery_list);

        // The same files, in the same order, as the grid shows.
        videos = GalleryVideo.getAllShownVideoPath(this);
        ArrayList<String> names = new ArrayList<>();
        for (String video : videos) {
            names.add(new File(video).getName());
        }

        ListView list = findViewById(R.id.galleryListView);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videos.get(position)), "video/mp4");
                startActivity(intent);
            }
        });

        findViewById(R.id.buttonGrid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
