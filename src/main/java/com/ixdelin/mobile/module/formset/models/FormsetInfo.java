/*
 * Holds one submitted form's id, title, creation time, review status and score, with getters only
 * and no setters.
 */
package com.ixdelin.mobile.module.formset.models;

public class FormsetInfo {

    private String objectId;
    private String formTitle;
    private String createdAt;
    /** 1 waiting, 2 passed, 3 not passed */
    private int status;
    /**
     * Kept beside score; nothing in this class reads one against the other.
     */
    private boolean showScore;
    private int score;

    public String getObjectId() {
        return objectId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public int getScore() {
        return score;
    }
}
