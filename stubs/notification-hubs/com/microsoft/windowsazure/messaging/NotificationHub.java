/*
 * Stand-in for the Azure Notification Hubs client com.microsoft.windowsazure.messaging.NotificationHub
 * (not served here). Nothing goes over the network: register answers a registration whose id is
 * derived from the hub name, the token and the tags, so the same input gives the same id.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationHub {

    private final String hubName;
    private final String connectionString;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        this.hubName = notificationHubPath;
        this.connectionString = connectionString;
    }

    /** Throws when the connection string or the token is null or empty. */
    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (connectionString == null || connectionString.isEmpty()) {
            throw new IllegalArgumentException("connectionString");
        }
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        StringBuilder key = new StringBuilder(hubName).append('\n').append(pnsHandle);
        if (tags != null) {
            for (String tag : tags) {
                key.append('\n').append(tag);
            }
        }
        return new Registration(UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }
}
