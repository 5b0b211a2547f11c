/*
 * Image URL with its original size and a size fitted to the screen.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;

public class Image implements Serializable {

    public String url;
    public int width;
    public int height;
    public int scaleWidth;
    public int scaleHeight;

    /**
     * The image scaled to the screen's width, keeping its ratio.
     */
    public static Image calculatePictureSize(int screenWidth, Image image) {
        image.scaleWidth = screenWidth;
        // Integer math: 800x600 at width 1080 gives 810; a width of zero or below gives a square.
        image.scaleHeight = image.width > 0 ? image.height * screenWidth / image.width : screenWidth;
        return image;
    }
}
