/*
 * Starts the app on the forum module's account screen and gives every screen of the module one way
 * to host its fragment. showFragment tints the action bar from the theme in the application's
 * settings. On a first creation only, it also adds the fragment with the module id in its
 * arguments. ForumStatisticsActivity uses the same method, so both screens share these rules.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.hes.press.sport.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the account screen of the app's forum module. */
public class MainActivity extends AppCompatActivity {

    /**
     * Hosts the account fragment for the module id read from the app's integer resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(this, savedInstanceState, new ForumAccountFragment(),
                getResources().getInteger(R.integer.forum_module_id));
    }

    /** Rebuilds the navigation that depends on the account: the options menu and its search. */
    public void refreshNavigation() {
        // The menu is built again, so items that depend on the signed-in state are shown or hidden
        // anew.
        supportInvalidateOptionsMenu();
    }

    /**
     * Colours the activity's action bar by the theme and, on a first start, shows the fragment
     * for the forum module as the activity's content.
     */
    public static void showFragment(AppCompatActivity activity, Bundle savedInstanceState, Fragment fragment,
                                    long moduleId) {
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot read, and
        // the activity's theme must provide an action bar.
        activity.getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(app.metadata.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the fragment it already holds, so
        // adding another here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", moduleId);
            fragment.setArguments(arguments);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
