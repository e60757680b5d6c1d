package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger program that the account screen opens; it isn't part of this module. */
public class ForumMessageActivity extends Activity {
}
