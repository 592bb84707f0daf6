package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.LoginAcitivty2;
import com.brabera.zaishengzhan.activity.RegistActivity;
import com.brabera.zaishengzhan.activity.RegistAddressActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account jobs: login, register, address, profile, cards, coupons, balance, messages, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /** The main tabs with the Me tab shown, for a logged-in phone. */
    private static Activity meTab(String phone) {
        AppHost.logIn(phone);
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.findViewById(R.id.rbMainMe).performClick();
        AppHost.run(tabs, 1500);
        return tabs;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHost.run(to, 300);
    }

    @Test
    public void j2_logsInBySmsCodeFromTheMeTab() throws Exception {
        AppHost.startServer();
        ReplacementServer.logIn("13700000201");
        ZaishenghuoApplication.instance.logout();
        Activity tabs = AppHost.open(TabMainActivity.class, new Intent());
        tabs.findViewById(R.id.rbMainMe).performClick();
        Activity login = AppHost.next(tabs);
        type(login, R.id.etAccount, "13700000201");
        AppHost.click(login, R.id.btnSendSMS);
        AppHost.run(login, 500);
        type(login, R.id.etVerificationCode, ReplacementServer.lastCode("13700000201"));
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 500);
        assertTrue(login.isFinishing());
        assertTrue(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void j3_registersWithSmsAndAgreementThenSetsTheAddress() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.logout();
        Activity login = AppHost.open(LoginAcitivty.class, new Intent());
        AppHost.click(login, R.id.btnRegist);
        Activity regist = AppHost.next(login);
        type(regist, R.id.etAccount, "13700000301");
        AppHost.click(regist, R.id.btnSendSMS);
        AppHost.run(regist, 500);
        type(regist, R.id.etVerificationCode, ReplacementServer.lastCode("13700000301"));
        AppHost.click(regist, R.id.cbAgree);
        AppHost.click(regist, R.id.btnRegist);
        AppHost.run(regist, 500);
        assertTrue(ZaishenghuoApplication.instance.hasToken());

        Activity address = AppHost.next(regist);
        AppHost.click(address, R.id.tvCommunity);
        Activity search = AppHost.next(address);
        type(search, R.id.etInputKey, "望京");
        AppHost.run(search, 500);
        ListView results = search.findViewById(R.id.lvSearchResults);
        results.performItemClick(results.getChildAt(0), 0, 0);
        back(search, address);
        AppHost.click(address, R.id.tvBuilding);
        AppHost.run(address, 500);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(address, R.id.etUnit, "2");
        type(address, R.id.etHouseNumber, "301");
        AppHost.click(address, R.id.btnSubmit);
        AppHost.run(address, 500);
        assertTrue(address.isFinishing());

        Activity tabs = meTab("13700000301");
        List<String> texts = AppHost.show(tabs, "account-j3-me");
        assertTrue(texts.toString(), texts.toString().contains("望京花园3号楼2单元301"));
    }

    @Test
    public void j4_logsInByPasswordAndResetsAForgottenPassword() throws Exception {
        AppHost.startServer();
        ReplacementServer.logIn("13700000401");
        ZaishenghuoApplication.instance.logout();
        Activity login = AppHost.open(LoginAcitivty2.class, new Intent());
        AppHost.click(login, R.id.btnForgetPwd);
        Activity reset = AppHost.next(login);
        type(reset, R.id.etPhoneNum, "13700000401");
        AppHost.click(reset, R.id.btnGetVerificationCode);
        AppHost.run(reset, 500);
        type(reset, R.id.etVerificationCode, ReplacementServer.lastCode("13700000401"));
        type(reset, R.id.etPassword, "abc12345");
        AppHost.click(reset, R.id.btnRegist);
        AppHost.run(reset, 500);
        assertTrue(reset.isFinishing());

        type(login, R.id.etAccount, "13700000401");
        type(login, R.id.etPassword, "abc12345");
        AppHost.click(login, R.id.btnLogin);
        AppHost.run(login, 500);
        assertTrue(login.isFinishing());
        assertTrue(ZaishenghuoApplication.instance.hasToken());
    }

    @Test
    public void j5_logsOutFromTheProfile() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700000501");
        AppHost.click(tabs, R.id.llUserInfo);
        Activity info = AppHost.next(tabs);
        AppHost.click(info, R.id.btnLoginOut);
        assertFalse(ZaishenghuoApplication.instance.hasToken());
        assertEquals(LoginAcitivty.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void j36_meTabShowsTheProfileFromTheServer() throws Exception {
        AppHost.startServer();
        Activity tabs = meTab("13700003601");
        List<String> texts = AppHost.show(tabs, "account-j36-me");
        assertTrue(texts.toString(), texts.contains("用户3601"));
    }
}
