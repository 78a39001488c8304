/*
 * Builds a scrolling list of text views in code. After a flush with the score service, each
 * board's name heads its ranked scores, followed by an achievements heading and one line per
 * listed achievement, ticked when unlocked and boxed when not. Board names and achievement keys
 * are shown through Social.text, so each needs a string resource of that name.
 */
package eu.bl.common.social;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.bl.common.base.BaseApp;

/**
 * Highscores: each board's best scores, highest first, then the achievements, unlocked ones marked
 */
public class DashboardActivity extends Activity
{
    // The achievements the game unlocks
    private static final String[] ACHIEVEMENTS = {"level5", "level10", "level15", "level20", "hidden1"};

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        BaseApp.instance.setActivityBackground(this);

        Social social = Social.instance;
        ScrollView scroll = new ScrollView(this);

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        scroll.addView(list);
        setContentView(scroll);

        // The rankings as the service holds them
        social.resume();
        for (Leaderboard board : social.boards)
        {
            add(social.text(board.name), 22);
            for (int i = 0; i < board.top.length; i++)
            {
                // Ranks start at 1: index 0 shows as "1. " then the score.
                add((i + 1) + ". " + board.top[i], 16);
            }
        }

        add(social.text("social_achievements"), 22);
        for (String name : ACHIEVEMENTS)
        {
            add((social.isUnlocked(name) ? "\u2714 " : "\u2610 ") + social.text(name), 16);
        }
    }

    private void add(String text, float size)
    {
        TextView view = new TextView(this);

        view.setText(text);
        view.setTextSize(size);
        list.addView(view);
    }
}
