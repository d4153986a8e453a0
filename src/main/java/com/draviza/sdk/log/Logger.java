/*
 * Routes log messages to Android logcat, to Sentry, or to both, through one lazily created shared
 * instance. configure sets the two switches and initializes Sentry when remote logging is on.
 * Until configure is called both switches are false, so log calls print and send nothing. log
 * picks a path by LogScope, and each path checks its switch before printing through the print
 * helpers or sending with Sentry.captureMessage at the matching level. Logcat output is split into
 * pieces of at most 4000 characters.
 */
package com.draviza.sdk.log;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

public class Logger {

    public enum LogLevel {
        DEBUG,
        WARNING,
        ERROR,
        INFO
    }

    public enum LogScope {
        LOCAL,
        SENTRY,
        ALL
    }

    private boolean debugEnabled = false;
    private boolean sentryEnabled;

    private static Logger instance;

    private Logger() {
    }

    /**
     * Creates the instance on first use and returns the same one afterwards, so calling configure
     * on it affects every caller.
     */
    public static Logger getInstance() {
        if (instance==null) {
            instance = new Logger();
        }
        return instance;
    }

    /* Log Config */
    public void configure(boolean debuggable, Boolean using_debugger, boolean sentryEnabled, String dsn, Context context) {
        this.debugEnabled = debuggable;
        this.sentryEnabled = sentryEnabled;
        if (sentryEnabled) {
            Sentry.init(options -> {
                options.setDsn(dsn);
                options.setDebug(Boolean.TRUE.equals(using_debugger));
            });
        }
    }

    /* Methods to provide all printing/logging features of the applications at one place */
    public void log(String TAG,String message, Logger.LogLevel logLevel, Logger.LogScope logScope){
        // The TAG reaches only logcat; Sentry receives the message text alone.
        switch (logScope){
            case LOCAL:{
                logLocal(TAG, message, logLevel);
                break;
            }
            case SENTRY:{
                logRemote(TAG, message, logLevel);
                break;
            }
            case ALL:{
                logAll(TAG, message, logLevel);
                break;
            }
        }
    }
    /**
     * Drops the message unless debugEnabled was set by configure.
     */
    private void logLocal(String TAG, String message, Logger.LogLevel logLevel){
            if (debugEnabled) {
                switch (logLevel) {
                    case DEBUG: {
                        printDebug(TAG, message);
                        break;
                    }
                    case ERROR: {
                        printError(TAG, message);
                        break;
                    }
                    case WARNING: {
                        printWarning(TAG, message);
                        break;
                    }
                    case INFO: {
                        printInfo(TAG, message);
                        break;
                    }
                }
            }
    }
    private void logRemote(String TAG, String message, Logger.LogLevel logLevel){
            if (sentryEnabled) {
                switch (logLevel) {
                    case DEBUG: {
                        Sentry.captureMessage(message, SentryLevel.DEBUG);
                        break;
                    }
                    case ERROR: {
                        Sentry.captureMessage(message, SentryLevel.ERROR);
                        break;
                    }
                    case WARNING: {
                        Sentry.captureMessage(message, SentryLevel.WARNING);
                        break;
                    }
                    case INFO: {
                        Sentry.captureMessage(message, SentryLevel.INFO);
                        break;
                    }
                }
            }
    }
    private void logAll(String TAG, String message, Logger.LogLevel logLevel){
            // With both switches on, the message goes to both outputs. With sentryEnabled false it
            // goes to logLocal, which still needs debugEnabled. With sentryEnabled true and
            // debugging off it goes only to Sentry.
            if (debugEnabled && sentryEnabled) {
                switch (logLevel) {
                    case DEBUG: {
                        printDebug(TAG,message);
                        Sentry.captureMessage(message, SentryLevel.DEBUG);
                        break;
                    }
                    case ERROR: {
                        printError(TAG,message);
                        Sentry.captureMessage(message, SentryLevel.ERROR);
                        break;
                    }
                    case WARNING: {
                        printWarning(TAG,message);
                        Sentry.captureMessage(message, SentryLevel.WARNING);
                        break;
                    }
                    case INFO: {
                        printInfo(TAG,message);
                        Sentry.captureMessage(message, SentryLevel.INFO);
                        break;
                    }
                }
            } else if (!sentryEnabled) {
                logLocal(TAG, message, logLevel);
            } else if (sentryEnabled) {
                logRemote(TAG, message, logLevel);
            }
    }

    /**
     * Recurses on the rest of the string, so 9000 characters print as 4000, 4000 and 1000.
     */
    private void printDebug(String TAG,String message) {
        if(message.length() > 4000) {
            Log.d(TAG, message.substring(0, 4000));
            printDebug(TAG,message.substring(4000));
        } else
            Log.d(TAG, message);
    }

    /**
     * Splits long messages into 4000-character pieces in the same way as printDebug, but at error
     * level.
     */
    private void printError(String TAG,String message) {
        if(message.length() > 4000) {
            Log.e(TAG, message.substring(0, 4000));
            printError(TAG,message.substring(4000));
        } else
            Log.e(TAG, message);
    }
    private void printInfo(String TAG, String message) {
        if(message.length() > 4000) {
            Log.i(TAG, message.substring(0, 4000));
            printInfo(TAG,message.substring(4000));
        } else
            Log.i(TAG, message);
    }
    private void printWarning(String TAG, String message) {
        if(message.length() > 4000) {
            Log.w(TAG, message.substring(0, 4000));
            printWarning(TAG,message.substring(4000));
        } else
            Log.w(TAG, message);
    }

}
