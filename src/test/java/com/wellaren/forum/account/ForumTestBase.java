/*
 * Base class for Robolectric tests of the forum account screens. Before each test it copies the
 * seed forum.json into a per-test temporary folder, starts ForumServer on port 8089 over that
 * copy, and takes the application and its forum module 1. After each test it stops the server.
 * Because ForumServer rereads its file on every request, a test can change the forum mid-test with
 * editForum. The helpers pump the main looper, tap and read rows of card views, read the options
 * menu, and fake a returned activity result.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hes.press.sport.R;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumModuleSettings;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the forum stand-in on the address of the app's settings, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    /**
     * A new server for each test, created in startForum and stopped in stopForum.
     */
    protected ForumServer forum;
    protected ApplicationContext app;
    protected ForumModuleSettings module;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File forumData;

    /** Starts the stand-in on a copy of its data file, which a test may edit. */
    @Before
    public void startForum() throws Exception {
        forumData = folder.newFile("forum.json");
        // REPLACE_EXISTING is needed because newFile has already created an empty file, which
        // Files.copy would otherwise refuse to overwrite. The source path is relative to the
        // working directory.
        Files.copy(new File("stubs/forum/forum.json").toPath(), forumData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The port is fixed, so start throws if a server from an earlier test is still bound to
        // it.
        forum = ForumServer.start(8089, forumData);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The module that storeCredentials writes to.
        module = app.forumManager.getModule(1);
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /**
     * Replaces every occurrence as plain text, with no JSON parsing. The next request sees the
     * change. If the result is not valid JSON, ForumServer answers every call with 503.
     */
    protected void editForum(String text, String replacement) throws Exception {
        String data = new String(Files.readAllBytes(forumData.toPath()), "UTF-8");
        Files.write(forumData.toPath(), data.replace(text, replacement).getBytes("UTF-8"));
    }

    protected void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(module, userName);
        app.credentialStore.setPassword(module, password);
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. Each pass runs the main looper's pending tasks, then tests
        // the condition, then sleeps 10 ms so background threads can progress. The condition is
        // checked once more after the deadline before fail throws.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    protected static void click(View card, String label) {
        // Rows are touchable because CardViewNative gives each one a click listener. The first row
        // whose label matches exactly is clicked.
        for (View row : card.getTouchables()) {
            TextView rowLabel = (TextView) row.findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    protected static Menu menu(Activity activity) {
        // Runs pending main-thread work first, so a menu created or invalidated by earlier steps
        // is current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    protected static int iconRes(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Delivers a result for request 111 to the activity's fragment, as when a screen it started ends. */
    protected static void deliverResult111(FragmentActivity activity) {
        // Assumes the fragment under test is the first one registered; get(0) throws if there is
        // none.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // Starting the activity through the fragment routes the result to that fragment's
        // onActivityResult with request 111. receiveResult then matches the recorded intent, so
        // this call must come first.
        fragment.startActivityForResult(new Intent(activity, ForumSettingsActivity.class), 111);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    /** A card view's header title, then each row's label and value. */
    protected static List<String> texts(View cardView) {
        // Assumes the layout CardViewNative builds: the header is child 0, and every later child
        // is a row. For example, the label "Posts" with value "12" gives "Posts 12", while an
        // empty value gives just "Posts".
        List<String> texts = new ArrayList<String>();
        ViewGroup card = (ViewGroup) cardView;
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            String value = ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString();
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + (value.isEmpty() ? "" : " " + value));
        }
        return texts;
    }
}
