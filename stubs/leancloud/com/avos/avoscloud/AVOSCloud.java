// Stands in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves here:
// only what the app calls, kept in memory so a run can see it; no network.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static String applicationId;
    private static String clientKey;

    /**
     * Only stores keys; the SDK also initializes itself.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        AVOSCloud.applicationId = applicationId;
        AVOSCloud.clientKey = clientKey;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getClientKey() {
        return clientKey;
    }
}
