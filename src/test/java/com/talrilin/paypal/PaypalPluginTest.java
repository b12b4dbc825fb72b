/*
 * Tests the PayPal plug-in. @Before starts the game and initialises the service, expecting a
 * type-1, 200 reply as the first message, so each test's own replies start at 2. BuyProduct starts
 * PayPalService and PaypalActivity, and that activity opens the SDK's PaymentActivity for a result
 * with REQUEST_CODE_PAYMENT. The tests play that result by hand and compare each Shop.OnPaypal
 * reply as an exact string, so key order in the replies matters. The no-network environment keeps
 * the SDK offline.
 */
package com.talrilin.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.talrilin.paypal.plugin.PaypalActivity;
import com.talrilin.paypal.plugin.PaypalPlugin;
import com.unity3d.player.UnityHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PaypalPluginTest {
    /**
     * Holds all four init fields; the failure tests make their bad configs by editing this string.
     */
    private static final String INIT = "{\"secret_key\":\"client-1\",\"env_type\":\""
            + PayPalConfiguration.ENVIRONMENT_NO_NETWORK + "\",\"is_debug\":false,\"remember_user\":true}";
    /**
     * Left without its closing brace, so callers append business_card and "}", or just "}".
     */
    private static final String GEM = "{\"products\":[{\"product_id\":\"gem\",\"title\":\"Gem\","
            + "\"price\":\"1.99\",\"currency_code\":\"USD\"}]";
    private UnityPlayerActivity game;
    private final PaypalPlugin plugin = PaypalPlugin.instance();

    @Before
    public void initService() {
        game = UnityHost.startGame();
        plugin.InitService("Shop", "OnPaypal", INIT);
        assertEquals("Shop.OnPaypal: {\"response_type\":1,\"status_code\":200}", UnityHost.awaitMessages(1));
    }

    @Test
    public void initServiceRejectsMissingOrEmptyKey() {
        // Without remember_user, the reply carries org.json's "No value for ..." text, so a
        // missing key surfaces as the JSON exception's message.
        plugin.InitService("Shop", "OnPaypal", INIT.replace(",\"remember_user\":true", ""));
        assertEquals("Shop.OnPaypal: {\"response_type\":1,\"status_code\":800,"
                + "\"message\":\"No value for remember_user\"}", UnityHost.awaitMessages(2));
        // A secret_key that is present but empty gets the plug-in's own "Mandatory field is
        // missing." message instead.
        plugin.InitService("Shop", "OnPaypal", INIT.replace("client-1", ""));
        assertEquals("Shop.OnPaypal: {\"response_type\":1,\"status_code\":800,"
                + "\"message\":\"Mandatory field is missing.\"}", UnityHost.awaitMessages(3));
    }

    @Test
    public void cancelReports800AndFinishes() {
        PaypalActivity paypal = buyGem();
        // This takes the payment launch that buyGem only peeked at.
        IntentForResult payment = shadowOf(paypal).getNextStartedActivityForResult();
        shadowOf(paypal).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Shop.OnPaypal: {\"response_type\":3,\"status_code\":800,"
                + "\"message\":\"The user canceled.\"}", UnityHost.awaitMessages(2));
        // Runs the posted main-looper tasks before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paypal.isFinishing());
        // Cancelling is also expected to stop the PayPalService, which is recorded on the game
        // activity.
        assertEquals(PayPalService.class.getName(),
                shadowOf(game).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void confirmationReports200WithReceipt() {
        PaypalActivity paypal = buyGem();
        IntentForResult payment = shadowOf(paypal).getNextStartedActivityForResult();
        // Reuses the payment that PaypalActivity put in the intent, so the receipt's product_name
        // "Gem" comes from the plug-in's own request.
        PayPalPayment gem = payment.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        Intent result = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation(gem));
        shadowOf(paypal).receiveResult(payment.intent, Activity.RESULT_OK, result);
        // Receipt fields come from the proof: type from its intent, purchase_state from its state
        // and token from its id.
        assertEquals("Shop.OnPaypal: {\"response_type\":3,\"status_code\":200,\"products\":{\"receipts\":"
                + "[{\"type\":\"sale\",\"product_name\":\"Gem\",\"purchase_time\":\"2024-05-01T10:00:00Z\","
                + "\"purchase_state\":\"approved\",\"token\":\"PAY-1\"}]}}", UnityHost.awaitMessages(2));
    }

    @Test
    public void missingBusinessCardReports800() {
        // Without business_card, the plug-in answers 800 and starts nothing.
        plugin.BuyProduct(GEM + "}");
        assertEquals("Shop.OnPaypal: {\"response_type\":3,\"status_code\":800,"
                + "\"message\":\"No value for business_card\"}", UnityHost.awaitMessages(2));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * The service must be started before the activity; the activity is then built from the intent
     * the game started.
     */
    private PaypalActivity buyGem() {
        plugin.BuyProduct(GEM + ",\"business_card\":false}");
        assertEquals(PayPalService.class.getName(),
                shadowOf(game).getNextStartedService().getComponent().getClassName());
        PaypalActivity paypal = Robolectric.buildActivity(PaypalActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Peeks rather than takes, so each test can still take the payment launch itself.
        IntentForResult payment = shadowOf(paypal).peekNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(PaypalPlugin.REQUEST_CODE_PAYMENT, payment.requestCode);
        return paypal;
    }

    /** The SDK builds confirmations only from a parcel: state, id, create time, intent, transaction. */
    private static PaymentConfirmation confirmation(PayPalPayment payment) {
        // Writes five strings in order; the null leaves the transaction empty.
        Parcel proof = Parcel.obtain();
        for (String s : new String[] {"approved", "PAY-1", "2024-05-01T10:00:00Z", "sale", null}) {
            proof.writeString(s);
        }
        // Rewinds to the start; without it createFromParcel would read from the end of the written
        // data.
        proof.setDataPosition(0);
        // The confirmation parcel holds, in order, the environment, the payment and the proof.
        Parcel confirm = Parcel.obtain();
        confirm.writeString(PayPalConfiguration.ENVIRONMENT_NO_NETWORK);
        confirm.writeParcelable(payment, 0);
        confirm.writeParcelable((ProofOfPayment) ProofOfPayment.CREATOR.createFromParcel(proof), 0);
        confirm.setDataPosition(0);
        return (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(confirm);
    }
}
