package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the forum module that its intent names. */
public class ForumStatisticsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses MainActivity.show, so it gets the same action bar colour and keeps its fragment
        // after a recreation. The module id is 0 if the intent has none.
        MainActivity.show(this, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }
}
