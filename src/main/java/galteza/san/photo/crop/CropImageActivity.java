/*
 * Loads the image at the intent's data URI into a CropImageView and applies the guidelines and
 * multi-touch extras; the crop button writes the framed region as a PNG in the cache directory. It
 * finishes with RESULT_OK and that file's URI, or with CropImage's error code when loading or
 * writing fails.
 */
package galteza.san.photo.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import galteza.san.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The crop screen: RESULT_OK with the cropped image in a PNG file, or the error code. */
public class CropImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        final CropImageView cropImageView = findViewById(R.id.crop_image_view);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it can't decode; the exception sends that case down
            // the same error path as a failed open.
            if (bitmap == null) {
                throw new IOException("Unreadable image");
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            // Returning here skips wiring the options and the button on a screen that is already
            // finishing.
            return;
        }
        cropImageView.setGuidelines((CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        cropImageView.setMultiTouchEnabled(getIntent().getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false));

        findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // createTempFile picks a new name, so earlier crops are not overwritten.
                    File file = File.createTempFile("crop_", ".png", getCacheDir());
                    try (OutputStream out = new FileOutputStream(file)) {
                        cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
                }
                // Finishes on both paths, so the caller gets the result set just above.
                finish();
            }
        });
    }
}
