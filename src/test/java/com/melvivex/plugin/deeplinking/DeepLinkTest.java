/*
 * Tests DeepLinkActivity with Plugin's static instance reset before each test, so no target exists
 * until a test calls InitService. They check three things: a link opened first is held and
 * delivered once the target appears, empty or absent data sends nothing, and a held link is
 * dropped when no target comes in time.
 */
package com.melvivex.plugin.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private UnityPlayerActivity game;

    @Before
    public void freshGame() {
        ReflectionHelpers.setStaticField(Plugin.class, "_instance", null);
        game = UnityHost.startGame();
    }

    @Test
    public void linkReachesUnityOnceTheTargetIsSet() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ringit://invite?code=42"));
        // Checks that the link's scheme resolves to DeepLinkActivity.
        assertEquals(DeepLinkActivity.class.getName(),
                game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        UnityHost.idleSeconds(1);
        // With no target yet, nothing is sent.
        assertTrue(UnityPlayer.messages.isEmpty());

        Plugin.instance().InitService("Links", "OnLink");
        UnityHost.idleSeconds(1);
        // The url's slashes come out escaped as \/, the way org.json writes them. status_code and
        // response_type are numbers, not strings.
        assertEquals("Links.OnLink: {\"content\":{\"url\":\"ringit:\\/\\/invite?code=42\"},"
                + "\"status_code\":200,\"response_type\":1,\"error\":\"\"}", UnityHost.awaitMessages(1));
    }

    @Test
    public void emptyLinkSendsNothing() {
        Plugin.instance().InitService("Links", "OnLink");
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.EMPTY)).setup();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        UnityHost.idleSeconds(11);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void linkIsDroppedAfterTenRetries() {
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ringit://late"))).setup();
        // Eleven idle seconds outlast the retries, so setting the target afterwards delivers
        // nothing.
        UnityHost.idleSeconds(11);
        Plugin.instance().InitService("Links", "OnLink");
        UnityHost.idleSeconds(11);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
