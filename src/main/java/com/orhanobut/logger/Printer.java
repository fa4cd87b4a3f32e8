/*
 * Abstraction that lets Logger swap printers; init sets the tag and returns the settings to
 * adjust.
 */
package com.orhanobut.logger;

/**
 * The contract behind every static call that Logger forwards.
 */
public interface Printer {
    Settings init(String tag);

    void d(Object object);

    void d(String message, Object... args);

    void e(String message, Object... args);

    void i(String message, Object... args);
}
