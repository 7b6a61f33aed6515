/*
 * Robolectric tests that drive the agent wallet and driver-verification screens against a local
 * BeeServer, through the phone helper and server inherited from AppTest. Tests that depend on the
 * weekday or the month fix the server clock, and tearDown puts it back on the system clock. Where
 * a test breaks a driver's server state to force an error, it puts that state back before the next
 * step.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.activity.AgentHome;
import com.ralnolia.bee.ui.activity.Authentication;
import com.ralnolia.bee.ui.activity.BindAlipay;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Mine;
import com.ralnolia.bee.ui.activity.Withdraw;
import com.ralnolia.bee.ui.activity.WithdrawList;
import com.ralnolia.bee.ui.activity.WithdrawStatus;

import java.time.Clock;
import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import beeserver.BeeServer;
import beeserver.Driver;

/** Driver verification (J67, J68) and the agent wallet (J69–J74). */
@RunWith(RobolectricTestRunner.class)
public class AgentTest extends AppTest {

    @After
    public void tearDown() {
        // Without this reset, a test that fixed the clock would leave it fixed for the next test.
        server.clock = Clock.system(BeeServer.ZONE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void thursday(boolean thursday) {
        // Fixes the server clock at 10:00 in the server zone on a Thursday, or on the Wednesday
        // before it when false; whether the withdraw screen enables saving depends on that day.
        server.clock = Clock.fixed(ZonedDateTime.of(2026, 12, thursday ? 17 : 16, 10, 0, 0, 0, BeeServer.ZONE).toInstant(), BeeServer.ZONE);
    }

    @Test
    public void agentHomeShowsTheIncomeRecordsAndTheirSums() throws Exception {
        // the three records of 13911110003 are of December 2025
        server.clock = Clock.fixed(ZonedDateTime.of(2025, 12, 20, 10, 0, 0, 0, BeeServer.ZONE).toInstant(), BeeServer.ZONE);
        Home home = phone.atHome(server, "13911110003");
        AgentHome agent = phone.tap(R.id.action_bar_agent, AgentHome.class);
        // Waits for the asynchronous load before checking; the three seeded records add up to
        // 60.00.
        phone.await(() -> text(agent, R.id.allow_take_amount).equals("60.00"));
        RecyclerView list = agent.findViewById(R.id.rv);
        phone.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("60.00", text(agent, R.id.total_amount));
        assertEquals("60.00", text(agent, R.id.month_amount));

        Driver.Record income = new Driver.Record();
        income.id = "B9";
        income.type = "add";
        income.add_amount = 36;
        // Stamped with the fixed clock, so the new income falls in the current month and
        // month_amount should grow from 60.00 to 96.00.
        income.create_time = server.clock.millis();
        Driver d = server.driver("13911110003");
        d.records.add(income);
        try {
            // Finishing and tapping again from home makes the agent screen load fresh from the
            // server.
            agent.finish();
            phone.screen = home;
            AgentHome again = phone.tap(R.id.action_bar_agent, AgentHome.class);
            phone.await(() -> text(again, R.id.month_amount).equals("96.00"));
        } finally {
            // Removes the added record so the driver's seeded totals are back for other tests.
            d.records.remove(income);
        }
    }

    @Test
    public void withdrawOnlyOnThursdayWithinTheAllowedAmountThenListedAsProcessing() throws Exception {
        thursday(false);
        phone.atHome(server, "13911110003");
        AgentHome agent = phone.tap(R.id.action_bar_agent, AgentHome.class);
        phone.await(() -> text(agent, R.id.allow_take_amount).equals("60.00"));
        Withdraw withdraw = phone.tap(R.id.withdraw, Withdraw.class);
        // On a day other than Thursday, the save button stays disabled.
        phone.await(() -> !withdraw.findViewById(R.id.save).isEnabled());

        thursday(true);
        // The next tap has to start from the agent screen, so the phone's current screen is set
        // back before Withdraw is reopened.
        phone.screen = agent;
        withdraw.finish();
        Withdraw again = phone.tap(R.id.withdraw, Withdraw.class);
        phone.await(() -> again.findViewById(R.id.save).isEnabled() && again.findViewById(R.id.send_vcode).isEnabled());
        ((EditText) again.findViewById(R.id.mobile)).setText("13911110003");
        again.findViewById(R.id.send_vcode).performClick();
        // The server now holds a code for this number with the take purpose.
        phone.await(() -> server.smsCode("13911110003", "take") != null);
        ((EditText) again.findViewById(R.id.money)).setText(".");
        again.findViewById(R.id.save).performClick();
        // A lone dot is no amount; the message is checked without waiting, so it comes from a
        // check in the app.
        assertEquals("请输入提现金额", LoginTest.dialogMessage());
        ((EditText) again.findViewById(R.id.money)).setText("70");
        ((EditText) again.findViewById(R.id.code)).setText(server.smsCode("13911110003", "take"));
        again.findViewById(R.id.save).performClick();
        // 70 is above the allowed 60.00, so the balance error comes back.
        phone.await(() -> "提现金额不能大于账户余额".equals(LoginTest.dialogMessage()));

        ((EditText) again.findViewById(R.id.money)).setText("25.5");
        String code = server.smsCode("13911110003", "take");
        ((EditText) again.findViewById(R.id.code)).setText("000000".equals(code) ? "111111" : "000000");
        again.findViewById(R.id.save).performClick();
        phone.await(() -> "验证码错误".equals(LoginTest.dialogMessage()));
        // A failed submit keeps the amount the user entered.
        assertEquals("25.5", ((EditText) again.findViewById(R.id.money)).getText().toString());

        ((EditText) again.findViewById(R.id.code)).setText(code);
        again.findViewById(R.id.save).performClick();
        phone.await(() -> phone.screen instanceof WithdrawStatus);
        Driver d = server.driver("13911110003");
        // The driver's newest server record is this withdrawal, still marked as processing.
        assertEquals("processing", d.records.get(d.records.size() - 1).take_status);

        phone.screen = again;
        WithdrawList records = phone.tap(R.id.action_bar_history, WithdrawList.class);
        RecyclerView list = records.findViewById(R.id.rv);
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list makes it create view holders, without which
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("处理中", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void anAgentWithoutAlipayBindsItFirst() throws Exception {
        phone.atHome(server, "13911110005");
        AgentHome agent = phone.tap(R.id.action_bar_agent, AgentHome.class);
        phone.await(() -> text(agent, R.id.allow_take_amount).equals("15.00"));
        // This driver has no Alipay account, so tapping withdraw leads to binding one first.
        BindAlipay bind = phone.tap(R.id.withdraw, BindAlipay.class);
        ((EditText) bind.findViewById(R.id.alipay_account)).setText("zhou@example.com");
        ((EditText) bind.findViewById(R.id.name)).setText("周");
        Driver d = server.driver("13911110005");
        String userId = d.user_id;
        // Changing the server's user id makes the app's login stale, so the save is refused with
        // the login message.
        d.user_id = "signed out elsewhere";
        bind.findViewById(R.id.save).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        // The screen stays on binding and nothing is stored on the server.
        assertTrue(phone.screen == bind && d.alipay_id.isEmpty());

        d.user_id = userId;
        bind.findViewById(R.id.save).performClick();
        phone.await(() -> phone.screen instanceof Withdraw);
        // With the user id restored, saving goes on to the withdraw screen and the server holds
        // the account.
        assertEquals("zhou@example.com", server.driver("13911110005").alipay_id);
    }

    @Test
    public void theAvatarTakesACameraPhotoAndARefusedUploadSaysWhy() throws Exception {
        phone.atHome(server, "13911110005");
        AgentHome agent = phone.tap(R.id.action_bar_agent, AgentHome.class);
        phone.await(() -> text(agent, R.id.allow_take_amount).equals("15.00"));
        // Taking the driver out of the server's map makes the upload be refused.
        Driver d = TestSupport.drivers(server).remove("13911110005");
        agent.findViewById(R.id.agent_logo).performClick();
        // The second dialog button leads to an album pick, answered with a 200 by 200 image.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        Phone.albumPicks(agent, 200, 200);
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        // No progress indicator is left showing after the refusal.
        assertFalse(TestSupport.progressShown());
        // Puts the driver back and closes the message before retrying with the camera.
        TestSupport.drivers(server).put("13911110005", d);
        ShadowDialog.getLatestDialog().dismiss();

        agent.findViewById(R.id.agent_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_1).performClick();
        Phone.cameraTakes(agent, 120, 90);
        // Passes once the server has a thumbnail and the app's stored login data shows the same
        // one.
        phone.await(() -> !d.thumbnail.isEmpty() && d.thumbnail.equals(ProfileTools.getInstance().getLoginBean().thumbnail));
    }

    private void pick(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // Clicks the given button, then answers the album pick with a 430 by 270 image.
        Phone.albumPicks(screen, 430, 270);
    }

    @Test
    public void threeVerificationStepsEndInReviewWithThePhotosOnTheServer() throws Exception {
        phone.atHome(server, "13911110006");
        Mine mine = phone.tap(R.id.action_bar_more, Mine.class);
        Authentication auth = phone.tap(R.id.mine_authentication, Authentication.class);
        ((EditText) auth.findViewById(R.id.auth_name_et)).setText("钱七");
        ((EditText) auth.findViewById(R.id.auth_id_et)).setText("11010519491231002X");
        // The id entered above is well formed: region 11, a real birth date, and check character X
        // from a weighted sum of 167.
        pick(auth, R.id.auth_id_front_btn);
        pick(auth, R.id.auth_id_back_btn);
        auth.findViewById(R.id.auth_id_next_btn).performClick();
        // The next step's button appearing shows the first step was accepted.
        phone.await(() -> auth.findViewById(R.id.auth_licence_next_btn) != null);

        ((EditText) auth.findViewById(R.id.auth_licence_time_et)).setText("2010-01-01");
        pick(auth, R.id.auth_licence_front_btn);
        pick(auth, R.id.auth_licence_back_btn);
        auth.findViewById(R.id.auth_licence_next_btn).performClick();
        phone.await(() -> auth.findViewById(R.id.auth_phone_finish_btn) != null);

        ((EditText) auth.findViewById(R.id.auth_phone_et)).setText("1390000");
        auth.findViewById(R.id.auth_phone_finish_btn).performClick();
        // A seven-digit number is rejected with the phone message.
        phone.await(() -> "手机号码不正确".equals(LoginTest.dialogMessage()));
        ((EditText) auth.findViewById(R.id.auth_phone_et)).setText("13911110006");
        auth.findViewById(R.id.auth_phone_finish_btn).performClick();
        phone.await(() -> auth.findViewById(R.id.auth_state_info) != null);
        assertTrue(text(auth, R.id.auth_state_info).contains("审核"));
        Driver d = server.driver("13911110006");
        // The server records all three steps and keeps non-empty files for the id front and the
        // licence back.
        assertEquals(3, d.regStep);
        assertTrue(server.file(d.regFiles.get("id_front")).length > 0);
        assertTrue(server.file(d.regFiles.get("licence_back")).length > 0);
    }

    @Test
    public void aDriverWithFewerThanThreeOrdersMayNotVerify() throws Exception {
        // Signs in with a newly made phone number from ServerApiTest.
        phone.atHome(server, ServerApiTest.newPhone());
        phone.tap(R.id.action_bar_more, Mine.class);
        Authentication auth = phone.tap(R.id.mine_authentication, Authentication.class);
        // The state text names the three-order threshold, and neither the submit button nor the
        // reauth button is shown.
        assertTrue(text(auth, R.id.auth_state_info).contains("3个以上"));
        assertFalse(auth.findViewById(R.id.auth_state_btn).isShown());
        assertFalse(auth.findViewById(R.id.auth_reauth_btn).isShown());
    }
}
