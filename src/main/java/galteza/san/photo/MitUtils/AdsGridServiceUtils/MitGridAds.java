/*
 * Posts this app's package name to the ad service's get_apps endpoint through AppController's
 * shared Volley queue as soon as it is constructed. The JSON reply is split by the keys "main",
 * "exit", "setting" and "trending" into four public lists. Only then is onMitGridLoading called on
 * the activity, which must implement OnMitAdsLoad because it is cast to it, and the lists stay
 * empty until that callback.
 */
package galteza.san.photo.MitUtils.AdsGridServiceUtils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import galteza.san.photo.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Asks the ad service for the apps it promotes for this package, per placement, then calls the activity's OnMitAdsLoad. */
public class MitGridAds {
    /**
     * Only fill appends to these; each MitGridAds starts with its own empty lists.
     */
    public ArrayList<AdData> arrMainPageAdData = new ArrayList<>();
    public ArrayList<AdData> arrExitAppAdData = new ArrayList<>();
    public ArrayList<AdData> arrSettingAppAdData = new ArrayList<>();
    public ArrayList<AdData> arrTrendingAppAdData = new ArrayList<>();

    public interface OnMitAdsLoad {
        void onMitGridLoading();
    }

    public MitGridAds(final Activity activity) {
        StringRequest strReq = new StringRequest(Request.Method.POST, new LoadMakSekure(activity).MitAdsService() + "get_apps",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSONException from the body or any entry skips the callback,
                            // leaving the lists filled up to that point.
                            JSONObject jobj = new JSONObject(response);
                            fill(jobj.optJSONArray("main"), arrMainPageAdData);
                            fill(jobj.optJSONArray("exit"), arrExitAppAdData);
                            fill(jobj.optJSONArray("setting"), arrSettingAppAdData);
                            fill(jobj.optJSONArray("trending"), arrTrendingAppAdData);
                            ((OnMitAdsLoad) activity).onMitGridLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("package_name", activity.getPackageName());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private static void fill(JSONArray apps, ArrayList<AdData> list) throws JSONException {
        // A null array, from a missing key, adds nothing; e.g. {"exit": [...]} fills only the exit
        // list.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // An entry without app_name or package_name throws here, after the earlier entries
            // were added.
            list.add(new AdData(app.getString("app_name"), app.getString("package_name")));
        }
    }
}
