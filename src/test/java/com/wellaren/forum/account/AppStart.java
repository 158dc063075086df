/*
 * Drives the real launch path headlessly and records its outcome. It resolves the launcher
 * activity from the package manager as a device would and waits for the account card. It then lets
 * pending main-thread work run, renders the window to a bitmap and dumps each card's texts. The
 * native graphics mode makes drawing produce real pixels, and the qualifier fixes a 360 by 640 dp
 * screen so the image size repeats.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.hes.press.sport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command (see README.md), not a test: runs the forum stand-in and starts the app as the
 * launcher does, with -Duser and -Dpassword stored as the credentials, if given. Writes what the
 * account screen shows to target/screen.png and its cards to target/screen.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends ForumTestBase {

    @Test
    public void start() throws Exception {
        // Credentials are stored before the activity is built, so the first load already signs in;
        // without -Duser nothing is stored and the screen shows a guest.
        if (System.getProperty("user") != null) {
            storeCredentials(System.getProperty("user"), System.getProperty("password"));
        }
        // Uses the launcher intent rather than naming MainActivity, so whichever activity the
        // manifest marks as launcher is the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The account card becoming visible marks the end of its loading.
        await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        // Advances the main looper by one more second so posted work, such as image loads, can run
        // before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so it holds the whole window
        // including the action bar.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Paths are relative to the working directory, and the target folder must already exist or
        // FileOutputStream throws.
        FileOutputStream png = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();

        // Each card's texts form one line in list form, account card first; the same text goes to
        // the file and to standard output.
        String text = texts(activity.findViewById(R.id.card_account)) + "\n" + texts(activity.findViewById(R.id.card_forum)) + "\n";
        PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8");
        out.print(text);
        out.close();
        System.out.print(text);
    }
}
