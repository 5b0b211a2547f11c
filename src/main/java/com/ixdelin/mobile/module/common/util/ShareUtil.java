/*
 * Shares a ShareContent through the system chooser as plain text, with the description and the
 * link on separate lines. When the content asks for it, the link is first copied to the clipboard.
 * getBaseUrl only forwards to UrlUtil.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.common.models.ShareContent;

public class ShareUtil {

    public static String getBaseUrl(Context context) {
        return UrlUtil.getBaseUrl(context);
    }

    public static void share(Context context, ShareContent content) {
        if (content.isCopyToShare()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The title becomes the clip's label, and only the share url is copied.
            clipboard.setPrimaryClip(ClipData.newPlainText(content.getTitle(), content.getShareUrl()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content.getDesc() + "\n" + content.getShareUrl());
        context.startActivity(Intent.createChooser(intent, content.getTitle()));
    }
}
