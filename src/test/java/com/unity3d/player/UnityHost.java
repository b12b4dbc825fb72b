package com.unity3d.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Plays the game's host in tests: starts the game's activity and waits for what reaches Unity. */
public final class UnityHost {
    private UnityHost() {
    }

    /** Creates the game's activity, the current activity, and forgets earlier messages. */
    public static UnityPlayerActivity startGame() {
        UnityPlayer.messages.clear();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs the main looper's tasks due in the next seconds. */
    public static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the messages reach count, for up to five seconds. */
    public static String awaitMessages(int count) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UnityPlayer.messages.size() >= count) {
                return UnityPlayer.messages.get(count - 1);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Unity got " + UnityPlayer.messages + ", waited for " + count);
        return null;
    }
}
