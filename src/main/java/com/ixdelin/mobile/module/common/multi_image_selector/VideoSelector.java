package com.ixdelin.mobile.module.common.multi_image_selector;

import android.content.Context;

/**
 * The picker screen for the device's videos.
 */
public class VideoSelector {

    public static ImageSelector create(Context context) {
        return new ImageSelector(true);
    }
}
