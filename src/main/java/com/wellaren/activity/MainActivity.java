package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the settings' forum module.
 */
public class MainActivity extends Activity {
    private Fragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
        // Module id from the settings. After a recreation show() returns the fragment already on
        // screen, so this field points at the fragment the user sees and not at the new one.
        accountFragment = show(this, new ForumAccountFragment(), applicationContext.configManager.metadata.ForumModuleId);
    }

    /** Rebuilds the options menu and has the account screen load again after a sign-in or sign-out. */
    public void refreshAccountState() {
        invalidateOptionsMenu();
        // Called directly and not by a finished activity, so there is no result intent and data is
        // null.
        accountFragment.onActivityResult(111, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign-in, 7: sign-up, both started by the account screen from this activity.
        if (requestCode == 3 || requestCode == 7) {
            refreshAccountState();
        }
    }

    /**
     * Paints the activity's action bar with the settings' ActionBarBgColor and shows the fragment
     * for the forum module, or the one the activity already shows after being recreated.
     */
    public static Fragment show(Activity activity, Fragment fragment, long moduleId) {
        ApplicationContext applicationContext = (ApplicationContext) activity.getApplicationContext();
        activity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(applicationContext.configManager.metadata.ActionBarBgColor)));
        // After a recreation the framework has already put the old fragment back in
        // android.R.id.content. Adding another would stack two screens, so the passed fragment
        // goes unused.
        Fragment shown = activity.getFragmentManager().findFragmentById(android.R.id.content);
        if (shown != null) {
            return shown;
        }
        Bundle arguments = new Bundle();
        // Passed as arguments, so the fragment still has its module after a recreation.
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        return fragment;
    }
}
