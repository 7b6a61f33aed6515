/*
 * Calls the API wrapper classes directly against BeeServer, each through Api.call, which hands
 * back the code, success flag and data from the callback. Each test signs a driver in, makes
 * calls, and checks both the replies and the server's driver record. Tests that turn payments on
 * or fix the server clock have both reset in tearDown. newPhone and buyCoins are package-level
 * helpers that other tests also use.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.ralnolia.bee.api.AuthApi;
import com.ralnolia.bee.api.CanOrderFeeApi;
import com.ralnolia.bee.api.CancelOrderApi;
import com.ralnolia.bee.api.CheckCanOrderApi;
import com.ralnolia.bee.api.CleanStatApi;
import com.ralnolia.bee.api.CustomerPhoneApi;
import com.ralnolia.bee.api.DeleteOrderApi;
import com.ralnolia.bee.api.GetHistoryApi;
import com.ralnolia.bee.api.GetOrderInfoApi;
import com.ralnolia.bee.api.GetPayInfoApi;
import com.ralnolia.bee.api.GetSecurityCodeApi;
import com.ralnolia.bee.api.GetVipPricesApi;
import com.ralnolia.bee.api.MessageCenterApi;
import com.ralnolia.bee.api.PreCreateOrderApi;
import com.ralnolia.bee.api.ProductApi;
import com.ralnolia.bee.api.StatisticsApi;
import com.ralnolia.bee.api.TakeAmountApi;
import com.ralnolia.bee.api.UpdatePhone;
import com.ralnolia.bee.api.UploadApi;
import com.ralnolia.bee.api.UserInfoApi;
import com.ralnolia.bee.api.WalletInfo;
import com.ralnolia.bee.api.WalletRecordsApi;
import com.ralnolia.bee.api.WeekdayApi;
import com.ralnolia.bee.entry.AgentWalletBean;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.entry.ProductBean;
import com.ralnolia.bee.entry.StatisticsBean;
import com.ralnolia.bee.entry.VipPricesBean;
import com.ralnolia.bee.util.MessageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beeserver.BeeServer;
import beeserver.Driver;

/** The wrappers against the server, one group a test, with their refusals. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends AppTest {

    @After
    public void tearDown() throws Exception {
        Api.payerPays(false);
        server.clock = Clock.system(BeeServer.ZONE);
    }

    /**
     * Pads a random number below 1e8 to eight digits, so 12345 gives "13700012345", always eleven
     * digits.
     */
    static String newPhone() {
        return "137" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    /** A recharge of the 30-coin card through GetPayInfo, GetOrderInfo and PayTask. */
    static String buyCoins(String productId) throws Exception {
        // The first call's data is passed to the order call, whose order string PayTask pays; the
        // result starts with resultStatus={6001} when payments are off and {9000} when they go
        // through.
        Api sale = Api.call(cb -> GetPayInfoApi.getPayInfoApi("alipay", cb));
        Api order = Api.call(cb -> GetOrderInfoApi.getOrderInfo((String) sale.data, "蜜蜂币", "30蜜蜂币", "30", productId, cb));
        return new PayTask(null).pay(((OrderInfoBean) order.data).orderInfo, true);
    }

    @Test
    public void accountChangesPhoneOnlyWithTheNewNumbersCode() throws Exception {
        String phone = newPhone();
        String moved = newPhone();
        Api.signIn(server, phone);
        Api.call(cb -> GetSecurityCodeApi.getSecurityCode(moved, "change_phone", cb));
        // Picks a code that differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        Api wrong = Api.call(cb -> UpdatePhone.updatePhone(phone, moved, "000000".equals(server.smsCode(moved, "change_phone")) ? "111111" : "000000", cb));
        assertEquals(11, wrong.code);
        Api right = Api.call(cb -> UpdatePhone.updatePhone(phone, moved, server.smsCode(moved, "change_phone"), cb));
        assertEquals(0, right.code);
        // The record moves to the new number and the old number has none left.
        assertEquals(moved, server.driver(moved).phone_number);
        assertEquals(null, server.driver(phone));
    }

    @Test
    public void newDriverIsRefusedUntilAPaidRechargeWhichCreditsOnce() throws Exception {
        LoginBean bean = Api.signIn(server, newPhone());
        assertEquals(0, bean.account_balance, 0);
        assertFalse(bean.isVip);
        Api refused = Api.call(cb -> CheckCanOrderApi.exec(bean.user_id, bean.phone_number, cb));
        assertFalse(refused.success);
        // A new driver has balance 0, and the order check refuses with code 19.
        assertEquals(19, refused.code);

        // A refused payment leaves the balance at 0; only the paid recharge credits the 30.
        assertTrue(buyCoins("1").startsWith("resultStatus={6001}"));
        assertEquals(0, server.driver(bean.phone_number).account_balance, 0);

        Api.payerPays(true);
        assertTrue(buyCoins("1").startsWith("resultStatus={9000}"));
        assertEquals(30, server.driver(bean.phone_number).account_balance, 0);
        Api can = Api.call(cb -> CheckCanOrderApi.exec(bean.user_id, bean.phone_number, cb));
        assertTrue(can.success);

        Api info = Api.call(cb -> UserInfoApi.query(bean.phone_number, cb));
        assertEquals(0, info.code);
    }

    @Test
    public void orderFeeIsChargedOncePerOrderAndRefundedOnCancel() throws Exception {
        // A fixed number, unlike newPhone, whose record has enough balance for the fee check to
        // pass.
        LoginBean bean = Api.signIn(server, "13911110001");
        double before = server.driver(bean.phone_number).account_balance;
        assertTrue(Api.call(cb -> CanOrderFeeApi.exec(bean.user_id, bean.phone_number, cb)).success);
        // Checking the fee twice charges nothing; creating the order takes 2 once, and cancelling
        // returns it.
        assertTrue(Api.call(cb -> CanOrderFeeApi.exec(bean.user_id, bean.phone_number, cb)).success);
        Api created = Api.call(cb -> PreCreateOrderApi.getOrderId("2026-12-17 10:00:00", false, "", "0", "0", 0, cb));
        assertEquals(before - 2, server.driver(bean.phone_number).account_balance, 0.001);
        assertEquals(0, Api.call(cb -> CancelOrderApi.cancelOrder((String) created.data, cb)).code);
        assertEquals(before, server.driver(bean.phone_number).account_balance, 0.001);

        LoginBean poor = Api.signIn(server, newPhone());
        Api fee = Api.call(cb -> CanOrderFeeApi.exec(poor.user_id, poor.phone_number, cb));
        assertFalse(fee.success);
        assertEquals(19, fee.code);
    }

    @Test
    public void uploadedOrdersComeBackInHistoryAndStatistics() throws Exception {
        Api.signIn(server, newPhone());
        // Eleven orders give one full page of 10 and a second page holding 1.
        for (int i = 0; i < 11; i++) {
            Api created = Api.call(cb -> PreCreateOrderApi.getOrderId("2026-12-17 10:00:00", false, "13800138000", "0", "0", 0, cb));
            Api up = Api.call(cb -> UploadApi.uploadOrder((String) created.data, "25.5", "7.2", "300", "39.9", "116.4", "39.95", "116.45",
                    "2026-12-17 10:00:00", "2026-12-17 10:30:00", "true", "{\"initiate_price\":8.0,\"initiate_mileage\":3}",
                    "|10:39.9,116.4", "0", 0, 0, "|8", 0, 0, 0, 0, false, "13800138000", "0", cb));
            assertEquals(created.data, ((HistoryBean) up.data).orderNumber);
        }
        Api page1 = Api.call(cb -> GetHistoryApi.getHistory(1, cb));
        Api page2 = Api.call(cb -> GetHistoryApi.getHistory(2, cb));
        List<?> first = (List<?>) page1.data;
        assertEquals(10, first.size());
        assertEquals(1, ((List<?>) page2.data).size());
        HistoryBean latest = (HistoryBean) first.get(0);
        // The start price comes from initiate_price in the pricing JSON sent with each upload.
        assertEquals("8.0", latest.initiatePrice);
        assertEquals("13800138000", Api.call(cb -> CustomerPhoneApi.getCustomerPhone(latest.orderNumber, cb)).data);

        StatisticsBean stats = (StatisticsBean) Api.call(cb -> StatisticsApi.getStatistics(cb)).data;
        assertEquals("11", stats.total_of_times);
        // 11 orders × 25.5 = 280.5, reported with two decimals.
        assertEquals("280.50", stats.total_of_amount);
        assertEquals(0, Api.call(cb -> DeleteOrderApi.deleteOrder(latest.orderNumber, cb)).code);
        assertEquals(0, Api.call(cb -> CleanStatApi.cleanStat(cb)).code);
        // After a delete and a stats clean, the count reads "0".
        assertEquals("0", ((StatisticsBean) Api.call(cb -> StatisticsApi.getStatistics(cb)).data).total_of_times);
    }

    @Test
    public void messagesKeepTheLocalReadAndDeletedFlags() throws Exception {
        Api.signIn(server, newPhone());
        // Both flags are set locally before the fetch; the list that comes back keeps one message,
        // shown as read.
        MessageTools.setMessageRead("1");
        MessageTools.setMessageDelete("2");
        @SuppressWarnings("unchecked")
        List<MessageBean> list = (List<MessageBean>) Api.call(cb -> MessageCenterApi.getMessages("", cb)).data;
        assertEquals(1, list.size());
        assertEquals(1, list.get(0).isRead);
    }

    @Test
    public void purchasesCreditVipAndRefuseForgedNotices() throws Exception {
        LoginBean bean = Api.signIn(server, newPhone());
        @SuppressWarnings("unchecked")
        Map<String, List<ProductBean>> products = (Map<String, List<ProductBean>>) Api.call(cb -> ProductApi.getProducts(false, cb)).data;
        // The server offers two sale cards and one month card.
        assertEquals(2, products.get("sale_card").size());
        assertEquals(1, products.get("month_card").size());
        @SuppressWarnings("unchecked")
        List<VipPricesBean> vip = (List<VipPricesBean>) Api.call(cb -> GetVipPricesApi.getVipPrice(cb)).data;

        Api sale = Api.call(cb -> GetPayInfoApi.getPayInfoApi("alipay", cb));
        Api order = Api.call(cb -> GetOrderInfoApi.getVIPOrderInfo((String) sale.data, "会员", vip.get(0).product, "30", cb));
        String orderId = ((OrderInfoBean) order.data).orderId;
        // A success notice for an unpaid order is refused with code 10, and no VIP days are added.
        Api forged = Api.call(cb -> GetOrderInfoApi.testPaySuccess2(orderId, cb));
        assertEquals(10, forged.code);
        assertEquals(0, server.driver(bean.phone_number).vip_end_time);

        Api.payerPays(true);
        // Only the real payment through PayTask adds the 29 or more days.
        new PayTask(null).pay(((OrderInfoBean) order.data).orderInfo, true);
        assertTrue(server.driver(bean.phone_number).vip_end_time > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
    }

    @Test
    public void verificationStepsHoldThePhotosAndEndInReview() throws Exception {
        LoginBean bean = Api.signIn(server, newPhone());
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four known bytes, so the server's stored copy can be checked by its length.
            out.write(new byte[] {1, 2, 3, 4});
        }
        // Each step answers code 1; after all three the record is at step 3 and the status is -10.
        assertEquals(1, Api.call(cb -> AuthApi.register1("王五", "11010519491231002X", photo, photo, cb)).code);
        assertEquals(1, Api.call(cb -> AuthApi.register2("2010-01-01", photo, photo, cb)).code);
        assertEquals(1, Api.call(cb -> AuthApi.register3("13800138000", cb)).code);
        Driver d = server.driver(bean.phone_number);
        assertEquals(3, d.regStep);
        // The same photo is sent for both sides, so the stored back of the licence has the 4
        // bytes.
        assertEquals(4, server.file(d.regFiles.get("licence_back")).length);
        org.json.JSONObject status = (org.json.JSONObject) Api.call(cb -> AuthApi.getDriverStatus(cb)).data;
        assertEquals(-10, status.getInt("driverRegStatus"));
    }

    @Test
    public void walletWithdrawsOnlyOnThursdayWithinTheAllowedAmount() throws Exception {
        LoginBean bean = Api.signIn(server, "13911110003");
        AgentWalletBean wallet = (AgentWalletBean) Api.call(cb -> WalletInfo.query(bean.user_id, bean.phone_number, cb)).data;
        // This fixed driver can take out 60 and has 3 "add" records.
        assertEquals(60, wallet.allow_take_amount, 0);
        @SuppressWarnings("unchecked")
        Map<String, Object> records = (Map<String, Object>) Api.call(cb -> WalletRecordsApi.exec(bean.user_id, bean.phone_number, "add", 10, 0, false, cb)).data;
        assertEquals(3, records.get("list_count"));

        // The clock is fixed to a Wednesday morning in the server's zone; the weekday call agrees,
        // and a withdrawal that day is refused with code 21.
        server.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 16, 10, 0, 0, 0, BeeServer.ZONE).toInstant(), BeeServer.ZONE);
        assertEquals("星期三", Api.call(cb -> WeekdayApi.exec(cb)).data);
        Api.call(cb -> GetSecurityCodeApi.getSecurityCode(bean.phone_number, "take", cb));
        // Each withdrawal needs a fresh SMS code, so one is requested before every attempt.
        assertEquals(21, Api.call(cb -> TakeAmountApi.exce(bean.user_id, bean.phone_number, 10, server.smsCode(bean.phone_number, "take"), cb)).code);

        // The next day is the Thursday; 60.5 is more than the 60 allowed, giving code 23, and then
        // 25 succeeds and leaves 60 − 25 = 35.
        server.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 17, 10, 0, 0, 0, BeeServer.ZONE).toInstant(), BeeServer.ZONE);
        Api.call(cb -> GetSecurityCodeApi.getSecurityCode(bean.phone_number, "take", cb));
        assertEquals(23, Api.call(cb -> TakeAmountApi.exce(bean.user_id, bean.phone_number, 60.5, server.smsCode(bean.phone_number, "take"), cb)).code);
        Api.call(cb -> GetSecurityCodeApi.getSecurityCode(bean.phone_number, "take", cb));
        Api took = Api.call(cb -> TakeAmountApi.exce(bean.user_id, bean.phone_number, 25, server.smsCode(bean.phone_number, "take"), cb));
        assertEquals(0, took.code);
        assertEquals(35, ((AgentWalletBean) Api.call(cb -> WalletInfo.query(bean.user_id, bean.phone_number, cb)).data).allow_take_amount, 0);
    }
}
