/*
 * Shows the local image file named by the "FINAL_URI" extra, and Save copies it into the "My
 * Creation" folder under the app's external files directory, which CreationActivity lists through
 * getCreationDir.
 */
package galteza.san.photo.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import galteza.san.photo.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Shows the image file of the string extra "FINAL_URI"; Save copies it into the creations folder. */
public class EditActivity extends AppCompatActivity {

    /**
     * mkdirs on every call makes the folder before use; an existing one is left as is.
     */
    static File getCreationDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "My Creation");
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        final File image = new File(Uri.parse(getIntent().getStringExtra("FINAL_URI")).getPath());
        ((ImageView) findViewById(R.id.img_edit)).setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each save gets a new IMG_…png name, and createTempFile leaves that file
                    // empty, which is why the copy must replace it.
                    File file = File.createTempFile("IMG_", ".png", getCreationDir(getApplicationContext()));
                    Files.copy(image.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Toast.makeText(EditActivity.this, "Saved to My Creation", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
