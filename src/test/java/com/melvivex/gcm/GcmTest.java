package com.melvivex.gcm;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    @Test
    public void initGcmSendsRegisteredId() {
        UnityHost.startGame();
        ToUnity.instance().InitGcm("Game", "OnGcm", "1234");
        assertTrue(UnityHost.awaitMessages(1).startsWith("Game.OnGcm: {\"registered_id\":"));
    }
}
