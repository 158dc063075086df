/*
 * Hosts the statistics fragment through MainActivity.showFragment, so its action bar colour and
 * fragment arguments follow the account screen's rules.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows the statistics of the forum module given as ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives module id 0.
        MainActivity.showFragment(this, savedInstanceState, new ForumStatisticsFragment(),
                getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }
}
