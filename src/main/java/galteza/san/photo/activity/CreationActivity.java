/*
 * Shows every file in the creation folder as a bitmap in a grid. The file list is read once in
 * onCreate, so images saved later appear only when the screen is created again.
 */
package galteza.san.photo.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import galteza.san.photo.R;

import java.io.File;

/** "My Creation": the images saved from EditActivity, in a grid. */
public class CreationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        GridView gridView = findViewById(R.id.grid);
        // Layout resource 0 is never inflated, because getView builds its own ImageView cells.
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, EditActivity.getCreationDir(this).listFiles()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are cast to ImageView, since this adapter creates no other view
                // type.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                view.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
                return view;
            }
        });
    }
}
