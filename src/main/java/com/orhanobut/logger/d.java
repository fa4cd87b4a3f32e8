package com.orhanobut.logger;

/**
 * Each tagged call swaps in a fresh instance before delegating, so anything set on the previous
 * one is dropped.
 */
public final class d {

    private static f a = new e();

    private d() {
        // no instance
    }

    public static g a(){
        return a("PRETTYLOGGER");
    }

    public static g a(String tag) {
        a=new e();
       return  a.a(tag);
    }

    public static void a(Object object) {
        a.a(object);
    }

    public static void a(String message, Object... args) {
        a.a(message, args);
    }

    /**
     * Crossed on purpose or not, b forwards to f.c and c forwards to f.b.
     */
    public static void b(String message, Object... args) {
        a.c(message, args);
    }

    public static void c(String message, Object... args) {
        a.b(message, args);
    }
}
