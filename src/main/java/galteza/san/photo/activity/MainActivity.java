/*
 * Runs the app's home screen, where buttons lead to camera capture, gallery picking, saved
 * creations, settings, a trending-apps screen, the privacy page and an exit dialog. A photo that
 * is taken or picked goes through a permission request and then the crop screen, and the URI of
 * the cropped image is passed to EditActivity. onCreate also sends a POST version check to a
 * server address obtained from LoadMakSekure. A positive answer may open an update dialog, whose
 * "Remind Me Later" state is kept in SpUtil. Ad grids on the screen and in the exit dialog are
 * filled from lists held by a MitGridAds instance.
 */
package galteza.san.photo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.standlib.imagetasklib.bitmaputils.UriToUrl;

import galteza.san.photo.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.AppController;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.MitGridAds;
import galteza.san.photo.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import galteza.san.photo.MitUtils.LoadMakSekure;
import galteza.san.photo.MitUtils.PlayStoreGo;
import galteza.san.photo.MitUtils.UnderlineTextView;
import galteza.san.photo.R;
import galteza.san.photo.crop.CropImage;
import galteza.san.photo.crop.CropImageView;
import galteza.san.photo.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener, MitGridAds.OnMitAdsLoad {

    /**
     * Number of days a "Remind Me Later" tap holds back the update dialog; getUpdateAvailable
     * turns it into milliseconds.
     */
    private static final int DAYS_UNTIL_PROMPT = 7;
    /**
     * Static, so each call to showUpdateDialog replaces the dialog stored by the previous call,
     * whichever activity created it.
     */
    private static AlertDialog alertDialog;
    /**
     * Time of the last "Remind Me Later", also stored in SpUtil.
     */
    private static long date_firstLaunch = 0L;
    GridView adsGridView;
    LinearLayout layoutAdstext;
    Activity mContext;
    /**
     * Holds the arrMainPageAdData and arrExitAppAdData lists that feed the main-screen grid and
     * the exit-dialog grid; it is built in onCreate before either grid is filled.
     */
    MitGridAds mitAdsLibs;
    ImageView btnCamera;
    ImageView btnGallery;
    ImageView btnMyCreation;
    ImageView btnTrendingApps;
    ImageView btnPrivacyPolicy;
    ImageView btnSetting;
    ImageView btnExit;
    UnderlineTextView privacyPolicy;
    Boolean isRemindMeLater;
    /**
     * Server base address, empty until onCreate sets it; getUpdateAvailable appends its endpoint
     * to it, so it must run after this is assigned.
     */
    private String APP_URL = "";
    /**
     * MediaStore URI the camera writes into; onActivityResult reads it back for request code 0.
     */
    private Uri imageUri;
    private LoadMakSekure loadMakSekure;
    /**
     * Last "flag" value from the version-check response; it stays false until a response arrives.
     */
    boolean isUpdateAvailableApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this,
                getString(R.string.APP_ID));
        mContext = this;
        // The activity can be destroyed while the camera app is in front. Without restoring the
        // URI here, onActivityResult would crop or delete a null URI.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        init();
        // Order matters: the ad helper and APP_URL must be set before getUpdateAvailable builds
        // its request URL from APP_URL.
        mitAdsLibs = new MitGridAds(this);
        loadMakSekure = new LoadMakSekure(mContext);
        APP_URL = loadMakSekure.MitAdsService();

        getUpdateAvailable();

        privacyPolicy = findViewById(R.id.privacy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreGo.onClickPrivacy(mContext);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "imageUri" key.
        outState.putParcelable("imageUri", imageUri);
    }

    private void init() {
        layoutAdstext = findViewById(R.id.layout_adstext);
        btnCamera = findViewById(R.id.btn_cameraCS);
        btnGallery = findViewById(R.id.btn_galleryCS);
        btnMyCreation = findViewById(R.id.btn_mycreationCS);
        btnTrendingApps = findViewById(R.id.btn_trendingApp);
        btnSetting = findViewById(R.id.btn_setting);
        btnPrivacyPolicy = findViewById(R.id.btn_privacyPolicy);
        btnExit = findViewById(R.id.btn_exit);

        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnMyCreation.setOnClickListener(this);
        btnTrendingApps.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnPrivacyPolicy.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        adsGridView = findViewById(R.id.ads_gridview);
    }

    @Override
    public void onClick(View v) {
        // Camera and gallery go through permission checks first; the others open screens or the
        // exit dialog directly.
        switch (v.getId()) {
            case R.id.btn_cameraCS: {
                startCameraCheck();
            }
            break;
            case R.id.btn_galleryCS: {
                startGalleryCheck();
            }
            break;
            case R.id.btn_mycreationCS: {
                startActivity(new Intent(getApplicationContext(), CreationActivity.class));
            }
            break;
            case R.id.btn_setting: {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            }
            break;
            case R.id.btn_trendingApp: {
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
            }
            break;
            case R.id.btn_privacyPolicy: {
                PlayStoreGo.onClickPrivacy(mContext);
            }
            break;
            case R.id.btn_exit: {
                showOnBackAdsDialog();
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // These codes must match the ones passed to requestAppPermissions in startCameraCheck
        // (100) and startGalleryCheck (200).
        switch (requestCode) {
            case 100:
                startCamera();
                break;
            case 200:
                startGallery();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

    }

    /**
     * Uses request code 0, which onActivityResult matches to choose the camera branch. Any
     * exception is only printed, so the user gets no message.
     */
    private void startCamera() {
        try {
            if (isDeviceSupportCamera()) {
                // Creates an empty MediaStore image entry first, so the camera can write the
                // full-size image to a known URI instead of returning it in the result intent.
                imageUri = getOutputMediaFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this,
                        "Sorry! Your device doesn't support Camera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row titled "Image" into external image storage and returns its content URI, or
     * whatever insert returns if the insert fails.
     */
    private Uri getOutputMediaFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private boolean isDeviceSupportCamera() {
        // Returns whether the system reports FEATURE_CAMERA.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Opens an image picker with request code 1; the chosen image's URI comes back in the result
     * intent's data.
     */
    private void startGallery() {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        // Camera result: on success the pre-created URI goes to cropping. On any other result it
        // is passed to UriToUrl.deleteUri, so the empty entry inserted by getOutputMediaFile does
        // not remain.
        if (requestCode == 0) {
            try {
                if (resultCode == RESULT_OK) {
                    passCropImageUri(imageUri);
                } else {
                    UriToUrl.deleteUri(getApplicationContext(), imageUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gallery result: only a successful pick is cropped. The picked URI comes from the intent,
        // unlike the camera case.
        if (resultCode == RESULT_OK && requestCode == 1) {
            try {
                passCropImageUri(imageReturnedIntent.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 203: crop activity request, 204: crop activity error result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop library's result object is read from the returned intent, and its getUri
            // gives the cropped image.
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            // A cancelled crop (neither OK nor the error code) does nothing and leaves the user on
            // this screen.
            if (resultCode == RESULT_OK) {
                try {
                    sendFinalCropUriImage(result.getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Starts the crop screen with guidelines shown and multi-touch enabled; its result returns
     * under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void passCropImageUri(Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    private void sendFinalCropUriImage(Uri uri) {
        Intent intent = new Intent(getApplicationContext(), EditActivity.class);
        // The URI is sent as a string under "FINAL_URI", so EditActivity must parse it back.
        intent.putExtra("FINAL_URI", uri.toString());
        startActivity(intent);
    }

    @Override
    public void startCameraCheck() {
        // Camera capture also needs storage access, because the image is written into shared media
        // storage.
        requestAppPermissions(new
                        String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
    }

    @Override
    public void startGalleryCheck() {
        requestAppPermissions(new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }


    /**
     * The activity never closes on back directly; leaving always goes through the confirmation
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showOnBackAdsDialog();
    }


    public void showOnBackAdsDialog() {
        // Builds a fresh dialog on each call, with its own privacy link, ad grid, and Yes/No
        // buttons.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogview = LayoutInflater.from(mContext).inflate(R.layout.layout_onbackdialog, null);
        ImageView btnNoBackAdsDialog = dialogview.findViewById(R.id.btn_no_backadsdialog);
        ImageView btnYesBackAdsDialog = dialogview.findViewById(R.id.btn_yes_backadsdialog);
        LinearLayout layoutBackAdsText = dialogview.findViewById(R.id.layout_bdadstext);
        GridView dialogAdsGridView = dialogview.findViewById(R.id.ads_gridview);

        UnderlineTextView privacyPolicy = dialogview.findViewById(R.id.privacy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreGo.onClickPrivacy(mContext);
            }
        });

        dialog.setContentView(dialogview);
        // Back and outside taps are ignored, so only the No button (dismiss) or the Yes button
        // (dismiss and finish) closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Copies the window's current attributes and changes only width and height. This stretches
        // the dialog to full screen width while its height follows the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The ad grid and its heading are made visible only when online and the exit-ad list is
        // non-empty; otherwise they keep the visibility set in the layout.
        if (ConnectivityReceiver.isConnected()) {
            if (mitAdsLibs.arrExitAppAdData.size() != 0) {
                dialogAdsGridView.setVisibility(View.VISIBLE);
                layoutBackAdsText.setVisibility(View.VISIBLE);
                dialogAdsGridView.setAdapter(new AdsGridAdapter(mContext, R.layout.ads_griditem, mitAdsLibs.arrExitAppAdData));
                dialogAdsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the same list given to the adapter, so a tap opens
                        // the store page of the app shown in that cell.
                        String package_name = mitAdsLibs.arrExitAppAdData.get(position).getPackage_name();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name + "&&referrer=galteza.san.photo")));
                    }
                });
            }
        }

        btnNoBackAdsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYesBackAdsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before finish() closes the dialog's window before the activity goes
                // away.
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Fills the main-screen ad grid from arrMainPageAdData. With an empty list the grid and its
     * heading keep their layout visibility.
     */
    @Override
    public void onMitGridLoading() {
        if (mitAdsLibs.arrMainPageAdData.size() != 0) {
            adsGridView.setVisibility(View.VISIBLE);
            layoutAdstext.setVisibility(View.VISIBLE);
            adsGridView.setAdapter(new AdsGridAdapter(mContext, R.layout.ads_griditem, mitAdsLibs.arrMainPageAdData));
            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String package_name = mitAdsLibs.arrMainPageAdData.get(position).getPackage_name();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name + "&&referrer=galteza.san.photo")));

                }
            });
        }
    }


    /**
     * Static and takes the activity to show on, so it keeps no reference to this instance. The
     * update choice and reminder state go to SpUtil, where getUpdateAvailable reads them.
     */
    public static void showUpdateDialog(final Activity mContext) {
        alertDialog = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle)
                .setTitle("New update available!")
                .setMessage("New Update Availble to download. \n" +
                        "Please Update This app to enjoy latest features." +
                        "We have removed some minor bugs for you. \n" +
                        "Thanks you.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag means the next positive version check shows the dialog
                        // again at once.
                        SpUtil.getInstance().putBoolean("is_remind_me_later", false);
                        PlayStoreGo.onClickToGoPlayStore(mContext, mContext.getPackageName());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every reminder records its time, so the wait restarts from the latest tap.
                        date_firstLaunch = System.currentTimeMillis();
                        // Persisted so the seven-day wait survives app restarts;
                        // getUpdateAvailable reads this key, not the static field.
                        SpUtil.getInstance().putLong("date_first_launch", date_firstLaunch);
                        SpUtil.getInstance().putBoolean("is_remind_me_later", true);
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }


    /**
     * POSTs package name and version code as form fields to APP_URL plus "check_version_code". The
     * response must be JSON with a boolean "flag". Parse failures, network errors and a failed
     * version lookup are only logged or printed.
     */
    public void getUpdateAvailable() {
        try {
            String url = APP_URL + "check_version_code";
            // Final, so the anonymous request's getParams can capture it when Volley builds the
            // body later.
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.e("TAG", "onResponse: "+response );
                            try {
                                JSONObject jobj = new JSONObject(response);
                                // getBoolean throws JSONException when "flag" is missing or not a
                                // boolean, which skips the whole dialog decision.
                                isUpdateAvailableApp = jobj.getBoolean("flag");
                                isRemindMeLater = SpUtil.getInstance().getBoolean("is_remind_me_later");
                                Long lastLaunch = SpUtil.getInstance().getLong("date_first_launch", 0);
                                Log.e("TAG", "onCreate: "+isUpdateAvailableApp);
                                // The response arrives asynchronously, and showing a dialog on a
                                // finishing activity would fail, so that case is skipped.
                                if (isUpdateAvailableApp && !isFinishing()) {
                                    if (isRemindMeLater) {
                                        // The wait is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
                                        // With a last reminder at 1,000,000,000 ms, the dialog
                                        // returns only once now is at least 1,604,800,000 ms.
                                        if (System.currentTimeMillis() >= lastLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
                                            showUpdateDialog(mContext);
                                        }
                                    } else {
                                        // With no pending reminder, every positive check shows the
                                        // dialog, that is, on every onCreate.
                                        showUpdateDialog(mContext);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package_name", mContext.getPackageName());
                    params.put("version_code", String.valueOf(versionCode));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
