package eu.bl.common.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import eu.bl.common.R;
import eu.bl.common.base.SoundManager;

/**
 * Leaderboards and achievements; the boards talk to the score service stand-in
 */
public class Social
{
    public static Social instance;

    public Leaderboard[] boards;

    private final Context context;
    // Unlocked achievements, kept across restarts
    private final SharedPreferences achievements;
    // null until start connects (flush connects too)
    private ScoreService service;

    public Social(Context context, int count)
    {
        this.context = context;
        achievements = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
        boards = new Leaderboard[count];
        for (int i = 0; i < count; i++)
        {
            boards[i] = new Leaderboard();
        }
    }

    /**
     * Connects the boards to the service
     */
    public void start()
    {
        if (service == null)
        {
            service = new ScoreService(context);
        }
    }

    /**
     * Brings the boards up to date with the service
     */
    public void resume()
    {
        flush();
    }

    /**
     * Sends the pending scores (connecting first if needed) and takes back each board's ranking
     */
    public void flush()
    {
        start();
        for (Leaderboard board : boards)
        {
            for (int score : board.pending)
            {
                service.post(board.name, score);
            }
            board.pending.clear();
            board.top = service.top(board.name);
        }
    }

    /**
     * Whether the service ranks a score of the board (-1: of any board) as of the last flush
     */
    public boolean canSubmit(int board)
    {
        for (int i = 0; i < boards.length; i++)
        {
            if ((board < 0 || board == i) && boards[i].top.length > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an achievement is unlocked
     */
    boolean isUnlocked(String name)
    {
        return achievements.getInt(name, 0) > 0;
    }

    /**
     * Records an achievement once it reaches count, with its sound and a notification
     */
    public void unlock(String name, int count)
    {
        if (achievements.getInt(name, 0) >= count)
        {
            return;
        }
        achievements.edit().putInt(name, count).apply();
        SoundManager.play(-11);
        showNotification(text(name), text("social_unlock"),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.sn_dashboard_achievements),
                context.getResources().getIdentifier("SocialAchievementToast", "attr", context.getPackageName()),
                Toast.LENGTH_LONG, true);
    }

    /**
     * Shows title, text and icon in a toast styled by the style the theme gives styleAttr;
     * duration is Toast's, top puts it at the top of the screen
     */
    public void showNotification(String text, String title, Bitmap icon, int styleAttr, int duration, boolean top)
    {
        // The app theme (the manifest's) names the style
        Context themed = new ContextThemeWrapper(context, context.getApplicationInfo().theme);
        TypedValue style = new TypedValue();

        themed.getTheme().resolveAttribute(styleAttr, style, true);

        TextView view = new TextView(themed, null, 0, style.resourceId);
        Toast toast = new Toast(context);

        view.setText(title + "\n" + text);
        view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), icon), null, null, null);
        toast.setView(view);
        toast.setDuration(duration);
        if (top)
        {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        toast.show();
    }

    /**
     * The app's string resource of that name
     */
    String text(String name)
    {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
