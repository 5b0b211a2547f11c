/*
 * Stand-in for the PLDroid player's controller interface (com.pili.pldroid.player), which no
 * registry here serves: the members PlayerMediaController implements and calls.
 */
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);

    interface MediaPlayerControl {

        long getCurrentPosition();

        long getDuration();

        void seekTo(long position);

        boolean isPlaying();
    }
}
