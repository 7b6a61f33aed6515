/*
 * Runs the order meter (Indent) end to end against BeeServer. setUp signs a fresh number in, gives
 * its driver a QR image and lets the test payer pay only for one coin purchase. It then brings the
 * phone to Home. openMeter goes from Home's start button through the order dialog to Indent, and
 * most tests begin there. The tests press start, stop, cancel and the mileage controls. They read
 * the results from the server's Driver record, the last spoken line, the dialog message and the
 * screen. Several tests take the driver out of the server's table for a moment so a request is
 * refused, then put it back and repeat the step to see the meter recover.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.ui.activity.DidiWorkingActivity;
import com.ralnolia.bee.ui.activity.HistoryDetails;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.util.IndentTools;
import com.ralnolia.bee.org.tools.ProfileTools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.ralnolia.bee.ui.adapter.RecomandAdapter;

import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.receiver.MediaIntentReceiver;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import beeserver.Driver;

/** The order meter (Indent): open, drive, finish. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest extends AppTest {

    /**
     * Each test gets a new number, so its server Driver starts from the same state.
     */
    private String number;

    @Before
    public void setUp() throws Exception {
        number = ServerApiTest.newPhone();
        Api.signIn(server, number);
        // The finish test expects the QR area on the history screen, which needs this image path
        // on the driver.
        server.driver(number).wx_qr_code = "/upload/wx.png";
        // Paying is switched on only around this purchase, so the coins bought here are the only
        // top-up a test starts with.
        Api.payerPays(true);
        ServerApiTest.buyCoins("1");
        Api.payerPays(false);
        phone.atHome(server, number);
    }

    /** Home's start and the order dialog's confirm, as the driver does it. */
    Indent openMeter() throws Exception {
        Home home = (Home) phone.screen;
        home.findViewById(R.id.home_start).performClick();
        // It is not enough for some dialog to appear; the wait lasts until the latest dialog has
        // the order dialog's mobile field.
        phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mobile) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> phone.screen instanceof Indent);
        return (Indent) phone.screen;
    }

    @Test
    public void driveAndFinishUploadsTheOrder() throws Exception {
        Indent meter = openMeter();
        // The meter speaks its opening prompt before start is pressed.
        phone.await(() -> "开启订单".equals(Phone.lastSpoken()));
        meter.findViewById(R.id.indent_start).performClick();
        Driver d = server.driver(number);
        // An order id shows that the server created the order. Starting takes 2 from the balance:
        // 30 becomes 28. In the cancel test, where the order is never started, the balance stays
        // at 30.
        phone.await(() -> !Globals.getOrderId().isEmpty());
        assertEquals(28, d.account_balance, 0.001);
        assertTrue(Phone.lastSpoken().startsWith("欢迎使用代驾服务"));

        // a refused upload says why, and the meter goes on
        Driver gone = TestSupport.drivers(server).remove(number);
        meter.findViewById(R.id.indent_stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        assertFalse(TestSupport.progressShown() || meter.isFinishing());
        // The meter's tick is reached through the private handler and runnable fields. The
        // runnable still being posted shows the meter kept counting after the refused upload.
        java.lang.reflect.Field handler = Indent.class.getDeclaredField("handler");
        java.lang.reflect.Field tick = Indent.class.getDeclaredField("runnable");
        handler.setAccessible(true);
        tick.setAccessible(true);
        assertTrue(((android.os.Handler) handler.get(meter)).hasCallbacks((Runnable) tick.get(meter)));
        // The same Driver object is put back, with its order, so the second stop can succeed.
        TestSupport.drivers(server).put(number, gone);

        // QR display is switched on before the stop so that the history screen shows the QR area.
        ProfileTools.getInstance().setIsOpenQRCode(true);
        meter.findViewById(R.id.indent_stop).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> phone.screen instanceof HistoryDetails);
        // The history screen receives the order as a serialized extra. Its order number must match
        // the server's first order, which is now marked done.
        HistoryBean history = (HistoryBean) phone.screen.getIntent().getSerializableExtra("history");
        assertEquals(View.VISIBLE, phone.screen.findViewById(R.id.go_home).getVisibility());
        assertEquals(View.VISIBLE, phone.screen.findViewById(R.id.qrcode_ll).getVisibility());
        assertEquals(d.orders.get(0).order_number, history.orderNumber);
        assertEquals("done", d.orders.get(0).status);
        assertTrue(Phone.lastSpoken().startsWith("代驾结束"));
        // The meter finishes itself once the history screen is open.
        assertTrue(meter.isFinishing());
    }

    @Test
    public void tenMinutesOfWaitingChargeTheFeeAndSixTapsShowTheLog() throws Exception {
        Indent meter = openMeter();
        // the order began eleven minutes ago and has not driven off yet
        java.lang.reflect.Field start = IndentTools.class.getDeclaredField("StartTime");
        start.setAccessible(true);
        // StartTime is written in Globals.dateFormat as eleven minutes before now, and the pause
        // and resume make the meter notice it. Past ten minutes of waiting, the fee is taken
        // without start being pressed, so 30 becomes 28.
        start.set(IndentTools.getInstance(phone.app), Globals.dateFormat.format(new java.util.Date(System.currentTimeMillis() - 11 * 60 * 1000)));
        phone.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        phone.await(() -> Math.abs(server.driver(number).account_balance - 28) < 0.001);
        // After the waiting fee is taken, the cancel control is no longer shown.
        assertEquals(View.GONE, meter.findViewById(R.id.indent_close).getVisibility());

        // Six taps on the info text open the debug view.
        for (int tap = 0; tap < 6; tap++) {
            meter.findViewById(R.id.indent_info_tx).performClick();
        }
        assertEquals(View.VISIBLE, meter.findViewById(R.id.indent_debug_view).getVisibility());
    }

    @Test
    public void cancelBeforeDrivingClosesTheOrder() throws Exception {
        Indent meter = openMeter();
        // The first cancel is refused because the driver is missing; the meter must stay open with
        // no progress indicator left.
        Driver gone = TestSupport.drivers(server).remove(number);
        meter.findViewById(R.id.indent_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        assertFalse(TestSupport.progressShown() || meter.isFinishing());
        TestSupport.drivers(server).put(number, gone);

        // The second cancel, with the driver back, closes the meter, speaks the no-charge line and
        // leaves the balance at 30.
        meter.findViewById(R.id.indent_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(meter::isFinishing);
        assertEquals("取消订单，本单不扣费", Phone.lastSpoken());
        assertEquals(30, server.driver(number).account_balance, 0.001);
    }

    @Test
    public void feeTheBalanceCannotCoverOffersRecharge() throws Exception {
        Indent meter = openMeter();
        // A balance of 1 is below the 2 that starting takes, so pressing start must bring up the
        // recharge message instead.
        server.driver(number).account_balance = 1;
        meter.findViewById(R.id.indent_start).performClick();
        phone.await(() -> meter.getString(R.string.dialog_message_recharge_zero).equals(LoginTest.dialogMessage()));
    }

    @Test
    public void drawerAndHeadsetCorrectTheMileage() throws Exception {
        // Adjustment item "3" is chosen before the meter opens. With it, each correction in this
        // test adds one kilometre: the drawer's button moves the mileage to 1.0, and the headset
        // key moves it from 1.0 to 2.0 and announces it.
        AdjustDistanceTools.setCurrentItem("3");
        Indent meter = openMeter();
        meter.findViewById(R.id.indent_start).performClick();
        phone.await(() -> !Globals.getOrderId().isEmpty());
        meter.findViewById(R.id.indent_increase1000).performClick();
        phone.settle();
        assertEquals("1.0", ((TextView) meter.findViewById(R.id.indent_mileage)).getText().toString());

        // A media-button broadcast with KEYCODE_MEDIA_NEXT is handed straight to the receiver, as
        // a headset's next key would send it.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        new MediaIntentReceiver().onReceive(phone.app, key);
        phone.settle();
        assertEquals("2.0", ((TextView) meter.findViewById(R.id.indent_mileage)).getText().toString());
        assertEquals("增加1公里", Phone.lastSpoken());
    }

    @Test
    public void anUnfinishedOrderComesBackAfterARestart() throws Exception {
        Indent meter = openMeter();
        meter.findViewById(R.id.indent_start).performClick();
        phone.await(() -> !Globals.getOrderId().isEmpty());
        for (double lat : new double[] {39.901, 39.902}) {       // the GPS reports every 2 s
            // Each fix arrives two seconds after the last one, and both points must later appear
            // in the uploaded track.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            phone.gps(lat, 116.4, 0);
        }
        meter.findViewById(R.id.indent_increase1000).performClick();
        phone.settle();
        // The mileage is read after the correction, and three more seconds pass before the
        // restart; the restored meter must show this same text.
        String mileage = ((TextView) meter.findViewById(R.id.indent_mileage)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Clearing the singletons stands in for a process restart. The new Phone finds the open
        // order and reopens Indent with the same mileage.
        TestSupport.resetSingletons();
        Phone again = new Phone();
        again.launch();
        again.gps(39.9, 116.4, 0);
        again.await(() -> again.screen instanceof Indent);
        again.await(() -> mileage.equals(((TextView) again.screen.findViewById(R.id.indent_mileage)).getText().toString()));

        // driven on and finished, the order uploads one track from before and after the restart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.gps(39.903, 116.4, 0);
        again.screen.findViewById(R.id.indent_stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        again.await(() -> again.screen instanceof HistoryDetails);
        String track = server.driver(number).orders.get(0).track;
        // Track points are written latitude first, then longitude, with six decimals. One point
        // from before the restart and one from after must both be present. The track is passed as
        // the assertion message, so a failure prints it.
        assertTrue(track, track.contains("39.902000,116.400000") && track.contains("39.903000,116.400000"));
    }

    @Test
    public void didiSkinShowsTheStartAddressAndSlidesToStart() throws Exception {
        // The geocoder shadow names the fix at 39.9, 116.4, so the meter's start address can be
        // checked against that name.
        PhoneGeocoderShadow.place("王府井", 39.9, 116.4);
        Home home = (Home) phone.screen;
        home.findViewById(R.id.home_start).performClick();
        phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mobile) != null);
        // Choosing the Didi option in the order dialog opens DidiWorkingActivity instead of
        // Indent.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_didi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> phone.screen instanceof DidiWorkingActivity);
        DidiWorkingActivity meter = (DidiWorkingActivity) phone.screen;
        phone.await(() -> ((TextView) meter.findViewById(R.id.indent_location_tx)).getText().toString().contains("王府井"));

        View slider = meter.findViewById(R.id.indent_slideLockView);
        // A drag across the slider's full width starts the order: down near the left edge, then
        // move and up at the right edge, all sharing one down time. Afterwards the slider's
        // description becomes the end-of-service prompt and the start fee of 2 has been taken.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth(), 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
        phone.await(() -> !Globals.getOrderId().isEmpty());
        assertEquals("右滑 结束服务", slider.getContentDescription());
        assertEquals(28, server.driver(number).account_balance, 0.001);
    }

    @Test
    public void navigationFindsTheDestinationAndGuidesUntilQuit() throws Exception {
        PhoneGeocoderShadow.place("天安门", 39.9087, 116.3975);
        Indent meter = openMeter();
        meter.findViewById(R.id.indent_navi).performClick();
        ListView results = meter.findViewById(R.id.list_view);
        // The cached fix is held back in the first round, so the selected place has nothing to
        // plan from and no progress may show. It is restored for the second round, which then
        // plans and guides.
        com.baidu.location.BDLocation here = com.ralnolia.bee.util.Cache.getCache().getLocation();
        com.ralnolia.bee.util.Cache.getCache().setLocation(null);
        for (int round = 0; round < 2; round++) {
            ((EditText) meter.findViewById(R.id.poi_search_et)).setText("天安门");
            phone.await(() -> results.getAdapter().getCount() == 1);
            results.performItemClick(results, 0, 0);             // the suggestion: search the place
            // Mode 0 marks the list as holding the searched place rather than suggestions.
            phone.await(() -> results.getAdapter().getCount() == 1 && ((RecomandAdapter) results.getAdapter()).getMode() == 0);
            results.performItemClick(results, 0, 0);             // the place: plan and guide
            // with no fix yet there is nothing to plan from
            assertFalse(round == 0 && TestSupport.progressShown());
            com.ralnolia.bee.util.Cache.getCache().setLocation(here);
        }
        // Guidance is running once the navigation SDK's quit view exists. The button then reads
        // show-navi, and after quitting it reads set-navi again.
        phone.await(() -> meter.findViewById(BaiduNaviManagerFactory.QUIT_ID) != null);
        assertEquals(meter.getString(R.string.button_show_navi), ((TextView) meter.findViewById(R.id.indent_navi)).getText().toString());

        meter.findViewById(BaiduNaviManagerFactory.QUIT_ID).performClick();
        phone.settle();
        assertEquals(meter.getString(R.string.button_set_navi), ((TextView) meter.findViewById(R.id.indent_navi)).getText().toString());
    }

    @Test
    public void hidingTheMeterShowsTheOverlayAndNoGpsIsWarned() throws Exception {
        Indent meter = openMeter();
        meter.findViewById(R.id.indent_start).performClick();
        phone.await(() -> !Globals.getOrderId().isEmpty());
        // Real time passes here, not looper time: the test sleeps ten and a half seconds with no
        // fix after start, then expects the no-GPS message.
        Thread.sleep(10500);
        phone.await(() -> meter.getString(R.string.no_gps_data).equals(LoginTest.dialogMessage()));

        // Pausing the meter must add the floating mileage view to the window manager.
        phone.controller.pause();
        phone.settle();
        WindowManager wm = (WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v.findViewById(R.id.float_mile_tx) != null));
    }
}
