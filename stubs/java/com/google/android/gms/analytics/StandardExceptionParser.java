package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the Google Analytics exception parser: describes an exception by
 * its class, message and thread.
 */
public class StandardExceptionParser {

    /**
     * Both arguments are ignored; the real parser uses them to pick the app's own stack frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + " {" + threadName + "}";
    }
}
