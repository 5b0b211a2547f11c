/*
 * Stand-in for the MaxLeap push SDK's installation (com.maxleap), which no registry here serves:
 * this device's installation, known by an id made once per run.
 */
package com.maxleap;

import java.util.UUID;

public class MLInstallation {

    private static MLInstallation current;
    private final String installationId = UUID.randomUUID().toString();

    public static MLInstallation getCurrentInstallation() {
        if (current == null) {
            current = new MLInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
