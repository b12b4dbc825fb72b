/*
 * Robolectric tests of the push path. Each test starts the game through UnityHost and checks what
 * UnityPlayer.messages records, in the form "object.method: payload". Background work is driven by
 * hand, through a paused executor, idling the main looper and UnityHost's idle helpers, so every
 * message is checked at a known point. freshProcess clears ToUnity's static instance so it acts
 * like a new process with no target set.
 */
package com.melvivex.gcm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void initGcmSendsRegisteredIdOrTheError() {
        UnityHost.startGame();
        // AsyncTask work is held in this executor until runAll, and its reply is delivered once
        // the main looper idles.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ToUnity.instance().InitGcm("Game", "OnGcm", "");
        background.runAll();
        shadowOf(getMainLooper()).idle();
        // An empty sender id is expected to come back as an error string rather than JSON.
        assertEquals("Game.OnGcm: Error :INVALID_SENDER", UnityPlayer.messages.get(0));
        ToUnity.instance().InitGcm("Game", "OnGcm", "1234");
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, UnityPlayer.messages.size());
        // A real sender id adds one more message, whose registered_id is made of word characters
        // only.
        assertTrue(UnityPlayer.messages.get(1).matches("Game\\.OnGcm: \\{\"registered_id\":\"\\w+\"}"));
    }

    @Test
    public void deInitGcmDropsTheId() throws Exception {
        UnityHost.startGame();
        ToUnity.instance().InitGcm("Game", "OnGcm", "5678");
        String first = json(UnityHost.awaitMessages(1)).getString("registered_id");
        ToUnity.instance().DeInitGcm("Game", "OnGcm");
        ToUnity.instance().InitGcm("Game", "OnGcm", "5678");
        // After DeInitGcm, registering again with the same sender is expected to yield a different
        // id.
        assertNotEquals(first, json(UnityHost.awaitMessages(2)).getString("registered_id"));
    }

    @Test
    public void pushPostsNotificationAndReachesUnity() throws Exception {
        UnityHost.startGame();
        Notification shown = push("Sale", "Gems half price");
        assertEquals("Sale", shadowOf(shown).getContentTitle());
        assertEquals("Gems half price", shadowOf(shown).getContentText());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
        // The handler's work runs here directly, with the intent that the receiver started.
        Robolectric.buildService(GcmMessageHandler.class, started).create().get().onHandleIntent(started);
        String message = UnityHost.awaitMessages(1);
        assertTrue(message.startsWith("gcm.GplusResponse: "));
        assertEquals("Gems half price", json(message).getString("message"));
        // Exactly two keys, title and message, are expected, since the handler removed the
        // receiver's wake-lock id from the extras.
        assertEquals(2, json(message).length());
        // completeWakefulIntent is expected to have released the lock that the receiver took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void tapSendsExtrasToInitServiceTargetAlsoWhenItComesLater() throws Exception {
        UnityHost.startGame();
        // The notification's content intent carries the push extras that a tap passes to
        // MainActivity.
        Intent tap = shadowOf(push("Sale", "Tap me").contentIntent).getSavedIntent();
        ToUnity.instance().InitService("Game", "OnPush");
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        String opened = UnityHost.awaitMessages(1);
        assertTrue(opened.startsWith("Game.OnPush: "));
        assertEquals("Tap me", json(opened).getString("message"));

        // The second half opens the activity with no target set. Nothing is sent within a second,
        // and the held extras go out once InitService names a target.
        freshProcess();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        UnityHost.idleSeconds(1);
        assertEquals(1, UnityPlayer.messages.size());
        ToUnity.instance().InitService("Game", "OnLate");
        UnityHost.idleSeconds(1);
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(1).startsWith("Game.OnLate: "));
        assertEquals("Sale", json(UnityPlayer.messages.get(1)).getString("title"));
    }

    @Test
    public void tapExtrasAreDroppedAfterThreeRetries() throws Exception {
        UnityHost.startGame();
        freshProcess();
        // After four seconds without a target, the held extras are expected to be gone, so a
        // target set later gets nothing.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", "7")).setup();
        UnityHost.idleSeconds(4);
        ToUnity.instance().InitService("Game", "OnPush");
        UnityHost.idleSeconds(5);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void initServiceWithEmptyNamesKeepsTheTarget() {
        UnityHost.startGame();
        ToUnity.instance().InitService("Game", "OnPush");
        // An empty object name or method name is expected to leave the earlier target in place.
        ToUnity.instance().InitService("", "OnOther");
        ToUnity.instance().InitService("Other", "");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", "7")).setup();
        assertEquals("Game.OnPush: {\"id\":\"7\"}", UnityHost.awaitMessages(1));
    }

    @Test
    public void scheduledNotificationIsPostedAfterDelay() {
        UnityHost.startGame();
        // An empty object name starts no service.
        ToUnity.instance().SetScheduleNotification("", "OnSchedule", "2000");
        assertNull(shadowOf(app).getNextStartedService());
        ToUnity.instance().SetScheduleNotification("Game", "OnSchedule", "2000");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("2000", started.getStringExtra("delayTime"));
        ServiceController<ScheduleTypeNotifications> service =
                Robolectric.buildService(ScheduleTypeNotifications.class, started).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm must fall within 100 ms of now plus the 2000 ms delay.
        assertEquals(System.currentTimeMillis() + 2000, alarm.triggerAtTime, 100);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());

        // A second start with a new delay is expected to reschedule the alarm for 3000 ms.
        service.withIntent(new Intent(started).putExtra("delayTime", "3000")).startCommand(0, 2);
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 3000, alarm.triggerAtTime, 100);
    }

    private Notification push(String title, String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title).putExtra("message", message));
        shadowOf(getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static JSONObject json(String message) throws Exception {
        // The payload starts at the first brace, after the "object.method: " prefix.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    /** A new app process, as when a tap starts the game: ToUnity has no target yet. */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(ToUnity.class, "_instance", null);
    }
}
