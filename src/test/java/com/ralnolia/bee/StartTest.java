/*
 * Runs the Launch screen as a user meets it: each test launches the app through phone, then feeds
 * a GPS fix or advances the main looper's clock. It then checks the screen shown, the dialog text
 * and the intents started.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.activity.Launch;
import com.ralnolia.bee.ui.activity.Login;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch: J1 the start as a new user meets it, J2 re-login codes, J3 location timeout, J4 hotline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void newUserGoesFromLaunchToLogin() throws Exception {
        phone.launch();
        // Launch stays on screen until a fix arrives; once phone.gps delivers one, Login is
        // current.
        assertTrue(phone.screen instanceof Launch);
        phone.await(() -> phone.texts().contains("4001234567"));
        phone.gps(39.9, 116.4, 0);
        assertTrue(phone.screen instanceof Login);
    }

    @Test
    public void storedPhoneTheServerDoesNotKnowIsOfferedReLogin() throws Exception {
        // A stored number that the server has never seen.
        ProfileTools.getInstance().setPhoneNumber("13700000000");
        phone.launch();
        phone.gps(39.9, 116.4, 0);
        phone.await(() -> "登录已失效，请重新登录".equals(LoginTest.dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_1).performClick();
        phone.settle();
        assertTrue(phone.screen instanceof Login);
        // Accepting the re-login dialog clears the stored number to the empty string.
        assertEquals("", ProfileTools.getInstance().getPhoneNumber());
    }

    @Test
    public void noFixInFifteenSecondsOffersLocationSettingsAndTheHotlineDials() throws Exception {
        phone.launch();
        phone.await(() -> phone.texts().contains("4001234567"));
        phone.screen.findViewById(R.id.login_service_number).performClick();
        // Tapping the hotline starts a dial intent, which is read from the shadow application.
        assertEquals(Intent.ACTION_DIAL, shadowOf(phone.app).getNextStartedActivity().getAction());

        // Advancing the clock 16 seconds with no fix goes past the location timeout, so the
        // no-signal dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(phone.screen.getString(R.string.dialog_message_location_for_home_no_signal), LoginTest.dialogMessage());
        // The second button opens the system location settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(phone.app).getNextStartedActivity().getAction());
    }
}
