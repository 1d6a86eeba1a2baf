package com.google.android.gms.gcm;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for GCM topic subscriptions: keeps the topics subscribed per token; there is no GCM
 * server here.
 */
public class GcmPubSub {

    private static GcmPubSub instance;
    public final Set<String> subscriptions = new HashSet<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null)
            instance = new GcmPubSub();
        return instance;
    }

    /**
     * This returns at once and never throws IOException, unlike the real call, which blocks.
     */
    public synchronized void subscribe(String token, String topic, android.os.Bundle extras) {
        if (token == null || token.isEmpty() || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+"))
            throw new IllegalArgumentException("Invalid token or topic " + topic);
        subscriptions.add(token + " " + topic);
    }
}
