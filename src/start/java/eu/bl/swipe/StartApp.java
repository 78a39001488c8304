package eu.bl.swipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The host's part: starts the manifest's launcher activity under the manifest's application,
 * lets it run a few seconds of app time and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);

        // A frame every 30 ms, drawn as the device's screen draws it, at the frame's time
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (int i = 0; i <= 100; i++)
        {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            drawingTime.setLong(attachInfo.get(screen), SystemClock.uptimeMillis());
            screen.draw(new Canvas(picture));
        }

        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
