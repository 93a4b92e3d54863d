/*
 * Stand-in for the registration the Azure Notification Hubs client answers from
 * NotificationHub.register: only its id is kept.
 */
package com.microsoft.windowsazure.messaging;

public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
