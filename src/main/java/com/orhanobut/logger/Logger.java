/*
 * Static entry point that forwards every call to one shared Printer. init replaces that printer,
 * so only the Settings returned by the latest init govern later calls.
 */
package com.orhanobut.logger;

/**
 * Each tagged call swaps in a fresh instance before delegating, so anything set on the previous
 * one is dropped.
 */
public final class Logger {

    /**
     * Works before any init, printing at FULL under the default tag.
     */
    private static Printer printer = new LoggerPrinter();

    private Logger() {
        // no instance
    }

    public static Settings init(){
        return init("PRETTYLOGGER");
    }

    public static Settings init(String tag) {
        printer=new LoggerPrinter();
       return  printer.init(tag);
    }

    public static void d(Object object) {
        printer.d(object);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }
}
