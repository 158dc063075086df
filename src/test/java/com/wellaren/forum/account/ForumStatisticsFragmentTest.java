/*
 * Checks the statistics screen: the counters it lists and their formatting, the toast with a
 * value's full text, and the empty view when the forum is unreachable or answers with something
 * unreadable. It also checks reloading by refresh and by result 111.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.hes.press.sport.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumTestBase {

    private ForumStatisticsActivity start(Intent intent) throws Exception {
        final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
                .setup().get();
        // Loading ends either with the card or with the empty view, so the wait accepts both.
        await(() -> card(activity).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private ForumStatisticsActivity start() throws Exception {
        // Module id 1, as the forum card's Statistics row sends it.
        return start(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L));
    }

    private static View card(ForumStatisticsActivity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private static void assertEmpty(ForumStatisticsActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, card(activity).getVisibility());
    }

    @Test
    public void statisticsRowOpensTheForumsCounters() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        await(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.card_forum), "Statistics");
        // Starts the screen with the exact intent the row sent, so the row's extras are what is
        // tested.
        ForumStatisticsActivity activity = start(shadowOf(app).getNextStartedActivity());
        // A header plus one row per counter; 1234 guests show grouped as "1,234".
        assertEquals(asList("Statistics", "Threads 2", "Posts 4", "Members 3", "Active members 2", "Online 0",
                "Guests online 1,234"), texts(card(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(R.drawable.ic_refresh_white_24dp, iconRes(menu(activity).findItem(R.id.menu_refresh)));
    }

    @Test
    public void tappingARowToastsItsFullValueOfWhichLongOnesShowCut() throws Exception {
        // 12345678901234567 still fits in a long.
        editForum("\"guests\": 1234", "\"guests\": 12345678901234567");
        ForumStatisticsActivity activity = start();
        // The grouped value "12,345,678,901,234,567" has 22 characters; the row keeps the first 19
        // and adds "...".
        assertEquals("Guests online 12,345,678,901,234,...", texts(card(activity)).get(6));
        click(card(activity), "Guests online");
        // The toast shows the grouped value in full.
        assertEquals("12,345,678,901,234,567", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forumDownShowsTheEmptyView() throws Exception {
        // A connection failure shows the empty view without a toast.
        forum.stop();
        assertEmpty(start());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void forumFailureShowsTheEmptyViewAndItsMessage() throws Exception {
        // Removing every "{" from the answers makes them fail to parse, which adds the message
        // toast to the empty view.
        editForum("{", "");
        assertEmpty(start());
        assertEquals("The forum is unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        ForumStatisticsActivity activity = start();
        assertEquals(R.drawable.ic_refresh_black_24dp, iconRes(menu(activity).findItem(R.id.menu_refresh)));

        // Refresh reloads and shows the changed guests count.
        editForum("\"guests\": 1234", "\"guests\": 99");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> texts(card(activity)).get(6).equals("Guests online 99"));

        // Removing the guests entry makes that counter null and its row disappears, leaving 6 rows
        // instead of 7.
        editForum("\"guests\": 99,", "");
        deliverResult111(activity);
        await(() -> texts(card(activity)).size() == 6);
    }
}
