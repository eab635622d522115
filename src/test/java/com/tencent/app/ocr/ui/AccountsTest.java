package com.tencent.app.ocr.ui;

import static com.tencent.app.ocr.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.StandIns;
import com.tencent.app.ocr.model.Order;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.widget.LinkSpan;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Set by startServer before each test. Once a test calls StandIns.stopServers, this reference
     * points at a stopped server until startServer runs again and fetches the new one.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIns.apiServer();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stopServers();
    }

    /**
     * The approval flag is static stub state, so without this reset an approving test would make
     * the next test's first pay click succeed. Several tests expect that first payment to be
     * refused.
     */
    @After
    public void refusePayments() {
        WXAPIFactory.setPaymentApproved(false);
    }

    /**
     * Resolves a resource through the test application, so the assertions compare against the same
     * text the app shows.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Only the newest toast is compared, so after several toasts this sees just the last one.
     */
    private static boolean toasted(int id) {
        return str(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Plays WeChat: the answer that the stand-in sent goes to WXEntryActivity. */
    private static void deliverWeChatAnswer() {
        // Takes the next started intent off the application's queue. Each call uses up one intent,
        // so a call must follow each WeChat request.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        // Only create is run on the activity; the test relies on that step alone to pass the
        // answer into the app.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void phoneLoginSendsCodeChecksInputAndSignsIn() throws Exception {
        LoginPhoneActivity activity = Robolectric.setupActivity(LoginPhoneActivity.class);
        String mobile = "13800000001";
        // Ten digits, one short of a mobile number, so the request is refused locally and the
        // server records no code for it.
        activity.phoneInput.setText("1380000000");
        activity.codeGetText.performClick();
        assertTrue(toasted(R.string.login_phone_error));
        assertNull(server.smsCode("1380000000"));

        activity.phoneInput.setText(mobile);
        activity.codeGetText.performClick();
        // The success toast appears only after the async request answers, so the test waits
        // instead of checking at once.
        await(() -> toasted(R.string.login_code_success));
        assertNotNull(server.smsCode(mobile));
        assertFalse(activity.codeGetText.isEnabled());
        // Advancing the looper clock by one second makes the countdown tick once, showing 59s. The
        // further 60 seconds run it out and bring back the button text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", activity.codeGetText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(str(R.string.login_get_code), activity.codeGetText.getText().toString());
        assertTrue(activity.codeGetText.isEnabled());

        // The failures come in this order: agreement unchecked, then a number starting with 2,
        // then the empty code, then a wrong code. Each check is reached only after the earlier
        // input is put right.
        activity.findViewById(R.id.login).performClick();
        assertTrue(toasted(R.string.login_user_privacy_tip));
        activity.agreementCheckBox.setChecked(true);
        activity.phoneInput.setText("23800000001");
        activity.findViewById(R.id.login).performClick();
        assertTrue(toasted(R.string.login_phone_error));
        activity.phoneInput.setText(mobile);
        activity.findViewById(R.id.login).performClick();
        assertTrue(toasted(R.string.login_code_error));
        String code = server.smsCode(mobile);
        // Picks a six-digit code that surely differs from the sent one: 000001 if the server sent
        // 000000, else 000000.
        activity.codeInput.setText(code.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.login).performClick();
        await(() -> toasted(R.string.login_code_fail));
        assertFalse(AppSettings.isLoggedIn());

        activity.codeInput.setText(code);
        activity.findViewById(R.id.login).performClick();
        await(() -> toasted(R.string.login_success));
        assertTrue(AppSettings.isLoggedIn());
        // The expected nickname carries the last four digits of 13800000001.
        assertEquals("用户0001", AppSettings.getUser().getNickname());
        assertTrue(activity.isFinishing());

        ActivityController<LoginPhoneActivity> left = Robolectric.buildActivity(LoginPhoneActivity.class).setup();
        left.get().phoneInput.setText(mobile);
        left.get().codeGetText.performClick();
        // The reset comes after the click, so only a toast arriving after the screen is destroyed
        // could fail the null check below.
        ShadowToast.reset();
        left.pause().stop().destroy(); // the user leaves: the request stops with the screen
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginGoesThroughWeChatAndTheServer() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.wxLogin).performClick();
        assertTrue(toasted(R.string.login_user_privacy_tip));

        activity.agreeCheckBox.setChecked(true);
        StandIns.stopServers(); // the network is down: the login gives up after its retries
        // This second screen asks for a login while the servers are down and is destroyed. The
        // 2.5-second wait covers the retries, and no toast may follow.
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        left.get().agreeCheckBox.setChecked(true);
        left.get().findViewById(R.id.wxLogin).performClick();
        deliverWeChatAnswer();
        ShadowToast.reset();
        left.pause().stop().destroy(); // the user leaves: the login stops with the screen
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first screen, still open, now fails with no server: it must show the failure toast
        // and close its progress dialog.
        activity.findViewById(R.id.wxLogin).performClick();
        deliverWeChatAnswer();
        await(() -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppSettings.isLoggedIn());

        // Starts new servers and points the server field at the new one.
        startServer();
        activity.findViewById(R.id.wxLogin).performClick();
        deliverWeChatAnswer();
        await(() -> "微信登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微信用户", AppSettings.getUser().getNickname());
        assertTrue(AppSettings.isLoggedIn());
        assertTrue(activity.isFinishing());

        // The screen is already finishing, yet the phone login link still starts
        // LoginPhoneActivity.
        activity.findViewById(R.id.phoneLogin).performClick();
        assertEquals(LoginPhoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementWordsOpenTheirPages() {
        // Both sign-in screens are checked the same way: two link spans, the user agreement first
        // and the privacy policy second.
        for (Class<? extends android.app.Activity> screen : java.util.List.of(LoginActivity.class, LoginPhoneActivity.class)) {
            android.app.Activity activity = Robolectric.setupActivity(screen);
            TextView agreement = activity.findViewById(R.id.agreement);
            Spanned text = (Spanned) agreement.getText();
            LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
            assertEquals(2, links.length);
            assertEquals(str(R.string.user_agreement_t),
                    text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
            links[0].onClick(agreement);
            // Each link click starts WebViewActivity with title and url extras. Taking the intent
            // off the queue lets the second check see the second click.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(str(R.string.user_agreement), page.getStringExtra("title"));
            assertEquals(str(R.string.agreement_url), page.getStringExtra("url"));
            links[1].onClick(agreement);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(str(R.string.privacy_policy), page.getStringExtra("title"));
            assertEquals(str(R.string.privacy_url), page.getStringExtra("url"));
        }
    }

    @Test
    public void vipPackagesAreListedSortedAndSelectable() {
        OpenVipActivity activity = Robolectric.setupActivity(OpenVipActivity.class);
        await(() -> activity.packageContainer.getChildCount() == 3);
        android.view.View first = activity.packageContainer.getChildAt(0);
        assertEquals("年度会员", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // Monthly price of the annual package: 99 / 12 = 8.25.
        assertEquals("¥8.25/月", ((TextView) first.findViewById(R.id.month)).getText().toString());
        assertEquals("¥99", ((TextView) first.findViewById(R.id.price)).getText().toString());
        TextView original = first.findViewById(R.id.originalPrice);
        assertEquals("原价¥198", original.getText().toString());
        // The original price is struck through by a paint flag, which is tested by masking the
        // flags.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("月度会员", ((TextView) activity.packageContainer.getChildAt(2).findViewById(R.id.title)).getText().toString());
        // The first row is selected by default, and clicking a row moves the selection to its
        // index.
        assertEquals(0, activity.selectedIndex);
        activity.packageContainer.getChildAt(1).performClick();
        assertEquals(1, activity.selectedIndex);
    }

    @Test
    public void formatPriceDropsDecimalsOfWholePricesOnly() {
        // The activity is only constructed, not created, and formatPrice is called on it directly.
        OpenVipActivity activity = Robolectric.buildActivity(OpenVipActivity.class).get();
        // 30f is a whole price, so its decimals are dropped. 29.9 keeps two places and becomes
        // 29.90.
        assertEquals("30", activity.formatPrice(30f, 2));
        assertEquals("29.90", activity.formatPrice(29.9f, 2));
    }

    @Test
    public void payNeedsLoginAndEndsOnlyWhenPaid() throws Exception {
        OpenVipActivity activity = Robolectric.setupActivity(OpenVipActivity.class);
        await(() -> activity.packageContainer.getChildCount() == 3);
        // With no token, pay shows the login tip and opens LoginActivity instead of placing an
        // order.
        activity.findViewById(R.id.pay).performClick();
        assertTrue(toasted(R.string.open_vip_login_tip));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signing in gives the next click a token, so the failure below comes from the network and
        // not from the login check.
        StandIns.loginByApi("13800000002");
        StandIns.stopServers(); // the network is down: the order gives up after its retries
        activity.findViewById(R.id.pay).performClick();
        // Waits for the progress dialog to close once the order request gives up.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        startServer();
        StandIns.loginByApi("13800000002");
        activity.findViewById(R.id.pay).performClick();
        // peek, unlike get, leaves the intent on the queue for deliverWeChatAnswer to take.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        deliverWeChatAnswer();
        // Approval is still off, so the answer is a cancel: the screen stays open and the user is
        // not VIP.
        await(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(AppSettings.isVip());

        WXAPIFactory.setPaymentApproved(true);
        activity.findViewById(R.id.pay).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Marks the order paid on the server before the app receives WeChat's answer.
        StandIns.payNewestOrder();
        deliverWeChatAnswer();
        await(() -> toasted(R.string.open_vip_success));
        assertTrue(activity.isFinishing());
        assertTrue(AppSettings.isVip());
        // The annual package is the row selected by default, index 0.
        assertEquals("年度会员", AppSettings.getUserPackage().getPackageTitle());
    }

    @Test
    public void bestPackageIsThePermanentOneElseTheLatest() throws Exception {
        OpenVipActivity activity = Robolectric.setupActivity(OpenVipActivity.class);
        await(() -> activity.packageContainer.getChildCount() == 3);
        StandIns.loginByApi("13800000003");
        WXAPIFactory.setPaymentApproved(true);
        // Buys the rows in the order 2 (monthly), 0 (annual), 1 (permanent), so each package type
        // is held in turn.
        for (int index : new int[] {2, 0, 1}) {
            activity.packageContainer.getChildAt(index).performClick();
            activity.findViewById(R.id.pay).performClick();
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            StandIns.payNewestOrder();
            deliverWeChatAnswer();
            await(() -> toasted(R.string.open_vip_success));
            // Reset so the next round waits for its own success toast, not the one left from this
            // round.
            ShadowToast.reset();
            if (index == 0) {
                // monthly, then annual following it: the annual one expires last
                assertEquals("年度会员", AppSettings.getUserPackage().getPackageTitle());
            }
        }
        // the permanent one, bought last, wins over any expiry
        assertEquals(-1, AppSettings.getUserPackage().getExpiresTime());
    }

    @Test
    public void ordersShowPaidAndUnpaidRows() throws Exception {
        // Places one refused order on the default annual row and one paid order on row 1, the
        // permanent package.
        OpenVipActivity vip = Robolectric.setupActivity(OpenVipActivity.class);
        await(() -> vip.packageContainer.getChildCount() == 3);
        StandIns.loginByApi("13800000004");
        vip.findViewById(R.id.pay).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        deliverWeChatAnswer();
        await(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        WXAPIFactory.setPaymentApproved(true);
        vip.packageContainer.getChildAt(1).performClick();
        vip.findViewById(R.id.pay).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        StandIns.payNewestOrder();
        deliverWeChatAnswer();
        await(() -> toasted(R.string.open_vip_success));

        OrderActivity activity = Robolectric.setupActivity(OrderActivity.class);
        // The orders arrive asynchronously and are listed newest first, so the paid permanent
        // order comes before the refused annual one.
        await(() -> activity.orders.size() == 2);
        // RecyclerView creates view holders only after layout, so it is measured and laid out by
        // hand before the rows are read.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 2000);
        Order paid = activity.orders.get(0);
        assertEquals("永久会员", paid.getTitle());
        OrderActivity.OrderViewHolder row = (OrderActivity.OrderViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(str(R.string.order_pay), row.status.getText().toString());
        // The amount shows the price with one decimal place: 168 becomes ¥168.0.
        assertEquals("金额：¥168.0", row.amount.getText().toString());
        assertEquals(str(R.string.order_permanent), row.expiresTime.getText().toString());
        assertFalse("--".contentEquals(row.updateTime.getText()));
        row = (OrderActivity.OrderViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals(str(R.string.order_not_pay), row.status.getText().toString());
        assertEquals("金额：¥99.0", row.amount.getText().toString());
        // An unpaid order has no update time or expiry, and shows -- for both.
        assertEquals("--", row.updateTime.getText().toString());
        assertEquals("--", row.expiresTime.getText().toString());
    }

    @Test
    public void isVipHoldsOnlyUntilThePackageExpires() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Expiry times are kept in seconds, so now is converted from milliseconds.
        long now = System.currentTimeMillis() / 1000;
        assertFalse(AppSettings.isVip());
        // An expiry 10 seconds in the past is not VIP, one 100 seconds ahead is, and -1 counts as
        // never expiring.
        AppSettings.saveUserPackage(gson.fromJson("{\"expiresTime\":" + (now - 10) + "}", com.tencent.app.ocr.model.UserPackage.class));
        assertFalse(AppSettings.isVip());
        AppSettings.saveUserPackage(gson.fromJson("{\"expiresTime\":" + (now + 100) + "}", com.tencent.app.ocr.model.UserPackage.class));
        assertTrue(AppSettings.isVip());
        AppSettings.saveUserPackage(gson.fromJson("{\"expiresTime\":-1}", com.tencent.app.ocr.model.UserPackage.class));
        assertTrue(AppSettings.isVip());
    }

    @Test
    public void phoneNumberRule() {
        // Eleven digits starting with 19 pass. A second digit of 2, a twelfth digit or a letter
        // each fail.
        assertTrue(com.ocrkit.app.base.util.PhoneUtils.isMobileNumber("19912345678"));
        assertFalse(com.ocrkit.app.base.util.PhoneUtils.isMobileNumber("12912345678"));
        assertFalse(com.ocrkit.app.base.util.PhoneUtils.isMobileNumber("199123456789"));
        assertFalse(com.ocrkit.app.base.util.PhoneUtils.isMobileNumber("1991234567a"));
    }

    @Test
    public void ordersWithAnUnknownTokenOrNoServerStayOpenAndEmpty() {
        // the request runs at once, and an error that no consumer takes is kept
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that reach RxJava's global handler. The test requires none, so a failed
        // request must be handled inside the screen.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Running io work on the trampoline lets the request finish inside setupActivity, so the
        // checks need no waiting.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The first round meets the running server with this unknown token; the second meets
            // no server once stopServers has run.
            AppSettings.saveToken("a-token-from-before-a-restart");
            for (int i = 0; i < 2; i++) {
                OrderActivity activity = Robolectric.setupActivity(OrderActivity.class);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(List.of(), errors);
                assertFalse(activity.isFinishing());
                assertEquals(0, activity.adapter.getItemCount());
                StandIns.stopServers(); // then the network is down
            }
        } finally {
            // Restores RxJava's default handlers so the trampoline and the error hook do not carry
            // over into later tests.
            RxJavaPlugins.reset();
        }
    }
}
