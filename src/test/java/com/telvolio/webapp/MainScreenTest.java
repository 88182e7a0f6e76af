/*
 * Tests MainActivity's main screen and the screens it opens. Each test sets AppConfig fields, or a
 * LayoutConfig parsed from XML, before building the activity with main(). Input reaches the screen
 * as clicks, tab touches, back presses, broadcasts and EventBus posts. Results are read from the
 * shadow WebView (loaded URL, evaluated scripts, reload and go-back counts), from the latest
 * popup, dialog or toast, and from the next started activity. reset clears the static GlobalState
 * and WebFragment flags, and end destroys every activity built through main.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.HtmlOpenApp;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.common.GlobalState;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.config.LayoutConfig;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.PrivacyDialog;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.RecordModel;
import com.telvolio.webapp.utils.PrefsUtils;
import com.telvolio.webapp.views.FloatMenuPopup;
import com.telvolio.webapp.views.MenuPopupWindow;
import com.telvolio.webapp.views.SharePopupWindow;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen — nav bar, tabs, menus, drawer, back and quit, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Bundled pages the tabs load; HOME's title is the one Host.pageLoads reads.
     */
    private static final String HOME = "file:///android_asset/web/index.html";
    private static final String PAGE2 = "file:///android_asset/web/page2.html";

    /** 3 tabs of mixed types (icon+text, text, icon with a sub-menu), default tab 1, a left and a right menu. */
    private static final String MIXED = "<layoutConfig><tabConfig><defaultIndex>1</defaultIndex><height>60</height><items>"
            + "<item><type>1</type><title>Home</title><name>Home</name><iconDefault>tab_home</iconDefault>"
            + "<iconSelect>tab_home_selected</iconSelect><url>" + HOME + "</url><elseUrl>" + HOME + "</elseUrl></item>"
            + "<item><type>3</type><title>Second</title><name>Second</name><url>" + PAGE2 + "</url><elseUrl>" + PAGE2 + "</elseUrl></item>"
            + "<item><type>2</type><title>More</title><iconDefault>tab_mine</iconDefault><iconSelect>tab_mine_selected</iconSelect>"
            + "<action>10</action><children><item><text>About</text><action>2</action></item>"
            + "<item><text>Run</text><action>11</action><url>javascript:hello()</url></item></children></item>"
            + "</items></tabConfig>"
            + "<leftMenuConfig><items><item><text>Reload</text><action>7</action></item></items></leftMenuConfig>"
            + "<rightMenuConfig><items><item><text>About</text><action>2</action></item></items></rightMenuConfig>"
            + "</layoutConfig>";

    private Application app;
    private AppConfig config;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        config = AppConfig.getInstance(app);
        // Reset so that each test starts with the open count unreported, the splash not dismissed
        // and no page counted as loaded.
        GlobalState.appNumberReported = false;
        GlobalState.splashDismissed = false;
        // Static; tests that need the page counted as loaded set it true themselves.
        WebFragment.webLoadOk = false;
    }

    private void layout(String xml) {
        // Aliases come from the annotations on AppConfig's types. Unknown elements are ignored so
        // that a partial XML parses. Types in the app's package are allowed, and the root element
        // maps to LayoutConfig.
        XStream x = new XStream(new DomDriver());
        x.processAnnotations(AppConfig.class);
        x.autodetectAnnotations(true);
        x.ignoreUnknownElements();
        x.allowTypesByWildcard(new String[]{"com.telvolio.webapp.**"});
        x.alias("layoutConfig", LayoutConfig.class);
        // Replaces the config's layout, so layout must be called before main().
        config.layoutConfig = (LayoutConfig) x.fromXML(xml);
    }

    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    private MainActivity main() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        // Idles so that work posted during creation, such as the first page load, is done before
        // the test reads it.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Ends the activities, so their hooks leave the process-wide EventBus before the next test. */
    @After
    public void end() {
        for (ActivityController<MainActivity> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private static WebView web(Activity a) {
        // The first shown WebView, which is the current tab's.
        return Host.findWebView(a.getWindow().getDecorView());
    }

    private static String js(Activity a) {
        // Idles first so that a script posted to the main looper has been evaluated.
        ShadowLooper.idleMainLooper();
        return shadowOf(web(a)).getLastEvaluatedJavascript();
    }

    /** Runs the main looper's due tasks one by one and returns every script evaluated in the page meanwhile. */
    private static List<String> scripts(WebView web) {
        List<String> all = new ArrayList<>();
        // Needs Robolectric's paused looper mode; under the legacy looper this cast fails.
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        String last = shadowOf(web).getLastEvaluatedJavascript();
        // Only the last evaluated script is kept, so tasks run one at a time and the value is
        // compared after each; the same script twice in a row is counted once.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String now = shadowOf(web).getLastEvaluatedJavascript();
            if (now != null && !now.equals(last)) {
                all.add(now);
            }
            last = now;
        }
        return all;
    }

    /** What the splash posts when it is gone. */
    private static void checkUp() {
        // Posted with first set to false.
        EventBusMessage m = new EventBusMessage();
        m.event = "checkUp";
        HashMap<String, Object> data = new HashMap<>();
        data.put("first", false);
        m.setMapData(data);
        EventBus.getDefault().post(m);
    }

    private static void touch(MainActivity a, int tab) {
        View v = a.mTabHost.getTabWidget().getChildAt(tab);
        // Only a down event is sent; the tests expect the tab's action to run on it without a
        // click.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Consumes the next started intent and returns its class name, or null if none.
        return i == null ? null : i.getComponent().getClassName();
    }

    private PopupWindow popup() {
        // The popup last created in the app, whether or not it is still showing.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Clicks row i of the menu list in a popup through its adapter. */
    private static void clickRow(PopupWindow p, int listId, int rowId, int i) {
        RecyclerView list = (RecyclerView) p.getContentView().findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a fresh holder outside the list's layout, so row i can be clicked even though the
        // list was never measured.
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        h.itemView.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** On the shipped config: nav title and both buttons, 2 tabs, the default tab's page, the floating button. */
    @Test
    public void mainScreenFromShippedConfig() throws Exception {
        MainActivity a = main();
        assertEquals(View.VISIBLE, a.findViewById(R.id.navLayout).getVisibility());
        assertEquals(View.VISIBLE, a.share.getVisibility());
        assertEquals(View.VISIBLE, a.mLeftMenu.getVisibility());
        TabWidget tabs = a.mTabHost.getTabWidget();
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mine", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        assertEquals("tab0", a.mTabHost.getCurrentTabTag());
        assertEquals(HOME, shadowOf(web(a)).getLastLoadedUrl());
        // The nav title must equal the title pageLoads read from HOME's <title>.
        assertEquals(Host.pageLoads(web(a)), text(a, R.id.navTitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.suspensionRightBt).getVisibility());
        // barHeight carries the shipped nav colour.
        assertEquals(0xFF1E88E5, ((ColorDrawable) a.barHeight.getBackground()).getColor());
        assertEquals(View.GONE, a.findViewById(R.id.copyright).getVisibility());
    }

    /** One nav colour setting paints the nav bar before and after the first page loads. */
    @Test
    public void navColourFromOneSetting() throws Exception {
        // The colour set before main() must hold both before and after the page's load callbacks.
        config.navBackgroundColor = 0xFF6A1B9A;
        MainActivity a = main();
        assertEquals(0xFF6A1B9A, ((ColorDrawable) a.mNavigateLayout.getBackground()).getColor());
        Host.pageLoads(web(a));
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF6A1B9A, ((ColorDrawable) a.mNavigateLayout.getBackground()).getColor());
    }

    /** On 3 mixed tabs, a drawer, nav alpha and the footer: tab views by type, default tab 1, drawer opened by a
     *  "9" nav button and its row run, footer link. */
    @Test
    public void mainScreenMixedTabsDrawerCopyright() {
        layout(MIXED);
        config.drawerEnabled = true;
        config.copyrightAllowed = true;
        config.copyrightShown = true;
        // navAlpha is a string; 128 becomes the nav background's alpha and makes barHeight 0x80
        // over the same 1E88E5 colour.
        config.navAlpha = "128";
        config.navRightFunction = "9";
        MainActivity a = main();
        assertEquals(128, a.mNavigateLayout.getBackground().getAlpha());
        assertEquals(0x801E88E5, ((ColorDrawable) a.barHeight.getBackground()).getColor());
        // Tab height 60 in dp, rounded to pixels: 60 at density 1, 90 at 1.5.
        assertEquals((int) (60 * app.getResources().getDisplayMetrics().density + 0.5f), a.mTabHost.getLayoutParams().height);
        TabWidget tabs = a.mTabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.ivTabIcon).getVisibility());
        // the icon is sized from the tab height set before layout
        assertEquals(a.mTabHost.getLayoutParams().height / 2 - 10, tabs.getChildAt(0).findViewById(R.id.ivTabIcon).getLayoutParams().height);
        assertEquals("Second", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        // The type 2 tab shows only its icon, so its title view is gone.
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.tab_title).getVisibility());
        // defaultIndex 1 selects the second tab and loads PAGE2.
        assertEquals("tab1", a.mTabHost.getCurrentTabTag());
        assertEquals(PAGE2, shadowOf(web(a)).getLastLoadedUrl());
        Fragment drawer = a.getSupportFragmentManager().findFragmentById(R.id.left_menu_content);
        assertTrue(drawer instanceof LeftMenuFragment);
        // With navRightFunction "9" the right nav button opens the drawer.
        a.share.performClick();
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) { // the drawer slides in frame by frame
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
        assertTrue(a.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        RecyclerView rows = (RecyclerView) drawer.getView();
        // Drawer row 0 is Reload (action 7); clicking it reloads the current page once.
        RecyclerView.ViewHolder h = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(h, 0);
        h.itemView.findViewById(R.id.rlView).performClick();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        TextView copyright = (TextView) a.findViewById(R.id.copyright);
        assertEquals(View.VISIBLE, copyright.getVisibility());
        assertEquals(GlobalState.copyrightText, copyright.getText().toString());
        copyright.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(config.aboutUrl, i.getStringExtra("url"));
    }

    /** With the nav bar hidden, 2 tabs, offline (the http tab loads its asset copy); the mistake: a tab
     *  without a URL can be selected and left. */
    @Test
    public void mainScreenNavHiddenAndTabWithoutUrl() {
        // The first tab has an http URL with HOME as its elseUrl; the second has no URL at all.
        layout("<layoutConfig><tabConfig><items>"
                + "<item><type>3</type><title>One</title><name>One</name><url>http://127.0.0.1:8089/web/index.html</url>"
                + "<elseUrl>" + HOME + "</elseUrl></item>"
                + "<item><type>3</type><title>Empty</title><name>Empty</name></item></items></tabConfig></layoutConfig>");
        config.navigationEnable = false;
        config.altHidden = true; // offline: a tab with an asset copy loads it
        config.init(app);
        MainActivity a = main();
        assertEquals(View.GONE, a.findViewById(R.id.navLayout).getVisibility());
        assertEquals(2, a.mTabHost.getTabWidget().getTabCount());
        // Selecting the tab without a URL still switches to it; switching back shows the first
        // tab's asset copy, HOME, not its http URL.
        a.mTabHost.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertEquals("tab1", a.mTabHost.getCurrentTabTag());
        a.mTabHost.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        assertEquals(HOME, shadowOf(web(a)).getLastLoadedUrl());
    }

    /** With a "-1" right button: it is hidden while the left one shows. */
    @Test
    public void navButtonMinusOneHidden() {
        config.navRightFunction = "-1";
        MainActivity a = main();
        assertEquals(View.GONE, a.share.getVisibility());
        assertEquals(View.VISIBLE, a.mLeftMenu.getVisibility());
    }

    /** Switching tabs shows the tab's page; tab actions share, reload, About, sub-menu and its rows. */
    @Test
    public void tabSwitchingAndActions() {
        layout(MIXED);
        MainActivity a = main();
        // Default tab 1's WebView, kept to check that a reload reaches only the visible page.
        WebView second = web(a);
        a.mTabHost.getTabWidget().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tab0", a.mTabHost.getCurrentTabTag());
        assertEquals(HOME, shadowOf(web(a)).getLastLoadedUrl());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tab0"));
        // A plain "reload" string posted on EventBus reloads only the current tab's page.
        EventBus.getDefault().post("reload");
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        assertEquals(0, shadowOf(second).getReloadInvocations());

        // Touching the type 2 tab (action 10) opens its children as a SharePopupWindow; row 0
        // (action 2) opens About, and row 1 (action 11) wraps its URL's script in an immediately
        // invoked function.
        touch(a, 2);
        PopupWindow p = popup();
        assertTrue(p instanceof SharePopupWindow);
        assertTrue(p.isShowing());
        clickRow(p, R.id.popup_list, R.id.rlView, 0);
        assertEquals(AboutActivity.class.getName(), started(a));
        clickRow(p, R.id.popup_list, R.id.rlView, 1);
        assertEquals("javascript:(!function(){javascript:hello()}())", js(a));
    }

    /** Tab actions reach the visible page (share script, reload, back via EventBus), scan asks for the
     *  camera, "open in browser" offers the browsers, quit asks (quitMode "0"); the tab stays. */
    @Test
    public void tabEventBusActionsReachPage() {
        layout("<layoutConfig><tabConfig><items>"
                + "<item><type>3</type><title>Home</title><name>Home</name><url>" + HOME + "</url><elseUrl>" + HOME + "</elseUrl></item>"
                + "<item><type>3</type><title>Share</title><action>0</action></item>"
                + "<item><type>3</type><title>Reload</title><action>7</action></item>"
                + "<item><type>3</type><title>Back</title><action>6</action></item>"
                + "<item><type>3</type><title>Scan</title><action>1</action></item>"
                + "<item><type>3</type><title>Browser</title><action>4</action></item>"
                + "<item><type>3</type><title>Quit</title><action>8</action></item>"
                + "</items></tabConfig></layoutConfig>");
        // With quitMode "0" the quit action asks in a CustomDialog.
        config.quitMode = "0";
        MainActivity a = main();
        WebView web = web(a);
        touch(a, 1);
        // Action 0 evaluates a script that calls onWebShareInfo; action 7 reloads; action 6 goes
        // back once history exists.
        assertTrue(js(a), js(a).contains("onWebShareInfo"));
        touch(a, 2);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        touch(a, 3);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        touch(a, 4);
        // Scan (action 1) requests a permission with request code 110.
        assertEquals(110, shadowOf(a).getLastRequestedPermission().requestCode);
        touch(a, 5);
        Fragment tab = a.getCurrentFragment();
        // Browser (action 4) shows browserListDialog as a child fragment of the current tab.
        assertNotNull(tab.getChildFragmentManager().findFragmentByTag("browserListDialog"));
        touch(a, 6);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        // None of these actions changes the selected tab.
        assertEquals("tab0", a.mTabHost.getCurrentTabTag());
    }

    /** Right nav button runs its code (share script), left "12" opens the menu, a row runs; float menu. */
    @Test
    public void navButtonsAndMenus() {
        layout(MIXED);
        MainActivity a = main();
        // The right button runs the share script; the left one opens a MenuPopupWindow with
        // leftMenuConfig's rows, and row 0 (Reload) reloads and closes the popup.
        a.share.performClick();
        assertTrue(js(a).contains("onWebShareInfo"));
        a.mLeftMenu.performClick();
        PopupWindow p = popup();
        assertTrue(p instanceof MenuPopupWindow);
        clickRow(p, R.id.popup_list, R.id.rlView, 0);
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        assertFalse(p.isShowing());
    }

    /** The floating button opens FloatMenuPopup; a button runs its code. */
    @Test
    public void floatingMenu() {
        MainActivity a = main();
        a.findViewById(R.id.suspensionRightBt).performClick();
        PopupWindow p = popup();
        assertTrue(p instanceof FloatMenuPopup);
        // Grid item 1 of the float menu reloads the page.
        clickRow(p, R.id.popup_grid, R.id.imageView, 1);
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
    }

    /** Back goes back in history, then the "press again" toast, then quitMode "0" asks; backMode "2" only goes back;
     *  backMode "1" goes back while there is history. */
    @Test
    public void backAndQuit() {
        MainActivity a = main();
        WebView web = web(a);
        shadowOf(web).setCanGoBack(true);
        // With history, back goes back; without it, the first press shows only the toast.
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertEquals(app.getString(R.string.quit_hint2), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        config.quitMode = "0"; // a second press within 2 s quits: here by asking first
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomDialog);
        assertTrue(d.isShowing());
        d.dismiss();

        // With backMode "2" presses only go back, with no toast or quit dialog; with no history
        // nothing visible happens.
        config.backMode = "2";
        ShadowToast.reset();
        a.onBackPressed();
        a.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(d.isShowing());

        config.backMode = "1"; // two quick presses with history both go back, they do not quit
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        a.onBackPressed();
        // Three in all: one from the first press of this test plus these two.
        assertEquals(3, shadowOf(web).getGoBackInvocations());
        assertFalse(d.isShowing());
    }

    /** After the splash's "checkUp" the privacy dialog shows; a clause opens WebActivity; accept is remembered. */
    @Test
    public void privacyDialogAcceptRemembered() {
        config.privacyStatementEnabled = true;
        MainActivity a = main();
        // No privacy dialog shows until checkUp is posted.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        checkUp();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PrivacyDialog);
        d.findViewById(R.id.privacy_clause_right).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The clause link opens the URL held in a string resource.
        assertEquals(app.getString(R.string.privacy_statement_clause_url_right), i.getStringExtra("url"));
        d.findViewById(R.id.privacy_sure).performClick();
        assertFalse(d.isShowing());
        // Accepting stores "1" under isAllow.
        assertEquals("1", PrefsUtils.get(a, "isAllow", "0"));
        a.checkUpdate(false);
        // After acceptance checkUpdate(false) shows no new dialog; with privacyForced it shows a
        // new one.
        assertSame(d, ShadowDialog.getLatestDialog());
        config.privacyForced = true;
        a.checkUpdate(false);
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** TodayOpenAppNumber(n) is posted once per start when the splash is gone and the page loaded; a new day
     *  starts at 1 though yesterday reached the limit; the limit stops it. */
    @Test
    public void dailyOpenCounter() throws Exception {
        // splashDismissed here and webLoadOk below meet both conditions for the report.
        GlobalState.splashDismissed = true;
        config.appNumberLimit = 2;
        RecordModel yesterday = new RecordModel();
        yesterday.setNumber(2);
        // Yesterday's record already at the limit of 2 does not block today: a new date restarts
        // the count at 1.
        yesterday.setDate(new Date(System.currentTimeMillis() - 86400000L));
        PrefsUtils.setPrefObject(app, "openAppNumber", yesterday);
        MainActivity a = main();
        WebView web = web(a);
        WebFragment.webLoadOk = true; // the page has loaded (Robolectric's WebView reports no progress)
        checkUp();
        assertTrue(scripts(web).contains("javascript:todayOpenAppNumber(1);"));
        // A second checkUp in the same start reports nothing, because appNumberReported is now
        // set.
        checkUp();
        assertFalse(scripts(web).toString().contains("todayOpenAppNumber"));
        assertEquals(1, ((RecordModel) PrefsUtils.getPrefObject(app, "openAppNumber")).getNumber());

        // Clearing the flag lets openAppNumber report again, as on a new start: the count reaches
        // 2, the limit, and the next try reports nothing and keeps 2.
        GlobalState.appNumberReported = false;
        a.openAppNumber();
        assertTrue(scripts(web).contains("javascript:todayOpenAppNumber(2);"));
        GlobalState.appNumberReported = false;
        a.openAppNumber();
        assertTrue(scripts(web).isEmpty());
        assertEquals(2, ((RecordModel) PrefsUtils.getPrefObject(app, "openAppNumber")).getNumber());
    }

    /** About shows the version and the nav bar styled from config (nav colour, or theme colour with customNavStyle). */
    @Test
    public void aboutScreen() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is " V1.0" followed by the inside_version_code string.
        assertEquals(" V1.0" + app.getString(R.string.inside_version_code), text(a, R.id.tv_code));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivBack).getVisibility());
        assertEquals(config.navBackgroundColor, ((ColorDrawable) a.findViewById(R.id.navLayout).getBackground()).getColor());
        a.findViewById(R.id.ivBack).performClick();
        assertTrue(a.isFinishing());

        // With customNavStyle, About's nav bar takes themeColor instead of the nav colour.
        config.customNavStyle = true;
        config.themeColor = 0xFF112233;
        AboutActivity b = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(0xFF112233, ((ColorDrawable) b.findViewById(R.id.navLayout).getBackground()).getColor());
    }

    /** HtmlOpenApp with url= opens WebActivity on the whole address; scheme alone opens MainActivity. */
    @Test
    public void deepLink() {
        // An address with its own query holding a nested URL; everything after url= must be passed
        // on unchanged.
        String address = "https://example.com/go?next=http://other.org/x";
        HtmlOpenApp a = open(app.getPackageName() + "://url=" + address);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(address, i.getStringExtra("url"));
        assertTrue(a.isFinishing());
        // The scheme alone opens MainActivity; a different scheme starts nothing, and HtmlOpenApp
        // still finishes.
        assertEquals(MainActivity.class.getName(), started(open(app.getPackageName() + "://")));
        HtmlOpenApp other = open("other://x");
        assertNull(started(other));
        assertTrue(other.isFinishing());
    }

    private static HtmlOpenApp open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(HtmlOpenApp.class, intent).setup().get();
    }

    /** With jsEventEnabled, home, recent apps and back post onHome(), onTask(), onBack() to the page. */
    @Test
    public void homeRecentBackKeys() throws Exception {
        MainActivity a = main();
        WebFragment.webLoadOk = true; // the page has loaded (Robolectric's WebView reports no progress)
        // The system-dialogs broadcast with reason homekey or recentapps must call onHome or
        // onTask in the page.
        a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("javascript:onHome();", js(a));
        a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals("javascript:onTask();", js(a));
        shadowOf(web(a)).setCanGoBack(true);
        // Back with history also calls onBack in the page.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onBack();", js(a));

        // With jsEventEnabled off, the home broadcast evaluates no onHome script.
        config.jsEventEnabled = false;
        MainActivity b = main();
        b.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertFalse(scripts(web(b)).contains("javascript:onHome();"));
    }
}
