/*
 * End-to-end Robolectric tests for the account screens, driven against a server that
 * AppHost.startServer brings up before each test. ReplacementServer registers phones and hands out
 * the SMS codes it sent, and Collector finishes pickups. Each test opens screens with AppHost.open
 * or AppHost.next, types and clicks, and calls AppHost.run between steps that wait for a reply. It
 * then checks the screen state, the stored token, the last toast, or what the server now holds
 * through server and profile. The helpers meTab, type, back, server, profile and toast are shared
 * by all tests, and the login state lives in ZaishenghuoApplication.instance.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabera.zaishengzhan.activity.CaptureActivity;
import com.brabera.zaishengzhan.activity.CouponsListActivity;
import com.brabera.zaishengzhan.activity.EditUserInfoActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.LoginAcitivty2;
import com.brabera.zaishengzhan.activity.RegistActivity;
import com.brabera.zaishengzhan.activity.SearchCommunityActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.data.UserPrefs;
import com.brabera.zaishengzhan.server.Collector;
import com.brabera.zaishengzhan.server.ReplacementServer;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.SuperListView;

import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** The account jobs: login, register, address, profile, cards, coupons, balance, messages, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /** The main tabs with the Me tab shown, for a logged-in phone. */
    private static Activity meTab(String phone) {
        // The login happens before the tabs open, so the Me tab loads a profile instead of
        // starting the login screen.
        AppHost.logIn(phone);
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.findViewById(R.id.rbMainMe).performClick();
        AppHost.run(tabs, 1500);
        return tabs;
    }

    /**
     * Sets the text directly, with no key events, so any text watchers see a single change; the
     * view must be an EditText or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // The target must have started the source for a result; getNextStartedActivityForResult
        // takes that entry off the queue, so a second call for the same start finds none.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHost.run(to, 300);
    }

    /** Asks the server a path (below its root) for the logged-in account: what it now holds, or a precondition. */
    private static String server(String path) throws Exception {
        // Paths containing "!" go under "admin/base/", the rest under "m/shop/". The token is
        // added with "&" when a query exists: "auth/env_red_packs.do?type=0" becomes base +
        // "m/shop/auth/env_red_packs.do?type=0&access_token=T".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("zaishengzhan.server")
                + (path.contains("!") ? "admin/base/" : "m/shop/") + path + (path.contains("?") ? "&" : "?")
                + "access_token=" + ZaishenghuoApplication.instance.getToken()).openConnection();
        // HttpURLConnection throws an IOException here on an error status, so a refused request
        // fails the test instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A field of the logged-in account's profile as the server now holds it. */
    private static String profile(String key) throws Exception {
        // A key missing from "obj" makes get return null, and the test then fails with a
        // NullPointerException.
        return com.google.gson.JsonParser.parseString(server("customer!mobile_personMain.do")).getAsJsonObject()
                .getAsJsonObject("obj").get(key).getAsString();
    }

    /** The text of the app's last toast (its own toast view). */
    private static String toast() {
        // Only toasts built with a view holding R.id.toast_text can be read; with no toast shown
        // yet, getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void logsInBySmsCodeFromTheMeTab() throws Exception {
        // The phone is registered on the server and then logged out locally, so the Me tab sends
        // the user to login instead of showing the profile.
        AppHost.startServer();
        ReplacementServer.logIn("13700000201");
        ZaishenghuoApplication.instance.logout();
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.findViewById(R.id.rbMainMe).performClick();
        // With no token, tapping Me starts the login screen, which AppHost.next picks up.
        Activity login = AppHost.next(tabs);
        type(login, R.id.etAccount, "13700000201");
        AppHost.click(login, R.id.btnSendSMS);
        AppHost.run(login, 1500);
        // The code is read back from the server's record of what it sent, not from a fixed value.
        type(login, R.id.etVerificationCode, ReplacementServer.lastCode("13700000201"));
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 1500);
        assertTrue(login.isFinishing());
        assertTrue(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void registersWithSmsAndAgreementThenSetsTheAddress() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.logout();
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        AppHost.click(tabs, R.id.btnRegist);
        Activity regist = AppHost.next(tabs);
        type(regist, R.id.etAccount, "13700000301");
        AppHost.click(regist, R.id.btnSendSMS);
        AppHost.run(regist, 1500);
        type(regist, R.id.etVerificationCode, ReplacementServer.lastCode("13700000301"));
        AppHost.click(regist, R.id.cbAgree);
        AppHost.click(regist, R.id.btnRegist);
        AppHost.run(regist, 1500);
        assertTrue(ZaishenghuoApplication.instance.hasToken());

        // A successful registration starts the address screen from the registration screen.
        Activity address = AppHost.next(regist);
        AppHost.click(address, R.id.tvCommunity);
        Activity search = AppHost.next(address);
        type(search, R.id.etInputKey, "望京");
        AppHost.run(search, 1500);
        ListView results = search.findViewById(R.id.lvSearchResults);
        // Picks the first search result; back below delivers it to the address screen's
        // onActivityResult.
        results.performItemClick(results.getChildAt(0), 0, 0);
        back(search, address);
        AppHost.click(address, R.id.tvBuilding);
        AppHost.run(address, 1500);
        // Index 2 is the third row of the building dialog, which the expected address below shows
        // as building 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(address, R.id.etUnit, "2");
        type(address, R.id.etHouseNumber, "301");
        AppHost.click(address, R.id.btnSubmit);
        AppHost.run(address, 1500);
        assertTrue(address.isFinishing());

        // The server's address has no separators, unlike the space-joined copy the address screen
        // keeps locally.
        assertEquals("朝阳区望京花园3号楼2单元301", profile("address"));
    }

    @Test
    public void logsInByPasswordAndResetsAForgottenPassword() throws Exception {
        AppHost.startServer();
        // The forgotten-password screen is reached from the profile's password edit, so a login is
        // needed first.
        Activity tabs = meTab("13700000401");
        AppHost.click(tabs, R.id.llUserInfo);
        Activity info = AppHost.next(tabs);
        AppHost.click(info, R.id.llEditPassword);
        Activity edit = AppHost.next(info);
        AppHost.click(edit, R.id.btnForgetPwd);
        Activity reset = AppHost.next(edit);
        type(reset, R.id.etPhoneNum, "13700000401");
        AppHost.click(reset, R.id.btnGetVerificationCode);
        AppHost.run(reset, 1500);
        type(reset, R.id.etVerificationCode, ReplacementServer.lastCode("13700000401"));
        type(reset, R.id.etPassword, "abc12345");
        AppHost.click(reset, R.id.btnRegist);
        AppHost.run(reset, 1500);
        assertTrue(reset.isFinishing());

        // Logging out first makes the password login, not the earlier session, produce the new
        // token.
        ZaishenghuoApplication.instance.logout();
        Activity login = AppHost.open(LoginAcitivty2.class, new Intent());
        type(login, R.id.etAccount, "13700000401");
        type(login, R.id.etPassword, "abc12345");
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 1500);
        assertTrue(login.isFinishing());
        assertTrue(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void logsOutFromTheProfile() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700000501");
        AppHost.click(tabs, R.id.llUserInfo);
        Activity info = AppHost.next(tabs);
        // The logout takes effect without AppHost.run, and it starts the SMS login screen and
        // closes the profile.
        AppHost.click(info, R.id.btnLoginOut);
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        assertEquals(LoginAcitivty.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void meTabShowsTheProfileFromTheServer() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13700003601");
        TabMainActivity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.findViewById(R.id.rbMainMe).performClick();
        // Running the pending fragment transactions creates the Me page's views before the header
        // is checked, while its load is still pending.
        tabs.getSupportFragmentManager().executePendingTransactions();
        // while the profile loads, the pull-to-refresh header stays hidden above the page
        View header = ((DragRefreshScrollView) tabs.findViewById(R.id.outScrollView)).getInnerLayout().getChildAt(0);
        // The padding is the assert message, so a failure shows how far the header sits.
        assertTrue(String.valueOf(header.getPaddingTop()), header.getPaddingTop() < 0);
        AppHost.run(tabs, 1500);
        List<String> texts = AppHost.show(tabs, "account-j36-me");
        assertTrue(texts.toString(), texts.contains("用户3601") && texts.contains("2张") && texts.contains("¥ 0.00"));
    }

    @Test
    public void setsTheServiceAddressFromTheDistrictsCommunityList() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700000701");
        AppHost.click(tabs, R.id.llServiecAddress);
        Activity address = AppHost.next(tabs);
        AppHost.click(address, R.id.tvCommunity);
        Activity search = AppHost.next(address);
        ListView districts = search.findViewById(R.id.lvCityService);
        // Row 1, the second district, opens its community list as a new screen.
        districts.performItemClick(districts.getChildAt(1), 1, 1);
        Activity list = AppHost.next(search);
        ListView communities = list.findViewById(R.id.lvCommunitys);
        assertEquals(1, communities.getCount());
        communities.performItemClick(communities.getChildAt(0), 0, 0);
        // The results go back in the order the screens were started: the list to the search, then
        // the search to the address screen.
        back(list, search);
        back(search, address);
        AppHost.click(address, R.id.tvBuilding);
        AppHost.run(address, 1500);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // No unit is typed, and the expected address below has none.
        type(address, R.id.etHouseNumber, "1102");
        AppHost.click(address, R.id.btnSubmit);
        AppHost.run(address, 1500);
        assertEquals("海淀区万柳社区1号楼1102", profile("address"));
        // edited again without picking the community, the address keeps its community's stop state
        AppHost.click(tabs, R.id.llServiecAddress);
        address = AppHost.next(tabs);
        // Only the door number changes, so community and building are whatever the reopened screen
        // already holds.
        type(address, R.id.etHouseNumber, "1103");
        AppHost.click(address, R.id.btnSubmit);
        AppHost.run(address, 1500);
        assertTrue(UserPrefs.getInstance(address).isStop());
    }

    @Test
    public void aCommunityNotServedYetFindsNothingAndCanBeAskedFor() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13700009501");
        Activity search = AppHost.open(SearchCommunityActivity.class, new Intent());
        type(search, R.id.etInputKey, "天通苑");
        AppHost.run(search, 1500);
        // A search with no match hides the results list instead of showing an empty one.
        assertFalse(search.findViewById(R.id.lvSearchResults).isShown());
        AppHost.click(search, R.id.llNotLiveHere);
        Dialog signUp = ShadowDialog.getLatestDialog();
        // Confirming with an empty community name shows a toast and leaves the dialog open.
        signUp.findViewById(R.id.btnOK).performClick();
        assertEquals(search.getString(R.string.input_community_name), toast());
        ((EditText) signUp.findViewById(R.id.etCommunity)).setText("天通苑东一区");
        // With a name typed, the request is sent and both the dialog and the search screen close.
        signUp.findViewById(R.id.btnOK).performClick();
        AppHost.run(search, 1500);
        assertFalse(signUp.isShowing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void editsTheNameTheGenderAndThePassword() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700003701");
        AppHost.click(tabs, R.id.llUserInfo);
        Activity info = AppHost.next(tabs);
        AppHost.click(info, R.id.llName);
        Activity name = AppHost.next(info);
        type(name, R.id.etName, "小绿");
        AppHost.click(name, R.id.btnConfirm);
        // Hands the edited name back to the profile screen, as EditUserInfo returns it by result.
        back(name, info);
        AppHost.click(info, R.id.llGender);
        AppHost.run(info, 500);
        ((android.widget.NumberPicker) info.findViewById(R.id.numberPicker)).setValue(1);
        AppHost.click(info, R.id.btnConfirm);
        assertEquals("女", ((TextView) info.findViewById(R.id.tvGender)).getText().toString());
        AppHost.click(info, R.id.llEditPassword);
        Activity password = AppHost.next(info);
        type(password, R.id.etOldPassword, "123456");
        type(password, R.id.etNewPassword, "654321");
        type(password, R.id.etNewPasswordAgain, "654321");
        AppHost.click(password, R.id.btnConfirm);
        AppHost.run(password, 1500);
        assertTrue(password.isFinishing());
        // The server-side name and gender are checked only after this back press has finished the
        // profile screen.
        info.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        AppHost.run(info, 1500);
        assertTrue(info.isFinishing());
        assertEquals("小绿", profile("name"));
        assertEquals("1", profile("gender"));
        ZaishenghuoApplication.instance.logout();
        Activity login = AppHost.open(LoginAcitivty2.class, new Intent());
        type(login, R.id.etAccount, "13700003701");
        // A login with the new password proves the change reached the server.
        type(login, R.id.etPassword, "654321");
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 1500);
        assertTrue(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void showsTheVipCardsAndACardsDetail() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13800138000");
        AppHost.click(tabs, R.id.llUserInfo);
        Activity info = AppHost.next(tabs);
        AppHost.click(info, R.id.vipLayout);
        Activity cards = AppHost.next(info);
        List<String> shown = AppHost.show(cards, "account-j38-cards");
        // The card line shows remaining over total uses.
        assertTrue(shown.toString(), shown.contains("剩余次数：50/68"));
        ListView list = cards.findViewById(R.id.lvCoupons);
        // Opens the second card's detail screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = AppHost.next(cards);
        List<String> texts = AppHost.show(detail, "account-j38-detail");
        assertTrue(texts.toString(), texts.contains("购物抵扣"));
    }

    @Test
    public void listsCouponsAndClaimsOneByScanning() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700003901");
        AppHost.click(tabs, R.id.llCoupons);
        Activity coupons = AppHost.next(tabs);
        // The count is taken before scanning so that later counts can be compared to it.
        int before = ((ListView) coupons.findViewById(R.id.lvCoupons)).getCount();
        List<String> shown = AppHost.show(coupons, "account-j39");
        assertTrue("the new user's coupons, by their value: " + shown, shown.contains("5") && shown.contains("20"));

        AppHost.click(tabs, R.id.iBtnScanningQR);
        // Gives any MediaPlayer source an empty media info, so the capture screen's player calls
        // do not throw under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CaptureActivity capture = (CaptureActivity) AppHost.next(tabs);
        // Feeds a decoded scan straight in, skipping the camera: its query names scan_type
        // scanCoupon and code CP02.
        capture.handleDecodeResult(new Result("http://shop.example/coupon?scan_type=scanCoupon&code=CP02&user=1", null, null, null), null);
        AppHost.run(capture, 1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity again = AppHost.open(CouponsListActivity.class, new Intent());
        assertEquals(before + 1, ((ListView) again.findViewById(R.id.lvCoupons)).getCount());
        // The same code scanned a second time must not add a row, which the count below checks.
        capture.handleDecodeResult(new Result("http://shop.example/coupon?scan_type=scanCoupon&code=CP02&user=1", null, null, null), null);
        AppHost.run(capture, 1500);
        again = AppHost.open(CouponsListActivity.class, new Intent());
        assertEquals("a coupon is claimed once", before + 1, ((ListView) again.findViewById(R.id.lvCoupons)).getCount());
        String server = System.getProperty("zaishengzhan.server");
        // Clears the starts made so far, so the next two asserts only see what handleScanText
        // starts.
        shadowOf(capture).clearNextStartedActivities();
        // The server address appears only in the query of another host's page, which must start
        // nothing.
        capture.handleScanText("http://other.example/page?from=" + server);
        assertEquals("another host's page is not opened with the token", null, shadowOf(capture).getNextStartedActivity());
        // Text that begins with the server address opens in WebViewActivity.
        capture.handleScanText(server + "page");
        assertEquals(WebViewActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsTheRedPacketsAndOpensOne() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13800138000");
        List<String> me = AppHost.show(tabs, "account-j40-me");
        assertTrue(me.toString(), me.contains("2个") && me.contains("您有1个环保红包待拆开"));
        AppHost.click(tabs, R.id.llRedStatus);
        Activity packets = AppHost.next(tabs);
        List<String> texts = AppHost.show(packets, "account-j40-list");
        assertTrue(texts.toString(), texts.contains("2.00") && texts.contains("3.00") && !texts.contains("5.00"));
        // AppHost.openRedPacket returns the popup shown once a packet is opened.
        View popup = AppHost.openRedPacket(packets);
        assertEquals("恭喜获得环保红包", ((TextView) popup.findViewById(R.id.tvRedPakcetSuccess1)).getText().toString());
        // After opening, the server counts two available packets and none unopened.
        assertTrue(server("auth/env_red_packs.do?type=0").contains("\"available_num\":2,\"unopened_pack_num\":0"));
        AppHost.click(tabs, R.id.rbMainRecycling);
        AppHost.run(tabs, 1500);
        AppHost.show(tabs, "account-j40-recycling");
        // AppHost.shown finds the visible view with that id under the decor view.
        assertEquals("2个", ((TextView) AppHost.shown(tabs.getWindow().getDecorView(), R.id.tvBalanceValue)).getText().toString());
    }

    @Test
    public void showsTheBalanceAndDetailAndAWithdrawalStopsWithoutWeChat() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13800138000");
        // The cart item and the order are made on the server before any screen opens, so the
        // balance screen starts with a held amount.
        server("auth/cart/partial/add.do?code=P1001&quantity=1");
        String first = com.google.gson.JsonParser.parseString(server("auth/order/partial/create.do?is_use_account_fee=1&use_account_fee=1"))
                .getAsJsonObject().getAsJsonObject("obj").get("order_id").getAsString();
        // Balance texts are compared as the server formats them.
        String left = profile("formattedBalance");
        assertEquals("the order's account part is held", "1.00", profile("freeze"));
        Activity tabs = meTab("13800138000");
        AppHost.click(tabs, R.id.llBalanceStatus);
        Activity balance = AppHost.next(tabs);
        List<String> texts = AppHost.show(balance, "account-j41-balance");
        assertTrue(texts.toString(), texts.contains(left));
        // The assert message prints the texts, so a failure shows what was on screen.
        assertTrue("the pickups' income, in all and the last: " + texts, texts.contains("¥6.70") && texts.contains("¥2.80"));
        AppHost.click(balance, R.id.btnIncomeDetails);
        Activity detail = AppHost.next(balance);
        texts = AppHost.show(detail, "account-j41-detail");
        assertTrue(texts.toString(), texts.contains("- ¥1.0") && texts.contains("+ ¥2.8"));
        // a pickup finished after the order is listed above it, each entry with the balance it left
        Collector.finishPickup("13800138000");
        AppHost.click(balance, R.id.btnIncomeDetails);
        texts = AppHost.show(AppHost.next(balance), "account-j41-detail-after-pickup");
        // Each income row is followed by its balance text at index + 1, which the asserts below
        // read.
        int pickup = texts.indexOf("+ ¥5.0"), order = texts.indexOf("- ¥1.0");
        assertTrue("newest first: " + texts, 0 < pickup && pickup < order);
        // A pickup of 5 over the starting balance: with left "10.00" the row after "+ ¥5.0" reads
        // "余额：15.00".
        assertEquals(String.format("余额：%.2f", Double.parseDouble(left) + 5), texts.get(pickup + 1));
        assertEquals("余额：" + left, texts.get(order + 1));
        AppHost.click(balance, R.id.iBtnFreezePay);
        texts = AppHost.show(AppHost.next(balance), "account-j41-frozen");
        assertTrue("held while the order is on its way: " + texts, texts.contains("- ¥1.0"));
        assertEquals("余额：" + left, texts.get(texts.indexOf("- ¥1.0") + 1));
        // a second order, then the first cancelled: both keep their rows, and the refund is a row of its own on top
        server("auth/cart/partial/add.do?code=P1001&quantity=1");
        // The second order holds 2 from the account, which the frozen list below checks.
        server("auth/order/partial/create.do?is_use_account_fee=1&use_account_fee=2");
        server("auth/order/cancel.do?message=1&orderNumber=" + first);
        String now = profile("formattedBalance");
        tabs = meTab("13800138000");
        AppHost.click(tabs, R.id.llBalanceStatus);
        balance = AppHost.next(tabs);
        texts = AppHost.show(balance, "account-j41-balance-after-cancel");
        assertTrue(now + texts, texts.contains(now));
        AppHost.click(balance, R.id.btnIncomeDetails);
        texts = AppHost.show(AppHost.next(balance), "account-j41-detail-after-cancel");
        int refund = texts.indexOf("+ ¥1.0"), second = texts.indexOf("- ¥2.0");
        order = texts.indexOf("- ¥1.0");
        assertTrue(texts.toString(), texts.contains("退款 订单 " + first) && 0 < refund && refund < second && second < order);
        assertEquals("余额：" + now, texts.get(refund + 1));
        // The second order came after the 5 pickup and took 2, so its row reads left + 5 - 2 =
        // left + 3.
        assertEquals(String.format("余额：%.2f", Double.parseDouble(left) + 3), texts.get(second + 1));
        assertEquals("余额：" + left, texts.get(order + 1));
        AppHost.click(balance, R.id.iBtnFreezePay);
        texts = AppHost.show(AppHost.next(balance), "account-j41-frozen-after-cancel");
        // Cancelling the first order removes its 1.0 from the held list, while the second order's
        // 2.0 is still held.
        assertTrue(texts.toString(), texts.contains("- ¥2.0") && !texts.contains("- ¥1.0"));
        // the balance used up by two orders, each before a pickup, then both cancelled in turn: each reads 余额：0.00
        String[] spent = new String[2];
        for (int i = 0; i < 2; i++) {
            server("auth/cart/partial/add.do?code=P1001&quantity=1");
            // Asks to use 99 from the account; each such order leaves a row whose balance is
            // 余额：0.00, counted below.
            spent[i] = com.google.gson.JsonParser.parseString(server("auth/order/partial/create.do?is_use_account_fee=1&use_account_fee=99"))
                    .getAsJsonObject().getAsJsonObject("obj").get("order_id").getAsString();
            Collector.finishPickup("13800138000");
        }
        server("auth/order/cancel.do?message=1&orderNumber=" + spent[0]);
        server("auth/order/cancel.do?message=1&orderNumber=" + spent[1]);
        AppHost.click(balance, R.id.btnIncomeDetails);
        texts = AppHost.show(AppHost.next(balance), "account-j41-detail-used-up");
        // Collections.frequency counts exact matches, so two such rows and no more must read 0.00.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "余额：0.00"));
        AppHost.click(balance, R.id.btnAccountWithdrawals);
        Activity withdraw = AppHost.next(balance);
        type(withdraw, R.id.etAmount, "10");
        AppHost.click(withdraw, R.id.btnWithdrawConfirm);
        AppHost.run(withdraw, 300);
        // The withdrawal is refused: the screen stays open and shows the error_operating toast.
        assertFalse(withdraw.isFinishing());
        assertEquals(withdraw.getString(R.string.error_operating), toast());
    }

    @Test
    public void readsTheMessagesOfAKindWhichThenCountAsRead() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700004301");
        // The system message this creates makes the unread count visible in the center.
        server("auth/order/tel_order.do"); // a second system message of today's
        AppHost.click(tabs, R.id.rlMessageCenter);
        Activity center = AppHost.next(tabs);
        assertTrue(center.findViewById(R.id.tvSystemMsgCount).isShown());
        AppHost.click(center, R.id.llSystemMsg);
        Activity list = AppHost.next(center);
        List<String> texts = AppHost.show(list, "account-j43");
        assertTrue(texts.toString(), texts.contains("注册成功") && texts.contains("电话购物"));
        // Reopening the center after the list has been read must hide the unread count.
        Activity again = AppHost.open(center.getClass(), new Intent());
        assertFalse(again.findViewById(R.id.tvSystemMsgCount).isShown());
        // a weekly group's second message opens its own kind of screen: the coupons
        AppHost.click(again, R.id.llWeeklyPublications);
        Activity weekly = AppHost.next(again);
        ((ViewGroup) AppHost.shown(weekly.getWindow().getDecorView(), R.id.llTextList)).getChildAt(0).performClick();
        assertEquals(CouponsListActivity.class.getName(), shadowOf(weekly).getNextStartedActivity().getComponent().getClassName());
        // scrolled to the end, the next page of system messages comes in and its loading footer goes
        for (int i = 0; i < 19; i++) {
            server("auth/order/tel_order.do");
        }
        AppHost.click(again, R.id.llSystemMsg);
        Activity more = AppHost.next(again);
        SuperListView rows = more.findViewById(R.id.slvListView);
        // Calling the scroll callback directly stands in for reaching the end of the list and asks
        // for the next page.
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.run(more, 1000);
        assertEquals("the header and two pages' groups", 3, rows.getAdapter().getCount());
        // With no page left to load, the loading footer is removed.
        assertEquals(0, rows.getFooterViewsCount());
    }

    @Test
    public void sendsFeedback() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700004401");
        AppHost.click(tabs, R.id.llSuggestions);
        Activity feedback = AppHost.next(tabs);
        // An empty feedback is refused without a request, so the screen stays open.
        AppHost.click(feedback, R.id.btnSubmit1);
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.etFeedback1, "回收袋不够用");
        AppHost.click(feedback, R.id.btnSubmit1);
        AppHost.run(feedback, 1500);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void turnsPushOffAndOpensAboutAndContactUs() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700004601");
        AppHost.click(tabs, R.id.iBtnSetting);
        Activity settings = AppHost.next(tabs);
        AppHost.click(settings, R.id.cbPush);
        // The push switch changes the app-wide setting that is asserted next.
        AppHost.run(settings, 300);
        assertFalse(ZaishenghuoApplication.instance.isPushEnabled());
        settings.findViewById(R.id.tvAbout).performClick();
        Activity about = AppHost.next(settings);
        AppHost.click(about, R.id.btnContactUs);
        Activity contact = AppHost.next(about);
        List<String> texts = AppHost.show(contact, "account-j46-contact");
        // The contact texts are joined into one string, so the number may sit inside a longer
        // line.
        assertTrue(texts.toString(), texts.toString().contains("400"));
    }

    @Test
    public void loginRefusesAnUnregisteredPhoneAWrongCodeAndAWrongPassword() throws Exception {
        AppHost.startServer();
        ReplacementServer.logIn("13700009001");
        ZaishenghuoApplication.instance.logout();
        Activity login = AppHost.open(LoginAcitivty.class, new Intent());
        type(login, R.id.etAccount, "13700009002");
        AppHost.click(login, R.id.btnSendSMS);
        AppHost.run(login, 1500);
        // The server refuses an unregistered phone, the message lands in tvError, and the send
        // button is still enabled.
        assertEquals("该手机号尚未注册，请先注册", ((TextView) login.findViewById(R.id.tvError)).getText().toString());
        assertTrue(login.findViewById(R.id.btnSendSMS).isEnabled());

        type(login, R.id.etAccount, "13700009001");
        AppHost.click(login, R.id.btnSendSMS);
        AppHost.run(login, 1500);
        String code = ReplacementServer.lastCode("13700009001");
        // The wrong code is chosen to differ from the real one: if the server sent 000000, 111111
        // is typed, otherwise 000000.
        type(login, R.id.etVerificationCode, code.equals("000000") ? "111111" : "000000");
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 1500);
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(ZaishenghuoApplication.instance.hasToken());

        Activity byPassword = AppHost.open(LoginAcitivty2.class, new Intent());
        type(byPassword, R.id.etAccount, "13700009001");
        type(byPassword, R.id.etPassword, "wrong-1");
        AppHost.click(byPassword, R.id.btnLogin);
        AppHost.run(byPassword, 500);
        assertEquals("手机号或密码错误", toast());
        assertFalse(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void registrationNeedsTheRightCodeTheAgreementAndANewPhone() throws Exception {
        AppHost.startServer();
        ReplacementServer.logIn("13700009101");
        ZaishenghuoApplication.instance.logout();
        // With type 2 the login screen registers instead, so an existing phone is refused.
        Intent intent = new Intent().putExtra("type", 2);
        Activity regist = AppHost.open(LoginAcitivty.class, intent);
        type(regist, R.id.etAccount, "13700009101");
        AppHost.click(regist, R.id.btnSendSMS);
        AppHost.run(regist, 1500);
        assertEquals("该手机号已注册，请直接登录", ((TextView) regist.findViewById(R.id.tvError)).getText().toString());

        regist = AppHost.open(LoginAcitivty.class, intent);
        type(regist, R.id.etAccount, "13700009102");
        AppHost.click(regist, R.id.btnSendSMS);
        AppHost.run(regist, 1500);
        String code = ReplacementServer.lastCode("13700009102");
        type(regist, R.id.etVerificationCode, code.equals("000000") ? "111111" : "000000");
        AppHost.click(regist, R.id.cbAgree);
        AppHost.click(regist, R.id.btnRegist);
        // Checked without AppHost.run, so tvError is already set when the click returns.
        assertEquals(regist.getString(R.string.code_error), ((TextView) regist.findViewById(R.id.tvError)).getText().toString());
        type(regist, R.id.etVerificationCode, code);
        // A second click unchecks the agreement box, so the right code is then refused for want of
        // agreement.
        AppHost.click(regist, R.id.cbAgree);
        AppHost.click(regist, R.id.btnRegist);
        AppHost.run(regist, 1500);
        assertEquals(regist.getString(R.string.please_agree_regist), toast());
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        // the registration screen with a password takes no wrong code either
        regist = AppHost.open(RegistActivity.class, new Intent());
        type(regist, R.id.etPhoneNum, "13700009103");
        AppHost.click(regist, R.id.btnGetVerificationCode);
        AppHost.run(regist, 1500);
        code = ReplacementServer.lastCode("13700009103");
        type(regist, R.id.etVerificationCode, code.equals("000000") ? "111111" : "000000");
        type(regist, R.id.etPassword, "abc12345");
        AppHost.click(regist, R.id.cbAgree);
        AppHost.click(regist, R.id.btnRegist);
        AppHost.run(regist, 1500);
        // The password registration screen shows a wrong code as a toast, not in a text view.
        assertEquals(regist.getString(R.string.code_error), toast());
        assertFalse(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void anExpiredTokenLogsOutOnTheHomeAndOnTheMeTab() throws Exception {
        AppHost.startServer();
        // Opening the tabs with an expired token is enough to clear it.
        ZaishenghuoApplication.instance.saveToken("expired-token");
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        assertFalse(ZaishenghuoApplication.instance.hasToken());

        AppHost.logIn("13700009401");
        ZaishenghuoApplication.instance.saveToken("expired-token");
        // Clears the starts from opening the tabs, so the assert below sees only the login screen
        // started by the Me tab.
        shadowOf(tabs).clearNextStartedActivities();
        tabs.findViewById(R.id.rbMainMe).performClick();
        AppHost.run(tabs, 1500);
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals(LoginAcitivty.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusesAMismatchAWrongOldPasswordAndAnExpiredToken() throws Exception {
        AppHost.startServer();
        AppHost.logIn("13700009301");
        Activity edit = AppHost.open(EditUserInfoActivity.class, new Intent().putExtra("title", "修改密码").putExtra("is_edit", 2));
        type(edit, R.id.etOldPassword, "123456");
        type(edit, R.id.etNewPassword, "654321");
        type(edit, R.id.etNewPasswordAgain, "654322");
        AppHost.click(edit, R.id.btnConfirm);
        // The mismatch is caught on the screen before any request, so no AppHost.run is needed.
        assertEquals(edit.getString(R.string.passwords_not_match), toast());
        type(edit, R.id.etOldPassword, "1234567");
        type(edit, R.id.etNewPasswordAgain, "654321");
        AppHost.click(edit, R.id.btnConfirm);
        AppHost.run(edit, 1500);
        // The server's refusal of a wrong old password is shown as a toast, and the screen stays
        // open.
        assertEquals("原密码错误", toast());
        assertFalse(edit.isFinishing());
        // The expired token is set only after the screen has opened, so it fails on this request
        // and the screen logs out and finishes.
        ZaishenghuoApplication.instance.saveToken("expired-token");
        type(edit, R.id.etOldPassword, "123456");
        AppHost.click(edit, R.id.btnConfirm);
        AppHost.run(edit, 1500);
        assertEquals("登录已失效，请重新登录", toast());
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        assertTrue(edit.isFinishing());
    }
}
