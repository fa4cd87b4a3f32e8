package com.orhanobut.logger;

/**
 * The contract behind every static call that d forwards.
 */
public interface f {
    g a(String tag);

    void a(Object object);

    void a(String message, Object... args);

    void b(String message, Object... args);

    void c(String message, Object... args);
}
