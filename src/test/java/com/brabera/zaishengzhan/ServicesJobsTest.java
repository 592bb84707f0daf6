/*
 * Robolectric tests that drive the app's service screens against a local HTTP server started by
 * AppHost.startServer, which every test calls first. A test opens activities with intents and taps
 * views, then checks two things: what the screens show or start, and what the server reports
 * through direct POSTs made by ask. Started activities are only captured through Robolectric
 * shadows, so the test opens the next screen itself with the captured intent and hands results
 * back with receiveResult. Server state such as carts, orders, addresses and red packets carries
 * across the calls of one test, so later steps read what earlier steps changed. The helpers find
 * views by their shown text, walk up to clickable parents or list rows, and imitate web view
 * navigations for the JS bridge. Other helpers read cart quantities and the newest order from the
 * server's JSON.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brabera.zaishengzhan.activity.BigImagePreviewActivity;
import com.brabera.zaishengzhan.activity.CategoryActivity;
import com.brabera.zaishengzhan.activity.DialogPushActivity;
import com.brabera.zaishengzhan.activity.GDMapActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.MessageCenterActivity;
import com.brabera.zaishengzhan.activity.ProxySkipActivity;
import com.brabera.zaishengzhan.activity.ChooseCouponsActivity2;
import com.brabera.zaishengzhan.activity.OrderPayResultActivity;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderConfirmActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderDetailActivity;
import com.brabera.zaishengzhan.activity.ServiceOrderListActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivity;
import com.brabera.zaishengzhan.activity.ServiceCarActivityNew;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.receiver.GetuiPushReceiver;
import com.brabera.zaishengzhan.server.Collector;
import com.brabera.zaishengzhan.server.ReplacementServer;
import com.brabera.zaishengzhan.views.SuperListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Home services, service carts and orders, web pages, push, the map, exit and update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesJobsTest {

    /**
     * The services tab lists the three service categories. An entry opens CategoryActivity with
     * its lifeId and is_service set, a purchase there reaches the server's cart, and the 更多 entry
     * opens the categories of lifeId "1".
     */
    @Test
    public void servicesTabShowsTheServicesAndAnEntryOpensTheServiceCategories() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000321");
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        // The services tab is a radio button on the tabs screen, so a click on it switches the
        // shown page.
        AppHost.click(tabs, R.id.rbMainService);
        AppHost.run(tabs, 1500);
        List<String> texts = AppHost.show(tabs, "services-home");
        // show returns the texts on screen under a tag. The failure message prints them all, so a
        // missing category name can be seen at once.
        assertTrue(texts.toString(), texts.contains("家电清洗") && texts.contains("家政保洁") && texts.contains("新房开荒保洁"));
        clickText(tabs, "家政保洁");
        // The intent is only recorded, not started, which is why the test opens CategoryActivity
        // itself with this same intent just below.
        Intent entry = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), entry.getComponent().getClassName());
        // For 家政保洁 the intent carries lifeId "2", and the cart check further down uses that same
        // life id.
        assertEquals("2", entry.getStringExtra("lifeId"));
        assertTrue(entry.getBooleanExtra("is_service", false));
        // a service added on the categories stays in the cart when the screen reloads its count
        Activity category = AppHost.open(CategoryActivity.class, entry);
        AppHost.run(category, 1000);
        clickText(category, "立即购买");
        AppHost.run(category, 1000);
        // One 立即购买 tap on the categories leaves a quantity of 1 in the server's cart for lifeId
        // "2".
        assertEquals(1, cartQuantity(token, "2"));
        // The 更多 entry is found on the tabs screen again after CategoryActivity was opened, so the
        // tabs must still show it.
        clickText(tabs, "更多");
        Intent more = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("lifeId"));
    }

    /**
     * On the old cart screen, buy now, plus and minus change the server's quantity for lifeId "1".
     * At zero the buy-now button returns, and paying an empty cart only toasts.
     */
    @Test
    public void serviceCartAddsChangesAndRemovesAService() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000331");
        Activity car = AppHost.open(ServiceCarActivity.class, new Intent().putExtra("is_edit", false)
                .putExtra("type", "0").putExtra("lifeId", "1").putExtra("is_service", true).putExtra("title", "家电清洗"));
        // rowOf is called again after each run rather than reusing the row. The checks then use
        // whichever view the list shows for that title once the screen has reloaded.
        View row = rowOf(car, "油烟机深度清洗");
        row.findViewById(R.id.btnBuyNow).performClick();
        AppHost.run(car, 1000);
        row = rowOf(car, "油烟机深度清洗");
        row.findViewById(R.id.btnPlus).performClick();
        AppHost.run(car, 1000);
        // Buy now gives 1 and plus gives 2, so the server holds 2 for lifeId "1".
        assertEquals(2, cartQuantity(token, "1"));
        row = rowOf(car, "油烟机深度清洗");
        // The quantity field is an EditText, so the row shows the count from the server as
        // editable text.
        assertEquals("2", ((android.widget.EditText) row.findViewById(R.id.tvNum)).getText().toString());
        // With a quantity of 2 the screen's texts include the total 300.00.
        assertTrue(AppHost.show(car, "services-car").toString().contains("300.00"));
        row.findViewById(R.id.btnMinus).performClick();
        AppHost.run(car, 1000);
        // The second minus takes the quantity from 1 to 0. The server then reports 0, and the row
        // shows its buy-now button again.
        rowOf(car, "油烟机深度清洗").findViewById(R.id.btnMinus).performClick();
        AppHost.run(car, 1000);
        assertEquals(0, cartQuantity(token, "1"));
        assertEquals(View.VISIBLE, rowOf(car, "油烟机深度清洗").findViewById(R.id.btnBuyNow).getVisibility());
        AppHost.click(car, R.id.btnPay);
        // An empty cart starts no screen at all, so the next started activity is null.
        assertEquals(null, shadowOf(car).getNextStartedActivity());
        // toast reads the text of the latest custom toast, which must be the empty-cart message.
        assertEquals(car.getString(R.string.empty_shopping_cart_error), toast());
    }

    /**
     * The new cart screen loads what the server holds for lifeId "2". A tap on the right title
     * text, then the settle-accounts area, then the settlement button, in that order, deletes the
     * booked service on the server and on screen.
     */
    @Test
    public void theNewServiceCartShowsTheBookedServicesAndDeletesTheChosenOnes() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000332");
        // Adding 2 of S2001 straight on the server, before the screen opens, makes the screen's
        // first load show it.
        ask("m/shop/auth/life/cart/add.do", "access_token=" + token + "&code=S2001&quantity=2&type=4&life_id=2&allow_partial=false");
        Activity cart = AppHost.open(ServiceCarActivityNew.class, new Intent().putExtra("lifeId", "2"));
        List<String> texts = AppHost.show(cart, "services-car-new");
        // The item's name and the price ¥198.00 must both be among the shown texts.
        assertTrue(texts.toString(), texts.contains("日常保洁 3小时") && texts.contains("¥198.00"));
        AppHost.click(cart, R.id.title_bar_title_text_right);
        AppHost.click(cart, R.id.llSettleAccounts);
        AppHost.click(cart, R.id.btnSettlement);
        AppHost.run(cart, 1000);
        // The deletion happens on the server, so the cart quantity there drops to 0.
        assertEquals(0, cartQuantity(token, "2"));
        assertFalse(AppHost.show(cart, "services-car-new-deleted").contains("日常保洁 3小时"));
    }

    /**
     * A service order is confirmed with a coupon, a time slot and a red packet, and left unpaid,
     * and the server's prices are checked. A second account then checks the opened-packet case, a
     * balance reloaded while unchecked, and WeChat with pause and resume while the order is
     * placed.
     */
    @Test
    public void serviceOrderIsConfirmedWithATimeACouponAndTheRedPacketAndLeftUnpaid() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13900139001"); // the seed's user with a red packet
        // The order needs an address, and withAddress sets it on the server for this account.
        withAddress(token);
        // settleCleaning buys this service from the lifeId "2" cart and returns the confirm screen
        // that the pay button opens.
        Activity confirm = settleCleaning("新房开荒保洁");
        assertEquals(ServiceOrderConfirmActivity.class, confirm.getClass());

        AppHost.click(confirm, R.id.rlToCoupons);
        // The coupon picker is started for a result, so the intent comes from the for-result
        // record. It is kept so the result can later be matched to it.
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        Activity coupons = AppHost.open(ChooseCouponsActivity2.class, pick);
        clickText(coupons, "家政服务券");
        AppHost.run(coupons, 1000);
        AppHost.click(coupons, R.id.btnUse);
        AppHost.run(coupons, 1000);
        // btnUse finishes the picker, and its result code and intent are what the confirm screen
        // is handed next.
        assertTrue(coupons.isFinishing());
        shadowOf(confirm).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        AppHost.run(confirm, 300);
        // opened again and left by back, the coupons give no discount, so the coupon is chosen once more
        AppHost.click(confirm, R.id.rlToCoupons);
        // A result of RESULT_CANCELED with null data is what the confirm screen receives when the
        // picker is left by back.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppHost.run(confirm, 300);
        // After that cancel the coupon discount shows as " - ¥0.00", so the same coupon is picked
        // again below.
        assertEquals(" - ¥0.00", ((TextView) confirm.findViewById(R.id.tvCouponDeratingPrice)).getText().toString());
        AppHost.click(confirm, R.id.rlToCoupons);
        pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        coupons = AppHost.open(ChooseCouponsActivity2.class, pick);
        clickText(coupons, "家政服务券");
        AppHost.run(coupons, 1000);
        AppHost.click(coupons, R.id.btnUse);
        AppHost.run(coupons, 1000);
        shadowOf(confirm).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        AppHost.run(confirm, 300);

        AppHost.click(confirm, R.id.rbAlipass);
        // The first submit opens the time dialog, because no slot has been chosen yet;
        // pickTomorrow chooses one and closes it.
        AppHost.click(confirm, R.id.btnSumbitOrder);
        Dialog time = ShadowDialog.getLatestDialog();
        pickTomorrow(time);
        TextView chosen = (TextView) ((ViewGroup) ((ViewGroup) time.findViewById(R.id.llSelectTime)).getChildAt(0)).getChildAt(0);
        // The chosen slot's text is read from the dialog before the second submit, and its
        // contrast against its background must be above 2.
        assertTrue("the chosen slot's words read on its background", AppHost.contrast(chosen) > 2);
        // The second submit opens a confirmation dialog, and its OK places the order.
        AppHost.click(confirm, R.id.btnSumbitOrder);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(confirm, 1500);

        Intent result = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderPayResultActivity.class.getName(), result.getComponent().getClassName());
        // pay_status is false because the Alipay payment did not go through. The order is left
        // unpaid and the result screen is told so.
        assertFalse(result.getBooleanExtra("pay_status", true));
        assertTrue(result.getBooleanExtra("is_luckydraw", false));
        JsonObject order = firstOrder(token);
        // 299 - 30 - 20 - 3 = 246, so the effective price is ¥246.00.
        assertEquals("299 less the promotion's 30, the coupon's 20 and the red packet's 3", "¥246.00",
                order.get("effective_price").getAsString());
        assertEquals("3.00", order.get("env_red_pack_amount").getAsString());
        JsonObject packs = ask("m/shop/auth/env_red_packs.do", "access_token=" + token).getAsJsonObject("obj");
        assertEquals("the red packet is used up", 0, packs.get("available_num").getAsInt());
        // The server reports status 1 for the new order, and can_continue_pay is true, so it can
        // still be paid later.
        assertEquals(1, order.get("serviceStatus").getAsInt());
        assertTrue(order.get("can_continue_pay").getAsBoolean());
        // Placing the order empties the lifeId "2" cart on the server.
        assertEquals(0, cartQuantity(token, "2"));
        Activity detail = firstOrderDetail();
        // The order detail repeats the promotion and coupon discounts without the ¥ sign: " -
        // 30.00" and " - 20.00".
        assertEquals(" - 30.00", ((TextView) detail.findViewById(R.id.tvActivitiesDeratingPrice)).getText().toString());
        assertEquals(" - 20.00", ((TextView) detail.findViewById(R.id.tvCouponDeratingPrice)).getText().toString());
        // a packet opened in the picker and used at once comes back as usable, so none is offered to open
        withAddress(AppHost.logIn("13900139002")); // the seed's user with a red packet to open, kept for this case
        confirm = settleCleaning("新房开荒保洁");
        AppHost.click(confirm, R.id.rlToRedPacket);
        pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        Activity packets = AppHost.open(RedPacketsActivity.class, pick);
        AppHost.show(packets, "services-red-packet-pick");
        // openRedPacket opens the picker's packet popup, and its go-for-use button uses the packet
        // at once and finishes the picker.
        View popup = AppHost.openRedPacket(packets);
        popup.findViewById(R.id.btnGoForUse).performClick();
        AppHost.run(packets, 1000);
        assertTrue(packets.isFinishing());
        shadowOf(confirm).receiveResult(pick, shadowOf(packets).getResultCode(), shadowOf(packets).getResultIntent());
        AppHost.run(confirm, 300);
        // The count of usable red packets is not shown once the packet is in use.
        assertFalse(confirm.findViewById(R.id.tvCanUseRedCount).isShown());
        // a balance come in since, loaded again, stays unused while its box is unchecked
        String paid = ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString();
        // finishPickup is called with the second account's login name, and the onRefresh below
        // then loads the account again.
        Collector.finishPickup("13900139002");
        ((ServiceOrderConfirmActivity) confirm).onRefresh();
        AppHost.run(confirm, 1000);
        // The actually-paid price is unchanged after the reload, since the balance box stays
        // unchecked.
        assertEquals(paid, ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString());
        // WeChat chosen, the app left and back while the order is still being placed: it waits for the order
        AppHost.click(confirm, R.id.rbWeixin);
        AppHost.click(confirm, R.id.btnSumbitOrder);
        pickTomorrow(ShadowDialog.getLatestDialog());
        AppHost.click(confirm, R.id.btnSumbitOrder);
        // The OK tap, the pause and the resume all run inside one block synchronized on
        // ReplacementServer.class, and only the run after it lets the screen go on. The result
        // screen must still start afterwards.
        synchronized (ReplacementServer.class) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
            getInstrumentation().callActivityOnPause(confirm);
            getInstrumentation().callActivityOnResume(confirm);
        }
        AppHost.run(confirm, 1500);
        assertEquals(OrderPayResultActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A service order made on the server is shown and cancelled. A finished order is booked again
     * and then reviewed, after which its detail and the review list show the review. A list of
     * eleven orders still loads its next page after a tab switch.
     */
    @Test
    public void serviceOrdersAreListedShownCancelledBookedAgainAndReviewed() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000351");
        withAddress(token);
        ask("m/shop/auth/life/cart/add.do", "access_token=" + token + "&code=S1101&quantity=1&type=4&life_id=1&allow_partial=false");
        // The order is created straight on the server from the cart just filled, with pay_method=1
        // and a fixed time slot, so the detail has an order to show.
        ask("m/shop/auth/life/order/create.do", "access_token=" + token + "&pay_method=1&time_quantum=08:00-10:00&time_quantum_id=21");
        Activity detail = firstOrderDetail();
        List<String> texts = AppHost.show(detail, "services-order-detail");
        // The new order shows ¥150.00 and a cancel label, and that cancel label is on
        // btnSumbitOrder.
        assertTrue(texts.toString(), texts.contains("¥150.00") && texts.contains(detail.getString(R.string.dlg_cancel)));
        AppHost.click(detail, R.id.btnSumbitOrder);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(detail, 3000);
        // After the cancel is confirmed, the server's serviceStatus for the order is 8.
        assertEquals(8, firstOrder(token).get("serviceStatus").getAsInt());
        assertTrue(AppHost.show(detail, "services-order-cancelled").contains(detail.getString(R.string.has_cancle)));
        int label = ((ColorDrawable) detail.findViewById(R.id.btnSumbitOrder).getBackground().getCurrent()).getColor();
        // The label's color must have an RGB sum below 3 × 128 = 384, a dark background for the
        // white 已取消 text. For example 255, 0, 0 sums to 255 and passes.
        assertTrue("the white 已取消 reads on its label", Color.red(label) + Color.green(label) + Color.blue(label) < 3 * 128);

        // A second account is logged in, and its newest order is the finished one used for booking
        // again and for the review.
        String done = AppHost.logIn("13800138000");
        detail = firstOrderDetail();
        // On a finished order btnContinuePay books the service again. It starts the lifeId "1"
        // screen and puts one in the server's cart.
        AppHost.click(detail, R.id.btnContinuePay);
        AppHost.run(detail, 1000);
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals("1", again.getStringExtra("lifeId"));
        assertEquals(1, cartQuantity(done, "1"));

        // the finished service is reviewed from its order, which then shows the review
        AppHost.click(detail, R.id.btnSumbitOrder);
        Activity reviews = AppHost.next(detail);
        texts = AppHost.show(reviews, "services-review-list");
        assertTrue(texts.toString(), texts.contains("服务评价") && texts.contains("空调清洗（挂机）"));
        AppHost.click(reviews, R.id.btnReview);
        Activity review = AppHost.next(reviews);
        ((RadioButton) review.findViewById(R.id.rbLikeGood)).setChecked(true);
        AppHost.run(review, 300);
        ((ViewGroup) review.findViewById(R.id.tflTag)).getChildAt(0).performClick();
        ((EditText) review.findViewById(R.id.etReviewText)).setText("洗得很干净");
        // galleryPhoto and pickPhoto supply a photo for the review before it is confirmed.
        AppHost.galleryPhoto();
        AppHost.pickPhoto(review);
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1000);
        // The review is accepted when the toast reads 上传成功.
        assertEquals("上传成功", toast());
        detail = firstOrderDetail();
        // Reopened, the detail shows 查看服务 in place of the review action, and the review list shows
        // the same.
        assertTrue(AppHost.show(detail, "services-order-reviewed").contains("查看服务"));
        AppHost.click(detail, R.id.btnSumbitOrder);
        reviews = AppHost.next(detail);
        assertTrue(AppHost.show(reviews, "services-review-list-2").contains("查看服务"));
        AppHost.click(reviews, R.id.btnReview);
        texts = AppHost.show(AppHost.next(reviews), "services-review-saved");
        assertTrue(texts.toString(), texts.contains("洗得很干净"));

        // after a tab with a short list, the longer list still loads its next page
        String many = AppHost.logIn("13700000353");
        withAddress(many);
        // Eleven orders, each made by one cart add and one order create, give the all-orders tab a
        // list longer than its first page.
        for (int i = 0; i < 11; i++) {
            ask("m/shop/auth/life/cart/add.do", "access_token=" + many + "&code=S1101&quantity=1&type=4&life_id=1&allow_partial=false");
            ask("m/shop/auth/life/order/create.do", "access_token=" + many + "&pay_method=1&time_quantum=08:00-10:00&time_quantum_id=21");
        }
        Activity list = AppHost.open(ServiceOrderListActivity.class, new Intent());
        // Opening the pending-review tab first and then all orders is the tab switch that comes
        // before the load.
        AppHost.click(list, R.id.rBtnPendingReview);
        AppHost.run(list, 1000);
        AppHost.click(list, R.id.rBtnAllOrder);
        AppHost.run(list, 1000);
        SuperListView rows = list.findViewById(R.id.slvListView);
        // Selecting the last adapter entry and reporting an idle scroll is what makes the list ask
        // for its next page.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        AppHost.run(list, 300);
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.run(list, 1000);
        // Header and footer views count in the adapter, so both are subtracted to leave the eleven
        // order rows.
        assertEquals(11, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /**
     * An unpaid Alipay order fails to pay and stays payable. Once the payment returns the status
     * set below and the server marks the order paid, the screen toasts success and hides its pay
     * button.
     */
    @Test
    public void anUnpaidServiceOrderStaysPayableUntilAPaymentGoesThrough() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000352");
        withAddress(token);
        ask("m/shop/auth/life/cart/add.do", "access_token=" + token + "&code=S2101&quantity=1&type=4&life_id=2&allow_partial=false");
        String sn = ask("m/shop/auth/life/order/create.do", "access_token=" + token
                + "&pay_method=2&time_quantum=10:00-12:00&time_quantum_id=22").getAsJsonObject("obj").get("order_id").getAsString();
        Activity detail = firstOrderDetail();
        AppHost.click(detail, R.id.btnContinuePay);
        AppHost.run(detail, 300);
        // The first attempt uses PayTask's current result status. That gives the pay_fail toast,
        // leaves a dialog showing, and keeps can_continue_pay true.
        assertEquals(detail.getString(R.string.pay_fail), toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(firstOrder(token).get("can_continue_pay").getAsBoolean());

        PayTask.setResultStatus("9000");
        try {
            // The server marks the order paid before the click, so what the screen loads after the
            // successful payment agrees with it.
            ReplacementServer.markPaid(sn);
            AppHost.click(detail, R.id.btnContinuePay);
            AppHost.run(detail, 1000);
        } finally {
            // The finally block puts "6001" back even if the click throws, so later tests do not
            // keep the status that made this payment succeed.
            PayTask.setResultStatus("6001");
        }
        assertEquals(detail.getString(R.string.pay_success), toast());
        // A paid order no longer offers continue-pay, so its button is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.btnContinuePay).getVisibility());
    }

    /**
     * The green beans and shopping help entries on the me tab open WebViewActivity on server pages
     * that carry the access token. The register screen's agreement opens its page without one.
     */
    @Test
    public void greenBeansShoppingHelpAndTheAgreementOpenTheirPages() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000421");
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        AppHost.click(tabs, R.id.rbMainMe);
        AppHost.run(tabs, 1500);
        AppHost.click(tabs, R.id.llGreenBeans);
        String beans = loadedUrl(AppHost.next(tabs));
        // The loaded URL must begin with the server's base and the page path, followed by '?' and
        // query parameters that include the access_token.
        assertTrue(beans, beans.startsWith(ReplacementServer.start() + "member/point/index.do?") && beans.contains("access_token=" + token));
        // page fetches the URL from the server, and the served page must mention its own path.
        assertTrue(page(beans).contains("member/point/index.do"));
        AppHost.click(tabs, R.id.llShoppingHelp);
        String help = loadedUrl(AppHost.next(tabs));
        assertTrue(help, help.startsWith(ReplacementServer.start() + "m/shop/shop_help_android.html?") && help.contains("access_token=" + token));
        assertTrue(page(help).contains("shop_help_android.html"));

        // type 2 opens the login screen in its register form, where the agreement link is shown.
        Activity register = AppHost.open(LoginAcitivty.class, new Intent().putExtra("type", 2));
        AppHost.click(register, R.id.tvAgreeRegist);
        String agreement = loadedUrl(AppHost.next(register));
        assertTrue(agreement, agreement.startsWith(ReplacementServer.start() + "admin/wechat/register/agreement.jsp?"));
        assertTrue(page(agreement).contains("agreement.jsp"));
    }

    /**
     * Native handlers called through the JS bridge open the image preview, build a share intent
     * and report a failed payment back to the page. Links on a page open native screens, or the
     * login screen once logged out.
     */
    @Test
    public void webPagesCallTheAppThroughTheBridgeAndTheirLinksOpenScreens() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13700000471");
        Activity web = web("service/guarantee.html");
        bridge(web, "showBigImageFromJs", "{\"images\":[\"upload/a.png\",\"upload/b.png\",\"upload/c.png\"],\"imgPosition\":2}");
        Activity big = AppHost.next(web);
        assertEquals(BigImagePreviewActivity.class, big.getClass());
        // With three images and imgPosition 2, the preview reads 3/3 and its pager is at index 2,
        // the third image.
        assertTrue(AppHost.show(big, "test-web-big-image").contains("3/3"));
        assertEquals(2, ((ViewPager) big.findViewById(R.id.galleryViewPager)).getCurrentItem());
        bridge(web, "shareFromJs", "{\"title\":\"再生站\",\"shareContent\":\"一起做环保\",\"path\":\"http://share.example/p\"}");
        // The share is started as a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is shareContent, a newline, then path.
        assertEquals("一起做环保\nhttp://share.example/p", share.getStringExtra(Intent.EXTRA_TEXT));
        bridge(web, "showPayDialog", "{\"payType\":2,\"parameters\":{\"order\":\"out_trade_no=\\\"LS1\\\"\"}}");
        assertEquals(web.getString(R.string.pay_fail), toast());
        // After the failed payment the app loads a script URL that calls the page's payFailGoto
        // handler with the payType "2".
        assertTrue(loadedUrl(web), loadedUrl(web).contains("_callHandler(\"payFailGoto\",\"2\""));

        Intent detail = link(web("service/guarantee.html"), "service/member/order/detail.jsp?taskId=LS9&taskTitle=家政保洁");
        assertEquals(ServiceOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LS9", detail.getStringExtra("taskId"));
        // The link's taskTitle query value arrives as the "title" extra, and taskId keeps its
        // name.
        assertEquals("家政保洁", detail.getStringExtra("title"));
        Intent cart = link(web("service/guarantee.html"), "m/shop/service/cart/list.jsp?lifeId=2");
        assertEquals(ServiceCarActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("2", cart.getStringExtra("lifeId"));
        ZaishenghuoApplication.instance.logout();
        // Once logged out, the same cart link opens the login screen instead of the cart.
        Intent login = link(web("service/guarantee.html"), "m/shop/service/cart/list.jsp?lifeId=2");
        assertEquals(LoginAcitivty.class.getName(), login.getComponent().getClassName());
    }

    /**
     * A push received while logged out shows an in-app dialog and a notification. The
     * notification's tap opens the tabs and then a proxy that logs in before it opens the service
     * orders, and the dialog's OK opens the same list.
     */
    @Test
    public void aPushOpensTheScreenOfItsActionAfterALoginWhereOneIsNeeded() throws Exception {
        AppHost.startServer();
        Context app = ZaishenghuoApplication.instance;
        ZaishenghuoApplication.instance.logout();
        // The payload is the message text, then '||', a type number, then '||' and an empty tail.
        // The text before the first separator is what the notification and dialog show.
        new GetuiPushReceiver().onReceive(app, new Intent().putExtra("action", 10001)
                .putExtra("payload", "您预约的家电清洗已接单||5||".getBytes("UTF-8")));
        // The receiver starts an activity right away, and its intent is captured here before
        // anything else is started.
        Intent inApp = shadowOf((android.app.Application) app).getNextStartedActivity();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您预约的家电清洗已接单", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The content intent holds two intents: TabMainActivity first, then the ProxySkipActivity
        // intent that is opened next.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(TabMainActivity.class.getName(), tap[0].getComponent().getClassName());
        Activity proxy = AppHost.open(ProxySkipActivity.class, tap[1]);
        Intent login = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(LoginAcitivty.class.getName(), login.getComponent().getClassName());
        AppHost.logIn("13700000481");
        // RESULT_OK from the login, given once the account is logged in, lets the proxy go on to
        // the order list.
        shadowOf(proxy).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(ServiceOrderListActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());

        assertEquals(DialogPushActivity.class.getName(), inApp.getComponent().getClassName());
        Activity dialog = AppHost.open(DialogPushActivity.class, inApp);
        assertTrue(AppHost.show(dialog, "services-push").contains("您预约的家电清洗已接单"));
        AppHost.click(dialog, R.id.btnOK);
        assertEquals(ServiceOrderListActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The map screen opens without the location SDK's class or asset errors, and it shows zoom and
     * my-location buttons with drawn images and a coordinates text.
     */
    @Test
    public void theMapOpensAtStreetLevelWithItsCoordinates() throws Exception {
        AppHost.startServer();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer only while the screen opens, and the finally block
        // restores it even if opening throws. The SDK's errors are read from that buffer.
        System.setErr(new PrintStream(log, true));
        Activity map;
        try {
            map = AppHost.open(GDMapActivity.class, new Intent());
        } finally {
            System.setErr(err);
        }
        assertFalse("the my-location layer finds the location SDK", log.toString().contains("NoClassDefFoundError"));
        assertFalse("the SDK finds its assets", log.toString().contains("FileNotFoundException"));
        List<ImageView> buttons = new ArrayList<>();
        images(map.findViewById(R.id.gdMap), buttons);
        // At least 3 image views are required: the zoom buttons and the my-location button.
        assertTrue("the zoom and my-location buttons: " + buttons, buttons.size() >= 3);
        for (ImageView button : buttons) {
            // A button whose drawable is missing or has zero width would show nothing, so both
            // cases fail.
            assertTrue(button.getDrawable() != null && button.getDrawable().getIntrinsicWidth() > 0);
        }
        String text = ((android.widget.TextView) map.findViewById(R.id.tvText)).getText().toString();
        assertTrue(text, text.startsWith("纬度 = ") && text.contains("经度 = "));
        assertTrue(map.findViewById(R.id.gdMap).isShown());
    }

    /**
     * Back on the tabs shows an exit dialog and closes nothing. Its OK calls System.exit(0),
     * finishes the other open screen and starts the home screen.
     */
    @Test
    public void backOnTheTabsAsksThenExitsAndClosesOpenScreens() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13700000501");
        Activity orders = AppHost.open(ServiceOrderListActivity.class, new Intent());
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.show(tabs, "services-exit").toString(), ShadowDialog.getLatestDialog().isShowing());
        assertFalse(orders.isFinishing());
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        // checkPermission is left empty so the test can put the old manager back. checkExit
        // records the status and throws, so the app's System.exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        } catch (SecurityException expected) {
            // the app's System.exit, held here
        } finally {
            System.setSecurityManager(before);
        }
        // exit starts at -1, so 0 here proves exit was called, and called with 0.
        assertEquals(0, exit[0]);
        AppHost.run(null, 200);
        // The order list opened before the tabs is finishing after the exit.
        assertTrue(orders.isFinishing());
        assertTrue(shadowOf(tabs).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * A download-complete broadcast hands the APK to the installer only when its id equals the one
     * saved under "update_id".
     */
    @Test
    public void theDownloadedUpdateIsHandedToTheInstallerOnlyForTheSavedDownload() throws Exception {
        AppHost.startServer();
        Context app = ZaishenghuoApplication.instance;
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ReplacementServer.start() + "download/zaishengzhan.apk"));
        long id = downloads.enqueue(request);
        AppPreferences.getInstance(app).putLong("update_id", id);
        // The shadowed request is marked successful before the broadcasts, so the matching one
        // finds a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // id + 1 never equals the saved id, so this broadcast must start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        AppHost.run(null, 200);
        assertEquals(null, shadowOf((android.app.Application) app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.run(null, 200);
        Intent install = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is ACTION_VIEW with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * With no address, the confirm screen offers no coupon for a cheap service, and its day table
     * fits the 360dp screen. Its time slots can be chosen, but submitting only toasts the
     * empty-info message and creates no order.
     */
    @Test
    public void aServiceOrderNeedsAnAddressAndOffersNoCouponBelowItsThreshold() throws Exception {
        AppHost.startServer();
        String token = AppHost.logIn("13700000342");
        ask("m/shop/auth/life/cart/add.do", "access_token=" + token + "&code=S1001&quantity=1&type=4&life_id=1&allow_partial=false");
        Activity confirm = AppHost.open(ServiceOrderConfirmActivity.class, new Intent());
        List<String> texts = AppHost.show(confirm, "services-confirm-rules");
        assertTrue(texts.toString(), texts.contains(confirm.getString(R.string.no_can_use_coupons)));
        // the day table's cells are a quarter of the screen each: the fourth ends at the right edge,
        // but for the 1px dividers before it
        View fourthDay = ((ViewGroup) ((ViewGroup) confirm.findViewById(R.id.llServiceDay)).getChildAt(0)).getChildAt(6);
        int[] at = new int[2];
        fourthDay.getLocationOnScreen(at);
        // The 3 pixels allowed past the screen width are the three 1px dividers before the fourth
        // cell.
        assertTrue(at[0] + " + " + fourthDay.getWidth(), at[0] + fourthDay.getWidth() <= confirm.getResources().getDisplayMetrics().widthPixels + 3);
        AppHost.click(confirm, R.id.rlToCoupons);
        // Below the threshold the coupons row starts no picker.
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        AppHost.click(confirm, R.id.btnSumbitOrder);
        pickTomorrow(ShadowDialog.getLatestDialog());
        AppHost.click(confirm, R.id.btnSumbitOrder);
        AppHost.run(confirm, 500);
        assertEquals(confirm.getString(R.string.empty_info), toast());
        // The account's order list on the server is still empty.
        assertEquals(0, ask("m/shop/auth/life/orders.do", "access_token=" + token).getAsJsonObject("obj").getAsJsonArray("items").size());
    }

    /**
     * An expired token makes the service order list log out and start the login for a result, and
     * it makes the order detail finish.
     */
    @Test
    public void anExpiredLoginOnTheServiceOrdersLogsOutAndAsksToLogIn() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.saveToken("expired-token");
        Activity list = AppHost.open(ServiceOrderListActivity.class, new Intent());
        Intent login = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LoginAcitivty.class.getName(), login.getComponent().getClassName());
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        // The token is saved again because the list's logout removed it, and the detail must meet
        // an expired token as well.
        ZaishenghuoApplication.instance.saveToken("expired-token");
        Activity detail = AppHost.open(ServiceOrderDetailActivity.class, new Intent().putExtra("isLife", true).putExtra("taskId", "LS1"));
        assertTrue(detail.isFinishing());
    }

    /**
     * Pushes that need no login open at once. Plain text opens the message center, and a title, a
     * type number and a URL open that page in WebViewActivity.
     */
    @Test
    public void pushesWithoutALoginRequirementOpenAtOnce() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.logout();
        Activity plain = AppHost.open(ProxySkipActivity.class, new Intent().putExtra("data", "欢迎使用再生站"));
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(plain.isFinishing());
        String event = ReplacementServer.start() + "m/shop/event/double11.html";
        Activity page = AppHost.open(ProxySkipActivity.class, new Intent().putExtra("data", "双十一活动||6||" + event));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The page's "code" extra begins with the event URL, and anything may be added after it.
        assertTrue(web.getStringExtra("code"), web.getStringExtra("code").startsWith(event));
    }

    // ---- helpers ----

    /** The first slot of the second day, which the server offers at any hour (the first day's close at 20:00). */
    private static void pickTomorrow(Dialog time) {
        ((ViewGroup) time.findViewById(R.id.rgSelectDay)).getChildAt(1).performClick();
        ((ViewGroup) ((ViewGroup) time.findViewById(R.id.llSelectTime)).getChildAt(0)).getChildAt(0).performClick();
        // Confirming after the day and its first slot are chosen closes the dialog, and the next
        // submit then asks to confirm the order.
        time.findViewById(R.id.btnConfirm).performClick();
    }

    /** The text of the app's last toast (its one CustomToast). */
    private static String toast() {
        // The toast's view is the app's own layout, so its text is read from toast_text. With no
        // toast shown the latest toast is null, and this throws.
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** A web page opened as a banner of type 3 opens it (AppNavigator.openBanner). */
    private static Activity web(String path) {
        // The full server URL goes in the "code" extra, which is where WebViewActivity reads the
        // page to load.
        return AppHost.open(WebViewActivity.class, new Intent().putExtra("code", ReplacementServer.start() + path));
    }

    /** The page calls a native handler of the JS bridge, as its script does (a yy:// navigation). */
    private static void bridge(Activity web, String handler, String json) throws Exception {
        WebView view = (WebView) web.findViewById(R.id.webContent);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "yy://" + handler + "?id=1&data=" + java.net.URLEncoder.encode(json, "UTF-8"));
        AppHost.run(web, 500);
    }

    /** The user follows a link on the page; the screen the app opens for it. */
    private static Intent link(Activity web, String path) {
        WebView view = (WebView) web.findViewById(R.id.webContent);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ReplacementServer.start() + path);
        // Following a link that opens a screen also finishes the web screen, so the assertion
        // checks both.
        assertTrue(web.isFinishing());
        return shadowOf(web).getNextStartedActivity();
    }

    /** The URL a WebViewActivity's page view loaded last. */
    private static String loadedUrl(Activity web) {
        assertEquals(WebViewActivity.class, web.getClass());
        // getLastLoadedUrl gives the last URL the web view was asked to load, including script
        // URLs the app loads into it.
        return shadowOf((WebView) web.findViewById(R.id.webContent)).getLastLoadedUrl();
    }

    /** The page the replacement server serves for a URL (a GET, as a web view asks). */
    private static String page(String url) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Collects image views depth-first into out, the starting view included. The loop's instanceof
     * check ends it at once for a view that is not a group.
     */
    private static void images(View view, List<ImageView> out) {
        if (view instanceof ImageView) {
            out.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The service order list as the services tab opens it, and the detail of its first (newest service) row. */
    private static Activity firstOrderDetail() throws Exception {
        Activity list = AppHost.open(ServiceOrderListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.slvListView);
        // The view at child index 1 and position 1 are clicked together as the first order row.
        // With fewer than two children the view passed is null.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        // The detail is started for a result, so it is read from the for-result record.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        return AppHost.open(ServiceOrderDetailActivity.class, open);
    }

    /**
     * The newest order is item 0 of the server's order list, and an empty list makes this throw.
     */
    private static JsonObject firstOrder(String token) throws Exception {
        return ask("m/shop/auth/life/orders.do", "access_token=" + token).getAsJsonObject("obj")
                .getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** A test's precondition: the account has a service address (望京花园), as after setting the address. */
    private static void withAddress(String token) throws Exception {
        // The district, community, building, unit and house number here are what the server stores
        // as the account's service address; its reply must report success.
        JsonObject r = ask("admin/base/customer!mobile_editPersonRecycleInfo.do", "access_token=" + token
                + "&districtCode=D0101&communityCode=C010101&buildingCode=C010101-3&unit=2&houseNumber=601");
        assertTrue(r.toString(), r.get("success").getAsBoolean());
    }

    /** The server's service cart quantity for a logged-in token (the old cart list, S70). */
    private static int cartQuantity(String token, String lifeId) throws Exception {
        String q = ask("m/shop/life/cart/list.do", "access_token=" + token + "&life_id=" + lifeId)
                .getAsJsonObject("obj").get("totalQuantity").getAsString();
        // The server sends an empty totalQuantity for an empty cart, and that is counted as 0.
        return q.isEmpty() ? 0 : Integer.parseInt(q);
    }

    /** A POST to the replacement server, as the app's requests go; the reply's JSON. */
    private static JsonObject ask(String path, String form) throws Exception {
        // setDoOutput makes the connection send a POST. The form goes as raw UTF-8 bytes without
        // URL encoding, so callers pass values that need no escaping.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ReplacementServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStreamReader r = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            // getInputStream throws for an error status. The reply is parsed as one JSON object.
            return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void clickText(Activity activity, String text) {
        View v = withText(activity, text);
        // Starting from the text view, the loop climbs parents until one is clickable, since list
        // rows and entries often take the click on a container.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches without regard to case and also finds partial matches. The
        // loop therefore keeps only a shown view whose text equals the target exactly.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((android.widget.TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // Hidden views are skipped, so text found only on a hidden view also ends here.
        throw new AssertionError("no shown text " + text);
    }

    /** The list row showing this title. */
    /** Buys the 家政保洁 service now from its cart screen and settles: the service order's confirm screen. */
    private static Activity settleCleaning(String service) throws Exception {
        // The cart screen is opened for lifeId "2" in its non-edit service mode with title 家政保洁.
        // The row for the service named by the argument is bought from that list.
        Activity car = AppHost.open(ServiceCarActivity.class, new Intent().putExtra("is_edit", false)
                .putExtra("type", "0").putExtra("lifeId", "2").putExtra("is_service", true).putExtra("title", "家政保洁"));
        rowOf(car, service).findViewById(R.id.btnBuyNow).performClick();
        AppHost.run(car, 1000);
        // The pay button is tapped only after the run, so the cart holds the service before the
        // order screen opens.
        AppHost.click(car, R.id.btnPay);
        return AppHost.next(car);
    }

    private static View rowOf(Activity activity, String title) {
        View v = withText(activity, title);
        // Climbs from the title's text view to the child of the list's AdapterView, the whole row
        // that holds its buttons and quantity field.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
