/*
 * Carries what is shared: title, description, picture and link URLs, a mini-program path and two
 * switches. Values are set only through the Builder and read through the getters shown.
 */
package com.ixdelin.mobile.module.common.models;

public class ShareContent {

    private String title;
    private String desc;
    private String picUrl;
    private String shareUrl;
    private boolean circleShare;
    private String miniProgramPath;
    private boolean copyToShare;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isCopyToShare() {
        return copyToShare;
    }

    public static class Builder {

        /**
         * The one instance that every setter writes into.
         */
        private final ShareContent content = new ShareContent();

        public Builder title(String title) {
            content.title = title;
            return this;
        }

        public Builder desc(String desc) {
            content.desc = desc;
            return this;
        }

        public Builder picUrl(String picUrl) {
            content.picUrl = picUrl;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            content.shareUrl = shareUrl;
            return this;
        }

        public Builder circleShare(boolean circleShare) {
            content.circleShare = circleShare;
            return this;
        }

        public Builder miniProgramPath(String miniProgramPath) {
            content.miniProgramPath = miniProgramPath;
            return this;
        }

        public Builder copyToShare(boolean copyToShare) {
            content.copyToShare = copyToShare;
            return this;
        }

        /**
         * Returns that same instance, not a copy. A setter called after build changes content
         * already handed out, and building twice gives the same object.
         */
        public ShareContent build() {
            return content;
        }
    }
}
