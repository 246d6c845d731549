// Stands in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves here:
// only what the app calls, kept in memory so a run can see it; no network.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    private static final Set<String> openClientIds = new LinkedHashSet<String>();

    private final String clientId;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Calls back at once with no error; the SDK connects to the server asynchronously.
     */
    public void open(AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            openClientIds.add(clientId);
        }
        callback.done(this, null);
    }

    public void close(AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            openClientIds.remove(clientId);
        }
        callback.done(this, null);
    }

    public static synchronized Set<String> getOpenClientIds() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(openClientIds));
    }
}
