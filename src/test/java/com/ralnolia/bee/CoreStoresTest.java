/*
 * Exercises the app's local stores without a server: the charge-mode template store and its seeded
 * default, the choice of pricing rule for the current clock time, the distance-calibration mode,
 * and preferences that logout resets. Singletons are reset before each test, so every test starts
 * from the seeded template and default preferences. The helpers build time slots relative to now,
 * so the midnight-crossing case holds whatever the wall clock reads when the suite runs.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.ChargeMode.TimeSolt;
import com.ralnolia.bee.entry.RuleBean;
import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J83 rule for now, J91 template store, J92 calibration mode, J93 preferences. */
@RunWith(RobolectricTestRunner.class)
public class CoreStoresTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private static String hhmm(long offsetMinutes) {
        // Formats the local time offsetMinutes from now as HH:mm. At 23:59, for example, hhmm(5)
        // gives 00:04, so slots built from it may wrap past midnight.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
    }

    private static ChargeMode template(TimeSolt... slots) {
        // Only the slot list of the mode from getCurrentMode is replaced; callers pass the result
        // to setCurrentMode so the rule lookup sees it.
        ChargeMode mode = ChargeModeTools.getCurrentMode();
        mode.setTimeSoltArray(new ArrayList<TimeSolt>(java.util.Arrays.asList(slots)));
        return mode;
    }

    @Test
    public void startSeedsTheCurrentTemplateFromRawCt() {
        ChargeMode current = ChargeModeTools.getCurrentMode();
        assertEquals("标准计费", current.getName());
        assertEquals(1, ChargeModeTools.findAll().size());
        RuleBean rule = Globals.getRuleByNowTime();
        // The seeded slot supplies 3 as the starting mileage and 2.0 as the over-mileage price.
        assertEquals(3, rule.initiate_mileage, 0);
        assertEquals(2.0, rule.overstep_mileage_price, 0);
    }

    @Test
    public void ruleForNowPicksTheSlotHoldingNowAcrossMidnightElseTheFirst() {
        // slot 2 runs from a minute ago to two minutes ago: it crosses midnight and holds now
        ChargeModeTools.setCurrentMode(template(
                new TimeSolt(hhmm(5), hhmm(10), 11.0, 1),
                new TimeSolt(hhmm(-1), hhmm(-2), 22.0, 2)));
        // Slot 1 starts five minutes ahead, so it cannot match. Slot 2 ends before it starts, so
        // it wraps past midnight, and now falls inside it.
        assertEquals(22.0, Globals.getRuleByNowTime().initiate_price, 0);

        ChargeModeTools.setCurrentMode(template(
                new TimeSolt(hhmm(5), hhmm(10), 11.0, 1),
                new TimeSolt(hhmm(20), hhmm(30), 22.0, 2)));
        // Neither slot holds now, so the first slot's price 11.0 and mileage 1 come back.
        RuleBean fallback = Globals.getRuleByNowTime();
        assertEquals(11.0, fallback.initiate_price, 0);
        assertEquals(1, fallback.initiate_mileage, 0);
    }

    @Test
    public void templateStoreSavesUpdatesAndDeletes() {
        ChargeMode seeded = ChargeModeTools.getCurrentMode();
        ChargeMode added = new ChargeMode();
        added.setName("夜间");
        added.setTimeSoltArray(new ArrayList<TimeSolt>());
        ChargeModeTools.save(added);
        assertEquals(2, ChargeModeTools.findAll().size());

        added.setName("夜间2");
        ChargeModeTools.update(added);
        // update keeps the template's position: the renamed one is still second in findAll.
        assertEquals("夜间2", ChargeModeTools.findAll().get(1).getName());

        // deleting the current one selects the first left
        ChargeModeTools.setCurrentMode(added);
        ChargeModeTools.delete(added);
        // The seeded template is matched by id, not by object identity.
        assertEquals(seeded.getId(), ChargeModeTools.getCurrentMode().getId());

        // deleting the last one seeds raw/ct again
        ChargeModeTools.delete(seeded);
        List<ChargeMode> all = ChargeModeTools.findAll();
        assertEquals(1, all.size());
        assertEquals("标准计费", ChargeModeTools.getCurrentMode().getName());
    }

    @Test
    public void calibrationModeStore() {
        // By default only the screen is used. Item "3" turns on both screen and Bluetooth, "2"
        // turns the screen off, and "4" turns both off.
        assertTrue(AdjustDistanceTools.useScreen());
        assertFalse(AdjustDistanceTools.useBluetooth());
        AdjustDistanceTools.setCurrentItem("3");
        assertTrue(AdjustDistanceTools.useScreen() && AdjustDistanceTools.useBluetooth());
        AdjustDistanceTools.setCurrentItem("2");
        assertFalse(AdjustDistanceTools.useScreen());
        AdjustDistanceTools.setCurrentItem("4");
        assertFalse(AdjustDistanceTools.useScreen() || AdjustDistanceTools.useBluetooth());
    }

    @Test
    public void preferencesKeepValuesUntilLogout() {
        assertNull(Globals.getWaitMode());
        assertEquals(10, Globals.getChangeMileage(), 0);
        assertEquals(1.0, Globals.getChargeRatio(), 0);
        Globals.setChargeRatio(1.5);
        ProfileTools.getInstance().setPhoneNumber("13800000000");
        assertEquals(1.5, Globals.getChargeRatio(), 0);
        assertEquals("13800000000", ProfileTools.getInstance().getPhoneNumber());

        // logout resets the stored phone number and the charge ratio, and the skin mode then reads
        // its default.
        ProfileTools.getInstance().logout();
        assertEquals("", ProfileTools.getInstance().getPhoneNumber());
        assertEquals(1.0, Globals.getChargeRatio(), 0);
        assertEquals("EDAI", Globals.getSkinMode());
    }
}
