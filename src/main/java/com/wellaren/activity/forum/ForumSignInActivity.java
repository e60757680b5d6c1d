/*
 * Collects a user name and password and signs in through the shared forum store on the background
 * worker, so a click never blocks the main thread. A click builds a SignInTask from the fields'
 * current text. The task disables the button, hands the pair to the store as held credentials and
 * calls signIn. Back on the main thread it re-enables the button and then either persists the pair
 * and finishes, or shows the server's message.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.movie.news.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module that its intent names. On success the credentials are stored for
 * the next start and the screen finishes with RESULT_OK; on failure it shows the server's message.
 */
public class ForumSignInActivity extends Activity {
    private ApplicationContext applicationContext;
    private long moduleId;
    private EditText userName;
    private EditText password;
    private Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        applicationContext = (ApplicationContext) getApplicationContext();
        // A missing extra yields module 0, which getAccount would then create as a fresh, empty
        // account.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userName = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The texts are read at click time, so each click signs in with whatever the
                // fields hold then; an empty field is sent as an empty string.
                new SignInTask(userName.getText().toString(), password.getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        private final String name;
        private final String secret;

        SignInTask(String name, String secret) {
            this.name = name;
            this.secret = secret;
        }

        @Override
        protected void onPreExecute() {
            // The button stays disabled until onPostExecute, so it can't start another sign-in
            // before this one's result is handled.
            signInButton.setEnabled(false);
        }

        @Override
        protected Object doInBackground() {
            try {
                // setCredentials must come first because signIn reads the held pair and, without
                // one, fails without asking the server; signIn also drops a pair the server
                // refuses.
                applicationContext.forumStore.setCredentials(name, secret);
                return applicationContext.forumStore.signIn(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            signInButton.setEnabled(true);
            ForumDataStore.ServiceResult<?> signIn = (ForumDataStore.ServiceResult<?>) result;
            // Only a success persists the pair, keyed by the account's module id, so the next
            // start can sign in again.
            if (signIn != null && signIn.success) {
                ForumAccount account = applicationContext.forumStore.getAccount(moduleId);
                applicationContext.credentialStore.setUserName(account, name);
                applicationContext.credentialStore.setPassword(account, secret);
                setResult(RESULT_OK);
                finish();
            } else if (signIn != null && signIn.message != null) {
                Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
