package com.ixdelin.mobile.module.common.models;

/**
 * The app's EventBus events.
 */
public class AMEvent {

    public static class Logined {
    }

    public static class FEED {
    }
}
