/*
 * Checks the app's launch path and its packaged resources. One test finds the launcher activity
 * from the package's launch intent, builds it, draws one frame and runs the looper, then expects
 * exactly the entries Play, Highscores and About, in that order. The other compares every field of
 * every nested R class, plus the common library's drawables, with the id the resources resolve for
 * that name in package eu.bl.swipe. More than 100 matches are required, so a run where nothing
 * resolves fails.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheMainMenu() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("eu.bl.swipe");
        // The launcher class is loaded by name from the intent's component, so the test follows
        // whatever activity the manifest declares.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // the first frame of the background shows the menu
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // Runs the main looper's work due within 500 ms of simulated time before the list is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        ListView menu = activity.findViewById(android.R.id.list);
        String[] entries = { "Play", "Highscores", "About" };
        assertEquals(entries.length, menu.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++)
        {
            // Each row is built with no view to reuse and must be a TextView.
            assertEquals(entries[i], ((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString());
        }
    }

    @Test
    public void packagedResourcesHaveTheIdsOfR() throws Exception
    {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses())
        {
            // The simple name of a nested R class, such as string or layout, is the resource type
            // that getIdentifier expects.
            checked += check(resources, type.getSimpleName(), type.getFields());
        }
        // The library's drawables are looked up under the app's package, where its resources are
        // packaged.
        checked += check(resources, "drawable", eu.bl.common.R.drawable.class.getFields());
        assertEquals(true, checked > 100);
    }

    private static int check(Resources resources, String type, Field[] fields) throws Exception
    {
        int checked = 0;
        for (Field field : fields)
        {
            // R fields spell style names with underscores where the resource has dots, so a field
            // Theme_App is looked up as Theme.App.
            String name = type.equals("style") ? field.getName().replace('_', '.') : field.getName();
            int id = resources.getIdentifier(name, type, "eu.bl.swipe");
            // A name that does not resolve gives 0 and is skipped, so only resolvable names are
            // compared and counted.
            if (id != 0)
            {
                assertEquals(type + "/" + name, field.getInt(null), id);
                checked++;
            }
        }
        return checked;
    }
}
