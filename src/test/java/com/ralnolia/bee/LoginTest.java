/*
 * Drives the login screen on a simulated phone against the in-process BeeServer. Each test starts
 * from a fresh launch with a GPS fix. A login types a number, asks for the SMS code, reads that
 * code back from the server and submits it. logIn is reused by MineTest, and dialogMessage is
 * reused by MeterTest and MineTest to read the latest message dialog. The tests cover the refusals
 * for a missing and a wrong code, the resend countdown, the hotline and terms links, and a number
 * kept from an earlier login carrying a second launch straight to Home.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolia.bee.org.tools.ProfileTools;
import java.time.Duration;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Launch;
import com.ralnolia.bee.ui.activity.Login;
import com.ralnolia.bee.ui.activity.WebPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import beeserver.BeeServer;

/** J5/J6 log in with the SMS code; J2 a stored phone logs in from Launch by itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // A fresh launch stays on Launch until a fix comes in, as
        // storedPhoneLogsInFromLaunchByItself shows, so the fix is given before any test touches
        // Login.
        phone.launch();
        phone.gps(39.9, 116.4, 0);
    }

    /**
     * Returns the text of the latest dialog's message view. It returns null when no dialog was
     * made, when that dialog is no longer showing, or when it has no dialog_message view. Callers
     * compare from the literal's side, so null simply fails the match.
     */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d != null && d.isShowing() ? (TextView) d.findViewById(R.id.dialog_message) : null;
        return message == null ? null : message.getText().toString();
    }

    /**
     * The code is read from the server only once it exists for this number and the purpose
     * "login". The method returns only when Home is on screen, so callers can act on Home at once.
     */
    static void logIn(Phone phone, BeeServer server, String number) throws Exception {
        ((EditText) phone.screen.findViewById(R.id.login_phone)).setText(number);
        phone.screen.findViewById(R.id.login_get_validate_code).performClick();
        phone.await(() -> server.smsCode(number, "login") != null);
        ((EditText) phone.screen.findViewById(R.id.login_validate_code)).setText(server.smsCode(number, "login"));
        phone.screen.findViewById(R.id.login_submit).performClick();
        phone.await(() -> phone.screen instanceof Home);
    }

    @Test
    public void codeFromTheServerLogsInAndLandsOnHome() throws Exception {
        assertTrue(phone.screen instanceof Login);
        logIn(phone, server, "13900000001");
        assertEquals("13900000001", ProfileTools.getInstance().getPhoneNumber());
        assertTrue(phone.screen instanceof Home);
    }

    @Test
    public void emptyOrWrongCodeIsRefusedThenTheRightOneLogsIn() throws Exception {
        ((EditText) phone.screen.findViewById(R.id.login_phone)).setText("13900000002");
        // Submitting before any code was asked for is refused on the phone with the get-code
        // prompt.
        phone.screen.findViewById(R.id.login_submit).performClick();
        assertEquals(phone.screen.getString(R.string.dialog_message_get_security_code), dialogMessage());

        phone.screen.findViewById(R.id.login_get_validate_code).performClick();
        phone.await(() -> server.smsCode("13900000002", "login") != null);
        // One second after the request, the button reads 59 followed by the wait text, which fits
        // a one-second countdown from 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 " + phone.screen.getString(R.string.text_later_validate_code),
                ((TextView) phone.screen.findViewById(R.id.login_get_validate_code)).getText().toString());
        // Picks a code that is sure to differ from the real one: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        String wrong = server.smsCode("13900000002", "login").equals("000000") ? "111111" : "000000";
        ((EditText) phone.screen.findViewById(R.id.login_validate_code)).setText(wrong);
        phone.screen.findViewById(R.id.login_submit).performClick();
        // The wrong code gives a dialog, not a move to Home, and the real code still works
        // afterwards, since it is submitted again below.
        phone.await(() -> "验证码错误".equals(dialogMessage()));
        assertTrue(phone.screen instanceof Login);

        // the driver closes the message, no progress bar is left, and the right code logs in
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_1).performClick();
        assertFalse(TestSupport.progressShown());
        ((EditText) phone.screen.findViewById(R.id.login_validate_code)).setText(server.smsCode("13900000002", "login"));
        phone.screen.findViewById(R.id.login_submit).performClick();
        phone.await(() -> phone.screen instanceof Home);
    }

    @Test
    public void termsOpenTheWebPageAndTheHotlineDials() throws Exception {
        phone.screen.findViewById(R.id.login_service_number_manager).performClick();
        // The hotline button starts an activity for a tel: URI; the test only checks the dial
        // request.
        assertEquals("tel:4001234567", shadowOf(phone.app).getNextStartedActivity().getDataString());
        phone.screen.findViewById(R.id.login_terms).performClick();
        phone.settle();
        assertTrue(phone.screen instanceof WebPage);
        assertTrue(phone.texts().contains(phone.screen.getString(R.string.title_terms)));
        // The WebView must be handed the terms URL, and webPage() must hold the agreement's title
        // text.
        assertEquals("http://app.example/phone/terms_v1.html", shadowOf((WebView) phone.screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(phone.webPage().contains("用户协议"));
    }

    @Test
    public void storedPhoneLogsInFromLaunchByItself() throws Exception {
        // The first phone's login stores the number. A second Phone launched afterwards starts on
        // Launch and, once given a fix, reaches Home without passing through Login.
        logIn(phone, server, "13900000003");
        Phone again = new Phone();
        again.launch();
        assertTrue(again.screen instanceof Launch);
        again.gps(39.9, 116.4, 0);
        again.await(() -> again.screen instanceof Home);
    }
}
