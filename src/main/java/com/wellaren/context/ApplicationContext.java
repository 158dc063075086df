/*
 * Builds, once per process, the state that every screen reads through getApplication(). That state
 * is the theme colours and the one forum module from resources, the ForumManager that talks to
 * that module's forum, and the CredentialStore that keeps its sign-in. The fields are public and
 * mutable, so a value changed before a screen is built is the one that screen uses.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hes.press.sport.R;
import com.wellaren.data.model.ForumModuleSettings;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

/** The application: the app's settings, from res/values/settings.xml, and its forum services. */
public class ApplicationContext extends Application {

    /**
     * Colour strings taken from string resources; ActionBarBgColor is parsed with Color.parseColor
     * whenever a screen is shown.
     */
    public static final class Theme {
        // "DARK" picks the dark layouts; any other value the light ones.
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public static final class Metadata {
        public final Theme theme = new Theme();
    }

    public final Metadata metadata = new Metadata();
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the image library is ready before any screen loads an avatar.
        Fresco.initialize(this);
        metadata.theme.PrimaryBgColor = getString(R.string.theme_primary_bg_color);
        metadata.theme.ActionBarBgColor = getString(R.string.theme_action_bar_bg_color);
        // The only module the manager knows; getModule returns null for any other id.
        ForumModuleSettings module = new ForumModuleSettings(getResources().getInteger(R.integer.forum_module_id),
                getString(R.string.forum_url), getResources().getBoolean(R.bool.forum_member_list_hidden));
        forumManager = new ForumManager(module);
        credentialStore = new CredentialStore(this);
    }

    /** The forum screens are started from this context, outside any activity: in a new task. */
    @Override
    public void startActivity(Intent intent) {
        // The flag is added to every intent started through the application, not only to the forum
        // screens.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
