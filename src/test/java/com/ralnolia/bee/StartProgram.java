package com.ralnolia.bee;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beeserver.BeeServer;

/**
 * The start (README): the server, then ApplicationGate and Launch built under Robolectric from the
 * manifest, a GPS fix, and each screen reached with its visible texts. A new install reaches Login;
 * it then logs in with the code the server logged.
 * Run: mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private Activity shown;

    private void print(Phone phone) {
        if (phone.screen != shown) {
            shown = phone.screen;
            System.out.println("== " + shown.getClass().getSimpleName());
            for (String text : phone.texts()) {
                System.out.println("   " + text);
            }
        }
    }

    @Test
    public void start() throws Exception {
        BeeServer server = TestSupport.server();
        Phone phone = new Phone();
        phone.launch();
        phone.await(() -> true);
        print(phone);
        System.out.println("-- GPS fix 39.9, 116.4");
        phone.gps(39.9, 116.4, 0);
        print(phone);
        if (phone.screen.findViewById(R.id.login_phone) != null) {
            String number = "13912345678";
            System.out.println("-- log in as " + number);
            ((EditText) phone.screen.findViewById(R.id.login_phone)).setText(number);
            phone.screen.findViewById(R.id.login_get_validate_code).performClick();
            phone.await(() -> server.smsCode(number, "login") != null);
            ((EditText) phone.screen.findViewById(R.id.login_validate_code)).setText(server.smsCode(number, "login"));
            phone.screen.findViewById(R.id.login_submit).performClick();
            Activity login = phone.screen;
            phone.await(() -> phone.screen != login);
            print(phone);
        }
    }
}
