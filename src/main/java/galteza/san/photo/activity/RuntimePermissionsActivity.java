/*
 * Base activity that turns a permission request into one of two callbacks, passing the caller's
 * requestCode through so a subclass can tell its requests apart. requestAppPermissions asks the
 * system only for what is missing, and the system's answer arrives in onRequestPermissionsResult.
 */
package galteza.san.photo.activity;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: onPermissionsGranted when all asked for are granted, else onPermissionsDenied. */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void startCameraCheck();

    public abstract void startGalleryCheck();

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    /** Asks for the permissions not yet granted; with none left, reports the grant at once. */
    public void requestAppPermissions(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        // E.g. with one of three permissions already granted, the request lists the other two.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            // The same requestCode comes back with the answer.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        // Each result is ANDed in, so one denial, e.g. {0, -1, 0}, makes the whole request denied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
