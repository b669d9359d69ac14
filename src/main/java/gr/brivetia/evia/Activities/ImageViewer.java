/*
 * Hides the action bar, then loads the picture named by the intent's "name" extra into the
 * layout's single ImageView through MiscUtils.loadImageView.
 */
package gr.brivetia.evia.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.MiscUtils;

/**
 * Shows one picture of an item full screen.
 */
public class ImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is used without a null check, so the activity's theme must provide one.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_image_viewer);
        ImageView image = (ImageView) findViewById(R.id.image_full);
        new MiscUtils().loadImageView(this, image, getIntent().getStringExtra("name"));
    }
}
