/*
 * Collects picker options through chained setters and packs them, with the video flag fixed at
 * construction, as extras on an intent for MultiImageSelectorActivity. That screen is then started
 * for a result from an activity or a fragment.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens the picker screen for the device's images; the chosen file paths come back in the
 * ArrayList&lt;String&gt; extra "select_result".
 */
public class ImageSelector {

    private final boolean video;
    private boolean showCamera;
    private boolean multi;

    /**
     * Package-private: create passes false for pictures, and VideoSelector passes true.
     */
    ImageSelector(boolean video) {
        this.video = video;
    }

    /**
     * The context is not used; each call returns a new selector with both options off.
     */
    public static ImageSelector create(Context context) {
        return new ImageSelector(false);
    }

    public ImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImageSelector multi() {
        this.multi = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // When started from the fragment, the result comes back to that fragment's
        // onActivityResult under requestCode.
        fragment.startActivityForResult(intent(fragment.getContext()), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, video)
                .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
    }
}
