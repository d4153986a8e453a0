/*
 * Stand-in for the remote-logging client that Logger and HttpConnection call under shrunk names
 * (that client is not served). It hands on to io.sentry:sentry.
 */
package com.a.a;

import android.content.Context;

import com.a.a.a_2.h;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

public class f {

    private static final f instance = new f();

    /* The one instance */
    public static f a() {
        return instance;
    }

    /* Initialises Sentry with the DSN when enabled; debug turns on Sentry's own diagnostics */
    public void a(boolean enabled, Boolean debug, Context context, String dsn) {
        if (!enabled) {
            return;
        }
        Sentry.init(options -> {
            options.setDsn(dsn);
            options.setDebug(Boolean.TRUE.equals(debug));
        });
    }

    /* Captures the message at that level; Sentry drops it until initialised */
    public void a(String message, h level) {
        Sentry.captureMessage(message, SentryLevel.valueOf(level.name()));
    }
}
