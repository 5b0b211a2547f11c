/*
 * Checks the seek bar and time label that PlayerMediaController drives from a player, using the
 * Player stub whose position the test moves by hand. playFor advances the stub's position and the
 * main looper's clock together, so updates the controller has scheduled see the new position.
 * dragTo replays the listener calls of a touch drag so the controller seeks. The two tests show
 * the scale chosen by length: a 90 second video gets one step per second, a two-hour video gets
 * percent steps.
 */
package com.ixdelin.mobile.module.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.feed.view.PlayerMediaController;
import com.pili.pldroid.player.IMediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerMediaControllerTest {

    private final SeekBar seekBar = new SeekBar(RuntimeEnvironment.getApplication());
    private final TextView timeView = new TextView(RuntimeEnvironment.getApplication());
    private final Player player = new Player();

    /** The player's side: a video of some length, playing. */
    static class Player implements IMediaController.MediaPlayerControl {
        long position;
        long duration;
        /**
         * -1 marks that seekTo has not been called, since 0 is a valid target.
         */
        long seekedTo = -1;

        public long getCurrentPosition() {
            return position;
        }

        public long getDuration() {
            return duration;
        }

        public void seekTo(long position) {
            seekedTo = position;
        }

        public boolean isPlaying() {
            return true;
        }
    }

    private void playFor(long millis) {
        player.position += millis;
        // The looper is idled for the same span after the position moves, so scheduled progress
        // updates read the advanced position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void dragTo(int progress) {
        // The listener is taken from the shadow because the controller installs it on the bar; the
        // calls follow a real touch: start tracking, move, stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void aShortVideoMovesAndSeeksBySeconds() {
        player.duration = 90_000;
        new PlayerMediaController(seekBar, timeView).setMediaPlayer(player);
        assertEquals("00:00/01:30", timeView.getText().toString());
        // 90000 ms gives a max of 90; after 30 s the progress is 30, and dragging to 60 seeks to
        // 60 × 1000 = 60000 ms.
        assertEquals(90, seekBar.getMax());
        playFor(30_000);
        assertEquals(30, seekBar.getProgress());
        assertEquals("00:30/01:30", timeView.getText().toString());
        dragTo(60);
        assertEquals(60_000, player.seekedTo);
    }

    @Test
    public void aLongVideoMovesAndSeeksByPercent() {
        // Two hours is 7200000 ms and gives a max of 100, so 36 minutes, 2160000 ms, is progress
        // 30, dragging to 50 seeks to half, 3600000 ms, and the label shows hours.
        player.duration = 2 * 3600_000;
        new PlayerMediaController(seekBar, timeView).setMediaPlayer(player);
        playFor(36 * 60_000);
        assertEquals(100, seekBar.getMax());
        assertEquals(30, seekBar.getProgress());
        assertEquals("36:00/2:00:00", timeView.getText().toString());
        dragTo(50);
        assertEquals(3600_000, player.seekedTo);
    }
}
