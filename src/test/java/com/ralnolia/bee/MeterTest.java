package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.org.tools.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import beeserver.BeeServer;
import beeserver.Driver;

/** The order meter (Indent): open, drive, finish. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    private BeeServer server;
    private Phone phone;
    private String number;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.server();
        phone = new Phone();
        number = ServerApiTest.newPhone();
        Api.signIn(server, number);
        Api.payerPays(true);
        ServerApiTest.buyCoins("1");
        Api.payerPays(false);
        phone.launch();
        phone.gps(39.9, 116.4, 0);
        phone.await(() -> phone.screen instanceof Home);
    }

    /** Home's start and the order dialog's confirm, as the driver does it. */
    Indent openMeter() throws Exception {
        Home home = (Home) phone.screen;
        home.findViewById(R.id.home_start).performClick();
        phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mobile) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> phone.screen instanceof Indent);
        return (Indent) phone.screen;
    }

    @Test
    public void driveAndFinishUploadsTheOrder() throws Exception {
        Indent meter = openMeter();
        meter.findViewById(R.id.indent_start).performClick();
        Driver d = server.driver(number);
        phone.await(() -> !Globals.getOrderId().isEmpty());
        assertEquals(28, d.account_balance, 0.001);

        meter.findViewById(R.id.indent_stop).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> !phone.unopened.isEmpty());
        Intent details = phone.unopened.get(0);
        HistoryBean history = (HistoryBean) details.getSerializableExtra("history");
        assertEquals(d.orders.get(0).order_number, history.orderNumber);
        assertEquals("done", d.orders.get(0).status);
    }
}
