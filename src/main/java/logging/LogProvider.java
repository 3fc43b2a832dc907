/*
 * Hands out Loggers from one shared instance, and each Logger writes error messages with their
 * throwable to the Android log, using its name as the tag.
 */
package logging;

import android.util.Log;

public class LogProvider {

    private static final LogProvider instance = new LogProvider();

    public static LogProvider getInstance() {
        return instance;
    }

    public Logger getLogger(String name) {
        return new Logger(name);
    }

    public static class Logger {

        private final String name;

        Logger(String name) {
            this.name = name;
        }

        public void error(String message, Throwable throwable) {
            Log.e(name, message, throwable);
        }
    }
}
