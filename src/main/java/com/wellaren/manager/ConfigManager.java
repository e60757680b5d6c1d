package com.wellaren.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from assets/settings.properties.
 */
public class ConfigManager {
    public final Metadata metadata = new Metadata();

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (IOException ex) {
            // Without settings nothing can run, so startup fails here and doesn't go on with null
            // settings.
            throw new IllegalStateException("The app's settings can't be read", ex);
        }
        metadata.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        metadata.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        // parseLong throws NumberFormatException if ForumModuleId is missing or not a number. The
        // other keys just come back null when missing.
        metadata.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
        // Request paths are added with no separator, e.g. ".../api/" + "signin" gives
        // ".../api/signin".
        metadata.ForumServerUrl = settings.getProperty("ForumServerUrl");
    }

    public static class Metadata {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, "#RRGGBB". */
        public String ActionBarBgColor;
        public long ForumModuleId;
        /** The forum module's server, ending in "/". */
        public String ForumServerUrl;
    }
}
