/*
 * Drives a SeekBar and a "current/total" time label for a player reached through IMediaController.
 * After setMediaPlayer, a Handler message with what 1 runs syncProgress about once a second to
 * move the bar and refresh the label. The message reschedules itself until release() is called or
 * playback is within a second of the end. The bar's scale is fixed once a positive duration is
 * known: clips under 100 s use one step per second, longer clips read progress as a percent.
 * Dragging pauses updates, and on release the player seeks and updates resume a second later.
 */
package com.ixdelin.mobile.module.feed.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.Logger;
import com.pili.pldroid.player.IMediaController;

public class PlayerMediaController implements IMediaController {

    private SeekBar seekBar;
    private TextView timeView;
    private IMediaController.MediaPlayerControl player;
    /**
     * Milliseconds per percent of the duration. It stays 0 until a positive duration is first seen
     * and is then set only once.
     */
    private long seekStep;
    private long duration;
    /**
     * True while the user holds the thumb; syncProgress skips updates so it does not move the bar
     * under the finger.
     */
    private boolean dragging;
    /**
     * Once set, the handler no longer reschedules itself.
     */
    private boolean released;


    public PlayerMediaController(SeekBar seekBar, TextView timeView) {
        this.seekBar = seekBar;
        this.timeView = timeView;
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Cancels the pending tick so no sync runs during the drag.
                updateHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player == null) {
                    return;
                }
                // short media uses one progress step per second, otherwise percent
                if (seekStep > 0 && seekStep < 1000) {
                    // E.g. progress 42 on a 60 s clip seeks to 42000 ms.
                    player.seekTo(seekBar.getProgress() * 1000);
                } else {
                    // E.g. progress 25 on a 400000 ms clip seeks to 100000 ms.
                    player.seekTo(seekBar.getProgress() * duration / 100);
                }
                updateHandler.removeMessages(1);
                dragging = false;
                // Waits a second before syncing so the player has time to reach the new position.
                updateHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * Seconds are always two digits, minutes are two digits or "00", and hours are unpadded and
     * appear only when nonzero. E.g. 3725000 ms gives 3725 s, second 5, minute 62 % 60 = 2 and
     * hour 1, so "1:02:05"; 59000 ms gives "00:59".
     */
    private String formatTime(long time) {
        String secondText;
        long second = time / 1000;
        long secondOfMinute = second % 60;
        if (secondOfMinute < 10) {
            secondText = "0" + secondOfMinute;
        } else {
            secondText = String.valueOf(secondOfMinute);
        }
        long minute = second / 60;
        String minuteText = null;
        if (minute > 0) {
            long minuteOfHour = minute % 60;
            if (minuteOfHour < 10) {
                minuteText = "0" + minuteOfHour;
            } else {
                minuteText = String.valueOf(minuteOfHour);
            }
        }

        String hourText = null;
        long hour = minute / 60;
        if (hour > 0) {
            hourText = String.valueOf(hour);
        }

        return  (TextUtils.isEmpty(hourText) ? "" : hourText + ":") +
                (TextUtils.isEmpty(minuteText) ? "00" : minuteText) + ":" +
                (TextUtils.isEmpty(secondText) ? "00" : secondText);
    }

    private void updateDisplay() {
        timeView.setText(formatTime(player.getCurrentPosition()).concat("/").concat(formatTime(player.getDuration())));

        // Runs on each update until the player reports a positive duration. E.g. 60000 ms gives
        // seekStep 600, which is under 1000, so the bar max becomes 60 seconds.
        if (seekStep <= 0 && player.getDuration() > 0) {
            duration = player.getDuration();
            seekStep = duration / 100;
            if (seekStep < 1000) {
                seekBar.setMax((int)duration / 1000);
            }
        }
    }

    private long syncProgress() {
        if (player == null || dragging) {
            return 0;
        }

        long position = player.getCurrentPosition();
        // Within the last second the position snaps to the full duration so the bar reaches its
        // end.
        if (duration - position < 1000) {
            position = duration;
        }

        if (seekBar != null && seekStep > 0) {
            if (position > 0) {
                // E.g. position 30000 ms with seekStep 600 gives 50 as a percent, but the
                // short-clip branch replaces it with 30 seconds.
                long pos = position / seekStep;
                if (seekStep < 1000) {
                    pos = position / 1000;
                }

                seekBar.setProgress((int) pos);
            }
        }
        updateDisplay();

        return position;
    }

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    syncProgress();
                    // While playing and within a second of the end, it returns without
                    // rescheduling, so ticking stops. When paused, it keeps ticking.
                    if (!dragging && player != null && player.isPlaying()) {
                        Logger.log("mPlayer.getCurrentPosition():" + player.getCurrentPosition());
                        Logger.log("mPlayer.mDuration:" + duration);

                        if (player != null && duration > 0) {
                            if (duration - player.getCurrentPosition() < 1000) {
                                return;
                            }
                        }
                    }

                    if (!released) {
                        updateHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Stops the periodic updates; once this is called, later ticks do not reschedule.
     */
    public void release() {
        released = true;
        updateHandler.removeMessages(1);
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isShowing() {
        // Reports the time label's visibility, since show and hide do nothing here.
        return timeView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Calls the player at once, so the player passed in must be non-null; the first periodic
        // tick follows a second later.
        updateDisplay();
        updateHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void show() {

    }

    @Override
    public void show(int timeout) {

    }
}
