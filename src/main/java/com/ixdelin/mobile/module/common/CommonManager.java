/*
 * Keeps one shared instance, built on first getInstance, holding the unread chat count and a list
 * cache; resetImState zeroes the count, clearImCache empties the list, and releaseImResources
 * drops the instance so the next getInstance starts fresh.
 */
package com.ixdelin.mobile.module.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's IM state.
 */
public class CommonManager {

    private static CommonManager instance;

    public int unReadChatMsgNum;
    private final List<Object> imCache = new ArrayList<>();

    public static CommonManager getInstance() {
        if (instance == null) {
            instance = new CommonManager();
        }
        return instance;
    }

    public void resetImState() {
        unReadChatMsgNum = 0;
    }

    public void clearImCache() {
        imCache.clear();
    }

    public void releaseImResources() {
        instance = null;
    }
}
