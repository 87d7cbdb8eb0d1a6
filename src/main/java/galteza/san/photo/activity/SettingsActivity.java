/*
 * Runs a settings screen with a toolbar that navigates back, rate, more-apps, share and privacy
 * actions, and an ad grid filled from the settings list of a MitGridAds instance. The rate,
 * more-apps and privacy actions run only while ConnectivityReceiver reports a connection, and
 * offline they silently do nothing. Sharing sends a fixed text through the system chooser.
 */
package galteza.san.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import galteza.san.photo.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.MitGridAds;
import galteza.san.photo.MitUtils.PlayStoreGo;
import galteza.san.photo.MitUtils.UnderlineTextView;
import galteza.san.photo.R;
import galteza.san.photo.utils.Constant;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, MitGridAds.OnMitAdsLoad {
    Toolbar settingToolbar;
    TextView btnRateNow, btnPrivacyPolicy, btnShareApp;
    LinearLayout btnMoreApps;
    GridView adsGridView;
    RelativeLayout layoutAdstext;
    LinearLayout layoutAdsView;
    Activity mContext;
    MitGridAds mitGridAds;
    UnderlineTextView privacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // init runs before mContext is set; that works because init only looks up views and
        // registers this activity as the listener. mContext is first read when a click arrives.
        init();
        mContext = this;
        mitGridAds = new MitGridAds(mContext);
        setSupportActionBar(settingToolbar);
        // Title, white text color, back icon and its finishing click are applied only when the
        // toolbar was installed as the support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
            settingToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
            settingToolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_back));
            settingToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The privacy link under the grid opens without a connectivity check, unlike the privacy
        // button in onClick.
        privacyPolicy = findViewById(R.id.privacy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreGo.onClickPrivacy(mContext);
            }
        });
    }

    /**
     * Each listed button reports to onClick, which tells them apart by view id.
     */
    private void init() {
        settingToolbar = findViewById(R.id.setting_toolbar);
        btnRateNow = findViewById(R.id.btn_ratenowST);
        btnMoreApps = findViewById(R.id.btn_moreappsST);
        btnShareApp = findViewById(R.id.btn_shareST);
        btnPrivacyPolicy = findViewById(R.id.btn_privacyST);
        layoutAdsView = findViewById(R.id.layout_adsview_setting);
        adsGridView = findViewById(R.id.ads_gridview);
        layoutAdstext = findViewById(R.id.layout_adstext);

        btnRateNow.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
        btnPrivacyPolicy.setOnClickListener(this);
        btnShareApp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_moreappsST: {
                // Offline, the tap is ignored with no message to the user.
                if (ConnectivityReceiver.isConnected()) {
                    PlayStoreGo.onClickMoreApps(mContext);
                }
            }
            break;
            case R.id.btn_ratenowST: {
                if (ConnectivityReceiver.isConnected()) {
                    PlayStoreGo.onClickRateUs(mContext);
                }
            }
            break;
            case R.id.btn_privacyST: {
                if (ConnectivityReceiver.isConnected()) {
                    PlayStoreGo.onClickPrivacy(mContext);
                }
            }
            break;
            case R.id.btn_shareST: {
                try {
                    // Plain-text send intent wrapped in a chooser titled "Share"; any failure to
                    // start it is only printed.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Constant.strShareText);
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same as the toolbar's navigation click.
        finish();
    }

    /**
     * Makes the ads container, grid and heading visible only when arrSettingAppAdData has entries.
     * With an empty list they keep their layout visibility.
     */
    @Override
    public void onMitGridLoading() {
        if (mitGridAds.arrSettingAppAdData.size() != 0) {
            layoutAdsView.setVisibility(View.VISIBLE);
            adsGridView.setVisibility(View.VISIBLE);
            layoutAdstext.setVisibility(View.VISIBLE);
            adsGridView.setAdapter(new AdsGridAdapter(mContext, R.layout.ads_griditem, mitGridAds.arrSettingAppAdData));

            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes the same list the adapter was built from, so each
                    // cell opens the store page for its own package.
                    String package_name = mitGridAds.arrSettingAppAdData.get(position).getPackage_name();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name + "&&referrer=galteza.san.photo")));
                }
            });
        }
    }
}
