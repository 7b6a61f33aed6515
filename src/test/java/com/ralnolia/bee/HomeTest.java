/*
 * Checks the Home screen after a real login against the server: the balance banner and recharge
 * prompt, the order dialog that opens the meter, the map and position reporting, ads and unread
 * messages, shortcuts and pickers, status badges, and exit on back. Most tests log in a fresh
 * random number. A few use fixed numbers from the loaded drivers file whose data is known. The ads
 * dialog appears after login, so tests close it before touching Home.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.ui.activity.WebPage;
import com.ralnolia.bee.ui.component.AdsDialog;
import com.ralnolia.bee.ui.component.SwitchView.SwitchView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import beeserver.Driver;

/** Home (J9–J20) with the location service (J75), the socket (J77) and the badges (J79, J82). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        phone.launch();
        phone.gps(39.9, 116.4, 0);
    }

    private Home home(String number) throws Exception {
        LoginTest.logIn(phone, server, number);
        return (Home) phone.screen;
    }

    private static String newPhone() {
        // Builds an 11-digit number from 138 and a random value zero-padded to eight digits. For
        // example, 0.0123 × 1e8 = 1230000 gives 13801230000.
        return "138" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    @Test
    public void newDriverIsOfferedRechargeOnStartAndSeesTheBanner() throws Exception {
        Home home = home(newPhone());
        phone.closeAds();
        Button banner = home.findViewById(R.id.home_insufficient_balance);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.button_insufficient_balance_zero), banner.getText().toString());

        home.findViewById(R.id.home_start).performClick();
        // A driver with no balance gets the recharge prompt instead of the order dialog.
        phone.await(() -> home.getString(R.string.dialog_message_recharge_zero).equals(LoginTest.dialogMessage()));
    }

    @Test
    public void paidDriverOpensTheOrderDialogWhoseConfirmAsksForTheMeter() throws Exception {
        String number = newPhone();
        Api.signIn(server, number);
        // Payments succeed only around the coin purchase. The flag is then cleared, since it is
        // static and outlives this test.
        Api.payerPays(true);
        ServerApiTest.buyCoins("1");
        Api.payerPays(false);
        Home home = home(number);
        phone.closeAds();
        assertEquals(View.GONE, home.findViewById(R.id.home_insufficient_balance).getVisibility());
        home.findViewById(R.id.home_start).performClick();
        phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mobile) != null);
        Dialog order = ShadowDialog.getLatestDialog();

        ((EditText) order.findViewById(R.id.mobile)).setText("13800138");
        order.findViewById(R.id.dialog_button_2).performClick();
        // An 8-digit customer number is rejected with a message asking for 11 digits.
        assertEquals("客户手机号码应为11位数字!", LoginTest.dialogMessage());

        ((EditText) order.findViewById(R.id.mobile)).setText("13800138000");
        // rb_150 selects the choice that reaches the meter as charge ratio 1.5.
        order.findViewById(R.id.rb_150).performClick();
        order.findViewById(R.id.cb_send_msg_begin).performClick();
        assertTrue(((SwitchView) order.findViewById(R.id.cb_send_msg_begin)).isChecked());
        order.findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> phone.screen instanceof Indent);
        Intent meter = phone.screen.getIntent();
        assertEquals("13800138000", meter.getStringExtra("customer_phone"));
        assertEquals("1", meter.getStringExtra("start_need_send"));
        assertEquals("1", meter.getStringExtra("start_send_status"));
        assertEquals("0", meter.getStringExtra("need_send"));
        assertEquals("false", meter.getStringExtra("buy_insurance"));
        assertEquals(1.5, Globals.getChargeRatio(), 0);
        assertEquals(29.9, server.driver(number).account_balance, 0.001);
    }

    @Test
    public void mapCentresOnTheFixAndTheSocketReportsThePosition() throws Exception {
        String number = newPhone();
        Home home = home(number);
        phone.closeAds();
        MapStatus status = ((MapView) home.findViewById(R.id.home_map)).getMap().getMapStatus();
        assertEquals(17f, status.zoom, 0);
        assertEquals(39.9, status.target.latitude, 0.01);
        // A second fix moves the driver. The server's copy of the position arrives over the
        // socket, so it is awaited rather than read at once.
        phone.gps(31.2, 121.5, 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_map).getVisibility());

        Driver driver = server.driver(number);
        phone.await(() -> driver.position != null);
        assertEquals(31.2, driver.position[0], 0.01);

        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running notification is posted under id 101, and its content intent leads back to
        // Home.
        Notification running = shadowOf(nm).getNotification(101);
        assertEquals(Home.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unreadMessagesAdsAndTheAppsReport() throws Exception {
        String number = newPhone();
        Home home = home(number);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_message).getVisibility());
        phone.await(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog);
        // The app's report of installed apps has reached the server by the time the ads dialog
        // shows.
        assertNotNull(server.driver(number).apps);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric's window manager leaves app windows hidden on SDK 35; the phone shows the dialog's.
        // The image then comes from the server into Fresco's disk cache (Robolectric's default bitmap
        // factory can't decode into Fresco's pooled bitmaps, so its decoding isn't checked here).
        ShadowDialog.getLatestDialog().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        phone.await(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse("http://app.example/ads/vip.png")));
        View image = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ads_list)).getChildAt(0);
        // The first ad image is laid out at the full screen width.
        assertEquals(phone.app.getResources().getDisplayMetrics().widthPixels, image.getWidth());
    }

    @Test
    public void shortcutsPickersAndPermissionHelp() throws Exception {
        Home home = home("13911110002");
        phone.closeAds();
        assertEquals(View.VISIBLE, home.findViewById(R.id.action_bar_agent).getVisibility());

        // This fixed driver's template shows 5 km. Confirming the change-mileage picker stores 8
        // and relabels the starting mileage.
        assertEquals("5公里", ((TextView) home.findViewById(R.id.home_init_overstep_mileage)).getText().toString());
        home.findViewById(R.id.home_change_mileage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        assertEquals(8, Globals.getChangeMileage(), 0);
        assertEquals("8公里", ((TextView) home.findViewById(R.id.home_init_mileage)).getText().toString());

        home.findViewById(R.id.home_start_handle_bt).performClick();
        // The handle button records its state in the home_state preferences, which default to
        // true.
        assertFalse(home.getSharedPreferences("home_state", 0).getBoolean("start", true));

        home.findViewById(R.id.home_permission_btn).performClick();
        phone.settle();
        // The permission help opens a WebPage titled with the button's text.
        assertTrue(phone.screen instanceof WebPage);
        assertTrue(phone.texts().contains(home.getString(R.string.button_permission)));
        assertTrue(phone.webPage().contains("位置"));
    }

    @Test
    public void badgesFollowGpsAndNetwork() throws Exception {
        Home home = home(newPhone());
        phone.closeAds();
        LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        // Home learns of provider and connectivity changes by broadcast, so each change is
        // followed by its broadcast and a settle before the badge is read.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        phone.settle();
        assertEquals(home.getString(R.string.button_location_fail), ((TextView) home.findViewById(R.id.home_location_btn)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
        assertEquals(home.getString(R.string.button_network_fail), ((TextView) home.findViewById(R.id.home_network_btn)).getText().toString());
    }

    @Test
    public void backTwiceExits() throws Exception {
        Home home = home(newPhone());
        phone.closeAds();
        // The first back press leaves Home open. The second, sent right after, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
