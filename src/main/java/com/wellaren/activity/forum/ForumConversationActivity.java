package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the forum module that the account screen opens; its content is not part of this module. */
public class ForumConversationActivity extends AppCompatActivity {
}
