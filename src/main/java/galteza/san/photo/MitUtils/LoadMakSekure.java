/*
 * Wraps a context to read the ad service's base URL from the app's string resources on each call.
 */
package galteza.san.photo.MitUtils;

import android.content.Context;

import galteza.san.photo.R;

public class LoadMakSekure {
    private final Context context;

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    /** The ad service's base URL, ending in "/". */
    public String MitAdsService() {
        return context.getString(R.string.ad_service_url);
    }
}
