package com.orhanobut.logger;

import android.util.Log;

/**
 * The printer behind d. It writes to android.util.Log under its tag and prints nothing while its
 * settings are at LogLevel.NONE. a logs at debug, b at error and c at info.
 */
final class e implements f {

    private String tag = "PRETTYLOGGER";
    private final g settings = new g();

    @Override
    public g a(String tag) {
        this.tag = tag;
        return settings;
    }

    @Override
    public void a(Object object) {
        print(Log.DEBUG, String.valueOf(object));
    }

    @Override
    public void a(String message, Object... args) {
        print(Log.DEBUG, message, args);
    }

    @Override
    public void b(String message, Object... args) {
        print(Log.ERROR, message, args);
    }

    @Override
    public void c(String message, Object... args) {
        print(Log.INFO, message, args);
    }

    private void print(int priority, String message, Object... args) {
        if (settings.a() == LogLevel.NONE) {
            return;
        }
        // Without arguments the message is printed as it is, so a '%' in it is no format.
        Log.println(priority, tag, args.length == 0 ? message : String.format(message, args));
    }
}
