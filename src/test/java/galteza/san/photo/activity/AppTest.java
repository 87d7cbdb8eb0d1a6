/*
 * Drives the app's screens under Robolectric while a local ad service process, started once for
 * the class from stubs/ad_service.py on port 8765, answers their requests. Each test begins with
 * serve, which rewrites the JSON file that process reads and starts a fresh home screen, so the
 * test decides what the service returns. Helpers click views, feed touches and read started
 * intents through Robolectric shadows, while waitFor lets network replies reach the main looper.
 */
package galteza.san.photo.activity;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import galteza.san.photo.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import galteza.san.photo.R;
import galteza.san.photo.crop.*;
import galteza.san.photo.utils.SpUtil;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's screens, with the service stand-in of stubs/ serving the test's data. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The privacy buttons should open this page on the service's own port.
     */
    private static final String PRIVACY = "http://localhost:8765/privacy_policy";
    /**
     * This app's store page, expected from the rate buttons and the update dialog.
     */
    private static final String STORE = "market://details?id=galteza.san.photo";
    /** A 200x200 image whose pixel (x, y) has red x and green y. */
    private static final Uri PICTURE = Uri.fromFile(new File("src/test/resources/picture.png"));
    /**
     * Requested by the camera button in this exact order, as assertArrayEquals checks.
     */
    private static final String[] CAMERA = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static Process service;
    /**
     * serve overwrites this file before each home screen starts.
     */
    private static File data;
    private MainActivity home;
    private ShadowActivity shadow;

    @BeforeClass
    public static void startService() throws Exception {
        data = File.createTempFile("ad_service", ".json");
        service = new ProcessBuilder("python3", "stubs/ad_service.py", "8765", data.getPath()).inheritIO().start();
        // Tries up to 100 times, 100 ms apart, returning at the first accepted connection; if none
        // comes, the loop just ends.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 8765)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    /** Writes what the service holds for this app, then starts the home screen. */
    @Before
    public void serve() throws Exception {
        serve("");
    }

    /**
     * Keys the data by the app's package name, which MitGridAds posts, then starts a new home
     * screen whose request reads it; serve("") stores no placements.
     */
    private void serve(String entry) throws Exception {
        Files.writeString(data.toPath(), "{\"galteza.san.photo\": {" + entry + "}}");
        home = start(MainActivity.class, null);
        shadow = shadowOf(home);
    }

    private static String list(String placement, String app) {
        // E.g. list("main", "frames") gives "main": [{"app_name": "frames", "package_name":
        // "frames"}]; using one string for both lets assertGridOpens check the cell text and the
        // store link.
        return "\"" + placement + "\": [{\"app_name\": \"" + app + "\", \"package_name\": \"" + app + "\"}]";
    }

    /** Runs the main looper while the service's replies come, until done or five seconds pass. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The sleep gives Volley's network thread real time while idling delivers the replies; a
        // timeout doesn't fail, leaving that to the next assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static Intent nextStarted() {
        // Read from the application's shadow, so starts from any activity or dialog are seen; each
        // call consumes one, and gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(View view, String url) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(url, nextStarted().getDataString());
    }

    private static void assertGridOpens(GridView grid, String name) {
        // Cell 0's text is AdData.toString, the app name.
        assertEquals(name, ((TextView) grid.getAdapter().getView(0, null, grid)).getText());
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=" + name + "&&referrer=galteza.san.photo", nextStarted().getDataString());
    }

    private void offline() {
        // ConnectivityReceiver.isConnected then returns false.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent clickForResult(int button) {
        home.findViewById(button).performClick();
        return shadow.getNextStartedActivityForResult().intent;
    }

    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both pointer ids are always passed, and only the first pointerCount are read; pointer
        // down and up events carry the pointer index in the action.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndExitAsksFirst() {
        // Parallel arrays: button i must start screen i.
        int[] buttons = {R.id.btn_mycreationCS, R.id.btn_setting, R.id.btn_trendingApp};
        Class<?>[] screens = {CreationActivity.class, SettingsActivity.class, TrendingAppActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        assertOpens(home.findViewById(R.id.btn_privacyPolicy), PRIVACY);
        assertOpens(home.findViewById(R.id.privacy), PRIVACY);

        // Back shows the exit dialog; No closes it and keeps home, then the exit button shows it
        // again and Yes finishes home.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertOpens(dialog.findViewById(R.id.privacy), PRIVACY);
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing() || home.isFinishing());
        home.findViewById(R.id.btn_exit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertTrue(!dialog.isShowing() && home.isFinishing());
    }

    @Test
    public void promotedAppsFillEachGridAndOpenTheStore() throws Exception {
        // Each placement gets a different app, so each grid proves it reads its own list.
        serve(list("main", "frames") + "," + list("exit", "stickers") + "," + list("setting", "collage") + "," + list("trending", "shop"));
        GridView grid = home.findViewById(R.id.ads_gridview);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        assertGridOpens(grid, "frames");
        home.onBackPressed();
        assertGridOpens(ShadowDialog.getLatestDialog().findViewById(R.id.ads_gridview), "stickers");

        SettingsActivity settings = start(SettingsActivity.class, null);
        waitFor(() -> settings.findViewById(R.id.layout_adsview_setting).getVisibility() == View.VISIBLE);
        assertGridOpens(settings.findViewById(R.id.ads_gridview), "collage");
        home.findViewById(R.id.btn_trendingApp).performClick();
        GridView trending = start(TrendingAppActivity.class, nextStarted()).findViewById(R.id.grid);
        // The adapter is set only in the load callback, so a non-null adapter means the reply
        // arrived.
        waitFor(() -> trending.getAdapter() != null);
        assertGridOpens(trending, "shop");

        // Offline, the exit dialog hides its grid even though the lists were loaded.
        offline();
        home.onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ads_gridview).getVisibility());

        // A fresh home whose reply has exit apps but no main apps keeps its grid hidden.
        serve(list("exit", "stickers"));
        waitFor(() -> !home.mitAdsLibs.arrExitAppAdData.isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.ads_gridview).getVisibility());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogUntilRemindMeLater() throws Exception {
        // Version 2 brings no dialog; waiting for four TAG log lines lets the check finish first.
        serve("\"version_code\": 2");
        waitFor(() -> ShadowLog.getLogsForTag("TAG").size() > 3);
        assertNull(ShadowDialog.getLatestDialog());

        // With remind-me-later already set, version 3 still shows the dialog; its positive button
        // opens the store and clears the flag.
        SpUtil.getInstance().putBoolean("is_remind_me_later", true);
        serve("\"version_code\": 3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertOpens(dialog.getButton(AlertDialog.BUTTON_POSITIVE), STORE);
        assertFalse(SpUtil.getInstance().getBoolean("is_remind_me_later"));

        serve("\"version_code\": 3");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        // Remind me later sets the flag and stamps date_first_launch with a time checked to be
        // under a minute old.
        long stored = remindMeLater();
        assertTrue(SpUtil.getInstance().getBoolean("is_remind_me_later") && System.currentTimeMillis() - stored < 60000);
        ShadowLog.reset();
        serve("\"version_code\": 3");
        // Just after that, the check logs but shows no dialog.
        waitFor(() -> !ShadowLog.getLogsForTag("TAG").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Backdates the stamp by 7 days, 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; a finishing
        // home still shows no dialog, while the next fresh home does.
        SpUtil.getInstance().putLong("date_first_launch", stored - 7L * 24 * 60 * 60 * 1000);
        ShadowLog.reset();
        home.finish();
        home.getUpdateAvailable();
        waitFor(() -> !ShadowLog.getLogsForTag("TAG").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serve("\"version_code\": 3");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(remindMeLater() >= stored);
    }

    /**
     * Presses the latest dialog's negative button and returns the stamp it stored, 0 if none.
     */
    private static long remindMeLater() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return SpUtil.getInstance().getLong("date_first_launch", 0);
    }

    @Test
    public void settingsLinksWorkOnlyOnlineAndShareSendsTheStoreLink() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertOpens(settings.findViewById(R.id.btn_ratenowST), STORE);
        assertOpens(settings.findViewById(R.id.btn_moreappsST), "market://search?q=pub:Galteza");
        assertOpens(settings.findViewById(R.id.btn_privacyST), PRIVACY);
        settings.findViewById(R.id.btn_shareST).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the send intent carrying the share text.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=galteza.san.photo"));

        offline();
        settings.findViewById(R.id.btn_ratenowST).performClick();
        assertNull(nextStarted());
        Toolbar toolbar = settings.findViewById(R.id.setting_toolbar);
        toolbar.getChildAt(1).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cameraAsksPermissionsThenCropsOrDeletesTheCapture() {
        home.findViewById(R.id.btn_cameraCS).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(CAMERA, request.requestedPermissions);
        // Drops what the tap started, so the null check below sees only starts made after the
        // denial.
        shadow.getNextStartedActivityForResult();
        // One -1 among three results counts as denied, so no capture starts.
        home.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{0, -1, 0});
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(home.getApplication()).grantPermissions(CAMERA);
        home.findViewById(R.id.btn_cameraCS).performClick();
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("Sorry! Your device doesn't support Camera.", ShadowToast.getTextOfLatestToast());
        shadowOf(home.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        Intent capture = clickForResult(R.id.btn_cameraCS);
        // A cancelled capture deletes the row made for its output URI.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(home.getContentResolver()).getDeletedUris().contains(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

        capture = clickForResult(R.id.btn_cameraCS);
        Bundle state = new Bundle();
        // After home is rebuilt from saved state, the crop intent still gets the capture's output
        // URI as its data.
        home.onSaveInstanceState(state);
        shadow = shadowOf(home = Robolectric.buildActivity(MainActivity.class).setup(state).get());
        home.onActivityResult(0, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // No camera filled the row here, so the crop screen can't read it.
        assertEquals(204, shadowOf(start(CropImageActivity.class, crop)).getResultCode());
        shadow.receiveResult(crop, 204, null);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickIsCroppedToTheFrameAndShownInEdit() throws Exception {
        shadowOf(home.getApplication()).grantPermissions(CAMERA);
        Intent pick = clickForResult(R.id.btn_galleryCS);
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
        Intent crop = shadow.getNextStartedActivityForResult().intent;

        CropImageActivity cropScreen = start(CropImageActivity.class, crop);
        View view = cropScreen.findViewById(R.id.crop_image_view);
        // Two fingers close from 200 to 100 apart: the middle frame, 100 wide, halves.
        touch(view, MotionEvent.ACTION_DOWN, 100, 300);
        // Second finger down: mean (200, 300), spread 200, only recorded.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 300, 300);
        // Mean unchanged, spread 100: width 100 × 100 / 200 = 50 about centre 100, so 75..125 on
        // both axes.
        touch(view, MotionEvent.ACTION_MOVE, 150, 300, 250, 300);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 300, 250, 300);
        // One finger drags it right, to the image's edge.
        touch(view, MotionEvent.ACTION_MOVE, 150, 300);
        // The drag overshoots, and the clamp sets the frame to 150..200 across, still 75..125
        // down.
        touch(view, MotionEvent.ACTION_MOVE, 3000, 300);
        cropScreen.findViewById(R.id.btn_crop).performClick();
        shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        EditActivity edit = start(EditActivity.class, nextStarted());
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_edit)).getDrawable()).getBitmap();
        assertEquals(50, shown.getWidth());
        // The crop is (150, 75)..(200, 125): pixel (0, 0) is image pixel (150, 75), so red 150 and
        // green 75; (49, 49) is (199, 124).
        assertEquals(Color.rgb(150, 75, 0), shown.getPixel(0, 0));
        assertEquals(Color.rgb(199, 124, 0), shown.getPixel(49, 49));
    }

    @Test
    public void savedImagesAreListedInMyCreation() throws Exception {
        home.findViewById(R.id.btn_mycreationCS).performClick();
        Intent creations = nextStarted();
        // The folder starts empty, so the grid has no cells.
        assertEquals(0, ((GridView) start(CreationActivity.class, creations).findViewById(R.id.grid)).getCount());
        EditActivity edit = start(EditActivity.class, new Intent().putExtra("FINAL_URI", PICTURE.toString()));
        edit.findViewById(R.id.btn_save).performClick();
        // Two saves of one image make two files, each with a new temp name.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(2, EditActivity.getCreationDir(edit).listFiles().length);
        assertEquals(2, ((GridView) start(CreationActivity.class, creations).findViewById(R.id.grid)).getCount());
    }
}
