package com.orhanobut.logger;

/**
 * The settings of one printer: its log level, FULL until set otherwise.
 */
public final class g {

    private LogLevel a = LogLevel.FULL;

    public g a(LogLevel logLevel) {
        a = logLevel;
        return this;
    }

    public LogLevel a() {
        return a;
    }
}
