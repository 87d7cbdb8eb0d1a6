/*
 * Shows the ad service's trending list in a grid and opens a tapped app's store page. onCreate
 * starts the request, and the grid gets its adapter and click handler only when MitGridAds calls
 * back, so it is empty until then.
 */
package galteza.san.photo.MitUtils.AdsGridServiceUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import galteza.san.photo.R;

/** "Trending apps": the apps that the ad service lists for it, in a grid. */
public class TrendingAppActivity extends AppCompatActivity implements MitGridAds.OnMitAdsLoad {
    GridView gridView;
    MitGridAds mitGridAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        gridView = findViewById(R.id.grid);
        mitGridAds = new MitGridAds(this);
    }

    @Override
    public void onMitGridLoading() {
        gridView.setAdapter(new AdsGridAdapter(this, R.layout.ads_griditem, mitGridAds.arrTrendingAppAdData));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the tapped name and the
                // opened package come from one entry.
                String package_name = mitGridAds.arrTrendingAppAdData.get(position).getPackage_name();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name + "&&referrer=galteza.san.photo")));
            }
        });
    }
}
