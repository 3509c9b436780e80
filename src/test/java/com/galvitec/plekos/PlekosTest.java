/*
 * Robolectric tests that start the plekos activity with MarketBillingService answering billing
 * binds, then check start-up, ads, links, localization and billing. host runs before each test; it
 * creates the app's data directory and routes the Market bind to the handler's Messenger. start
 * builds and sets up the activity, then drains the main looper, so queued billing replies and ad
 * posts arrive before the assertions. Purchase tests set market.paid before each purchase, because
 * the handler resets it after one paid purchase.
 */
package com.galvitec.plekos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.MarketBillingService;
import com.galvitec.billing.Billing;
import com.galvitec.billing.Consts.PurchaseState;
import com.galvitec.billing.PurchaseDatabase;
import com.galvitec.localization.Localization;
import com.google.ads.AdRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Starts plekos as Android does, with the Market's billing service stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class PlekosTest {
    /**
     * The app's data directory; copied asset files are compared against the files found here.
     */
    private static final String DATA = "/data/data/com.galvitec.plekos";
    private final MarketBillingService market = new MarketBillingService();
    private ActivityController<plekos> controller;
    private plekos game;

    @Before
    public void host() {
        // Created first, so tests that delete or read files in it start from a directory that
        // exists.
        new File(DATA).mkdirs();
        // A bind to the com.android.vending component returns the handler's binder, so
        // BillingService's messages reach MarketBillingService.handleMessage on the main looper.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "MarketBillingService"), new Messenger(market).getBinder());
    }

    private void start() {
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        controller = Robolectric.buildActivity(plekos.class).setup();
        game = controller.get();
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including work queued while it runs: billing
        // requests, the Market's replies and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> databaseItems() {
        List<String> items = new ArrayList<>();
        // A new helper on the same database file sees the rows written while billing replies were
        // handled.
        Cursor cursor = new PurchaseDatabase(game).queryAllPurchasedItems();
        while (cursor.moveToNext()) items.add(cursor.getString(0));
        return items;
    }

    @Test
    public void startCopiesAssetsAndHidesBanners() throws Exception {
        String[] names = {"gol.dat", "lancamento.dat", "chute.dat"};
        // Deleting the files first makes the test prove that start writes them, rather than
        // finding old copies.
        for (String name : names) new File(DATA, name).delete();
        start();
        for (String name : names) {
            assertArrayEquals(game.getAssets().open(name).readAllBytes(),
                    Files.readAllBytes(new File(DATA, name).toPath()));
        }
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotNull(game.findViewById(R.id.textField));
        assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
        assertNotNull(game.adView);
        assertNotNull(game.adViewLarge);
        assertEquals(View.INVISIBLE, game.adLayout.getVisibility());
        assertEquals(View.INVISIBLE, game.adLayoutLarge.getVisibility());
    }

    @Test
    public void stopUnbindsAndStartRestoresAgain() {
        start();
        // Stopping must unbind exactly one service connection.
        controller.pause().resume().stop();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Owned only after the stop, so the item can reach justBought only through a restore sent
        // on the next start.
        market.own("noads", "inapp");
        controller.start();
        idle();
        assertEquals(Arrays.asList("noads"), Billing.myContext.justBought);
        controller.pause().stop().destroy();
    }

    @Test
    public void showAdPrefersTheLargeBannerThenTheSmallOne() {
        start();
        plekos.showAd();
        idle();
        assertEquals(View.VISIBLE, game.adLayoutLarge.getVisibility());
        assertEquals(View.GONE, game.adLayout.getVisibility());
        assertTrue(plekos.AdExists());
        assertEquals(game.adViewLarge.getWidth(), plekos.getAdWidth());

        // After a failed large-banner load, the next showAd is expected to show the small banner
        // and hide the large one.
        new KinAdListener(game, 2).onFailedToReceiveAd(game.adViewLarge, AdRequest.ErrorCode.NO_FILL);
        plekos.showAd();
        idle();
        assertEquals(View.GONE, game.adLayoutLarge.getVisibility());
        assertEquals(View.VISIBLE, game.adLayout.getVisibility());
        assertEquals(game.adView.getWidth(), plekos.getAdWidth());

        plekos.hideAd();
        idle();
        assertEquals(View.GONE, game.adLayout.getVisibility());
        assertEquals(View.GONE, game.adLayoutLarge.getVisibility());
    }

    @Test
    public void goToMarketOpensTheSisterGame() {
        start();
        plekos.goToMarket(2);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.galvitec.pinzator", intent.getDataString());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void getCountryFollowsTheLocale() {
        start();
        assertEquals("BR", plekos.getCountry());
    }

    @Test
    public void fbShareFallsBackToTheWebSharer() {
        start();
        plekos.fbShare("http://x.org");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.katana", intent.getComponent().getPackageName());
        assertEquals("http://x.org", intent.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, startActivity throws unless an activity resolves. Only the web
        // sharer URL has a resolver, so opening the Facebook app fails and fbShare is expected to
        // start the web sharer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://m.facebook.com/sharer.php?u=http://x.org")), browser);
        plekos.fbShare("http://x.org");
        intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.facebook.com/sharer.php?u=http://x.org", intent.getDataString());
    }

    @Test
    public void localizationLooksUpStringsByName() {
        start();
        assertEquals("Yes", Localization.txt("yes"));
        assertEquals("Win the cup!", Localization.txt("help_txt4"));
        assertEquals(-1, Localization.getResId("nosuch", game, R.string.class));
    }

    @Test
    public void payPurchaseBuysOnlyWhenPaid() {
        start();
        // With paid false, the handler answers RESULT_USER_CANCELED and sends no purchase state
        // change, so nothing is stored.
        Billing.staticPayPurchase("noads");
        idle();
        assertTrue(ShadowLog.getLogsForTag("AppPurchaseObserver").stream()
                .anyMatch(log -> log.msg.equals("noads: RESULT_USER_CANCELED")));
        assertEquals(0, Billing.staticGetPurchases().length);

        market.paid = true;
        Billing.staticPayPurchase("13insc");
        idle();
        // Set again because the handler cleared it after the previous paid purchase.
        market.paid = true;
        Billing.staticPayPurchase("noads");
        idle();
        assertEquals(Arrays.asList("13insc", "noads"), Billing.myContext.justBought);
        assertEquals(Arrays.asList("13insc", "noads"), databaseItems());
        // The item type in the request Bundle reaches the Market unchanged: 13insc as subs, noads
        // as inapp.
        assertEquals("subs", market.owned.get("13insc").getString("ITEM_TYPE"));
        assertEquals("inapp", market.owned.get("noads").getString("ITEM_TYPE"));
    }

    @Test
    public void getPurchasesMergesDatabaseAndJustBought() {
        // Owned before start, so the restore made during start stores it; the expected order is
        // database items first, then justBought.
        market.own("noads", "inapp");
        start();
        Billing.myContext.justBought.add("13insc");
        assertArrayEquals(new String[] {"noads", "13insc"}, Billing.staticGetPurchases());
    }

    @Test
    public void startRestoresOwnedItems() {
        market.own("noads", "inapp");
        start();
        assertEquals(Arrays.asList("noads"), databaseItems());
        // Start also records db_initialized in the activity's preferences once it has restored.
        assertTrue(game.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false));
    }

    @Test
    public void refundedOrderLeavesThePurchases() {
        start();
        PurchaseDatabase db = new PurchaseDatabase(game);
        // Same order id both times: the PURCHASED row counts 1, then REFUNDED replaces it, so
        // noads counts 0 and no purchased items remain.
        assertEquals(1, db.updatePurchase("order0", "noads", PurchaseState.PURCHASED, 0, null));
        assertEquals(0, db.updatePurchase("order0", "noads", PurchaseState.REFUNDED, 0, null));
        assertEquals(Arrays.asList(), databaseItems());
    }
}
