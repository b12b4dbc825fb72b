/*
 * Tests the AndroidWebview activity. Setup finds its WebView as the first child of the first child
 * of the content view, and sets the callback target "Browser.OnWeb". Page events are expected as
 * JSON messages in the shape built by event. The JavaScript bridge named "Unity" is expected to
 * queue pushed messages for pollWebViewMessage.
 */
package com.melvivex.ringit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebviewTest {
    private static final String PAGE = "https://page.example/news";
    private AndroidWebview activity;
    private WebView web;

    @Before
    public void startGame() {
        // messages is static, so it is cleared before each test.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(AndroidWebview.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        web = (WebView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        activity.setUnityCallBack("Browser", "OnWeb");
    }

    @Test
    public void updateWebViewLoadsShowsAndLaysOutPage() {
        activity.updateWebView(PAGE, true, true, 10, 20, 30, 40);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        // The four numbers become the left, top, right and bottom margins, in that order.
        assertEquals(Arrays.asList(10, 20, 30, 40),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
    }

    @Test
    public void pageEventsReachUnity() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        // Returning false lets the WebView load the link itself, and the new url is still reported
        // with type 1.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "/2"));
        client.onPageFinished(web, PAGE);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", PAGE);
        // In the expected events, type 1 marks a start or a followed link, 2 a finish and 3 an
        // error. An error's status is 800 and its error field holds the description.
        assertEquals(Arrays.asList(
                event(PAGE, "200", "1", ""), event(PAGE + "/2", "200", "1", ""),
                event(PAGE, "200", "2", ""), event(PAGE, "800", "3", "host not found")),
                UnityPlayer.messages);
    }

    @Test
    public void pushedMessageIsPolled() throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Unity");
        // pushMessage is called by reflection from another thread, as page JavaScript would call
        // it. The loop below polls for up to five seconds.
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("pushMessage", String.class).invoke(bridge, "score=7");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        page.start();
        String polled = null;
        for (long end = System.nanoTime() + 5_000_000_000L; polled == null && System.nanoTime() < end; ) {
            polled = activity.pollWebViewMessage();
        }
        page.join(5000);
        assertEquals("score=7", polled);
        // A polled message is removed from the queue, so a second poll returns null.
        assertNull(activity.pollWebViewMessage());
    }

    @Test
    public void updateWithoutVisibilityHidesAndKeepsPage() {
        activity.updateWebView(PAGE, true, true, 0, 0, 0, 0);
        // With visibility false the view is hidden, and the new url is not loaded.
        activity.updateWebView(PAGE + "/other", false, false, 0, 0, 0, 0);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void transparentDestroyAndClose() {
        web.setBackgroundColor(Color.WHITE);
        activity.makeTransparentWebViewBackground();
        assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
        activity.destroyWebView();
        assertTrue(shadowOf(web).wasDestroyCalled());
        activity.CloseActivity();
        assertTrue(activity.isFinishing());
    }

    private static String event(String url, String status, String type, String error) {
        // Builds the expected message, with slashes escaped as \/ and every value quoted as a
        // string, unlike the numbers in the deep-link messages.
        return "Browser.OnWeb: {\"content\":{\"url\":\"" + url.replace("/", "\\/") + "\"},\"status_code\":\""
                + status + "\",\"response_type\":\"" + type + "\",\"error\":\"" + error + "\"}";
    }
}
