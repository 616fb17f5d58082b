package com.torrolin.logomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Colour-pick screen: shows the captured canvas, and the pixel under the finger becomes the
 * colour. Done returns it as the int extra "color" (the start colour, extra "color", if nothing
 * was picked); the back button or Back return RESULT_CANCELED.
 */
public class PickColorImageActivity extends AppCompatActivity {

    /**
     * The image to pick from, set by the editor just before it starts this screen. It is released
     * when the screen finishes.
     */
    public static Bitmap sourceImage;

    private Bitmap image;
    private ImageView pickImage;
    private View colorPreview;
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_color_image);
        pickImage = findViewById(R.id.pick_image);
        colorPreview = findViewById(R.id.pick_color_preview);

        image = sourceImage;
        color = getIntent().getIntExtra("color", 0);
        pickImage.setImageBitmap(image);
        colorPreview.setBackgroundColor(color);

        pickImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (image == null)
                    return false;
                // The touch is mapped back through the fit-centre image matrix into bitmap pixels,
                // and clamped to the bitmap so a touch beside the image picks its edge.
                float[] point = {event.getX() - pickImage.getPaddingLeft(), event.getY() - pickImage.getPaddingTop()};
                Matrix inverse = new Matrix();
                pickImage.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                int x = Math.max(0, Math.min(image.getWidth() - 1, (int) point[0]));
                int y = Math.max(0, Math.min(image.getHeight() - 1, (int) point[1]));
                color = image.getPixel(x, y);
                colorPreview.setBackgroundColor(color);
                return true;
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_back:
                finish();
                break;
            case R.id.pick_done:
                Intent data = new Intent();
                data.putExtra("color", color);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen (a rotation) still shows the image.
        if (isFinishing()) sourceImage = null;
    }
}
