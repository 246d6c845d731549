// Stands in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves here:
// only what the app calls, kept in memory so a run can see it; no network.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {

    // channel -> activity that a notification on it opens
    private static final Map<String, Class<? extends Activity>> subscriptions = new LinkedHashMap<String, Class<? extends Activity>>();

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscriptions.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        subscriptions.remove(channel);
    }

    public static synchronized Map<String, Class<? extends Activity>> getSubscriptions() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Class<? extends Activity>>(subscriptions));
    }
}
