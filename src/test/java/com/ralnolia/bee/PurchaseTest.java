/*
 * Drives the app from Home through the recharge, VIP, insurance and agent screens, checking both
 * what the screens show and the driver record the server keeps. Each test starts on Home with a
 * fresh number, taps through screens with phone.tap, and waits with phone.await for lists that
 * fill asynchronously. Payment succeeds only after a test calls Api.payerPays(true), and tearDown
 * switches it back off so the next test starts with payments failing. Some tests take the driver
 * out of the server's table for a while to make orders come back as not logged in.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.InsuranceCharge;
import com.ralnolia.bee.ui.activity.InsuranceInfo;
import com.ralnolia.bee.ui.activity.IntroduceAgent;
import com.ralnolia.bee.ui.activity.MemberRecharge;
import com.ralnolia.bee.ui.activity.Mine;
import com.ralnolia.bee.ui.activity.Recharge;
import com.ralnolia.bee.ui.activity.RechargeComplete;
import com.ralnolia.bee.ui.component.FlowTag.FlowTagLayout;
import com.ralnolia.bee.util.IDCardValidate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beeserver.Driver;

/** Purchases through the Alipay stand-in: J44 recharge, J45 VIP, J46/J47 insurance, J48 agent card. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {

    /**
     * A new number for each test, so every test has its own driver record on the server.
     */
    private String number;

    @Before
    public void setUp() throws Exception {
        number = ServerApiTest.newPhone();
        // Signs in, opens the app, sends a GPS fix, waits for Home and closes the ads, so every
        // test begins on Home.
        phone.atHome(server, number);
    }

    @After
    public void tearDown() throws Exception {
        Api.payerPays(false);
    }

    /**
     * Looks up the server's record on each call, so assertions see values changed by a payment
     * that has just gone through.
     */
    private Driver driver() {
        return server.driver(number);
    }

    @Test
    public void rechargeFailsUnpaidThenCreditsThePaidCoins() throws Exception {
        Recharge recharge = phone.tap(R.id.home_charge_btn, Recharge.class);
        FlowTagLayout prices = recharge.findViewById(R.id.price_flow_layout);
        // The two sale prices arrive after the screen opens, so the test waits for both before
        // reading the first one.
        phone.await(() -> prices.getChildCount() == 2);
        assertEquals("¥30", ((TextView) prices.getChildAt(0)).getText().toString());
        prices.getChildAt(0).performClick();
        recharge.findViewById(R.id.recharge_submit).performClick();
        // Payments are still off here, so the submit ends in the pay-failed dialog and the balance
        // stays 0.
        phone.await(() -> recharge.getString(R.string.dialog_message_pay_failed).equals(LoginTest.dialogMessage()));
        assertEquals(0, driver().account_balance, 0);

        // With payments on, submitting the same chosen price again credits 30, shown as "30.00" on
        // the completion screen.
        Api.payerPays(true);
        recharge.findViewById(R.id.recharge_submit).performClick();
        phone.await(() -> phone.screen instanceof RechargeComplete);
        assertEquals("30.00", ((TextView) phone.screen.findViewById(R.id.recharge_balance)).getText().toString());
        assertEquals(30, driver().account_balance, 0);
    }

    @Test
    public void refusedOrdersCloseTheProgressAndSayWhy() throws Exception {
        Recharge recharge = phone.tap(R.id.home_charge_btn, Recharge.class);
        FlowTagLayout prices = recharge.findViewById(R.id.price_flow_layout);
        FlowTagLayout cards = recharge.findViewById(R.id.card_flow_layout);
        phone.await(() -> prices.getChildCount() == 2 && cards.getChildCount() == 1);
        // With the record removed the server treats the driver as not logged in; d is kept so it
        // can be put back.
        Driver d = TestSupport.drivers(server).remove(number);
        // A sale price and the month card both go through the same submit, and each must close the
        // progress and show the login message before the dialog is dismissed.
        for (View item : new View[] {prices.getChildAt(0), cards.getChildAt(0)}) {
            item.performClick();
            recharge.findViewById(R.id.recharge_submit).performClick();
            phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
            assertFalse(TestSupport.progressShown());
            ShadowDialog.getLatestDialog().dismiss();
        }

        TestSupport.drivers(server).put(number, d);
        // The record is back, so the Mine screen can load before moving on to the VIP plans.
        phone.open(recharge.getIntent(7));
        MemberRecharge vip = phone.tap(R.id.mine_vip_charge, MemberRecharge.class);
        ViewGroup plans = vip.findViewById(R.id.member_price_rg);
        phone.await(() -> plans.getChildCount() == 2);
        // Removed only after the plans have loaded, so the plans come up normally but the order
        // itself is refused.
        TestSupport.drivers(server).remove(number);
        vip.findViewById(R.id.recharge_submit).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        assertFalse(TestSupport.progressShown());
        TestSupport.drivers(server).put(number, d);
    }

    @Test
    public void monthCardAndVipBuyDays() throws Exception {
        Api.payerPays(true);
        Recharge recharge = phone.tap(R.id.home_charge_btn, Recharge.class);
        FlowTagLayout cards = recharge.findViewById(R.id.card_flow_layout);
        phone.await(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).performClick();
        recharge.findViewById(R.id.recharge_submit).performClick();
        phone.await(() -> phone.screen instanceof RechargeComplete);
        // The long literal keeps the product from overflowing: 29 × 24 × 3600 × 1000 =
        // 2,505,600,000 ms, which is more than an int can hold.
        long month = driver().vip_end_time;
        assertTrue(month > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);

        Mine mine = (Mine) phone.open(recharge.getIntent(7));
        MemberRecharge vip = phone.tap(R.id.mine_vip_charge, MemberRecharge.class);
        ViewGroup plans = vip.findViewById(R.id.member_price_rg);
        phone.await(() -> plans.getChildCount() == 2);
        vip.findViewById(R.id.recharge_submit).performClick();
        // Buying VIP returns to a new Mine instance, so the check compares against the one opened
        // before.
        phone.await(() -> phone.screen instanceof Mine && phone.screen != mine);
        // The VIP days are added after the month card's end, so the new end lies more than 29 days
        // beyond it.
        assertTrue(driver().vip_end_time > month + 29L * 24 * 3600 * 1000);
    }

    @Test
    public void yearInsuranceNeedsAValidIdThenPays() throws Exception {
        Api.payerPays(true);
        InsuranceInfo info = phone.tap(R.id.home_insurance, InsuranceInfo.class);
        ViewGroup plans = info.findViewById(R.id.insurance_price_rg);
        phone.await(() -> plans.getChildCount() == 2);
        plans.getChildAt(1).performClick();         // the other plan's row, then the year's button
        // The year plan's own button opens the charge screen, passing the amount "99.0" in the
        // intent.
        plans.getChildAt(0).findViewById(R.id.open_insurance).performClick();
        phone.await(() -> phone.screen instanceof InsuranceCharge);
        InsuranceCharge charge = (InsuranceCharge) phone.screen;
        assertEquals("99.0", charge.getIntent().getStringExtra("amount"));
        ((EditText) charge.findViewById(R.id.insurance_name)).setText("王五");
        ((EditText) charge.findViewById(R.id.insurance_id)).setText("110105194912310021");
        // The last digit fails the check, so submitting stops with a toast and no confirm dialog
        // appears.
        charge.findViewById(R.id.recharge_submit).performClick();
        assertEquals("身份证校验码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) charge.findViewById(R.id.insurance_id)).setText("11010519491231002X");
        // The field regroups the 18 characters as 6, 8 and 4 with spaces, but the server gets the
        // number without them.
        assertEquals("110105 19491231 002X", ((EditText) charge.findViewById(R.id.insurance_id)).getText().toString());
        charge.findViewById(R.id.recharge_submit).performClick();
        // Pressing the dialog's second button goes on to the payment; the insurance end time on
        // the server then becomes positive.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> driver().insurance_end_time > 0);
        assertEquals("11010519491231002X", driver().id_number);
        phone.await(() -> charge.findViewById(R.id.insurance_charge_com_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otherInsurancePlansTurnOnAutoBuy() throws Exception {
        InsuranceInfo info = phone.tap(R.id.home_insurance, InsuranceInfo.class);
        ViewGroup plans = info.findViewById(R.id.insurance_price_rg);
        phone.await(() -> plans.getChildCount() == 2);
        // The other plan's button opens no charge screen: it only turns on the auto-buy flag in
        // the local profile.
        plans.getChildAt(1).findViewById(R.id.open_insurance).performClick();
        assertTrue(com.ralnolia.bee.org.tools.ProfileTools.getInstance().getAutoBuyInsurance());

        plans.getChildAt(1).findViewById(R.id.insurance_terms).performClick();
        // The terms link starts the web page screen; settle opens it so webPage can read the
        // loaded URL.
        phone.settle();
        assertTrue(phone.webPage().contains("保险条款"));
    }

    @Test
    public void agentCardMakesTheDriverAnAgent() throws Exception {
        Api.payerPays(true);
        Mine mine = phone.tap(R.id.action_bar_more, Mine.class);
        IntroduceAgent agent = phone.tap(R.id.mine_buy_agent, IntroduceAgent.class);
        android.support.v7.widget.RecyclerView list = agent.findViewById(R.id.rv);
        phone.await(() -> list.getAdapter().getItemCount() == 1);
        agent.findViewById(R.id.recharge_submit).performClick();
        // The agent flag is the string "1", and the card also sets an expiry later than now.
        phone.await(() -> "1".equals(driver().bee_agent));
        assertTrue(driver().agent_expired_time > System.currentTimeMillis());
    }

    @Test
    public void idNumbersAreCheckedForRegionDateAndCheckDigit() {
        // validate_effective returns the number itself when it is valid, and otherwise the message
        // for the first failed check: unknown region 99, month 13, wrong check digit, and a length
        // of 10.
        assertEquals("11010519491231002X", IDCardValidate.validate_effective("11010519491231002X"));
        assertEquals("身份证地区编码错误", IDCardValidate.validate_effective("99010519491231002X"));
        assertEquals("身份证出生日期无效", IDCardValidate.validate_effective("11010519491331002X"));
        assertEquals("身份证校验码错误", IDCardValidate.validate_effective("110105194912310021"));
        assertEquals("身份证号码应为18位", IDCardValidate.validate_effective("1101051949"));
    }
}
