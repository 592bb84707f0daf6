/*
 * Drives the app's market screens end to end under Robolectric against the replacement server, one
 * whole user job per test. Each test starts the server (which also repoints the app's base URLs),
 * usually logs a seeded phone in, opens a screen with AppHost.open, follows started screens with
 * AppHost.next, and lets replies arrive with AppHost.run after every action that waits on the
 * server. Server data lives across calls within a test, so later steps see what earlier ones
 * changed (orders placed, packets used, reviews posted). Dialogs and toasts are read through
 * Robolectric's latest-dialog and latest-toast records, so each read must come right after the
 * action that raised it. A finished screen's result is handed to its starter by calling
 * onActivityResult directly with a request code the test supplies.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brabera.zaishengzhan.activity.ChooseCouponsActivity;
import com.brabera.zaishengzhan.activity.AfterSaleActivity;
import com.brabera.zaishengzhan.activity.AfterSaleOrderDetailActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.OrderConfirmActivity;
import com.brabera.zaishengzhan.activity.OrderDetailActivity;
import com.brabera.zaishengzhan.activity.OrderListActivity;
import com.brabera.zaishengzhan.activity.OrderPayResultActivity;
import com.brabera.zaishengzhan.activity.ProductDetailActivityNew;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.activity.SearchActivity;
import com.brabera.zaishengzhan.activity.SearchResultsActivity;
import com.brabera.zaishengzhan.activity.ShoppingCartActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.adapter.item.CouponItem;
import com.brabera.zaishengzhan.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The market jobs: browsing, search, detail, cart, orders, payment, invoices, reviews, after-sale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarketJobsTest {

    /**
     * Opens the main tab screen with an empty Intent, presses the store tab and waits 1.5 seconds
     * so the market's requests can answer and their rows are drawn before any caller reads views.
     */
    private static Activity tabs() {
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        AppHost.click(tabs, R.id.rbMainStore);
        AppHost.run(tabs, 1500);
        return tabs;
    }

    /** The market tab shows the server's categories and products; a product's buy button fills the cart badge. */
    @Test
    public void marketHomeShowsTheServersProducts() throws Exception {
        // The server must be up before any screen opens, since the same call points the app's base
        // URLs at it; every test here starts this way.
        AppHost.startServer();
        AppHost.logIn("13711000019");
        Activity tabs = tabs();
        ((ListView) tabs.findViewById(R.id.slvMarketProducts)).setSelection(2);
        AppHost.run(tabs, 300);
        List<String> texts = AppHost.show(tabs, "test-market-home");
        assertTrue(texts.toString(), texts.contains("生鲜果蔬"));
        assertTrue(texts.toString(), texts.contains("烟台红富士苹果 2.5kg") && texts.contains("加入购物车"));
        // AppHost.click presses the first shown view with this id in depth-first order, so this is
        // the buy button of the topmost product row on screen.
        AppHost.click(tabs, R.id.rlBuy);
        AppHost.run(tabs, 1000);
        assertEquals("1", ((TextView) tabs.findViewById(R.id.tvShoppingCarCount)).getText().toString());
    }

    /** A category icon of the market home opens the categories with that category's products. */
    @Test
    public void categoryIconOpensTheCategoryProducts() throws Exception {
        AppHost.startServer();
        Activity tabs = tabs();
        // tap finds the shown text, climbs to its first clickable ancestor, clicks that and waits
        // 300 ms.
        tap(tabs, "粮油副食");
        // next reads the last Intent the tab screen started and builds that screen from it; it
        // throws an AssertionError if the icon started nothing.
        Activity category = AppHost.next(tabs);
        AppHost.run(category, 1000);
        List<String> texts = AppHost.show(category, "test-category");
        assertTrue(texts.toString(), texts.contains("五常大米 5kg") && texts.contains("加入购物车"));
        // the phone-shopping button writes its word once, and its four 14sp characters fit
        View phone = AppHost.shown(category.getWindow().getDecorView(), R.id.ibtnGoDownCategory);
        assertEquals("电话购物", phone.getContentDescription());
        assertFalse(texts.toString(), texts.contains("电话购物"));
        // With xhdpi and the default font scale, scaledDensity is 2, so the button must be at
        // least 4 × 14 × 2 = 112 pixels wide.
        assertTrue(phone.getWidth() >= 4 * 14 * category.getResources().getDisplayMetrics().scaledDensity);
        ExpandableListView left = (ExpandableListView) category.findViewById(R.id.elvLeftCategory);
        // shownText returns the text view itself; the loop climbs to the group row that is a
        // direct child of the list, because performItemClick and getPositionForView need that row.
        View group = shownText(left, "日用百货");
        while (group.getParent() != left) {
            group = (View) group.getParent();
        }
        // The flat position from getPositionForView selects the group; the id argument is unused
        // by this check and is passed as 0.
        left.performItemClick(group, left.getPositionForView(group), 0);
        AppHost.run(category, 1000);
        texts = AppHost.show(category, "test-category-2");
        assertTrue(texts.toString(), texts.contains("洗衣液 3kg"));
        // The old category's product must be gone, so the right side is replaced by the new
        // category, not appended to.
        assertFalse(texts.toString(), texts.contains("五常大米 5kg"));
    }

    /** Settle the cart with a coupon, the red packet and an invoice, pay by Alipay (unpaid, then paid); a lucky draw. */
    @Test
    public void settleTheCartWithCouponAndInvoiceThenPay() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13900139000");
        // settle adds P2002 to the cart from its page, opens the cart and settles it, giving back
        // the confirm screen.
        Activity confirm = settle("P2002");
        List<String> texts = AppHost.show(confirm, "test-order-confirm");
        assertTrue(texts.toString(), texts.contains("浦东新区世纪公园小区1号楼2单元301"));
        // the balance left unused stays unused when the order is loaded again
        AppHost.click(confirm, R.id.cbUseBalance);
        String paid = ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString();
        ((OrderConfirmActivity) confirm).onRefresh();
        AppHost.run(confirm, 1000);
        assertEquals(paid, ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString());
        // A second click puts the balance box back as it first loaded, so the totals checked later
        // are computed with the balance in its original state.
        AppHost.click(confirm, R.id.cbUseBalance);
        AppHost.click(confirm, R.id.rlToCoupons);
        Activity coupons = AppHost.next(confirm);
        // find returns the first shown CouponItem in depth-first order; clicking it marks that
        // coupon as chosen.
        find(coupons.getWindow().getDecorView(), CouponItem.class).performClick();
        AppHost.run(coupons, 1000);
        AppHost.click(coupons, R.id.btnConfirm);
        AppHost.run(coupons, 1000);
        // back asserts the coupon screen is finishing, then calls the confirm screen's
        // onActivityResult with code 9 and the coupon screen's result code and Intent; the same
        // code 9 is used wherever a coupon result is handed back in this class.
        back(coupons, confirm, 9);
        AppHost.click(confirm, R.id.rlToInvoice);
        Activity invoice = AppHost.next(confirm);
        AppHost.click(invoice, R.id.btnconfirm);
        // Code 5 carries the invoice screen's result; the invoice is confirmed with its preset
        // contents.
        back(invoice, confirm, 5);
        // Chooses Alipay and the "need invoice" option before the figures are read, so the amount
        // checked below is the one submitted.
        AppHost.click(confirm, R.id.rbAlipass);
        AppHost.click(confirm, R.id.rBtnNeed);
        texts = AppHost.show(confirm, "test-order-confirm-2");
        // Both deductions must be listed: one coupon worth 5.0 and the 3.0 red packet.
        assertTrue(texts.toString(), texts.contains("已选1张，共抵扣5.0元") && texts.contains("3.0元红包"));
        assertTrue(texts.toString(), texts.contains("¥78.7"));
        AppHost.click(confirm, R.id.btnSumbitOrder);
        AppHost.run(confirm, 1000);
        Activity result = AppHost.next(confirm);
        texts = AppHost.show(result, "test-pay-result");
        // The result screen shows the same amount with two decimals, ¥78.70 against the confirm
        // screen's ¥78.7.
        assertTrue(texts.toString(), texts.contains("¥78.70"));
        assertTrue(result.findViewById(R.id.btnLottery).isShown());
        // The greedy pattern strips everything up to the last full-width colon of the first text,
        // so a first line such as "label：12345" leaves "12345", the order number used below.
        String sn = texts.get(0).replaceAll(".*：", "");
        // the Alipay stand-in answers unpaid: a retry fails too, and the server still holds the order unpaid
        AppHost.click(result, R.id.tvPayment);
        AppHost.run(result, 1000);
        // Cancelling the dialog that follows the payment retry must leave a toast saying 未支付,
        // without the raw "status" word of the payment answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        AppHost.run(result, 1000);
        assertTrue(toast(), toast().contains("未支付") && !toast().contains("status"));
        ImageView background = (ImageView) result.findViewById(R.id.ivBG);
        // The background stays the image for an order not yet paid.
        assertEquals(R.drawable.img_pay_result_has_done, shadowOf(background.getDrawable()).getCreatedFromResId());
        // PayTask's result status is static state; the finally block puts "6001" back so the rest
        // of this test and later tests see the unpaid answer again even if an assertion here
        // fails.
        try {
            PayTask.setResultStatus("9000");
            // The server must also hold the order as paid; with the status "9000" and the server
            // agreeing, the retry shows the success image.
            ReplacementServer.markPaid(sn);
            AppHost.click(result, R.id.tvPayment);
            AppHost.run(result, 1000);
            assertEquals(R.drawable.img_pay_result_pay_success, shadowOf(background.getDrawable()).getCreatedFromResId());
        } finally {
            PayTask.setResultStatus("6001");
        }
        // The order detail is opened straight from the order number; the red packet line must read
        // exactly " - ¥ 3.00", spaces included.
        Activity order = AppHost.open(OrderDetailActivity.class, new Intent().putExtra("order_number", sn));
        texts = AppHost.show(order, "test-order-red-packet");
        assertTrue(texts.toString(), texts.contains(" - ¥ 3.00"));
        texts = AppHost.show(AppHost.open(RedPacketsActivity.class, new Intent()), "test-red-packet-used");
        // The packet list must no longer offer the 3.00 packet, since the paid order used it.
        assertFalse("the red packet is used up: " + texts, texts.contains("3.00"));
        confirm = settle("P2002");
        // WeChat chosen, the app left and back while the order is still being placed: it waits for the order
        AppHost.click(confirm, R.id.rbWeixin);
        // The class lock is held across submit, pause and resume; server code that synchronizes on
        // ReplacementServer.class is held off until the block ends, so the order reply can only
        // land after the screen is resumed.
        synchronized (ReplacementServer.class) {
            AppHost.click(confirm, R.id.btnSumbitOrder);
            getInstrumentation().callActivityOnPause(confirm);
            getInstrumentation().callActivityOnResume(confirm);
        }
        AppHost.run(confirm, 1000);
        // The screen, once resumed, must still go on to the pay result screen when the reply
        // arrives.
        assertEquals(OrderPayResultActivity.class, AppHost.next(confirm).getClass());
        // a packet opened in the picker comes back as usable, so the confirm screen stops offering one to open
        AppHost.logIn("13900139003"); // the seed's user with a red packet to open, kept for this case
        // A new confirm screen under the newly logged-in account, whose packet is still unopened.
        confirm = settle("P2002");
        AppHost.click(confirm, R.id.rlToRedPacket);
        Activity packets = AppHost.next(confirm);
        AppHost.show(packets, "test-red-packet-pick");
        // openRedPacket clicks every shown row whose open layout is shown, then presses 拆 in the
        // latest popup and waits 1.5 seconds.
        View popup = AppHost.openRedPacket(packets);
        popup.findViewById(R.id.btnSeeDetail).performClick();
        AppHost.run(packets, 1000);
        packets.onBackPressed();
        // Code 12 carries the packet list's result back after the back press finished it.
        back(packets, confirm, 12);
        // The count of packets to open is hidden once the opened packet comes back as usable.
        assertFalse(confirm.findViewById(R.id.tvCanUseRedCount).isShown());
    }

    /** One-click buy from the detail (cash on delivery, 及时达), then cancel it from the order list. */
    @Test
    public void oneClickBuyThenCancelTheOrder() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        // The product is picked by its code through the "code" extra.
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P1101"));
        AppHost.click(detail, R.id.btnOneBuy);
        AppHost.run(detail, 1000);
        Dialog oneBuy = ShadowDialog.getLatestDialog();
        String[] words = {"数量：", "商品价格（含运费）：", "账户到账：", "需付现金：", "实际支付："};
        int[] figures = {R.id.tvCount, R.id.tvPrice, R.id.tvAccountArrived, R.id.tvToPayCash, R.id.tvActualPayment};
        // Each figure's label is the first child of the figure's parent; the loop checks every
        // label sits beside the figure it names.
        for (int i = 0; i < figures.length; i++) {
            assertEquals(words[i], ((TextView) ((ViewGroup) oneBuy.findViewById(figures[i]).getParent()).getChildAt(0)).getText());
        }
        assertEquals("the balance pays it all", "¥0.00", ((TextView) oneBuy.findViewById(R.id.tvActualPayment)).getText().toString());
        assertEquals("¥0.00", ((TextView) oneBuy.findViewById(R.id.tvToPayCash)).getText().toString());
        // 及时达's ¥5 comes first from what the balance (12.50) leaves after the product (3.70), the rest is cash
        ((ViewGroup) oneBuy.findViewById(R.id.llDeliveryMethod)).getChildAt(1).performClick();
        assertEquals("¥13.80", ((TextView) oneBuy.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("- ¥12.50", ((TextView) oneBuy.findViewById(R.id.tvAccountArrived)).getText().toString());
        assertEquals("¥1.30", ((TextView) oneBuy.findViewById(R.id.tvToPayCash)).getText().toString());
        assertEquals("¥1.30", ((TextView) oneBuy.findViewById(R.id.tvActualPayment)).getText().toString());
        TextView slot = (TextView) oneBuy.findViewById(R.id.cbDay);
        assertEquals("今天 18:00-20:00", slot.getText().toString());
        // Both the enabled and the disabled colour must be dark; a white text colour such as
        // 0xFFFFFFFF has red 255 and fails.
        for (int[] state : new int[][] {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}}) {
            assertTrue("the slot's time reads on the white dialog", Color.red(slot.getTextColors().getColorForState(state, 0)) < 128);
        }
        // Confirms the one-click order; the detail screen then starts the pay result screen.
        oneBuy.findViewById(R.id.btnOK).performClick();
        AppHost.run(detail, 1000);
        Activity result = AppHost.next(detail);
        List<String> texts = AppHost.show(result, "test-one-buy-result");
        assertTrue(texts.toString(), texts.contains("货到付款"));
        // The lottery button is hidden on this cash-on-delivery result, unlike the paid Alipay
        // order.
        assertFalse(result.findViewById(R.id.btnLottery).isShown());
        AppHost.click(result, R.id.btnRight);
        Activity list = AppHost.next(result);
        // row taps the order list row that shows this status, opening that order's detail.
        row(list, "待发货");
        Activity order = AppHost.next(list);
        texts = AppHost.show(order, "test-order-detail");
        assertTrue(texts.toString(), texts.contains("待发货"));
        assertTrue(texts.toString(), texts.contains("有机西兰花 500g") && texts.contains("配送时间：今天 18:00-20:00 及时达"));
        AppHost.click(order, R.id.btnCancelOrder);
        // The first dialog asks to confirm the cancel; its OK then raises the reasons dialog read
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(order, 1000);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) reasons.findViewById(R.id.rgItemBox)).getChildAt(1)).setChecked(true);
        reasons.findViewById(R.id.btnOK).performClick();
        AppHost.run(order, 1000);
        texts = AppHost.show(order, "test-order-cancelled");
        assertTrue(texts.toString(), texts.contains("已取消"));
    }

    /** A finished order: buy it again, its e-invoice sent by e-mail, a review of one product. */
    @Test
    public void finishedOrderRebuyInvoiceAndReview() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        // The order list is opened directly; the logged-in account's finished order is found by
        // its status text.
        Activity list = AppHost.open(OrderListActivity.class, new Intent());
        row(list, "已完成");
        Activity order = AppHost.next(list);
        List<String> texts = AppHost.show(order, "test-order-done");
        assertTrue(texts.toString(), texts.contains("电子发票") && texts.contains("烟台红富士苹果 2.5kg"));
        AppHost.click(order, R.id.btnShowInvoice);
        Activity invoice = AppHost.next(order);
        AppHost.click(invoice, R.id.btnSendInvoiceToEmail);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etEmailAddress)).setText("zhang@example.com");
        mail.findViewById(R.id.btnOK).performClick();
        AppHost.run(invoice, 1000);
        // The latest dialog is now the one raised by the send, not the address dialog.
        String sent = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription1)).getText().toString();
        assertTrue(sent, sent.contains("已发送至 zhang@example.com"));

        // On a finished order this button starts the cart with the order's products added again.
        AppHost.click(order, R.id.btnPayOrder);
        AppHost.run(order, 1000);
        Activity cart = AppHost.next(order);
        texts = AppHost.show(cart, "test-cart-rebuy");
        assertTrue(texts.toString(), texts.contains("烟台红富士苹果 2.5kg") && texts.contains("五常大米 5kg"));

        // On a finished order this button opens the review list for the order's products; the test
        // goes by id, not by the button's words.
        AppHost.click(order, R.id.btnCancelOrder);
        Activity reviews = AppHost.next(order);
        AppHost.click(reviews, R.id.btnReview);
        Activity review = AppHost.next(reviews);
        ((RadioButton) review.findViewById(R.id.rbLikeGood)).setChecked(true);
        // Lets the grade choice settle so the tag list for that grade is shown before a tag is
        // clicked.
        AppHost.run(review, 300);
        ((ViewGroup) review.findViewById(R.id.tflTag)).getChildAt(0).performClick();
        ((EditText) review.findViewById(R.id.etReviewText)).setText("苹果很新鲜");
        // galleryPhoto writes an 8 × 8 PNG and registers a MediaStore provider whose every query
        // returns one row with that file's path.
        String photo = AppHost.galleryPhoto();
        // pickPhoto runs add tile, album button, picker photo and confirm, then hands the picker's
        // result to the review screen; the grid's item 0 must be the registered path.
        AppHost.pickPhoto(review);
        assertEquals(photo, ((GridView) review.findViewById(R.id.gvReviewImage)).getAdapter().getItem(0));
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1000);
        assertEquals("上传成功", toast());
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P1001"));
        texts = AppHost.show(detail, "test-product-reviewed");
        assertTrue(texts.toString(), texts.contains("评价(1)") && texts.contains("苹果很新鲜"));
        // The product page must now show a grid, the review's photo list.
        assertTrue(find(detail.getWindow().getDecorView(), GridView.class) != null);

        // words and a photo make a review only viewed; a grade and a tag alone are taken and supplemented once, tags kept
        back(review, reviews, 3000);
        // Row 0 held words and a photo, so its button only offers viewing.
        assertEquals("查看服务", reviewButton(reviews, 0).getText().toString());
        reviewButton(reviews, 1).performClick();
        review = AppHost.next(reviews);
        ((RadioButton) review.findViewById(R.id.rbLikeGood)).setChecked(true);
        AppHost.run(review, 300);
        ((ViewGroup) review.findViewById(R.id.tflTag)).getChildAt(1).performClick();
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1000);
        assertEquals("上传成功", toast());
        back(review, reviews, 3000);
        // The same row now offers a supplement.
        assertEquals("追加评价", reviewButton(reviews, 1).getText().toString());
        reviewButton(reviews, 1).performClick();
        review = AppHost.next(reviews);
        // The current state of the button background is read, which for a supplement screen
        // without words must be the off drawable.
        assertEquals("发表评价 looks active", R.drawable.btn_green_new_off,
                shadowOf(review.findViewById(R.id.btnConfirmRreview).getBackground().getCurrent()).getCreatedFromResId());
        // Twenty NUL characters, each replaced by the three characters 米很香, give a 60-character
        // supplement.
        String words = new String(new char[20]).replace("\0", "米很香");
        ((EditText) review.findViewById(R.id.etReviewText)).setText(words);
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1000);
        assertEquals("上传成功", toast());
        back(review, reviews, 3000);
        assertEquals("查看服务", reviewButton(reviews, 1).getText().toString());
        reviewButton(reviews, 1).performClick();
        texts = AppHost.show(AppHost.next(reviews), "test-review-supplemented");
        // The tag chosen in the first pass is kept, and the supplement appears after the 追评：
        // prefix.
        assertTrue(texts.toString(), texts.contains("态度热情") && texts.contains("追评：" + words));
    }

    /** The review button of the review list's row at this position. */
    private static Button reviewButton(Activity reviews, int position) throws Exception {
        // show lays the list out and draws it before rows are read, so getChildAt finds the
        // current rows; the picture goes to target/test-reviews.png.
        AppHost.show(reviews, "test-reviews");
        // getChildAt counts only rows that are laid out, so the position is among the rows on
        // screen.
        return ((ListView) reviews.findViewById(R.id.clvReviewProduct)).getChildAt(position).findViewById(R.id.btnReview);
    }

    /** The phone-shopping button of the market tab: confirm, and the server takes the request. */
    @Test
    public void phoneShoppingFromTheMarketTab() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        Activity tabs = tabs();
        AppHost.click(tabs, R.id.ibtnGoDown);
        AppHost.run(tabs, 1000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = ((TextView) confirm.findViewById(R.id.tvDescription1)).getText().toString();
        // The confirm dialog names the logged-in phone number the call will go to.
        assertTrue(asked, asked.contains("客服将致电 13800138000"));
        confirm.findViewById(R.id.btnOK).performClick();
        AppHost.run(tabs, 1000);
        String done = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription1)).getText().toString();
        // After OK the latest dialog is the server's answer, which must start with 已提交.
        assertTrue(done, done.startsWith("已提交"));
    }

    /** An exchange request for a bought product, with a photo; then its status screen. */
    @Test
    public void afterSaleRequestForABoughtProduct() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        // The after-sale form is opened for a bought product by its code.
        Activity apply = AppHost.open(AfterSaleActivity.class, new Intent().putExtra("code", "P2001"));
        List<String> texts = AppHost.show(apply, "test-after-sale");
        assertTrue(texts.toString(), texts.contains("五常大米 5kg"));
        ((RadioButton) apply.findViewById(R.id.rbtnChange)).setChecked(true);
        ((EditText) apply.findViewById(R.id.etProblemDescriptionInput)).setText("包装破损");
        String photo = AppHost.galleryPhoto();
        AppHost.pickPhoto(apply);
        assertEquals(photo, ((GridView) apply.findViewById(R.id.gvReviewImage)).getAdapter().getItem(0));
        AppHost.click(apply, R.id.btnSubmit);
        AppHost.run(apply, 1000);
        assertEquals("上传成功", toast());
        // A successful submit finishes the form.
        assertTrue(apply.isFinishing());
        // The status screen takes an int "code" extra of 1 here.
        Activity status = AppHost.open(AfterSaleOrderDetailActivity.class, new Intent().putExtra("code", 1));
        texts = AppHost.show(status, "test-after-sale-status");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("售后单号：", "申请时间：", "订单编号：", "售后类型：")));
        assertTrue(texts.toString(), texts.contains("五常大米 5kg") && texts.contains("已提交换货申请"));
        // The type must read 换货, and no refund line may appear.
        assertTrue(texts.toString(), texts.contains("换货") && !texts.contains("退款至账户余额59.90"));
        // The icons box must hold at least one shown image, the uploaded photo.
        assertTrue(find(status.findViewById(R.id.entryIconsBoxView), ImageView.class) != null);
    }

    /** The cart's rules: a sold-out product is not added, a quota can't be passed, a product can't be added twice past it. */
    @Test
    public void cartRefusesSoldOutAndOverQuota() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13711000032");
        // The sold-out product's page offers only the arrival reminder, with no add or buy
        // buttons.
        Activity soldOut = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P2102"));
        List<String> texts = AppHost.show(soldOut, "test-sold-out");
        assertTrue(texts.toString(), texts.contains("到货提醒"));
        assertFalse(texts.toString(), texts.contains("加入购物车") || texts.contains("立即购买"));
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P1003"));
        AppHost.click(detail, R.id.btnAddBuyCar);
        AppHost.run(detail, 1500);
        AppHost.click(detail, R.id.rlShoppingCart);
        Activity cart = AppHost.next(detail);
        // Starting from one item, the first plus reaches 2; the second would pass the quota of 2,
        // so it is refused with a toast and the count stays at 共2件.
        AppHost.click(cart, R.id.btnPlus);
        AppHost.run(cart, 1000);
        AppHost.click(cart, R.id.btnPlus);
        AppHost.run(cart, 1000);
        texts = AppHost.show(cart, "test-cart-quota");
        assertTrue(toast(), toast().contains("每人限购2件"));
        assertTrue(texts.toString(), texts.contains("共2件"));
    }

    /** An expired login sends the user to log in again; an account without an address can't place an order. */
    @Test
    public void expiredLoginAndMissingAddressAreRefused() throws Exception {
        AppHost.startServer();
        // The token is saved without a login, so the server refuses it on the first request.
        ZaishenghuoApplication.instance.saveToken("expired-token");
        Activity list = AppHost.open(OrderListActivity.class, new Intent());
        // The refusal starts the login screen and clears the saved token to an empty string.
        assertEquals(LoginAcitivty.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ZaishenghuoApplication.instance.getToken());

        AppHost.logIn("13711000033");
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P3001"));
        AppHost.click(detail, R.id.btnAddBuyCar);
        AppHost.run(detail, 1500);
        // This account has no address, so one-click buy asks for the missing information instead
        // of showing the order dialog.
        AppHost.click(detail, R.id.btnOneBuy);
        AppHost.run(detail, 1000);
        String asked = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle)).getText().toString();
        assertEquals("您的信息还不完善，请先完善信息", asked);
        AppHost.click(detail, R.id.rlShoppingCart);
        Activity cart = AppHost.next(detail);
        AppHost.click(cart, R.id.btnSettlement);
        Activity confirm = AppHost.next(cart);
        // Cash on delivery is chosen so the refusal comes from the missing address, not from a
        // payment step.
        AppHost.click(confirm, R.id.rbCarshON);
        AppHost.click(confirm, R.id.btnSumbitOrder);
        AppHost.run(confirm, 1000);
        // The refusal is a toast with the empty_info text; the confirm screen stays open and
        // starts nothing.
        assertEquals(confirm.getString(R.string.empty_info), toast());
        assertFalse(confirm.isFinishing());
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
    }

    /** A search without matches shows the empty page; a hot word searches by itself. */
    @Test
    public void searchWithoutMatchesAndByHotWord() throws Exception {
        AppHost.startServer();
        Activity search = AppHost.open(SearchActivity.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.etSearch);
        box.setText("榴莲");
        // Sends the keyboard's search action to the box, as pressing the search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppHost.next(search);
        List<String> texts = AppHost.show(results, "test-search-none");
        assertFalse(texts.toString(), texts.contains("五常大米 5kg"));
        assertTrue(results.findViewById(R.id.emptyView).isShown());
        // item taps the hot-word cell showing this word; the search screen then starts the results
        // screen by itself.
        item((AdapterView<?>) search.findViewById(R.id.gvHotWords), "洗衣液");
        results = AppHost.next(search);
        texts = AppHost.show(results, "test-search-hot");
        assertTrue(texts.toString(), texts.contains("洗衣液 3kg"));
        // the older results screen meets the server's refusal of a blank word with a message
        Activity older = AppHost.open(SearchResultsActivity.class, new Intent().putExtra("key_word", ""));
        // The blank word is passed through the "key_word" extra, and the error_operating text must
        // be the toast shown.
        assertEquals(older.getString(R.string.error_operating), toast());
    }

    /** The e-invoice is mailed only to a well-formed address. */
    @Test
    public void invoiceMailRefusesABadAddress() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        Activity list = AppHost.open(OrderListActivity.class, new Intent());
        row(list, "已完成");
        Activity order = AppHost.next(list);
        AppHost.click(order, R.id.btnShowInvoice);
        Activity invoice = AppHost.next(order);
        AppHost.click(invoice, R.id.btnSendInvoiceToEmail);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.etEmailAddress)).setText("zhang@example");
        mail.findViewById(R.id.btnOK).performClick();
        AppHost.run(invoice, 1000);
        assertEquals("请输入正确的邮箱地址", toast());
        // The mail dialog stays open after the refusal, so the address can be corrected.
        assertTrue(mail.isShowing());
    }

    /** A coupon is offered only once the order reaches its threshold. */
    @Test
    public void couponOfferedOnlyFromItsThreshold() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13711000034");
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P3001"));
        AppHost.click(detail, R.id.btnAddBuyCar);
        AppHost.run(detail, 1500);
        AppHost.click(detail, R.id.rlShoppingCart);
        Activity cart = AppHost.next(detail);
        AppHost.click(cart, R.id.btnSettlement);
        Activity confirm = AppHost.next(cart);
        List<String> texts = AppHost.show(confirm, "test-coupons-below");
        // Texts are collected in depth-first order, so the value shown after the 优惠券 label must
        // read 无可用 while the order is below the threshold.
        assertEquals(texts.toString(), "无可用", texts.get(texts.indexOf("优惠券") + 1));
        AppHost.click(confirm, R.id.rlToCoupons);
        // Below the threshold the coupon row starts nothing.
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        // The earlier cart screen is still alive; one more item lifts the order to the threshold
        // before it is settled again.
        AppHost.click(cart, R.id.btnPlus);
        AppHost.run(cart, 1000);
        AppHost.click(cart, R.id.btnSettlement);
        confirm = AppHost.next(cart);
        AppHost.click(confirm, R.id.rlToCoupons);
        Activity coupons = AppHost.next(confirm);
        texts = AppHost.show(coupons, "test-coupons-reached");
        assertTrue(texts.toString(), texts.contains("可用优惠券(1)") && texts.contains("新人专享券，满30元可用"));
        // a pick that a pull to refresh dropped is not sent with 确定
        find(coupons.getWindow().getDecorView(), CouponItem.class).performClick();
        AppHost.run(coupons, 1000);
        ((ChooseCouponsActivity) coupons).onRefresh();
        AppHost.run(coupons, 1000);
        AppHost.click(coupons, R.id.btnConfirm);
        AppHost.run(coupons, 1000);
        // assertEquals calls the empty ArrayList's equals, which is true for any empty List under
        // "coupon_code_list".
        assertEquals(new ArrayList<String>(), shadowOf(coupons).getResultIntent().getSerializableExtra("coupon_code_list"));
        // backing out of the coupon screen drops the coupon chosen before, and its discount
        back(coupons, confirm, 9);
        // The payable amount before any coupon is chosen, kept to compare after the pick and after
        // backing out.
        String full = ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString();
        AppHost.click(confirm, R.id.rlToCoupons);
        coupons = AppHost.next(confirm);
        find(coupons.getWindow().getDecorView(), CouponItem.class).performClick();
        AppHost.run(coupons, 1000);
        AppHost.click(coupons, R.id.btnConfirm);
        AppHost.run(coupons, 1000);
        back(coupons, confirm, 9);
        // The confirmed coupon must change the payable amount.
        assertFalse(full.equals(((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString()));
        AppHost.click(confirm, R.id.rlToCoupons);
        coupons = AppHost.next(confirm);
        // Leaving with back instead of 确定; the result handed over with code 9 must bring the
        // amount back to the full figure.
        coupons.onBackPressed();
        back(coupons, confirm, 9);
        assertEquals(full, ((TextView) confirm.findViewById(R.id.tvActuallyPaidPrice)).getText().toString());
    }

    /** Adds the product to the cart from its page and settles the cart: the order's confirm screen. */
    private static Activity settle(String product) throws Exception {
        // Waits 1.5 seconds after adding so the cart request answers before the cart is opened.
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", product));
        AppHost.click(detail, R.id.btnAddBuyCar);
        AppHost.run(detail, 1500);
        AppHost.click(detail, R.id.rlShoppingCart);
        Activity cart = AppHost.next(detail);
        AppHost.click(cart, R.id.btnSettlement);
        return AppHost.next(cart);
    }

    /** The text of the app's last toast (a toast with its own view). */
    private static String toast() {
        // Reads the text from the toast's own layout by the toast_text id, which only works for
        // toasts built with that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Taps the order list's row that shows this text. */
    private static void row(Activity list, String text) {
        // Order lists keep their rows in slvListView.
        item((AdapterView<?>) list.findViewById(R.id.slvListView), text);
    }

    /** Taps the shown item of a list or grid that shows this text. */
    private static void item(AdapterView<?> rows, String text) {
        // Climbs from the matching text to the row that is a direct child of the list, since
        // performItemClick takes that row and getPositionForView gives its position; the id
        // argument is passed as 0.
        View row = shownText(rows, text);
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        rows.performItemClick(row, rows.getPositionForView(row), 0);
    }

    /**
     * Taps the first shown text equal to this one, through its nearest clickable ancestor, then
     * waits 300 ms.
     */
    private static void tap(Activity activity, String text) {
        View v = shownText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no shown text " + text);
        }
        // The climb stops at a clickable view or when the parent is no longer a View, which is the
        // view root; in the latter case the topmost view is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppHost.run(activity, 300);
    }

    /**
     * Returns the first shown TextView whose whole text equals the given one, in depth-first
     * order; hidden subtrees are skipped and null comes back when nothing matches.
     */
    private static View shownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first shown view of the given type in depth-first order, or null; a hidden view
     * of the type is passed over and its children are still searched.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void back(Activity from, Activity to, int requestCode) throws Exception {
        // Fails if the finished screen has not been finished, before its result is read.
        assertTrue(from.isFinishing());
        result(to, requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Delivers a result to a screen as the system does for a screen (or picker) it started for one. */
    private static void result(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected on Activity, so it is looked up there and opened with
        // setAccessible; invoke still runs the screen's own override, after which the screen gets
        // a second to react.
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, requestCode, resultCode, data);
        AppHost.run(to, 1000);
    }

    /** Search from the market tab; the results list the matching products. */
    @Test
    public void searchFromTheMarketTabListsMatchingProducts() throws Exception {
        AppHost.startServer();
        Activity tabs = tabs();
        // The search box of the market tab starts the search screen.
        AppHost.click(tabs, R.id.llSearch);
        Activity search = AppHost.next(tabs);
        EditText box = (EditText) search.findViewById(R.id.etSearch);
        box.setText("大米");
        // The keyboard's search action starts the results screen for 大米.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppHost.next(search);
        List<String> texts = AppHost.show(results, "test-search-results");
        assertTrue(texts.toString(), texts.contains("五常大米 5kg"));
        // Results must hold only matching products; the apple product does not contain the word.
        assertFalse(texts.toString(), texts.contains("烟台红富士苹果 2.5kg"));
    }

    /** The product detail screen from its code, with the detail and review tabs. */
    @Test
    public void productDetailShowsTheProductAndSwitchesTabs() throws Exception {
        AppHost.startServer();
        // The detail screen is opened with the product code P1002 in the "code" extra.
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P1002"));
        List<String> texts = AppHost.show(detail, "test-product-detail");
        assertTrue(texts.toString(), texts.contains("海南香蕉 1kg"));
        assertTrue(texts.toString(), texts.contains("配送时间：下次回收时送达"));
        // The first tab shown does not carry the 查看详情 text; only the detail tab does.
        assertFalse(texts.toString(), texts.contains("查看详情"));
        AppHost.click(detail, R.id.btnDetail);
        AppHost.run(detail, 300);
        // show lays out and draws the screen after the tab switch, so the texts reflect the tab
        // now shown.
        assertTrue(AppHost.show(detail, "test-product-detail-2").contains("查看详情"));
        AppHost.click(detail, R.id.btnReview);
        AppHost.run(detail, 300);
        assertFalse(AppHost.show(detail, "test-product-detail-3").contains("查看详情"));
    }

    /** Add to the cart from the detail after logging in, then change the quantity, unselect and delete in the cart. */
    @Test
    public void addToCartAndEditTheCart() throws Exception {
        AppHost.startServer();
        // Logging out first makes adding to the cart start the login screen for a result.
        ZaishenghuoApplication.instance.logout();
        Activity detail = AppHost.open(ProductDetailActivityNew.class, new Intent().putExtra("code", "P3001"));
        AppHost.click(detail, R.id.btnAddBuyCar);
        AppHost.logIn("13711000023");
        // Answers the login request with RESULT_OK on its own Intent, as the login screen would
        // after logging in, so the detail screen goes on to add the product.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppHost.run(detail, 1500);
        AppHost.click(detail, R.id.rlShoppingCart);
        Activity cart = AppHost.next(detail);
        List<String> texts = AppHost.show(cart, "test-cart");
        assertTrue(texts.toString(), texts.contains("抽纸 3层100抽×6包") && texts.contains("共1件"));
        // The select-all box starts checked when the one line in the cart is selected.
        assertTrue(((CheckBox) cart.findViewById(R.id.cbSettleAccounts)).isChecked());
        assertTrue("the recommended products show their names and buy buttons: " + texts,
                texts.contains("烟台红富士苹果 2.5kg") && texts.contains("加入购物车"));
        // The quantity goes 1, 2, 3 and back to 2 with each wait, so the line shows 共2件 and the
        // ¥39.80 total.
        AppHost.click(cart, R.id.btnPlus);
        AppHost.run(cart, 1000);
        AppHost.click(cart, R.id.btnPlus);
        AppHost.run(cart, 1000);
        AppHost.click(cart, R.id.btnMinus);
        AppHost.run(cart, 1000);
        texts = AppHost.show(cart, "test-cart-2");
        assertTrue(texts.toString(), texts.contains("共2件") && texts.contains("¥39.80"));
        // cb_settle_accounts is the line's own box, unlike the select-all cbSettleAccounts;
        // unchecking it brings the total to ¥0.00.
        AppHost.click(cart, R.id.cb_settle_accounts);
        AppHost.run(cart, 1000);
        texts = AppHost.show(cart, "test-cart-unselected");
        assertTrue(texts.toString(), texts.contains("¥0.00"));
        // reopened, the select-all box follows the unselected line
        Activity reopened = AppHost.open(ShoppingCartActivity.class, new Intent());
        assertFalse(((CheckBox) reopened.findViewById(R.id.cbSettleAccounts)).isChecked());
        // In edit mode on the first cart screen, checking the line and pressing the settlement
        // button removes it instead of settling.
        tap(cart, "编辑");
        AppHost.click(cart, R.id.cb_settle_accounts);
        AppHost.click(cart, R.id.btnSettlement);
        AppHost.run(cart, 1000);
        // A cart screen opened afterwards must no longer list the deleted product.
        Activity again = AppHost.open(ShoppingCartActivity.class, new Intent());
        texts = AppHost.show(again, "test-cart-deleted");
        assertFalse(texts.toString(), texts.contains("抽纸 3层100抽×6包"));
    }
}
