/*
 * Static helpers that each build one URL and open it with an ACTION_VIEW intent: the privacy
 * policy from resources, a package's store page, this app's own page, and a publisher search.
 */
package galteza.san.photo.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import galteza.san.photo.R;

public class PlayStoreGo {

    public static void onClickPrivacy(Activity activity) {
        open(activity, activity.getString(R.string.privacy_policy_url));
    }

    public static void onClickToGoPlayStore(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName);
    }

    public static void onClickRateUs(Activity activity) {
        // Rating opens the store page of this app's own package.
        onClickToGoPlayStore(activity, activity.getPackageName());
    }

    public static void onClickMoreApps(Activity activity) {
        open(activity, "market://search?q=pub:" + activity.getString(R.string.publisher_name));
    }

    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
