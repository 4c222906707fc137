package com.selrelio.chatapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.R;

/**
 * Shows one Base64 image large; a tap or Back closes it. The image goes through
 * ChatLibrary.setBase64Image because it may be too large for an Intent extra.
 */
public class ImageViewerActivity extends AppCompatActivity {

    private static final String TRANSITION_NAME = "image_viewer_image";

    /**
     * Opens the viewer on base64; the thumbnail view grows into the large image.
     */
    public static void start(Activity activity, String base64, View view) {
        ChatLibrary.setBase64Image(base64);
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        Bundle options = null;
        if (view != null) {
            ViewCompat.setTransitionName(view, TRANSITION_NAME);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, TRANSITION_NAME).toBundle();
        }
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        ImageView image = (ImageView) findViewById(R.id.image_viewer_image);
        ViewCompat.setTransitionName(image, TRANSITION_NAME);
        String base64 = ChatLibrary.getBase64Image();
        if (base64 != null) {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
