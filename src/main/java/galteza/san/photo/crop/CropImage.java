/*
 * Builds the intent for CropImageActivity: a builder holds the source URI and two display options,
 * and start sends them as data and extras, launched for result with
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE. The caller passes the returned intent to getActivityResult to
 * read the cropped image's URI.
 */
package galteza.san.photo.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the crop screen, CropImageActivity, for result and reads what it returned. */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * Result code that CropImageActivity sets when it can't read the source image or write the
     * crop.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    /**
     * Extra keys that CropImageActivity reads back under the same names.
     */
    static final String EXTRA_GUIDELINES = "CROP_GUIDELINES";
    static final String EXTRA_MULTI_TOUCH = "CROP_MULTI_TOUCH";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Null when the crop screen returned no data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri uri;
        /**
         * Defaults to OFF, so an untouched option still puts a value in its extra.
         */
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private boolean multiTouchEnabled;

        private ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            this.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .setData(uri)
                    .putExtra(EXTRA_GUIDELINES, guidelines)
                    .putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
