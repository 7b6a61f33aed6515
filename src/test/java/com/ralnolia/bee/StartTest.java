package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Launch;
import com.ralnolia.bee.ui.activity.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1/J2: the start as a new user meets it, and a stored phone logging in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProfile();
        TestSupport.server();
    }

    @Test
    public void newUserGoesFromLaunchToLogin() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        assertTrue(phone.screen instanceof Launch);
        phone.await(() -> phone.texts().contains("4001234567"));
        phone.gps(39.9, 116.4, 0);
        assertTrue(phone.screen instanceof Login);
    }
}
