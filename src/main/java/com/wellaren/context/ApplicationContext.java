package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumDataStore;

/**
 * The application: holds the settings, the forum store and the stored credentials that every
 * screen reads.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumDataStore forumStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the forum store reads the server URL from these settings. An unreadable
        // settings file stops the app here.
        configManager = new ConfigManager(this);
        forumStore = new ForumDataStore(configManager);
        credentialStore = new CredentialStore(this);
    }
}
