// Stands in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves here:
// only what the app calls, kept in memory so a run can see it; no network.
package com.avos.avoscloud;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AVInstallation {

    private static final AVInstallation currentInstallation = new AVInstallation();

    // the subscribed channels as they were at the last save
    private Set<String> savedChannels = Collections.emptySet();

    public static AVInstallation getCurrentInstallation() {
        return currentInstallation;
    }

    /**
     * Copies subscriptions synchronously; the SDK saves over network.
     */
    public synchronized void saveInBackground() {
        savedChannels = Collections.unmodifiableSet(new LinkedHashSet<String>(PushService.getSubscriptions().keySet()));
    }

    public synchronized Set<String> getSavedChannels() {
        return savedChannels;
    }
}
