/*
 * Mutable level holder. logLevel returns this, so the call can be chained straight after
 * Logger.init.
 */
package com.orhanobut.logger;

/**
 * The settings of one printer: its log level, FULL until set otherwise.
 */
public final class Settings {

    private LogLevel logLevel = LogLevel.FULL;

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }
}
