package com.melvivex.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    @Test
    public void initGcmSendsRegisteredId() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ToUnity.instance().InitGcm("Game", "OnGcm", "1234");
        for (int i = 0; i < 100 && UnityPlayer.messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, UnityPlayer.messages.size());
    }
}
