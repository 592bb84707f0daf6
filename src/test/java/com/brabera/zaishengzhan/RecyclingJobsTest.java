/*
 * Robolectric tests that drive the app's recycling screens against a local ReplacementServer,
 * clicking through them as a user would. Each test starts the server and creates its account
 * through user(), which logs out, logs in and posts the address and weekly pickup. Screens are
 * reached through AppHost (open, next, click, run, show), dialogs through the latest one
 * Robolectric saw, and collector-side steps through Collector. Expected dates are computed from
 * today with nextDay() and day(), and the weekday chosen decides whether the next pickup is
 * already issued. Each test's accounts use phone numbers no other test uses.
 */
package com.brabera.zaishengzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brabera.zaishengzhan.activity.AccountBalanceActivity;
import com.brabera.zaishengzhan.activity.BaseActivity;
import com.brabera.zaishengzhan.activity.CallAskActivity;
import com.brabera.zaishengzhan.activity.CallRecoveryPhoneActivity;
import com.brabera.zaishengzhan.activity.CallRegenerationActivity;

import com.brabera.zaishengzhan.activity.EvaluationServicesActivity;
import com.brabera.zaishengzhan.activity.LoginAcitivty;
import com.brabera.zaishengzhan.activity.PauseServiceActivity;
import com.brabera.zaishengzhan.activity.RecoveryPeriodActivity;
import com.brabera.zaishengzhan.activity.RegistRecoveryTimeActivity;
import com.brabera.zaishengzhan.activity.ServiceReviewListActivity;
import com.brabera.zaishengzhan.activity.TabMainActivity;
import com.brabera.zaishengzhan.activity.ZaiShengXiaMainActivity;
import com.brabera.zaishengzhan.server.Collector;
import com.brabera.zaishengzhan.server.ReplacementServer;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The recycling jobs, from the recycling home or the screen opened with its caller's extras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecyclingJobsTest {

    /**
     * Precondition: the phone's account is logged in with an address in 望京花园 (pickups on Monday, Wednesday,
     * Saturday), or 芍药居小区 for a pickup on Tuesday, Thursday or Sunday, and, unless day is 0, a weekly pickup
     * on that weekday in that slot (each slot takes two homes).
     */
    private static String user(String phone, int day, String slot) throws Exception {
        // Weekdays 2, 4 and 7 (Tuesday, Thursday, Sunday) go to C010102; every other value,
        // including 0 for no pickup, goes to C010101. For example, day 6 gives C010101.
        return user(phone, day == 2 || day == 4 || day == 7 ? "C010102" : "C010101", day, slot);
    }

    /** The same in the community given (its district is the code's next four figures). */
    private static String user(String phone, String community, int day, String slot) throws Exception {
        ZaishenghuoApplication.instance.logout(); // what the app keeps of the last account goes, as before a new login
        // The fresh login's token is sent with the profile form and also returned, so tests can
        // build token-bearing URLs and server calls from it.
        String token = AppHost.logIn(phone);
        // For C010101 the district is D0101 (characters 1 to 4 after the C), the building
        // C010101-1 and the house unit 1, number 101. The weekly-period fields are appended only
        // when day is not 0, so day 0 sends no pickup time at all.
        String reply = post("customer!mobile_editPersonRecycleInfo.do", "access_token=" + token
                + "&districtCode=D" + community.substring(1, 5) + "&communityCode=" + community + "&buildingCode=" + community + "-1&unit=1&houseNumber=101"
                + (day == 0 ? "" : "&recyclePeriod=1&recycleDay=" + day + "&recycleTimeQuantum=" + slot));
        // The raw reply is the failure message, so a rejected profile shows the server's answer.
        assertTrue(reply, reply.contains("\"success\":true"));
        return token;
    }

    private static String post(String path, String form) throws Exception {
        // Paths are taken relative to admin/base/ under the base address that
        // ReplacementServer.start() returns.
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.start() + "admin/base/" + path).openConnection();
        // Enabling output makes HttpURLConnection send the form as a POST body. The values are
        // concatenated as they are and sent as UTF-8 bytes.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException on an HTTP error status, which fails the calling
        // test. The whole reply is read as UTF-8 text for the callers' contains checks.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the shown view whose text is this, inside a screen's or dialog's view tree; false when none is shown. */
    private static boolean tap(View root, String text) {
        View v = find(root, text);
        // The result of performClick is ignored, so once a matching view is found the tap counts
        // as made, even when the view has no click listener.
        return v != null && (v.performClick() || true);
    }

    /** The shown view whose text is this, or null. */
    private static View find(View v, String text) {
        // A view that is not shown hides its whole subtree, so a hidden branch is dropped without
        // visiting its children.
        if (!v.isShown()) {
            return null;
        }
        // The match is on the exact full text, so 14:00-16:00 does not match a label that holds
        // more words.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Children are searched in order, depth first, and the first match wins. With duplicate
        // texts, the earliest in the tree is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the shown view with this id lies wholly on the screen, where a finger can reach it. */
    private static boolean onScreen(Activity activity, int id) {
        View v = AppHost.shown(activity.getWindow().getDecorView(), id);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Only the vertical extent is checked: the top must be at y ≥ 0 and the bottom within the
        // display height. The 640dp, xhdpi qualifiers make that height 1280 pixels (2 pixels per
        // dp).
        return at[1] >= 0 && at[1] + v.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The text of the app's last toast (a toast with its own view). */
    private static String toast() {
        // ShadowToast keeps only the most recent toast, so this must be read right after the
        // action that raised it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static Dialog dialog() {
        // Dialogs are reached only as the most recent one shown, so each lookup must follow the
        // click that opens its dialog. If no new dialog opened, the earlier one is returned.
        return ShadowDialog.getLatestDialog();
    }

    /** The first date after today on this weekday (1 = Monday), as the server names the next pickup. */
    private static String nextDay(int weekday) {
        // Counting starts at tomorrow, so today's own weekday gives the date a week ahead. On a
        // Saturday, nextDay(6) is 7 days off and nextDay(1) is 2 days off. The ISO yyyy-MM-dd text
        // from LocalDate.toString is what the 下次回收 lines are compared with.
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek().getValue() != weekday) {
            d = d.plusDays(1);
        }
        return d.toString();
    }

    /** A pickup weekday of 芍药居小区 whose next pickup is issued to the collector (three days ahead at most), or not yet. */
    private static int day(boolean issued) {
        // Tries Tuesday, Thursday and Sunday in turn and returns the first whose next date is
        // within three days (issued) or beyond them (not issued). On a Monday, Tuesday is 1 day
        // off, so day(true) is 2. Thursday is 3 days off, which is not after today+3, so
        // day(false) goes on to Sunday, 6 days off, and returns 7.
        for (int d : new int[]{2, 4, 7}) {
            if (LocalDate.parse(nextDay(d)).isAfter(LocalDate.now().plusDays(3)) != issued) {
                return d;
            }
        }
        // Reached only if no listed weekday fits; the gaps between Tuesday, Thursday and Sunday
        // make one fit on every day of the week.
        throw new AssertionError();
    }

    private static Activity home() {
        // Each call opens a new tab screen with an empty intent; tests open it again after each
        // change instead of reusing an earlier instance.
        return AppHost.open(TabMainActivity.class, new Intent());
    }

    @Test
    public void recyclingHomeShowsStatusAndSchedules() throws Exception {
        // Every test starts the server before any account call, since user() and post() send to
        // it.
        AppHost.startServer();
        // Saturday (6) puts the account in C010101 with a weekly 08:00-10:00 slot. The home must
        // then show that schedule, the pending status and the first Saturday after today.
        user("13710000006", 6, "08:00-10:00");
        Activity tabs = home();
        List<String> texts = AppHost.show(tabs, "rec-j6");
        assertTrue(texts.toString(), texts.contains("每周一次 周六 08:00-10:00"));
        assertTrue(texts.toString(), texts.contains("待上门"));
        assertTrue(texts.toString(), texts.contains("下次回收：" + nextDay(6)));
    }

    @Test
    public void setsThePickupTimeFromTheHomeThenEditsIt() throws Exception {
        AppHost.startServer();
        // Day 0 sends no pickup fields, so the home's service area raises the
        // incomplete-information dialog instead of opening a task.
        user("13710000008", 0, null);
        Activity tabs = home();
        AppHost.click(tabs, R.id.llLayoutService);
        assertEquals("您的信息还不完善，请先完善信息", ((TextView) dialog().findViewById(R.id.tvDescription1)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        Activity address = AppHost.next(tabs);
        AppHost.click(address, R.id.tvCommunity);
        Activity search = AppHost.next(address);
        ((EditText) search.findViewById(R.id.etInputKey)).setText("望京");
        // The test lets 1500 ms of scheduled work run before reading the results list and clicking
        // its first row.
        AppHost.run(search, 1500);
        ListView results = search.findViewById(R.id.lvSearchResults);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Robolectric does not pass the search screen's result back on its own. The address screen
        // is handed the request it started, together with the search's result code and intent, as
        // onActivityResult would receive them.
        shadowOf(address).receiveResult(shadowOf(address).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppHost.click(address, R.id.tvBuilding);
        AppHost.run(address, 1500);
        // The building list opens as an alert dialog after 1500 ms of work, and item 0 picks its
        // first building.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) address.findViewById(R.id.etHouseNumber)).setText("101");
        AppHost.click(address, R.id.btnSubmit);
        AppHost.run(address, 1500);
        Activity first = AppHost.next(address);
        // Submitting a complete address leads straight to the pickup-time screen, where setCycle
        // sets Saturday at 10:00-12:00.
        assertTrue(first instanceof RegistRecoveryTimeActivity);
        setCycle(first, "周六");
        assertTrue(AppHost.show(home(), "rec-j8-set").contains("每周一次 周六 10:00-12:00"));

        // These extras open the time screen in edit mode for the same account. That screen prints
        // two spaces before the day while the home prints one, and the assertions depend on each
        // form.
        Intent me = new Intent().putExtra("community_code", "C010101").putExtra("is_edit", true)
                .putExtra("phone", "13710000008").putExtra("can_travel", true);
        Activity time = AppHost.open(RegistRecoveryTimeActivity.class, me);
        assertTrue(AppHost.show(time, "rec-j8").contains("每周一次  周六 10:00-12:00"));
        // the period picker opens again after Back closed it
        AppHost.click(time, R.id.etRecoveryPeriod);
        dialog().cancel();
        AppHost.click(time, R.id.etRecoveryPeriod);
        assertTrue(dialog().isShowing());
        dialog().cancel();
        AppHost.click(time, R.id.etRecoveryWeek);
        // The test lets 300 ms of work run before tapping the day and the slot in the weekday
        // dialog.
        AppHost.run(time, 300);
        Dialog d = dialog();
        assertTrue(tap(d.getWindow().getDecorView(), "周三"));
        assertTrue(tap(d.getWindow().getDecorView(), "14:00-16:00"));
        d.findViewById(R.id.btnConfirm).performClick();
        AppHost.run(time, 300);
        AppHost.click(time, R.id.btnDone);
        AppHost.run(time, 300);
        // The confirmation repeats the new choice. Only after OK and a further second of work must
        // the screen finish and the home show Wednesday and the next Wednesday's date.
        assertEquals("回收时间：每周一次  周三 14:00-16:00", ((TextView) dialog().findViewById(R.id.tvDescription1)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(time, 1000);
        assertTrue(time.isFinishing());
        List<String> texts = AppHost.show(home(), "rec-j8-home");
        assertTrue(texts.toString(), texts.contains("每周一次 周三 14:00-16:00"));
        assertTrue(texts.toString(), texts.contains("下次回收：" + nextDay(3)));
    }

    @Test
    public void closesTheCycleServiceWithAnSmsCodeAndOpensItAgain() throws Exception {
        AppHost.startServer();
        // A Saturday 14:00-16:00 cycle gives the close screen a running service to stop.
        user("13710000009", 6, "14:00-16:00");
        Intent me = new Intent().putExtra("community_code", "C010101").putExtra("is_edit", true)
                .putExtra("phone", "13710000009").putExtra("can_travel", true);
        Activity time = AppHost.open(RegistRecoveryTimeActivity.class, me);
        synchronized (ReplacementServer.class) { // a busy server: a tap before the screen's data is in does nothing
            // This second instance is only tapped and then dropped; the tap that is followed to
            // the close screen is made on the first screen, after the lock is released.
            AppHost.click(Robolectric.buildActivity(RegistRecoveryTimeActivity.class, me).setup().get(), R.id.tvPauseService);
        }
        AppHost.click(time, R.id.tvPauseService);
        Activity close = AppHost.next(time);
        assertTrue(AppHost.show(close, "rec-j9").contains("关闭周期回收"));
        ((EditText) close.findViewById(R.id.etAccount)).setText("13710000009");
        AppHost.click(close, R.id.btnSendSMS);
        AppHost.run(close, 500);
        ((EditText) close.findViewById(R.id.etVerificationCode)).setText(ReplacementServer.lastCode("13710000009"));
        AppHost.click(close, R.id.btnRegist);
        AppHost.run(close, 300);
        // The first OK confirms the closing. After 800 ms a reason dialog offers choices; 搬家了 is
        // picked before a second OK.
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(close, 800);
        assertTrue(tap(dialog().getWindow().getDecorView(), "搬家了"));
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(close, 800);
        assertTrue(close.isFinishing());
        List<String> texts = AppHost.show(home(), "rec-j9-home");
        // With the cycle closed, the home asks for a pickup time again and shows no pending
        // pickup.
        assertTrue(texts.toString(), texts.contains("请设置回收时间"));
        assertFalse(texts.toString(), texts.contains("待上门"));

        // opening it again: the open-cycle screen's button starts the cycle screen without extras
        Activity open = AppHost.open(LoginAcitivty.class, new Intent().putExtra("type", 3));
        AppHost.click(open, R.id.btnRegist);
        dialog().findViewById(R.id.btnOK).performClick();
        Activity again;
        synchronized (ReplacementServer.class) { // a busy server: the orders button before the screen's data is in
            // The started intent carries no extras. The instance is built under the lock and
            // iBtnCarry is tapped before its data is in; after 1000 ms, setCycle must still
            // succeed on it.
            again = Robolectric.buildActivity(RegistRecoveryTimeActivity.class, shadowOf(open).getNextStartedActivity()).setup().get();
            AppHost.click(again, R.id.iBtnCarry);
        }
        AppHost.run(again, 1000);
        setCycle(again, "周三");
        assertTrue(AppHost.show(home(), "rec-j9-open").contains("每周一次 周三 10:00-12:00"));
    }

    /** Sets the cycle on RegistRecoveryTimeActivity as a user does: the period, the day and 10:00-12:00, then its button and OK. */
    private static void setCycle(Activity screen, String day) {
        // The period dialog is confirmed with whatever it presets, since no period choice is
        // tapped.
        AppHost.click(screen, R.id.etRecoveryPeriod);
        dialog().findViewById(R.id.btnConfirm).performClick();
        AppHost.click(screen, R.id.etRecoveryWeek);
        AppHost.run(screen, 300);
        assertTrue(tap(dialog().getWindow().getDecorView(), day));
        assertTrue(tap(dialog().getWindow().getDecorView(), "10:00-12:00"));
        dialog().findViewById(R.id.btnConfirm).performClick();
        AppHost.click(screen, R.id.btnDone);
        // OK in the confirmation saves, and a second of scheduled work runs before the screen is
        // expected to finish.
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(screen, 1000);
        assertTrue(screen.isFinishing());
    }

    /** Fills PauseServiceActivity as a user does: the phone, the SMS code it gets, the agreement, then the button. */
    private static void confirmBySms(Activity pause, String phone) {
        ((EditText) pause.findViewById(R.id.etPhoneNum)).setText(phone);
        // The code is requested only after the phone is typed, and 500 ms of work runs before
        // lastCode reads it.
        AppHost.click(pause, R.id.btnGetVerificationCode);
        AppHost.run(pause, 500);
        ((EditText) pause.findViewById(R.id.etVerificationCode)).setText(ReplacementServer.lastCode(phone));
        AppHost.click(pause, R.id.cbAgree);
        // btnSevice submits after the agreement box is clicked. The 800 ms run comes before the
        // caller checks that the screen finished.
        AppHost.click(pause, R.id.btnSevice);
        AppHost.run(pause, 800);
    }

    @Test
    public void pausesAndResumesTheServiceWithSmsCodes() throws Exception {
        AppHost.startServer();
        String phone = "13900139000"; // the seed's older user: only older users pause from the cycle screen
        AppHost.logIn(phone);
        // C020101 in edit mode. Unlike user(), this seeded account gets no profile post here, so
        // its saved data is the server's own.
        Intent me = new Intent().putExtra("community_code", "C020101").putExtra("is_edit", true)
                .putExtra("phone", phone).putExtra("can_travel", true);
        Activity time = AppHost.open(RegistRecoveryTimeActivity.class, me);
        AppHost.click(time, R.id.tvPauseService);
        // Pausing runs through two dialogs: OK first, then after 800 ms a btnConfirm that opens
        // PauseServiceActivity.
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(time, 800);
        dialog().findViewById(R.id.btnConfirm).performClick();
        Activity pause = AppHost.next(time);
        assertTrue(AppHost.show(pause, "rec-j10-pause").contains("暂停服务"));
        confirmBySms(pause, phone);
        assertTrue(pause.isFinishing());
        Activity tabs = home();
        List<String> texts = AppHost.show(tabs, "rec-j10-paused");
        assertTrue(texts.toString(), texts.contains("服务已暂停"));
        assertFalse(texts.toString(), texts.contains("待上门"));
        // While the service is paused, the service area's dialog OK leads to a resume form, filled
        // by the same confirmBySms steps.
        AppHost.click(tabs, R.id.llLayoutService);
        dialog().findViewById(R.id.btnOK).performClick();
        Activity resume = AppHost.next(tabs);
        assertTrue(AppHost.show(resume, "rec-j10-resume").contains("恢复服务"));
        confirmBySms(resume, phone);
        assertTrue(resume.isFinishing());
        texts = AppHost.show(home(), "rec-j10-resumed");
        assertTrue(texts.toString(), texts.contains("待上门"));
        assertFalse(texts.toString(), texts.contains("服务已暂停"));
    }

    @Test
    public void postponesTheNextPickupSevenDaysAndTakesItBack() throws Exception {
        AppHost.startServer();
        // This weekday's next pickup is more than three days away, so it is not yet issued and the
        // home's button postpones it. Compare cancelsTheIssuedPickupFromTheHomeAndFromItsScreen,
        // where the same button cancels.
        int day = day(false);
        user("13710000011", day, "08:00-10:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.btnDelaySeven);
        assertEquals("确定开启出行模式吗？", ((TextView) dialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(tabs, 1500);
        List<String> texts = AppHost.show(tabs, "rec-j11-postponed");
        // Travel mode moves the next pickup seven days. If nextDay(day) is a Sunday 6 days off,
        // the line shows the Sunday after it, 13 days off.
        assertTrue(texts.toString(), texts.contains("下次回收：" + LocalDate.parse(nextDay(day)).plusDays(7)));
        // An extra second of work runs before the second tap, whose dialog asks to turn travel
        // mode off; that restores the original date.
        AppHost.run(tabs, 1000);
        AppHost.click(tabs, R.id.btnDelaySeven);
        assertEquals("确定关闭出行模式吗？", ((TextView) dialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(tabs, 1500);
        texts = AppHost.show(tabs, "rec-j11-back");
        assertTrue(texts.toString(), texts.contains("下次回收：" + nextDay(day)));

        // the task's screen reloads the task by the id it was opened with
        AppHost.click(tabs, R.id.llLayoutService);
        Activity period = AppHost.next(tabs);
        // On the task's own screen, btnAfterSeven toggles the same postponement. The first press
        // with OK shows 取消延期; the second restores the date and the 延期七天 label.
        AppHost.click(period, R.id.btnAfterSeven);
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(period, 1500);
        assertTrue(AppHost.show(period, "rec-j11-period-postponed").contains("取消延期"));
        AppHost.click(period, R.id.btnAfterSeven);
        assertEquals("确定取消延期，恢复上门回收吗？", ((TextView) dialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(period, 1500);
        texts = AppHost.show(period, "rec-j11-period-back");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("下次回收：" + nextDay(day), "延期七天")));
    }

    @Test
    public void cancelsTheIssuedPickupFromTheHomeAndFromItsScreen() throws Exception {
        AppHost.startServer();
        // Here the pickup is within three days, so it is already issued and btnDelaySeven cancels
        // it. No confirmation is clicked before the 1500 ms run.
        int day = day(true);
        user("13710000020", day, "10:00-12:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.btnDelaySeven);
        AppHost.run(tabs, 1500);
        List<String> texts = AppHost.show(tabs, "rec-j11-cancelled");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已取消", "本次回收已取消")));

        // A second account repeats the cancel from the task screen, where the issued pickup lists
        // 取消服务 and btnAfterSeven cancels it.
        user("13710000021", day, "14:00-16:00");
        tabs = home();
        AppHost.click(tabs, R.id.llLayoutService);
        Activity period = AppHost.next(tabs);
        assertTrue(AppHost.show(period, "rec-j11-issued").containsAll(Arrays.asList("待上门", "取消服务")));
        AppHost.click(period, R.id.btnAfterSeven);
        AppHost.run(period, 1500);
        texts = AppHost.show(period, "rec-j11-period-cancelled");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("已取消", "本次回收已取消")));
    }

    @Test
    public void followsTheCurrentCycleTaskAndAFinishedOne() throws Exception {
        AppHost.startServer();
        user("13710000012", 1, "08:00-10:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.llLayoutService);
        Activity period = AppHost.next(tabs);
        List<String> texts = AppHost.show(period, "rec-j12-period");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("每周一次 周一 08:00-10:00", "待上门", "王建国")));
        // Collector.finishPickup completes this account's pickup on the server. A fresh home then
        // shows it awaiting review, and the service area opens the finished task with today's date
        // and the amount 2.8.
        Collector.finishPickup("13710000012");
        tabs = home();
        assertTrue(AppHost.show(tabs, "rec-j12-home").contains("待评价"));
        AppHost.click(tabs, R.id.llLayoutService);
        Activity finished = AppHost.next(tabs);
        texts = AppHost.show(finished, "rec-j12-done");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待评价", "上门时间：" + LocalDate.now(), "金额：2.8")));
        // Per the assertion's message, the new account's balance equals this one pickup's income,
        // printed with two decimals as 2.80.
        Activity balance = AppHost.open(AccountBalanceActivity.class, new Intent());
        assertEquals("the pickup's income is the new user's balance", "2.80",
                ((TextView) balance.findViewById(R.id.tvBalance)).getText().toString());
    }

    @Test
    public void callsACollectorForRecyclableWasteAndCancelsTheCall() throws Exception {
        AppHost.startServer();
        user("13710000013", 1, "10:00-12:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.rlCallWaste);
        AppHost.run(tabs, 500);
        Activity waste = AppHost.next(tabs);
        assertTrue(AppHost.show(waste, "rec-j13-waste").contains("预约回收废品"));
        Dialog d = dialog();
        View root = d.getWindow().getDecorView();
        // The day is read from the second child (index 1) of rgSelectDay, and that same text must
        // appear in the confirmation message.
        String day = ((TextView) ((ViewGroup) d.findViewById(R.id.rgSelectDay)).getChildAt(1)).getText().toString();
        assertTrue(tap(root, day));
        assertTrue(tap(root, "18:00-20:00"));
        // The chosen slot's text must measure above 2 by AppHost.contrast against its background.
        assertTrue("the chosen slot's words read on its background", AppHost.contrast((TextView) find(root, "18:00-20:00")) > 2);
        d.findViewById(R.id.btnConfirm).performClick();
        AppHost.run(waste, 800);
        assertEquals("确认预约 " + day + " 18:00-20:00 上门回收废品吗？",
                ((TextView) dialog().findViewById(R.id.tvDescription1)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(waste, 800);
        assertTrue(waste.isFinishing());
        tabs = home();
        List<String> texts = AppHost.show(tabs, "rec-j13-home");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("废品上门回收", "已预约")));

        // the older call screen (the web page's callForWaste link) offers to cancel the call; Cancel leaves it free to use
        Activity summon = AppHost.open(CallRegenerationActivity.class, new Intent());
        AppHost.click(summon, R.id.btnSummon);
        dialog().findViewById(R.id.btnCancel).performClick();
        AppHost.run(summon, 300);
        // The spinner is read from BaseActivity's progressDialog field. A null there means none
        // was created, and it counts as not showing.
        WaitingDialog spinner = ((BaseActivity) summon).progressDialog.dialog;
        assertTrue("the waiting spinner stays up over the call screen", spinner == null || !spinner.isShowing());

        AppHost.click(tabs, R.id.rlCallWaste);
        AppHost.run(tabs, 500);
        waste = AppHost.next(tabs);
        assertTrue(AppHost.show(waste, "rec-j13-booked").contains("取消呼叫"));
        // Both the cancel button and the collector area must lie fully within the display height;
        // see onScreen.
        assertTrue(onScreen(waste, R.id.btnAfterSeven) && onScreen(waste, R.id.rlZaishengxiaContainer));
        AppHost.click(waste, R.id.btnAfterSeven);
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(waste, 800);
        assertTrue(waste.isFinishing());
        texts = AppHost.show(home(), "rec-j13-cancelled");
        assertFalse(texts.toString(), texts.contains("已预约"));
    }

    @Test
    public void opensTheUsedPhoneAndApplianceRecyclingPages() throws Exception {
        AppHost.startServer();
        String token = user("13710000014", 1, "14:00-16:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.rlCallPhone);
        AppHost.run(tabs, 500);
        Activity phone = AppHost.next(tabs);
        WebView web = phone.findViewById(R.id.webContent);
        // The phone tile loads mobileBrands.jsp with the account's token as the first query
        // parameter. Only the prefix is compared, so later parameters may vary.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(ReplacementServer.start() + "admin/wechat/recycle/mobileBrands.jsp?access_token=" + token));
        AppHost.click(tabs, R.id.rlCallHomeAppliances);
        AppHost.run(tabs, 500);
        Activity appliance = AppHost.next(tabs);
        web = appliance.findViewById(R.id.webContent);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(ReplacementServer.start() + "admin/wechat/recycle/homeAppliancesBrands.jsp?access_token=" + token));

        // the native chain's last step, with the extras CallPhonePriceActivity puts
        Activity sell = AppHost.open(CallRecoveryPhoneActivity.class, new Intent().putExtra("code", "B01")
                .putExtra("url", "upload/brand/b01.png").putExtra("title", "苹果").putExtra("volume", "64G")
                .putExtra("version", "iPhone 8"));
        // Drops the starts recorded while the screen opened, so the start made by the call is the
        // one AppHost.next(sell) reads below.
        shadowOf(sell).clearNextStartedActivities();
        AppHost.click(sell, R.id.llRecoveryTime);
        AppHost.run(sell, 500);
        AppHost.click(sell, R.id.btnConfirm);
        AppHost.click(sell, R.id.btnCall);
        dialog().findViewById(R.id.btnOK).performClick();
        AppHost.run(sell, 1000);
        List<String> texts = AppHost.show(AppHost.next(sell), "rec-j14-asked");
        // The asking screen must name the brand and tomorrow's month and day as plain unpadded
        // numbers after 再生侠将于.
        assertTrue(texts.toString(), texts.contains("苹果") && texts.toString().contains("再生侠将于 "
                + LocalDate.now().plusDays(1).getMonthValue() + "月" + LocalDate.now().plusDays(1).getDayOfMonth() + "日"));
        // opened again while the call stands, the screen offers to cancel it
        sell = AppHost.open(CallRecoveryPhoneActivity.class, new Intent());
        // Opened without extras while the call stands, the screen at once starts CallAskActivity,
        // and its btnCall now asks to cancel.
        assertEquals(CallAskActivity.class, AppHost.next(sell).getClass());
        AppHost.click(sell, R.id.btnCall);
        assertEquals("确定取消呼叫吗？", ((TextView) dialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        // With a call pending, the phone tile loads cancelForMobile.jsp instead of the brand list.
        AppHost.click(tabs, R.id.rlCallPhone);
        AppHost.run(tabs, 500);
        web = AppHost.next(tabs).findViewById(R.id.webContent);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith(ReplacementServer.start() + "admin/wechat/recycle/cancelForMobile.jsp?"));
    }

    @Test
    public void showsTheRecyclingHistoryAndData() throws Exception {
        AppHost.startServer();
        user("13710000015", 1, "18:00-20:00");
        // After two finished pickups, the history must list 2次, the texts ¥ 3.9 and ¥ 2.8, today's
        // visit date, 4公斤 and 7个.
        Collector.finishPickup("13710000015");
        Collector.finishPickup("13710000015");
        Activity tabs = home();
        AppHost.click(tabs, R.id.ivRecover);
        Activity history = AppHost.next(tabs);
        List<String> texts = AppHost.show(history, "rec-j15-history");
        assertTrue(texts.toString(),
                texts.containsAll(Arrays.asList("2次", "¥ 3.9", "¥ 2.8", "上门时间：" + LocalDate.now(), "4公斤", "7个")));
    }

    @Test
    public void sharesTheRecyclingAchievementsFromTheDataScreen() throws Exception {
        AppHost.startServer();
        String token = user("13710000018", 3, "08:00-10:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.llBtnActivity);
        Activity data = AppHost.next(tabs);
        ListView list = data.findViewById(R.id.lvRecyclingData);
        // The data list holds exactly two rows. The first row's image is the share entry,
        // recognised by its content description.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("分享我的回收数据", list.getChildAt(0).findViewById(R.id.ivRecyclingData).getContentDescription());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity share = AppHost.next(data);
        assertTrue(AppHost.show(share, "rec-j18-share").contains("我为环保做了什么？"));
        AppHost.click(share, R.id.iBtnShare);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Sharing starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        // Its text must end with the share page URL for this account's token.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).endsWith("admin/wechat/share/userData.jsp?access_token=" + token));
    }

    @Test
    public void ratesTheCollectorOfAFinishedPickup() throws Exception {
        AppHost.startServer();
        String token = user("13710000016", 3, "10:00-12:00");
        Collector.finishPickup("13710000016");
        Activity tabs = home();
        AppHost.click(tabs, R.id.llLayoutService);
        Activity finished = AppHost.next(tabs);
        AppHost.click(finished, R.id.btnReviewService);
        Activity reviews = AppHost.next(finished);
        assertTrue(AppHost.show(reviews, "rec-j16-list").contains("王建国"));
        // the collector on the review list opens his profile
        AppHost.click(reviews, R.id.rlZaishengxiaContainer);
        // The collector area starts ZaiShengXiaMainActivity with taskType "0"; the intent is only
        // inspected, not opened.
        Intent hero = shadowOf(reviews).getNextStartedActivity();
        assertEquals(ZaiShengXiaMainActivity.class.getName(), hero.getComponent().getClassName());
        assertEquals("0", hero.getStringExtra("taskType"));
        AppHost.click(reviews, R.id.btnReviewNew);
        Activity review = AppHost.next(reviews);
        // A good grade must show only positive tags and the five-photo limit. Tapping 非常准时 must
        // give it a different background state from an unchosen tag such as 态度热情.
        AppHost.click(review, R.id.rbLikeGood);
        AppHost.run(review, 300);
        List<String> texts = AppHost.show(review, "rec-j16-good");
        assertTrue(texts.toString(), texts.contains("非常准时") && texts.contains("最多可添加5张"));
        assertFalse(texts.toString(), texts.contains("态度差"));
        assertTrue(tap(review.getWindow().getDecorView(), "非常准时"));
        // the chosen tag looks chosen: its background differs from an unchosen one's
        assertNotEquals(find(review.getWindow().getDecorView(), "态度热情").getBackground().getCurrent().getConstantState(),
                find(review.getWindow().getDecorView(), "非常准时").getBackground().getCurrent().getConstantState());
        assertEquals("添加图片", ((GridView) review.findViewById(R.id.gvReviewImage)).getChildAt(0).getContentDescription());
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1500);
        assertTrue(review.isFinishing());
        // a grade and a tag alone can be supplemented, once, with words and photos
        Activity again = AppHost.open(ServiceReviewListActivity.class, reviews.getIntent());
        assertTrue(AppHost.show(again, "rec-j16-again").contains("追加评价"));
        AppHost.click(again, R.id.btnReviewNew);
        review = AppHost.next(again);
        assertTrue(AppHost.show(review, "rec-j16-more").contains("非常准时"));
        ((EditText) review.findViewById(R.id.etReviewText)).setText("很准时，称得也准");
        // The grid's first two items must equal the two galleryPhoto values, in the order they
        // were taken, each followed by a pickPhoto.
        String photo = AppHost.galleryPhoto();
        AppHost.pickPhoto(review);
        String second = AppHost.galleryPhoto();
        AppHost.pickPhoto(review);
        GridView picked = review.findViewById(R.id.gvReviewImage);
        assertEquals(Arrays.asList(photo, second), Arrays.asList(picked.getAdapter().getItem(0), picked.getAdapter().getItem(1)));
        AppHost.run(review, 300);
        assertTrue("the photos stand side by side", picked.getChildAt(1).getLeft() >= picked.getChildAt(0).getRight());
        AppHost.click(review, R.id.btnConfirmRreview);
        AppHost.run(review, 1500);
        assertTrue(review.isFinishing());
        // The server's review page filtered with image=1 must report imagesNum 1 for this account.
        String withPhotos = post("appmain2!mobile_nextReviewPage.do", "access_token=" + token + "&image=1");
        assertTrue(withPhotos, withPhotos.contains("\"imagesNum\":1"));
        Activity list = AppHost.open(RecoveryPeriodActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Scrolls to the last row before looking for a shown photo grid. A null from AppHost.shown
        // counts as zero photos and fails the expected 2.
        rows.setSelection(rows.getCount() - 1);
        AppHost.run(list, 300);
        View shown = AppHost.shown(list.getWindow().getDecorView(), R.id.gvReviewImage);
        assertEquals("the collector's review list shows both photos", 2, shown == null ? 0 : ((GridView) shown).getChildCount());
        again = AppHost.open(ServiceReviewListActivity.class, reviews.getIntent());
        // On the third visit the button reads 查看服务 and opens the saved review, which must show its
        // grade, tag and text and no 差评.
        assertTrue(AppHost.show(again, "rec-j16-viewed").contains("查看服务"));
        AppHost.click(again, R.id.btnReviewNew);
        texts = AppHost.show(AppHost.next(again), "rec-j16-saved");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("好评", "非常准时", "很准时，称得也准")));
        assertFalse(texts.toString(), texts.contains("差评"));
        texts = AppHost.show(home(), "rec-j16-home");
        assertTrue(texts.toString(), texts.contains("已评价"));
    }

    @Test
    public void ratesAFinishedPickupWithStarsFromTheReviewLink() throws Exception {
        AppHost.startServer();
        String token = user("13710000019", 0, null);
        // finishPickup returns the finished log's id, which is passed as code, as the web link
        // does.
        String done = Collector.finishPickup("13710000019");
        // the web page's link "/user/recycle/addreview.jsp?logId=..." opens the screen with the log id as "code"
        Activity rate = AppHost.open(EvaluationServicesActivity.class, new Intent().putExtra("code", done));
        assertTrue(AppHost.show(rate, "rec-j16-stars").contains("王建国"));
        ((RatingBar) rate.findViewById(R.id.rbarServiceBig)).setRating(4);
        ((EditText) rate.findViewById(R.id.etFeedback)).setText("师傅很准时");
        AppHost.click(rate, R.id.btnConfirm);
        AppHost.run(rate, 800);
        // a review with words is only viewed from the review list
        String list = post("evaluatetag!mobile_taskReview.do", "access_token=" + token + "&taskId=" + done);
        // The server must report status 2 for this task's review once the rating with words is
        // saved.
        assertTrue(list, list.contains("\"status\":2"));
        // isAssess reopens the saved review, which must show 4 stars (within 0.01) and the
        // feedback text.
        Activity again = AppHost.open(EvaluationServicesActivity.class, new Intent().putExtra("code", done).putExtra("isAssess", true));
        assertEquals(4.0f, ((RatingBar) again.findViewById(R.id.rbarServiceBig)).getRating(), 0.01f);
        assertTrue(AppHost.show(again, "rec-j16-stars-saved").contains("师傅很准时"));
    }

    @Test
    public void opensTheCollectorProfileAndCallsHim() throws Exception {
        AppHost.startServer();
        user("13710000017", 3, "14:00-16:00");
        Activity tabs = home();
        AppHost.click(tabs, R.id.llLayoutService);
        Activity period = AppHost.next(tabs);
        // The collector area must be fully on screen before it is clicked. The profile then shows
        // the name, the station and the phone number.
        assertTrue(onScreen(period, R.id.rlZaishengxiaContainer));
        AppHost.click(period, R.id.rlZaishengxiaContainer);
        Activity hero = AppHost.next(period);
        List<String> texts = AppHost.show(hero, "rec-j17-hero");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王建国", "望京服务站", "13900000001")));
        AppHost.click(hero, R.id.llZaiShengXiaPhoneIcon);
        assertEquals("确定拨打再生侠电话13900000001?", ((TextView) dialog().findViewById(R.id.tvDescription1)).getText().toString());
        dialog().findViewById(R.id.btnOK).performClick();
        // OK in the call dialog starts ACTION_CALL with a tel: URI of the collector's number;
        // Robolectric records it without dialling.
        Intent call = shadowOf(hero).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void smsCheckedStepsRefuseAWrongCodeOrAnotherPhone() throws Exception {
        AppHost.startServer();
        user("13710000031", 6, "14:00-16:00");
        // Opened directly with the reason code 近期外出 and is_pause false.
        Activity pause = AppHost.open(PauseServiceActivity.class, new Intent().putExtra("code", "近期外出").putExtra("is_pause", false));
        ((EditText) pause.findViewById(R.id.etPhoneNum)).setText("13710000031");
        AppHost.click(pause, R.id.btnGetVerificationCode);
        AppHost.run(pause, 500);
        String code = ReplacementServer.lastCode("13710000031");
        ((EditText) pause.findViewById(R.id.etVerificationCode)).setText(code.equals("000000") ? "111111" : "000000");
        AppHost.click(pause, R.id.cbAgree);
        AppHost.click(pause, R.id.btnSevice);
        AppHost.run(pause, 800);
        assertEquals("验证码错误", toast());
        assertFalse(pause.isFinishing());
        // A refused code leaves the screen open and the pickup still pending on the home.
        assertTrue(AppHost.show(home(), "rec-rule-sms-home").contains("待上门"));

        // type 4 with a phone extra opens the form bound to 13710000031. Typing another number
        // must be refused before any code is sent, so the server holds no code for 13710000032.
        Activity close = AppHost.open(LoginAcitivty.class, new Intent().putExtra("type", 4).putExtra("phone", "13710000031"));
        ((EditText) close.findViewById(R.id.etAccount)).setText("13710000032");
        AppHost.click(close, R.id.btnSendSMS);
        AppHost.run(close, 500);
        assertEquals("请输入正确的手机号", toast());
        assertEquals(null, ReplacementServer.lastCode("13710000032"));
    }

    @Test
    public void anExpiredLoginLogsOut() throws Exception {
        AppHost.startServer();
        user("13710000033", 0, null);
        // A second server login for the same phone makes the token the app holds stale, and the
        // home's next request carries that token.
        ReplacementServer.logIn("13710000033"); // logged in on another phone: the app's token no longer holds
        List<String> texts = AppHost.show(home(), "rec-rule-401-home");
        assertTrue(texts.toString(), texts.contains("登录后即可预约上门回收"));
        assertTrue(ZaishenghuoApplication.instance.getToken() == null || ZaishenghuoApplication.instance.getToken().isEmpty());
    }

    /** A full slot is neither chosen nor preset: the pickup and the call dialogs open on the first free one. */
    @Test
    public void aFullSlotCannotBeChosen() throws Exception {
        AppHost.startServer();
        // callDay is tomorrow written as month, 月, day, 日 and then the short weekday name for
        // Locale.CHINA; it is sent as the call's date.
        LocalDate next = LocalDate.now().plusDays(1);
        String callDay = next.getMonthValue() + "月" + next.getDayOfMonth() + "日"
                + next.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA);
        // Two homes in C020101 take Tuesday's 08:00-10:00 cycle slot, and each books tomorrow's
        // 08:00-10:00 call. Since each slot takes two homes, both are full.
        for (String phone : new String[]{"13710000035", "13710000036"}) {
            String token = user(phone, "C020101", 2, "08:00-10:00");
            String reply = post("shop!mobile_callRecycleManConfirm2.do", "access_token=" + token + "&date=" + callDay + "&time=08:00-10:00");
            assertTrue(reply, reply.contains("\"success\":true"));
        }
        // A third account in C020101 without a pickup time opens the cycle screen with can_travel
        // false.
        user("13710000037", "C020101", 0, null);
        Intent me = new Intent().putExtra("community_code", "C020101").putExtra("is_edit", true)
                .putExtra("phone", "13710000037").putExtra("can_travel", false);
        Activity time = AppHost.open(RegistRecoveryTimeActivity.class, me);
        AppHost.click(time, R.id.etRecoveryWeek);
        AppHost.run(time, 300);
        opensOnAFreeSlot(dialog());
        // The full 08:00-10:00 label must not be clickable.
        assertFalse(find(dialog().getWindow().getDecorView(), "08:00-10:00").isClickable());
        user("13710000038", 2, "08:00-10:00");
        user("13710000038", "C020101", 0, null); // moves in with a saved slot that is full here
        time = AppHost.open(RegistRecoveryTimeActivity.class, me.putExtra("phone", "13710000038"));
        AppHost.click(time, R.id.etRecoveryWeek);
        AppHost.run(time, 300);
        opensOnAFreeSlot(dialog());
        user("13710000037", "C020101", 6, "14:00-16:00"); // a pickup time set, as a call asks
        // The call dialog on the waste screen, given 500 ms on the home and 500 ms on the new
        // screen, must also open on a free slot.
        Activity tabs = home();
        AppHost.click(tabs, R.id.rlCallWaste);
        AppHost.run(tabs, 500);
        AppHost.run(AppHost.next(tabs), 500);
        opensOnAFreeSlot(dialog());
    }

    /** The first day's first slot is full: the dialog opens on the next, and once another is tapped every slot's words read. */
    private static void opensOnAFreeSlot(Dialog d) throws Exception {
        // White text on 10:00-12:00 marks the preset choice. After 14:00-16:00 is tapped, each of
        // the other three slots, the full one included, must measure above 2 by AppHost.contrast.
        View root = d.getWindow().getDecorView();
        assertEquals(Color.WHITE, ((TextView) find(root, "10:00-12:00")).getCurrentTextColor());
        assertTrue(tap(root, "14:00-16:00"));
        for (String slot : new String[]{"08:00-10:00", "10:00-12:00", "18:00-20:00"}) {
            assertTrue(slot, AppHost.contrast((TextView) find(root, slot)) > 2);
        }
    }

    @Test
    public void aLoggedOutUserIsSentToLogInFromTheRecyclingButtons() throws Exception {
        AppHost.startServer();
        ZaishenghuoApplication.instance.logout();
        Activity tabs = home();
        // Each of the four buttons is tried on the same tabs screen, and a failing case is named
        // by its id's resource name.
        for (int id : new int[]{R.id.rlCallWaste, R.id.rlCallPhone, R.id.ivRecover, R.id.btnDelaySeven}) {
            AppHost.click(tabs, id);
            AppHost.run(tabs, 300);
            Intent next = shadowOf(tabs).getNextStartedActivity();
            assertEquals(tabs.getResources().getResourceName(id), LoginAcitivty.class.getName(), next.getComponent().getClassName());
        }
    }
}
