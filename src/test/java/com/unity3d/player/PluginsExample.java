/*
 * Runs every plug-in in turn against one game activity, started once, so Unity messages pile up
 * across all the sections. replies counts the messages awaited so far, and reply() waits for the
 * next one. Each section must therefore call reply() exactly once per message it causes, or every
 * later wait is off. The sections run in a fixed order because each one's count builds on the ones
 * before. Services and foreign screens are not run by Robolectric itself, so each section builds
 * them from the recorded intents and feeds their results by hand.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.android.providers.media.MediaStoreStandIn;
import com.android.vending.billing.GooglePlayStandIn;
import com.melvivex.gcm.GcmMessageHandler;
import com.melvivex.gcm.ScheduleTypeNotifications;
import com.melvivex.plugin.deeplinking.DeepLinkActivity;
import com.melvivex.plugin.deeplinking.Plugin;
import com.melvivex.ringit.AndroidWebview;
import com.melvivex.vpl.VideoViewActivity;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.talrilin.inappbilling.plugin.InAppBillingActivity;
import com.talrilin.inappbilling.plugin.InAppBillingPlugin;
import com.talrilin.paypal.plugin.PaypalActivity;
import com.talrilin.paypal.plugin.PaypalPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game: calls each plug-in as a Unity script would, plays what the other apps and
 * servers answer, and lets UnityPlayer print what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    /**
     * Pre-incremented by reply(), so it always equals the position of the last message awaited.
     */
    private int replies;

    @Test
    public void playTheGame() throws Exception {
        game = UnityHost.startGame();
        pushNotifications();
        inAppBilling();
        nativeFunctions();
        videoAndPaypal();
        webView();
        deepLink();
    }

    private void reply() {
        UnityHost.awaitMessages(++replies);
    }

    /** Register with GCM, get a push, tap it, schedule one 2 s ahead. */
    private void pushNotifications() {
        com.melvivex.gcm.ToUnity push = com.melvivex.gcm.ToUnity.instance();
        // A reply is expected from registering with the sender id.
        push.InitGcm("PushManager", "OnRegistered", "123456789012");
        reply();
        push.InitService("PushManager", "OnPushOpened");
        // The C2DM receive broadcast carries the push's title and message; idling delivers it to
        // the receiver, which starts GcmMessageHandler.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Daily bonus").putExtra("message", "Your gems are waiting"));
        shadowOf(Looper.getMainLooper()).idle();
        // Started services don't run by themselves, so the handler is built from the recorded
        // intent and given a start command.
        Robolectric.buildService(GcmMessageHandler.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        reply();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the intent saved in the notification's content PendingIntent and opens the gcm
        // MainActivity with it, which plays a tap on the push.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(com.melvivex.gcm.MainActivity.class, tap).setup();
        reply();
        // Asks for a notification 2000 ms ahead; the service it starts is then run by hand like
        // the push handler.
        push.SetScheduleNotification("PushManager", "OnScheduled", "2000");
        Robolectric.buildService(ScheduleTypeNotifications.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Moves the clock past the 2 s delay before firing the scheduled alarm.
        UnityHost.idleSeconds(2);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // No reply is awaited for the scheduled notification; only the count of notifications
        // shown is printed.
        System.out.println("Notifications shown: " + shadowOf(notifications).size());
    }

    /** Google Play sells a gem; the buyer cancels on the store's screen. */
    private void inAppBilling() throws Exception {
        // Wires the store the same way as the billing tests; this section causes four replies
        // (init, products, cancelled buy, empty consume).
        GooglePlayStandIn store = new GooglePlayStandIn(app);
        store.addProduct("gem", "Gem", "$0.99", "USD");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        InAppBillingPlugin billing = InAppBillingPlugin.instance();
        billing.InitService("Store", "OnStore", "{\"secret_key\":\"c2QngUuoOMlqfL==\",\"is_debug\":false}");
        reply();
        billing.GetProducts("{\"products\":[{\"product_id\":\"gem\"},{\"product_id\":\"nope\"}]}");
        reply();
        billing.BuyProduct("{\"products\":[{\"product_id\":\"gem\",\"payload\":\"p\"}]}");
        Activity buying = Robolectric.buildActivity(InAppBillingActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(buying).callOnActivityResult(InAppBillingPlugin.RC_REQUEST, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        reply();
        billing.ConsumeProduct("[]");
        reply();
        // Drops the billing singleton; no reply is awaited for it.
        billing.DeInitPlugin();
    }

    /** The camera app takes a photo; the gallery's picker is cancelled. */
    private void nativeFunctions() {
        // Only registration under "media" is needed, so the provider itself is not kept.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        com.talrilin.nativeFunctions.ToUnity.instance().InitNativeCall("OnImage", "Photos", "camera");
        Activity camera = Robolectric.buildActivity(com.talrilin.nativeFunctions.MainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The camera result causes one reply; the gallery cancel that follows causes none, so no
        // reply() comes after it.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, null);
        reply();
        com.talrilin.nativeFunctions.ToUnity.instance().InitNativeCall("OnImage", "Photos", "gallery");
        Activity gallery = Robolectric.buildActivity(com.talrilin.nativeFunctions.MainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }

    /** A video plays to its end; PayPal's payment screen is cancelled. */
    private void videoAndPaypal() {
        // The video sections await no reply; whether the player finished is only printed.
        com.melvivex.vpl.ToUnity.instance().InitVideoPlayer("Game", "OnVideo", "https://video.example/intro.m3u8");
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        VideoView video = player.findViewById(com.melvivex.vpl.R.id.VideoView);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("Video played to its end: " + player.isFinishing());

        PaypalPlugin paypal = PaypalPlugin.instance();
        paypal.InitService("Shop", "OnPaypal", "{\"secret_key\":\"client-1\",\"env_type\":\""
                + PayPalConfiguration.ENVIRONMENT_NO_NETWORK + "\",\"is_debug\":false,\"remember_user\":false}");
        reply();
        paypal.BuyProduct("{\"products\":[{\"product_id\":\"gem\",\"title\":\"Gem\",\"price\":\"1.99\","
                + "\"currency_code\":\"USD\"}],\"business_card\":false}");
        PaypalActivity checkout = Robolectric.buildActivity(PaypalActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The cancelled payment causes one reply, after the one from init.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        reply();
    }

    /** A page loads over the game, finishes, and an ad fails to load. */
    private void webView() {
        AndroidWebview browser = Robolectric.buildActivity(AndroidWebview.class).setup().get();
        browser.setUnityCallBack("Browser", "OnWeb");
        browser.updateWebView("https://page.example/news", true, true, 0, 80, 0, 0);
        // The page is expected as the first child of the first child of the content view.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        // The shadow WebView loads nothing, so the client's callbacks are invoked by hand.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "https://page.example/news", null);
        client.onPageFinished(page, "https://page.example/news");
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "https://page.example/ads");
        browser.destroyWebView();
        // This section causes three messages and only the last is awaited; for example, with 10
        // replies counted before it, the count goes to 12 and reply() waits for the 13th.
        replies += 2;
        reply();
    }

    /** A ringit:// link opens the game a second before its script calls InitService. */
    private void deepLink() {
        // The link opens the game before any listener is set up.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ringit://invite?code=42"))).setup();
        UnityHost.idleSeconds(1);
        // InitService comes a second after the link, so the link has to be held and delivered once
        // a target exists.
        Plugin.instance().InitService("Links", "OnLink");
        UnityHost.idleSeconds(1);
        reply();
    }
}
