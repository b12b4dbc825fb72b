/*
 * Tests the in-app billing plug-in against a GooglePlayStandIn that is bound in place of the
 * store's billing service. Each plug-in call answers Unity on Store.OnStore with JSON holding
 * response_type and status_code. The tests show type 1 for InitService, 2 for GetProducts, 3 for
 * BuyProduct and 4 for ConsumeProduct. assertReply picks each answer by its position in the
 * message list, and positions start at 1 because startGame clears earlier messages. Purchases go
 * through InAppBillingActivity, whose activity result the tests feed by hand to play the store's
 * screen.
 */
package com.talrilin.inappbilling.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.GooglePlayStandIn;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingPluginTest {
    /**
     * The shadow maps only this action, together with the store package, to the GooglePlayStandIn
     * binder; a bind with another action or package would not reach it.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity game;
    private GooglePlayStandIn store;
    private InAppBillingPlugin plugin;

    @Before
    public void setUp() throws Exception {
        game = UnityHost.startGame();
        store = new GooglePlayStandIn(app);
        // "$0.99" is the store's formatted price; GetProducts is expected to split it into number
        // and symbol.
        store.addProduct("gem", "Gem", "$0.99", "USD");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // Resets the plug-in's service state before the test takes the instance it uses.
        InAppBillingPlugin.instance().DeInitService();
        plugin = InAppBillingPlugin.instance();
    }

    @Test
    public void initServiceAnswersByKeyAndStore() throws Exception {
        init(1);
        // From here on, binding to the billing action fails, so a second InitService answers 802
        // even with a valid key.
        shadowOf(app).declareActionUnbindable(BIND);
        plugin.InitService("Store", "OnStore", secretKey());
        assertReply(2, 1, 802);
        // A config without secret_key answers 800.
        plugin.InitService("Store", "OnStore", "{\"is_debug\":false}");
        assertReply(3, 1, 800);
    }

    @Test
    public void getProductsSplitsValidAndInvalid() throws Exception {
        init(1);
        // The price is written German-style, with non-breaking spaces as group separators and a
        // comma as the decimal mark.
        store.addProduct("chest", "Chest", "1\u00a0234,56\u00a0€", "EUR");
        // With a German default locale, the plug-in must still parse the price into "1234.56" and
        // "€", and must leave the default locale as it found it.
        Locale.setDefault(Locale.GERMANY);
        plugin.GetProducts("{\"products\":[{\"product_id\":\"gem\"},{\"product_id\":\"nope\"},"
                + "{\"product_id\":\"chest\"}]}");
        // The valid array keeps the request order (gem, then chest), and ids the store doesn't
        // know go to invalid.
        JSONObject products = assertReply(2, 2, 200).getJSONObject("products");
        JSONObject gem = products.getJSONArray("valid").getJSONObject(0);
        assertEquals("gem", gem.getString("product_id"));
        assertEquals("0.99", gem.getString("price"));
        assertEquals("$", gem.getString("currency_symbol"));
        JSONObject chest = products.getJSONArray("valid").getJSONObject(1);
        assertEquals("1234.56", chest.getString("price"));
        assertEquals("€", chest.getString("currency_symbol"));
        assertEquals(Locale.GERMANY, Locale.getDefault());
        assertEquals("[\"nope\"]", products.getJSONArray("invalid").toString());
    }

    @Test
    public void cancelledPurchaseAnswersUserCancelledAndFinishes() throws Exception {
        init(1);
        Activity activity = startPurchase();
        // The store's buy screen is started through the application, and the payload "p" given to
        // BuyProduct arrives as developerPayload.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(GooglePlayStandIn.ACTION_BUY_SCREEN, screen.getAction());
        assertEquals("p", screen.getStringExtra("developerPayload"));
        // The buy screen is launched as an intent sender with RC_REQUEST, so its result comes back
        // to this activity's onActivityResult.
        assertEquals(InAppBillingPlugin.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result with RESPONSE_CODE 1 is expected to answer 805 and finish the
        // activity.
        shadowOf(activity).callOnActivityResult(InAppBillingPlugin.RC_REQUEST, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertReply(2, 3, 805);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseWhoseSignatureFailsIsRefused() throws Exception {
        init(1);
        // This purchase carries a signature the test expects not to verify against the key, and
        // BuyProduct answers 802.
        finishPurchase(startPurchase(), purchaseData("t1"), "bm90IHNpZ25lZA==");
        assertReply(2, 3, 802);
    }

    @Test
    public void consumeProductConsumesReceiptsAndRefusesEmptyArray() throws Exception {
        init(1);
        String data = purchaseData("t2");
        // The store now owns a purchase with token t2, which ConsumeProduct must find.
        store.addOwnedPurchase(data, "bm90IHNpZ25lZA==");
        // ConsumeProduct takes a bare JSON array of receipts, each with product_id, payload and
        // token.
        plugin.ConsumeProduct("[{\"product_id\":\"gem\",\"payload\":\"p\",\"token\":\"t2\"}]");
        assertReply(2, 4, 200);
        // After consuming, the store's owned in-app list is empty, which shows the token was
        // consumed with the store itself.
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // An empty receipt array answers 800 under type 4.
        plugin.ConsumeProduct("[]");
        assertReply(3, 4, 800);
    }

    @Test
    public void deInitLeavesBuyProductNotInitialized() throws Exception {
        init(1);
        // Once DeInitIabService has run, buying answers 801 even though the same instance still
        // exists.
        plugin.DeInitIabService();
        plugin.BuyProduct("{\"products\":[{\"product_id\":\"gem\"}]}");
        assertReply(2, 3, 801);
        // DeInitPlugin drops the singleton, so instance() returns a new object; the old reference
        // still answers 801.
        plugin.DeInitPlugin();
        assertNotSame(plugin, InAppBillingPlugin.instance());
        plugin.BuyProduct("{\"products\":[{\"product_id\":\"gem\"}]}");
        assertReply(3, 3, 801);
    }

    /**
     * message is the position of the expected reply, counted from the start of the test.
     */
    private void init(int message) throws Exception {
        plugin.InitService("Store", "OnStore", secretKey());
        assertReply(message, 1, 200);
    }

    private static String secretKey() {
        return "{\"secret_key\":\"c2QngUuoOMlqfL==\",\"is_debug\":false}";
    }

    /**
     * BuyProduct starts InAppBillingActivity from the game activity; building it with setup makes
     * it launch the store's buy screen.
     */
    private Activity startPurchase() {
        plugin.BuyProduct("{\"products\":[{\"product_id\":\"gem\",\"payload\":\"p\"}]}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
    }

    /**
     * RESULT_OK with RESPONSE_CODE 0 plus data and signature extras, under the extra names the
     * store's billing service uses.
     */
    private static void finishPurchase(Activity activity, String data, String signature) {
        shadowOf(activity).callOnActivityResult(InAppBillingPlugin.RC_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    /**
     * The purchase JSON matches the gem product, payload "p" and the app's package, so only the
     * token differs between tests.
     */
    private String purchaseData(String token) throws Exception {
        return new JSONObject().put("orderId", "o-" + token).put("packageName", app.getPackageName())
                .put("productId", "gem").put("purchaseTime", 1).put("purchaseState", 0)
                .put("developerPayload", "p").put("purchaseToken", token).toString();
    }

    /**
     * Waits for the message-th message and checks it was sent to Store.OnStore; the raw line is
     * used as the failure text of each assertion.
     */
    private static JSONObject assertReply(int message, int type, int status) throws Exception {
        String line = UnityHost.awaitMessages(message);
        assertTrue(line, line.startsWith("Store.OnStore: "));
        JSONObject reply = new JSONObject(line.substring("Store.OnStore: ".length()));
        assertEquals(line, type, reply.getInt("response_type"));
        assertEquals(line, status, reply.getInt("status_code"));
        return reply;
    }
}
