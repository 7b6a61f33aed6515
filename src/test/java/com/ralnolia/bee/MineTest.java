/*
 * Covers the Mine screen and the account screens opened from it. Each test reaches Mine through
 * mine(), which logs a number in, opens Mine from Home's more button and then waits for a later
 * server reply. One test uses a number that the server already holds with a nickname, two trips
 * and a balance. The others use fresh numbers from ServerApiTest.newPhone. Results are read from
 * views, from the stored profile and from the server's Driver record. When a test follows a link
 * to another screen, it sets phone.screen back to mine before the next tap.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.activity.Calibration;
import com.ralnolia.bee.ui.activity.ChangeMobileStep2;
import com.ralnolia.bee.ui.activity.ContactUS;
import com.ralnolia.bee.ui.activity.Exit;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Login;
import com.ralnolia.bee.ui.activity.MessageCenter;
import com.ralnolia.bee.ui.activity.MessageDetails;
import com.ralnolia.bee.ui.activity.Mine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import beeserver.Driver;

/** Mine and the account screens: J38–J43, J55–J60, J64, J66. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

    /**
     * Returns Mine only after its own requests have been answered, so callers can read its fields
     * without waiting for each one.
     */
    private Mine mine(String number) throws Exception {
        phone.atHome(server, number);
        phone.tap(R.id.action_bar_more, Mine.class);
        // the server answers in order: a reply to a later request means Mine's own have landed
        Api.call(cb -> com.ralnolia.bee.api.AppInfoApi.getAppInfo(cb));
        phone.settle();
        return (Mine) phone.screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndStatisticsThenTheirReset() throws Exception {
        Mine mine = mine("13911110004");
        // Waiting on the trip count gives the stats request time to land; the amount, account,
        // balance and nickname are then read at once.
        phone.await(() -> text(mine, R.id.mine_total_of_times).equals("2 次"));
        assertEquals("36.00 元", text(mine, R.id.mine_total_of_amount));
        assertEquals("13911110004", text(mine, R.id.mine_account_value));
        assertEquals("10.00", text(mine, R.id.mine_balance_value));
        assertEquals("赵师傅", text(mine, R.id.mine_nick_value));

        // Confirming the reset sets the counts to 0 and gives the server's record a positive stats
        // start time.
        mine.findViewById(R.id.mine_stat_clean_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> text(mine, R.id.mine_total_of_times).equals("0 次"));
        assertTrue(server.driver("13911110004").statsSince > 0);
    }

    @Test
    public void albumPictureIsCroppedUploadedAndKept() throws Exception {
        String number = ServerApiTest.newPhone();
        Mine mine = mine(number);
        mine.findViewById(R.id.mine_change_thumbnail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        // The album supplies a 200x100 picture, and the saved avatar must come out square at 64dp.
        // At density 2, for example, round(64 × 2) gives 128, so the image is 128x128.
        Phone.albumPicks(mine, 200, 100);
        Driver d = server.driver(number);
        // The upload counts as done only when the server holds a thumbnail and the stored login
        // profile carries the same one.
        phone.await(() -> !d.thumbnail.isEmpty() && d.thumbnail.equals(ProfileTools.getInstance().getLoginBean().thumbnail));
        // cropped to the avatar's size (64dp)
        android.graphics.Bitmap avatar = android.graphics.BitmapFactory.decodeByteArray(server.file(d.thumbnail), 0, server.file(d.thumbnail).length);
        int size = Math.round(64 * mine.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size, avatar.getWidth() + "x" + avatar.getHeight());
    }

    @Test
    public void cameraPhotoIsUploadedToo() throws Exception {
        String number = ServerApiTest.newPhone();
        Mine mine = mine(number);
        mine.findViewById(R.id.mine_change_thumbnail).performClick();
        // In the picture dialog, button 1 leads to the camera and button 2 to the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_1).performClick();
        Phone.cameraTakes(mine, 120, 90);
        Driver d = server.driver(number);
        phone.await(() -> !d.thumbnail.isEmpty() && d.thumbnail.equals(ProfileTools.getInstance().getLoginBean().thumbnail));
    }

    @Test
    public void aLifelongVipStaysLifelongAfterTheRefresh() throws Exception {
        String number = ServerApiTest.newPhone();
        Api.signIn(server, number);
        // vip_end_time is in milliseconds. An end 3000 days ahead is shown with the lifelong
        // label, and that label must still hold after Mine refreshes from the server.
        server.driver(number).vip_end_time = System.currentTimeMillis() + 3000L * 24 * 3600 * 1000;
        Mine mine = mine(number);
        assertEquals(mine.getString(R.string.text_member_lifelong), text(mine, R.id.mine_member_left_value));
    }

    @Test
    public void verificationEntryAndLinksOpenTheirScreens() throws Exception {
        Mine mine = mine(ServerApiTest.newPhone());
        mine.findViewById(R.id.mine_authentication).performClick();
        phone.await(() -> phone.screen instanceof com.ralnolia.bee.ui.activity.Authentication);
        // The verification screen is opened with the int extra state set to 4 for a fresh account.
        assertEquals(4, phone.screen.getIntent().getIntExtra("state", -1));
        phone.screen = mine;

        mine.findViewById(R.id.mine_insurance_claim).performClick();
        phone.settle();
        // Each link is followed and checked through texts() or webPage(); then phone.screen is set
        // back to Mine for the next tap.
        assertTrue(phone.texts().contains(mine.getString(R.string.title_insurance_claim)));
        assertTrue(phone.webPage().contains("理赔"));
        phone.screen = mine;
        mine.findViewById(R.id.mine_problem_manager).performClick();
        phone.settle();
        assertTrue(phone.webPage().contains("常见问题"));
        phone.screen = mine;
        mine.findViewById(R.id.mine_explain_manager).performClick();
        phone.settle();
        assertTrue(phone.webPage().contains("使用说明"));
        phone.screen = mine;
        mine.findViewById(R.id.mine_calibration).performClick();
        phone.settle();
        assertTrue(phone.screen instanceof Calibration);
        phone.gps(39.91, 116.41, 0);
        // Calibration shows the live fix: after a fix at 39.91, its debug text holds 39.9.
        assertTrue(text(phone.screen, R.id.calibration_debug_tx).contains("39.9"));
    }

    @Test
    public void messagesOpenMarkReadShowTheTimeAndDelete() throws Exception {
        String number = ServerApiTest.newPhone();
        Mine mine = mine(number);
        mine.findViewById(R.id.mine_message_manager).performClick();
        phone.await(() -> phone.screen instanceof MessageCenter);
        ListView list = phone.screen.findViewById(R.id.message_list);
        // A fresh account has two messages in the list.
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.await(() -> phone.screen instanceof MessageDetails);
        MessageDetails details = (MessageDetails) phone.screen;
        // The details screen shows the message time as year-month-day and hours:minutes:seconds.
        assertEquals("2026-12-01 09:00:00", text(details, R.id.message_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds on the details screen, the server has recorded message "1" as read.
        phone.await(() -> server.driver(number).readMessages.contains("1"));

        details.findViewById(R.id.message_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        // Once the delete is confirmed, the details screen finishes at once.
        assertTrue(details.isFinishing());
    }

    @Test
    public void nameAndFeedbackReachTheServer() throws Exception {
        String number = ServerApiTest.newPhone();
        Mine mine = mine(number);
        mine.findViewById(R.id.mine_change_name).performClick();
        phone.settle();
        ((EditText) phone.screen.findViewById(R.id.change_name)).setText("小王");
        phone.screen.findViewById(R.id.change_name_save).performClick();
        // The new nickname is saved on the server's record.
        phone.await(() -> "小王".equals(server.driver(number).nick_name));

        phone.screen = mine;
        mine.findViewById(R.id.mine_contact_us_manager).performClick();
        phone.await(() -> phone.screen instanceof ContactUS);
        ((EditText) phone.screen.findViewById(R.id.contact_us_feedback)).setText("计价很准");
        // The driver is removed from the server, as in MeterTest. The feedback is refused with the
        // login prompt and no progress stays up. After the driver is returned and the dialog
        // dismissed, a second submit stores the text.
        Driver d = TestSupport.drivers(server).remove(number);
        phone.screen.findViewById(R.id.contact_us_submit).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        assertFalse(TestSupport.progressShown());
        TestSupport.drivers(server).put(number, d);
        ShadowDialog.getLatestDialog().dismiss();
        phone.screen.findViewById(R.id.contact_us_submit).performClick();
        phone.await(() -> server.driver(number).feedback.contains("计价很准"));
    }

    @Test
    public void phoneChangesWithTheNewNumbersCodeThenLogsInUnderIt() throws Exception {
        String number = ServerApiTest.newPhone();
        String moved = ServerApiTest.newPhone();
        Mine mine = mine(number);
        mine.findViewById(R.id.mine_change_mobile).performClick();
        phone.settle();
        assertTrue(text(phone.screen, R.id.txt_mobile).contains(number));
        phone.screen.findViewById(R.id.btn_change_mobile).performClick();
        phone.await(() -> phone.screen instanceof ChangeMobileStep2);
        ((EditText) phone.screen.findViewById(R.id.edit_mobile)).setText(moved);
        phone.screen.findViewById(R.id.btn_vcode).performClick();
        // The server keeps this code under the new number and the purpose "change_phone", apart
        // from login codes.
        phone.await(() -> server.smsCode(moved, "change_phone") != null);
        ((EditText) phone.screen.findViewById(R.id.edit_vcode)).setText(server.smsCode(moved, "change_phone"));
        phone.screen.findViewById(R.id.btn_ok).performClick();
        // A successful change leads to Login. The server's record is now kept under the new
        // number, and a full login with that number must reach Home.
        phone.await(() -> phone.screen instanceof Login);
        assertEquals(moved, server.driver(moved).phone_number);
        LoginTest.logIn(phone, server, moved);
    }

    @Test
    public void exitLogsOutAndOpensLogin() throws Exception {
        Mine mine = mine(ServerApiTest.newPhone());
        mine.findViewById(R.id.mine_exit).performClick();
        phone.await(() -> phone.screen instanceof Exit);
        phone.screen.findViewById(R.id.settings_exit).performClick();
        // Button 1 of the exit dialog confirms. Afterwards the stored phone number is empty and
        // the login bean is null.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_1).performClick();
        phone.await(() -> phone.screen instanceof Login);
        assertEquals("", ProfileTools.getInstance().getPhoneNumber());
        assertNull(ProfileTools.getInstance().getLoginBean());
    }
}
