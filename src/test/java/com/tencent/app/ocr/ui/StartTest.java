/*
 * Robolectric tests for the start flow. SplashActivity fetches config from the local API server,
 * asks for privacy consent, starts the ad SDK, shows a splash ad and waits before opening
 * MainActivity. Further tests cover MainActivity's pager and tabs, the home banner and entries,
 * and the mine page. The mine page tests cover login state, cache cleaning, logout and the package
 * labels for the googleplay channel. Most tests confirm navigation through the queue of started
 * intents. Each nextStarted or started call pops one intent, so a test has to consume earlier
 * intents before it checks the next screen.
 */
package com.tencent.app.ocr.ui;

import static com.tencent.app.ocr.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.StandIns;
import com.tencent.app.ocr.model.AppInfo;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;

import java.io.File;
import java.time.Duration;
import java.util.List;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.widget.LinkSpan;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test, because failedConfigFetchStillAsksConsent stops the servers during
     * its run.
     */
    @Before
    public void startServers() throws Exception {
        StandIns.apiServer();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stopServers();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns from the queue, and gives
     * null once the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Short class names are relative to the package, e.g. ".ui.MainActivity" for
     * com.tencent.app.ocr.ui.MainActivity. Gives null if nothing was started.
     */
    private static String started() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /**
     * Writes the "CHANNEL" meta-data into the package info that Robolectric serves, so it must run
     * before the activity that reads the channel is created.
     */
    private static void setChannel(String channel) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo("com.tencent.app.ocr").applicationInfo.metaData.putString("CHANNEL", channel);
    }

    /** Runs the splash until it opens MainActivity. */
    private static void awaitMain(SplashActivity splash) {
        // Each round moves the main looper clock on by 100 ms, which runs any delayed posts that
        // fall due, until the splash has finished.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        // The intent checked is the next one in the queue, so any intent started earlier, such as
        // the privacy page, must already be consumed.
        assertEquals(".ui.MainActivity", started());
    }

    @Test
    public void firstStartAppliesConfigAsksConsentAndShowsSplashAd() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The config fetch is asynchronous, so the test waits for the consent dialog to appear
        // before checking the flags that the fetch stored.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppSettings.isAdEnabled());
        assertTrue(AppSettings.isTrialEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.privacy)).getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        // The consent text carries four link spans, and the last one opens the privacy policy
        // page.
        assertEquals(4, links.length);
        links[links.length - 1].onClick(dialog.findViewById(R.id.privacy));
        // This also consumes the web page intent, so awaitMain below sees MainActivity as the next
        // intent.
        assertEquals(str(R.string.privacy_url), nextStarted().getStringExtra("url"));

        // Agreeing stores consent and starts the ad SDK. With ads enabled, the splash ad view
        // becomes the first child of R.id.content, and "广告" is the text that the ad stub gives
        // that view.
        dialog.findViewById(R.id.agress).performClick();
        assertTrue(AppSettings.isPrivacyAgreed());
        assertTrue(TTAdSdk.isInitSuccess());
        android.view.ViewGroup content = splash.findViewById(R.id.content);
        assertEquals("广告", ((TextView) content.getChildAt(0)).getText().toString());
        // The stub splash ad calls onAdTimeOver 1000 ms after its listener is set. awaitMain
        // reaches that point through its 100 ms steps.
        awaitMain(splash);
    }

    @Test
    public void failedConfigFetchStillAsksConsent() {
        // With the servers down the config fetch fails, so the ad flag stays false and consent is
        // still asked for.
        StandIns.stopServers();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(AppSettings.isAdEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.agress).performClick();
        awaitMain(splash);
    }

    @Test
    public void laterStartDecidesFromStoredFlags() {
        // Consent stored beforehand means no dialog is shown on this start.
        AppSettings.setPrivacyAgreed(true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        awaitMain(splash);
        // Checked only after the splash has finished, so the config fetched on this start has been
        // applied by then.
        assertTrue(AppSettings.isAdEnabled());
    }

    @Test
    public void waitAndNavigateKeepsTheSplashUpToTheMinimum() {
        AppSettings.setPrivacyAgreed(true);
        AppSettings.setAdEnabled(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Lets the splash finish its own start-up, and the next line drops the intent this starts.
        // Afterwards the queue holds only what waitAndNavigate opens.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted();
        // The start time is 200 ms ago and the minimum is 600 ms, so 400 ms remain. After 350 ms
        // nothing has started; after 100 ms more (450 ms in all) MainActivity has opened.
        splash.waitAndNavigate(System.currentTimeMillis() - 200, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(".ui.MainActivity", started());
        // The start time is 700 ms ago, past the 600 ms minimum, so MainActivity opens with no
        // looper step at all.
        splash.waitAndNavigate(System.currentTimeMillis() - 700, 600);
        assertEquals(".ui.MainActivity", started());
    }

    @Test
    public void findChannelIgnoresCaseAndMayFindNone() {
        // Builds the activity without running onCreate, which is enough to call findChannel
        // through reflection.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        List<AppInfo.ChannelInfo> list = new Gson().fromJson(
                "{\"channel\":[{\"channelId\":\"vivo\"},{\"channelId\":\"OFFICIAL\",\"ad\":true}]}", AppInfo.class).getChannel();
        AppInfo.ChannelInfo found = ReflectionHelpers.callInstanceMethod(splash, "findChannel",
                ReflectionHelpers.ClassParameter.from(List.class, list));
        // Only the "OFFICIAL" entry has ad set, so it is the match for the app's channel in spite
        // of the different case. The sublist holds just "vivo", which matches nothing and gives
        // null.
        assertTrue(found.isAd());
        assertNull(ReflectionHelpers.callInstanceMethod(splash, "findChannel",
                ReflectionHelpers.ClassParameter.from(List.class, list.subList(0, 1))));
    }

    @Test
    public void mainKeepsPagerAndTabsInStepAndAsksPermissions() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(2, pager.getAdapter().getCount());
        // Selecting tab 1 moves the pager, and moving the pager back selects tab 0, so the link
        // works both ways.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Starting the main screen requests at least one permission.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
    }

    /**
     * Returns the first fragment of the given type held by the support fragment manager, and fails
     * the test if there is none.
     */
    private static <T> T fragment(MainActivity main, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private HomeFragment home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Idling runs the pending fragment transactions and posted work, so HomeFragment is
        // attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, HomeFragment.class);
    }

    @Test
    public void bannerShowsVipImageOrAdsByState() {
        HomeFragment home = home();
        // With ads off the banner holds one image: open-VIP for non-VIP users and the normal VIP
        // image for VIP users. Once the ad SDK is started with ads on, an ad comes first for a VIP
        // user, but second, after the open-VIP image, for a non-VIP user.
        assertEquals(1, home.buildBannerItems().size());
        assertEquals(R.mipmap.home_banner_openvip, home.buildBannerItems().get(0).resId);
        home.isVip = true;
        assertEquals(R.mipmap.home_banner_vip_normal, home.buildBannerItems().get(0).resId);
        AppSettings.setAdEnabled(true);
        AdHelperInit.run();
        List<HomeFragment.BannerItem> items = home.buildBannerItems();
        assertEquals(HomeFragment.BannerItem.TYPE_AD, items.get(0).type);
        assertEquals(R.mipmap.home_banner_vip_normal, items.get(1).resId);
        home.isVip = false;
        items = home.buildBannerItems();
        assertEquals(R.mipmap.home_banner_openvip, items.get(0).resId);
        assertEquals(HomeFragment.BannerItem.TYPE_AD, items.get(1).type);
    }

    /** Starts the ad SDK as the splash does. */
    private static final class AdHelperInit {
        /**
         * The init result is subscribed with no handlers, so no outcome of the start is checked
         * here.
         */
        static void run() {
            lib.ocr.app.core.util.AdHelper.init(RuntimeEnvironment.getApplication()).subscribe();
        }
    }

    @Test
    public void expressAdIsShownAndReplacedWhenDismissed() {
        AppSettings.setAdEnabled(true);
        AdHelperInit.run();
        HomeFragment home = home();
        android.widget.FrameLayout slot = new android.widget.FrameLayout(home.getContext());
        // The adapter puts the express ad view into the slot, where the test finds it by the tag
        // "ad". A click on the stub ad fires its dislike onCancel. The adapter then swaps in a
        // fresh ad view, and the slot still holds one child.
        home.adapter.loadNativeAd(slot);
        View ad = slot.findViewWithTag("ad");
        assertNotNull(ad);
        ad.performClick();
        assertNotNull(slot.findViewWithTag("ad"));
        assertTrue(slot.findViewWithTag("ad") != ad);
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        HomeFragment home = home();
        int[] ids = {R.id.hot_word, R.id.hot_scan, R.id.hot_more, R.id.hot_write, R.id.other_excel,
                R.id.other_translate, R.id.other_morescan, R.id.other_card};
        // Each value pairs with the id at the same place. For example, hot_scan opens
        // CaptureActivity with index 2, and other_card opens it with index 6.
        int[] indexes = {0, 2, 1, 0, 4, 5, 3, 6};
        for (int i = 0; i < ids.length; i++) {
            home.getView().findViewById(ids[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(indexes[i], intent.getIntExtra("index", -1));
        }
        // hot_write is clicked a second time because the loop above already consumed its first
        // intent. This intent also carries type 1.
        home.getView().findViewById(R.id.hot_write).performClick();
        assertEquals(1, nextStarted().getIntExtra("type", -1));
        home.getView().findViewById(R.id.hot_pictopdf).performClick();
        assertEquals(".ui.PicToPDFActivity", started());
        home.getView().findViewById(R.id.other_pdftoword).performClick();
        assertEquals("pdf_to_word", nextStarted().getStringExtra("type"));
        home.getView().findViewById(R.id.other_pdfcompress).performClick();
        assertEquals("compress", nextStarted().getStringExtra("type"));
    }

    private MineFragment mine() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling lets the pager show the mine page, and the next line throws away whatever intent
        // was started during setup.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted();
        return fragment(main, MineFragment.class);
    }

    @Test
    public void mineShowsLoginStateAndOpensItsEntries() throws Exception {
        MineFragment mine = mine();
        View page = mine.getView();
        assertEquals(View.VISIBLE, mine.unloginView.getVisibility());
        assertEquals(View.VISIBLE, mine.openVipLayoutView.getVisibility());
        assertEquals(View.GONE, mine.logoutView.getVisibility());
        // While logged out, both the order entry and the login prompt open LoginActivity.
        page.findViewById(R.id.order).performClick();
        assertEquals(".ui.LoginActivity", started());
        page.findViewById(R.id.unlogin).performClick();
        assertEquals(".ui.LoginActivity", started());

        AppSettings.saveToken("t");
        AppSettings.saveUser(new Gson().fromJson("{\"nickname\":\"小明\",\"avatar\":\"\"}", UserInfo.class));
        // Storing a token, a user and a package whose expiresTime is -1 makes the page show a
        // logged-in VIP after onResume is called directly to refresh it.
        AppSettings.saveUserPackage(new Gson().fromJson("{\"expiresTime\":-1}", UserPackage.class));
        mine.onResume();
        assertEquals("小明", mine.usernameView.getText().toString());
        assertEquals(View.VISIBLE, mine.iconVipView.getVisibility());
        assertEquals(View.GONE, mine.openVipLayoutView.getVisibility());
        page.findViewById(R.id.order).performClick();
        assertEquals(".ui.OrderActivity", started());
        page.findViewById(R.id.privacy).performClick();
        assertEquals(str(R.string.privacy_url), nextStarted().getStringExtra("url"));
        page.findViewById(R.id.contact).performClick();
        assertEquals(".ui.ContactActivity", started());
        page.findViewById(R.id.about).performClick();
        assertEquals(".ui.AboutActivity", started());

        File cached = new File(AppSettings.getCacheDirPath(), "a.tmp");
        File temp = new File(AppSettings.getTempDirPath(), "b.jpg");
        File folder = new File(AppSettings.getTempDirPath(), "keep");
        // The clean entry deletes the files in the cache and temp dirs, but a folder with content
        // inside the temp dir survives.
        assertTrue(cached.createNewFile() && temp.createNewFile() && new File(folder, "c").mkdirs());
        page.findViewById(R.id.clean).performClick();
        await(() -> str(R.string.mine_cleaned).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists() || temp.exists());
        assertTrue(folder.exists());

        mine.logoutView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isLoggedIn());
        assertEquals(View.VISIBLE, mine.unloginView.getVisibility());
    }

    @Test
    public void googleplayMineLabelsTheVipPackage() throws Exception {
        // The channel must be set before mine() creates the activity that reads it.
        setChannel("googleplay");
        MineFragment mine = mine();
        TextView label = mine.getView().findViewById(R.id.vip_right);
        assertEquals(str(R.string.mine_open_vip), label.getText().toString());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.login_info).getVisibility());
        // annual gives "12 Month VIP" and lifetime gives "LIFETIME VIP". monthly and any other
        // title give "1 Month VIP", and the open-VIP button stays hidden in every case.
        for (String[] title : new String[][] {{"annual", "12 Month VIP"}, {"lifetime", "LIFETIME VIP"},
                {"monthly", "1 Month VIP"}, {"other", "1 Month VIP"}}) {
            AppSettings.saveUserPackage(new Gson().fromJson(
                    "{\"expiresTime\":-1,\"packageTitle\":\"" + title[0] + "\"}", UserPackage.class));
            mine.onResume();
            assertEquals(title[1], label.getText().toString());
            assertEquals(View.GONE, mine.getView().findViewById(R.id.openVip).getVisibility());
        }
    }
}
