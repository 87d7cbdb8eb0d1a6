/*
 * Starts the launcher activity under Robolectric on a 360x640 dp extra-high-density screen, lets
 * the main looper and real time run, then draws the window's decor view into a bitmap and
 * compresses it to PNG.
 */
package galteza.san.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import galteza.san.photo.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's launcher activity under Robolectric and writes its screen to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        for (int i = 0; i < 60; i++) { // the service's replies come meanwhile
            // Each round advances the paused main looper by 50 ms and sleeps 50 ms of real time;
            // 60 rounds make about three seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // At xhdpi, 2 pixels per dp, the 360x640 dp screen is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/home.png"));
    }
}
