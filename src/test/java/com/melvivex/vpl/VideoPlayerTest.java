/*
 * Tests the video-player plug-in under Robolectric. A call from the Unity side, or a tap on the
 * demo button, starts VideoViewActivity with a stream URL in the "url" extra. The activity shows a
 * "Buffering..." dialog until the video view is prepared, then starts playback. It finishes itself
 * when the video completes or fails. Each test builds the player from the intent that was actually
 * started, so the extras passed between the two activities are checked too.
 */
package com.melvivex.vpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Test
    public void initVideoPlayerPlaysUrlUntilCompletion() {
        // startGame clears earlier Unity messages and returns the game activity; the activities it
        // starts are recorded on its shadow.
        UnityPlayerActivity game = UnityHost.startGame();
        ToUnity.instance().InitVideoPlayer("Game", "OnVideo", "https://video.example/intro.m3u8");
        // InitVideoPlayer starts the player from the game activity, so the test takes that
        // recorded intent rather than writing its own.
        VideoViewActivity player = open(shadowOf(game).getNextStartedActivity());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.VideoView));
        assertEquals("https://video.example/intro.m3u8", video.getVideoURIString());
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        assertEquals("Buffering...", shadowOf(buffering).getMessage());
        // The completion listener is expected to be attached only when the prepared callback runs,
        // not when the view is set up.
        assertNull(video.getOnCompletionListener());

        // The shadow VideoView never prepares by itself, so the prepared callback is invoked by
        // hand, with a null MediaPlayer.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(buffering.isShowing());
        // START shows that start() was called on the view inside the prepared callback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The player is still running here, so the finish that follows can only come from the
        // completion callback.
        assertFalse(player.isFinishing());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void streamErrorDismissesBufferingAndCloses() {
        // Only the "url" extra is given, which shows that this extra alone carries the stream
        // address.
        VideoViewActivity player = open(new Intent().putExtra("url", "https://video.example/gone.m3u8"));
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.VideoView));
        // The error listener is already set before any preparation, so a stream that never loads
        // still closes the player.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(buffering.isShowing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void demoButtonOpensDefaultStream() {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.MyButton).performClick();
        Intent started = shadowOf(demo).getNextStartedActivity();
        // Checks the target class so that the next steps really drive the player's activity.
        assertEquals(VideoViewActivity.class.getName(), started.getComponent().getClassName());
        VideoViewActivity player = open(started);
        // With no URL from Unity, the demo button passes this fixed stream.
        assertEquals("https://video.example/howtoplay/htpMedium/prog_index.m3u8",
                shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoURIString());
    }

    /**
     * setup() runs create, start and resume, so listeners set in those steps exist when the helper
     * returns.
     */
    private static VideoViewActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }
}
