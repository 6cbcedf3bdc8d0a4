/*
 * Writes a message to Log.d under its LogConfig's tag only when the global flag is set and the tag
 * has an enabled config.
 */
package org.brivelor.app.log;

import android.util.Log;

import java.util.HashMap;

public class Logger {

    private static boolean enabled;

    private static HashMap<String, LogConfig> tagConfigs;

    static {
        tagConfigs = new HashMap<>();
    }

    public static void log(final String tag, final String message) {
        if (!enabled) {
            return;
        }
        final LogConfig config = tagConfigs.get(tag);
        if (config != null) {
            if (!config.enabled) {
                // A disabled config is dropped on first use, so later messages with that tag end
                // at the null check.
                tagConfigs.remove(tag);
                return;
            }
            Log.d(config.tag, message);
        }
    }

    private static class LogConfig {
        public String tag;
        public boolean enabled;
    }
}
