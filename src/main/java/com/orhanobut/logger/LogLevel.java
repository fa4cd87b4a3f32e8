/*
 * Two-level switch that LoggerPrinter reads before every print.
 */
package com.orhanobut.logger;

/**
 * FULL prints every call; NONE prints nothing.
 */
public enum LogLevel {
    FULL,
    NONE
}
