/*
 * Runs the SDK's in-app billing path against the fake store, which is set up with a one-time
 * product "gem" and a subscription "vip". Each buy is driven the way the game drives it. The test
 * plays the store's buy screen and feeds its result back through onActivityResult with request
 * code 14386. It then checks the messages the SDK sent under each method name and the purchases
 * the store now holds. Pricing, consuming and owned-product queries finish on worker threads, so
 * those tests poll with await instead of asserting at once.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lansavan.cd.example.UnityPlayerActivity;
import unnamed.PurchaseManager;

public class PurchaseJobsTest extends HostTestBase {

    @Before
    public void initGameSdk() throws InterruptedException {
        // Both products are registered before InitGameSDK, so the SDK's connection work already
        // sees them.
        store.addProduct("gem", "inapp", "$0.99");
        store.addProduct("vip", "subs", "$4.99");
        sdk.InitGameSDK();
        idle();
        // lets the purchase check that the connection starts on a worker thread finish first
        Thread.sleep(200);
    }

    /** Waits, a bounded time, for work the SDK does on its worker threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about two seconds, then asserts once more so
        // that a timeout fails the test instead of passing silently.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> owned(String type) {
        // Collects the product id of each purchase JSON in INAPP_PURCHASE_DATA_LIST for the given
        // type, "inapp" or "subs", in the store's order.
        List<String> ids = new ArrayList<>();
        for (String data : store.getPurchases(3, activity.getPackageName(), type, null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            ids.add(JSON.parseObject(data).getString("productId"));
        }
        return ids;
    }

    /** Buys as the game does; the user pays on the buy screen; returns the purchase data. */
    private String buy(String sku, boolean sub) {
        // The payload names the product as JSON; the SDK passes it on as the purchase's
        // developerPayload, which the PaySuc test parses back out.
        String payload = "{\"productId\":\"" + sku + "\"}";
        if (sub) {
            sdk.PurchaseProductWithIndentifierSub(payload, "key", "USD", 4.99f, 4.99f);
        } else {
            sdk.PurchaseProductWithIndentifier(payload, "key", "USD", 0.99f, 0.99f);
        }
        // The SDK must have launched the buy screen as an intent sender with 14386, the same code
        // that is handed back below.
        assertEquals(14386, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // playBuy records the purchase in the store and returns the result intent a paid buy
        // screen gives.
        Intent result = store.playBuy(sku);
        activity.onActivityResult(14386, Activity.RESULT_OK, result);
        return result.getStringExtra("INAPP_PURCHASE_DATA");
    }

    @Test
    public void initGameSdkBindsTheBillingServiceAndSetsTheListener() {
        PurchaseManager manager = PurchaseManager.getInstance();
        assertSame(activity, PurchaseManager.getContext(manager));
        assertTrue(PurchaseManager.isReady());
        assertSame(store, PurchaseManager.getBillingService(manager));
        assertNotNull(PurchaseManager.getListener());
    }

    @Test
    public void getIapPriceAnswersTheStoreDetailsJoined() throws InterruptedException {
        // "ghost" is unknown to the store, so only two details come back: gem from the in-app list
        // and vip from the subscription list, joined by "pcolorprice".
        sdk.GetIapPrice("gem,ghost", "vip");
        await(() -> !messages("OnIapPrice").isEmpty());
        String[] details = messages("OnIapPrice").get(0).split("pcolorprice");
        assertEquals(2, details.length);
        assertEquals("gem", JSON.parseObject(details[0]).getString("productId"));
        assertEquals("$0.99", JSON.parseObject(details[0]).getString("price"));
        assertEquals("subs", JSON.parseObject(details[1]).getString("type"));
    }

    @Test
    public void playedBuysAnswerPaySucWithTheirPurchaseData() {
        String gem = buy("gem", false);
        String vip = buy("vip", true);
        // Each paid buy sends its purchase data as one PaySuc message, in buy order.
        assertEquals(List.of(gem, vip), messages("PaySuc"));
        // developerPayload is itself a JSON string inside the purchase JSON, so it is parsed
        // twice.
        JSONObject payload = JSON.parseObject(JSON.parseObject(gem).getString("developerPayload"));
        assertEquals("gem", payload.getString("productId"));
        assertEquals(List.of("gem"), owned("inapp"));
        assertEquals(List.of("vip"), owned("subs"));
    }

    @Test
    public void cancelledBuyAnswersPayCanceled() {
        sdk.PurchaseProductWithIndentifier("{\"productId\":\"gem\"}", "key", "USD", 0.99f, 0.99f);
        // A cancelled screen returns no data; the SDK answers with one empty PayCanceled message
        // and no PaySuc.
        activity.onActivityResult(14386, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(""), messages("PayCanceled"));
        assertTrue(messages("PaySuc").isEmpty());
    }

    @Test
    public void unknownProductAnswersPayFailedWithoutABuyScreen() {
        sdk.PurchaseProductWithIndentifier("{\"productId\":\"ghost\"}", "key", "USD", 0.99f, 0.99f);
        // An unknown product fails before any buy screen, so no intent sender request is recorded.
        assertEquals(List.of("Requested product is not available for purchase"), messages("PayFailed"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void doOrderConsumesAOneTimeProductAndDoOrderSubKeepsTheSubscription() throws InterruptedException {
        String gem = buy("gem", false);
        String vip = buy("vip", true);
        // DoOrder consumes the one-time product, which empties the in-app list, while DoOrderSub
        // leaves the subscription owned; consuming runs off the main thread, hence the await.
        sdk.DoOrder(gem);
        sdk.DoOrderSub(vip);
        await(() -> owned("inapp").isEmpty());
        assertEquals(List.of("vip"), owned("subs"));
    }

    @Test
    public void nextLaunchHandsOverAgainOnlyThePaidBuysNotOrdered() throws InterruptedException {
        String gem = buy("gem", false);
        String vip = buy("vip", true);
        sdk.DoOrderSub(vip);
        // Destroys the activity and starts a fresh one, as on the next launch. Init then hands
        // over again the gem that was paid but never ordered, but not the vip ordered before the
        // restart. That gives gem, vip, gem.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        sdk.InitGameSDK();
        idle();
        await(() -> messages("PaySuc").size() >= 3);
        // The extra wait lets any further PaySuc arrive before the exact list is compared.
        Thread.sleep(100);
        assertEquals(List.of(gem, vip, gem), messages("PaySuc"));
    }

    @Test
    public void getOwnedProductsListsTheOwnedIds() throws InterruptedException {
        sdk.GetOwnedProducts();
        await(() -> messages("OnQuerySubsProductsFinish").size() == 1);
        buy("gem", false);
        buy("vip", true);
        sdk.GetOwnedProducts();
        await(() -> messages("OnQuerySubsProductsFinish").size() == 2);
        // With nothing owned the reply is "[]"; after both buys it lists the single-quoted ids,
        // the in-app one before the subscription.
        assertEquals(List.of("[]", "['gem', 'vip']"), messages("OnQuerySubsProductsFinish"));
    }
}
