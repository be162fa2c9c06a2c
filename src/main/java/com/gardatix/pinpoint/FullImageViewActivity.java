/*
 * Shows a bitmap full screen in a zoomable view with the action bar hidden. The bitmap is read
 * from the shared CardsManager cache. A tap behaves like Back, and leaving the screen removes that
 * bitmap from the cache.
 */
package com.gardatix.pinpoint;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.image.TouchImageView;

/*
* This file is allow to show full image
*/

public class FullImageViewActivity extends AppCompatActivity {

    public static final String IMAGE_DATA = "ImageData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The caller must put the image into the CardsManager cache under "imageTemp" before
        // starting this activity.
        Bitmap image = CardsManager.getInstance().getBitmapFromMemCache("imageTemp");

        TouchImageView view  = new TouchImageView(this);
        view.setImageBitmap(image);
        view.setMaxZoom(4f);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.Black));
        view.setOnClickListener (new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setContentView (view);
    }

    @Override
    public void onBackPressed() {
        // The cache entry is removed before super.onBackPressed, so it is released on both the
        // Back key and the tap handler above.
        CardsManager.getInstance().removeBitmapFromMemCache("imageTemp");
        super.onBackPressed();
        this.finish();
    }
}
