/*
 * Tests the image plug-in. InitNativeCall starts MainActivity with a method name, and that
 * activity launches either a camera capture or the gallery picker. On a good result it sends the
 * image path, as ImagePath JSON, to Photos.OnImage; on cancel it sends nothing. In both cases it
 * finishes. A fresh MediaStoreStandIn is registered before each test, so the row made for the
 * camera's output file and the row picked from the gallery both resolve to file paths.
 */
package com.talrilin.nativeFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreStandIn;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeFunctionsTest {
    /**
     * The external images URI: the picker is expected to query it, and the picked row id is
     * appended to it.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private MediaStoreStandIn media;

    @Before
    public void deviceWithMediaStore() {
        // Created under the "media" authority, so content resolver calls for MediaStore URIs reach
        // this provider.
        media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    @Test
    public void cameraAnswersWithTheCapturedFilePath() {
        MainActivity activity = open("camera");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // For apps targeting < 30, Android hands the camera the file's media store row.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // files maps a media row id to its file path; here the id comes from the output URI handed
        // to the camera.
        String path = media.files.get((int) ContentUris.parseId(output));
        // The photo file is expected in the app's external Pictures directory.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                new File(path).getParentFile());

        // The camera returns no data intent, so the reported path must be the one the plug-in made
        // before launching it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(answer(path), UnityHost.awaitMessages(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryAnswersWithThePickedImagesPath() {
        MainActivity activity = open("gallery");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(IMAGES, picker.getData());

        // Picks row 0, which the test expects the provider to resolve to the beach.jpg path below.
        Intent picked = new Intent().setData(ContentUris.withAppendedId(IMAGES, 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(answer("/sdcard/DCIM/beach.jpg"), UnityHost.awaitMessages(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelSendsNothingAndFinishes() {
        MainActivity activity = open("gallery");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // A cancel sends nothing to Unity, so the message list stays empty.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    /**
     * The first argument is the callback method and the second is the game object, as the reply
     * "Photos.OnImage" shows; method chooses "camera" or "gallery".
     */
    private static MainActivity open(String method) {
        Activity game = UnityHost.startGame();
        ToUnity.instance().InitNativeCall("OnImage", "Photos", method);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String answer(String path) {
        // Slashes are escaped the way org.json writes them; for example "/a/b" becomes "\/a\/b".
        return "Photos.OnImage: {\"ImagePath\":\"" + path.replace("/", "\\/") + "\"}";
    }
}
