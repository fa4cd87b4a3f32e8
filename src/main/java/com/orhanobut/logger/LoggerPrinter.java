/*
 * Holds one tag and one Settings object. init changes the tag and returns that Settings so the
 * caller can set the level. Every d, i and e call goes through print with its Android log
 * priority.
 */
package com.orhanobut.logger;

import android.util.Log;

/**
 * The printer behind Logger. It writes to android.util.Log under its tag and prints nothing while
 * its settings are at LogLevel.NONE.
 */
final class LoggerPrinter implements Printer {

    private String tag = "PRETTYLOGGER";
    private final Settings settings = new Settings();

    @Override
    public Settings init(String tag) {
        this.tag = tag;
        return settings;
    }

    @Override
    public void d(Object object) {
        print(Log.DEBUG, String.valueOf(object));
    }

    @Override
    public void d(String message, Object... args) {
        print(Log.DEBUG, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        print(Log.ERROR, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        print(Log.INFO, message, args);
    }

    private void print(int priority, String message, Object... args) {
        // The level is read on every call, so a change made through the returned Settings takes
        // effect at once.
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        // Without arguments the message is printed as it is, so a '%' in it is no format.
        Log.println(priority, tag, args.length == 0 ? message : String.format(message, args));
    }
}
