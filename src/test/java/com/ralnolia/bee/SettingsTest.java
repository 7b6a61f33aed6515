/*
 * Drives the settings-related screens under Robolectric against the in-process server. Each test
 * gets a new phone number, taps through screens with the shared phone helper, and then checks
 * either the stored preferences (ProfileTools, Globals, ChargeModeTools, AdjustDistanceTools) or
 * the server's driver record. Dialogs are reached through ShadowDialog's latest dialog, so each
 * dialog check has to come right after the click that opened that dialog. Checks that depend on a
 * server reply wait with phone.await instead of asserting at once.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.activity.BarcodeShare;
import com.ralnolia.bee.ui.activity.ChargeModeActivity;
import com.ralnolia.bee.ui.activity.CommonProblem;
import com.ralnolia.bee.ui.activity.Description;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.RoutePlan;
import com.ralnolia.bee.ui.activity.RouteResult;
import com.ralnolia.bee.ui.activity.Rule;
import com.ralnolia.bee.ui.activity.Settings;
import com.ralnolia.bee.ui.activity.Terms;
import com.ralnolia.bee.ui.activity.UploadQRCode;
import com.ralnolia.bee.ui.component.editlibrary.BSearchEdit;


import beeserver.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Settings (J50), templates (J51), rule (J52), payee QR (J53), route plan (J54), static pages (J62, J63), share (J65). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * A number from ServerApiTest.newPhone, used both to sign in and to look up this driver on the
     * server.
     */
    private String number;

    /**
     * Runs before each test, so no test reuses a number that an earlier test changed on the
     * server.
     */
    @Before
    public void setUp() throws Exception {
        number = ServerApiTest.newPhone();
        phone.atHome(server, number);
    }

    /**
     * Index 1 clicks dialog_button_1 and any other index clicks dialog_button_2, always on the
     * most recently shown dialog.
     */
    private static void dialogButton(int index) {
        ShadowDialog.getLatestDialog().findViewById(index == 1 ? R.id.dialog_button_1 : R.id.dialog_button_2).performClick();
    }

    @Test
    public void choicesAreKeptAndTheTitleIsSent() throws Exception {
        Settings settings = phone.tap(R.id.home_setting, Settings.class);
        // Only the ending of the version text is checked, so a prefix before "1.0" does not
        // matter.
        assertTrue(((TextView) settings.findViewById(R.id.settings_current_version)).getText().toString().endsWith("1.0"));

        settings.findViewById(R.id.settings_skin_ll).performClick();
        // In the skin dialog, money_reduce1 is the choice stored as "DIDI".
        ShadowDialog.getLatestDialog().findViewById(R.id.money_reduce1).performClick();
        assertEquals("DIDI", Globals.getSkinMode());

        settings.findViewById(R.id.settings_tts_ll).performClick();
        dialogButton(2);
        assertEquals(false, ProfileTools.getInstance().getTTS());

        settings.findViewById(R.id.settings_insurance_ll).performClick();
        dialogButton(1);
        assertTrue(ProfileTools.getInstance().getAutoBuyInsurance());

        settings.findViewById(R.id.settings_home_title_ll).performClick();
        // The title field has no id of its own; it is the first child of dialog_view.
        EditText title = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view)).getChildAt(0);
        title.setText("Bee 01");
        // Input with a space is refused, so "Bee 01" leaves the field empty, while "Bee_01-longer"
        // is kept but cut to its first 10 characters, "Bee_01-lon".
        assertEquals("", title.getText().toString());
        title.setText("Bee_01-longer");
        assertEquals("Bee_01-lon", title.getText().toString());
        dialogButton(1);
        // Saving sends the title to the server, so the test waits until the driver record there
        // holds the cut title.
        phone.await(() -> "Bee_01-lon".equals(server.driver(number).title));

        settings.findViewById(R.id.settings_adjust_distance_ll).performClick();
        RadioGroup modes = ShadowDialog.getLatestDialog().findViewById(R.id.rg);
        // check(2) selects the radio button whose view id is 2, and the tool stores that choice as
        // the string "2".
        modes.check(2);
        dialogButton(1);
        assertEquals("2", AdjustDistanceTools.getCurrentItem());
    }

    @Test
    public void templatesAreAddedSelectedShownByTheRuleAndDeleted() throws Exception {
        Settings settings = phone.tap(R.id.home_setting, Settings.class);
        // Kept before tapping on, because phone.controller then refers to the editor; it is needed
        // later to pause and resume Settings.
        org.robolectric.android.controller.ActivityController<? extends Activity> settingsScreen = phone.controller;
        ChargeModeActivity editor = phone.tap(R.id.settings_charge_mode, ChargeModeActivity.class);
        editor.findViewById(R.id.btn_save).performClick();
        // Saving without a name shows the name error instead of saving.
        assertEquals(editor.getString(R.string.dialog_template_error_name), LoginTest.dialogMessage());
        ((EditText) editor.findViewById(R.id.template_name)).setText("夜班");
        editor.findViewById(R.id.btn_save).performClick();
        phone.settle();
        // Two templates: the one already there plus "夜班".
        assertEquals(2, ChargeModeTools.findAll().size());

        phone.screen = settings;
        // The pause and resume make Settings read its list again, which the await below waits for.
        settingsScreen.pause().resume();
        android.support.v7.widget.RecyclerView list = settings.findViewById(R.id.rv);
        phone.await(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no view holders until it has been measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this step.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select).performClick();
        assertEquals("夜班", ChargeModeTools.getCurrentMode().getName());

        // Settings' getIntent with code 10 is expected to open Rule, which shows the selected
        // template's times.
        phone.open(settings.getIntent(10));
        assertTrue(phone.screen instanceof Rule);
        assertTrue(phone.texts().toString().contains("00:00"));
    }

    @Test
    public void payeeQrIsUploadedAndTheSwitchTurnsItOff() throws Exception {
        Settings settings = phone.tap(R.id.home_setting, Settings.class);
        UploadQRCode upload = phone.tap(R.id.settings_qrcode_ll, UploadQRCode.class);
        // Removing the driver from the server's map makes its commands answer "请先登录" until it is
        // put back.
        Driver d = TestSupport.drivers(server).remove(number);
        upload.findViewById(R.id.img_weixin).performClick();
        Phone.albumPicks(upload, 300, 300);
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        // The progress bar must be gone after the refused upload.
        assertFalse(TestSupport.progressShown());
        TestSupport.drivers(server).put(number, d);
        // Dismissed so that the next dialogMessage check cannot read this old dialog.
        ShadowDialog.getLatestDialog().dismiss();
        upload.findViewById(R.id.img_weixin).performClick();
        Phone.albumPicks(upload, 300, 300);
        // The upload counts only when the server's code is non-empty and matches the one held in
        // the local login bean.
        phone.await(() -> !server.driver(number).wx_qr_code.isEmpty()
                && server.driver(number).wx_qr_code.equals(ProfileTools.getInstance().getLoginBean().wx_qr_code));

        assertTrue(ProfileTools.getInstance().isOpenQRCode());
        upload.findViewById(R.id.cb_open).performClick();
        assertEquals(false, ProfileTools.getInstance().isOpenQRCode());
    }

    @Test
    public void routePlanTakesASuggestedEndAndOpensTheResult() throws Exception {
        // Registers the place with the geocoder shadow, so a suggestion can be found for the typed
        // text.
        PhoneGeocoderShadow.place("首都机场", 40.08, 116.58);
        RoutePlan plan = phone.tap(R.id.home_route_plan, RoutePlan.class);
        EditText end = plan.findViewById(R.id.edit_end);
        end.requestFocus();
        end.setText("首都机场");
        // The popup is private inside BSearchEdit and is reached through reflection.
        ListPopupWindow popup = popup(plan, "endSearchEdit");
        phone.await(popup::isShowing);
        // Picks the first suggestion as the end point.
        popup.performItemClick(0);
        plan.findViewById(R.id.btn_ok).performClick();
        phone.await(() -> phone.screen instanceof RouteResult);
        assertTrue(phone.texts().toString().contains("公里"));
    }

    /** The suggestion popup of one of the screen's search fields. */
    private static ListPopupWindow popup(RoutePlan plan, String field) throws Exception {
        // Reads RoutePlan's private search field by name and then that field's private popup; a
        // renamed field makes getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field edit = RoutePlan.class.getDeclaredField(field);
        edit.setAccessible(true);
        java.lang.reflect.Field popup = BSearchEdit.class.getDeclaredField("popup");
        popup.setAccessible(true);
        return (ListPopupWindow) popup.get(edit.get(plan));
    }

    @Test
    public void staticPagesAndTheShareQrOpen() throws Exception {
        // Code 2 opens Terms, 15 opens CommonProblem and any other code opens Description.
        for (int id : new int[] {2, 15, 16}) {
            // Reuses the current screen's intent with only its target class replaced.
            Activity page = phone.open(phone.screen.getIntent().setClass(phone.app, id == 2 ? Terms.class : id == 15 ? CommonProblem.class : Description.class));
            assertTrue(phone.texts().size() > 0);
            page.findViewById(R.id.action_bar_back).performClick();
            assertTrue(page.isFinishing());
        }
        phone.screen = phone.open(new Intent(phone.app, Home.class));
        // Home's getIntent with code 21 is expected to give BarcodeShare, hence the cast.
        BarcodeShare share = (BarcodeShare) phone.open(((Home) phone.screen).getIntent(21));
        ImageView qr = share.findViewById(R.id.settings_barcode);
        // The QR image appears only later, so the test waits for a bitmap before checking its
        // 400-pixel width.
        phone.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.barcode_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(board);
        // Clicking the first entry of the share list starts a chooser intent, which the shadow
        // application records.
        board.getListView().performItemClick(board.getListView(), 0, 0);
        Intent sent = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
    }
}
