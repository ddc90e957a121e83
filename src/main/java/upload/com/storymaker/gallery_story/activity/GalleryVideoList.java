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
import upload.com.storymaker.custom.FileConstant;

/**
 * Lists the .mp4 files of VIDEO_FOLDER_PATH by name; a tap plays one as the grid does, and
 * buttonGrid goes back to the grid that opened this screen.
 */
public class GalleryVideoList extends AppCompatActivity {

    private final ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery_list);

        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(FileConstant.VIDEO_FOLDER_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                    names.add(file.getName());
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.galleryListView);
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
