/*
 * Stand-in for the MaxLeap IM SDK's session (com.maxleap.im), which no registry here serves.
 * No IM session is started in this project: logOut answers through its handler and destroy
 * ends the session.
 */
package com.maxleap.im;

public class MLParrot {

    private static final MLParrot instance = new MLParrot();
    private boolean inited;

    public static MLParrot getInstance() {
        return instance;
    }

    public boolean isInited() {
        return inited;
    }

    public void logOut(String installationId, DataHandler<Void> handler) {
        handler.onSuccess(null);
    }

    public void destroy() {
        inited = false;
    }
}
