/*
 * Drives the fare meter directly under a fixed all-day template: 12.0 for the first 3 km, 2.0 per
 * further started 1 km block, 10.0 per started 15 minutes of waiting beyond 15, and a return fee
 * of 3.0 per block beyond 4 km. start sets the charge ratio and opens an order on the singleton
 * meter. Tests then push distance, minutes or GPS fixes into it and read the totals back.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.ChargeMode.TimeSolt;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.util.IndentTools;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The meter's rules: J84 fare, J85 waiting fee, J86 mileage filters and the Baidu switch. */
@RunWith(RobolectricTestRunner.class)
public class FareTest {

    private IndentTools meter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Globals.setWaitMode("EDAI");
        Globals.setEdaiOverTimePrice();
        ChargeMode mode = ChargeModeTools.getCurrentMode();
        ArrayList<TimeSolt> allDay = new ArrayList<>();
        allDay.add(new TimeSolt("00:00", "00:00", 12.0, 3));
        mode.setTimeSoltArray(allDay);
        mode.setOverstep_mileage(1);
        mode.setOverstep_mileage_price(2.0);
        mode.setInitiate_time(15);
        mode.setOverstep_time(15);
        mode.setOverstep_time_price(10.0);
        mode.setReturn_fee_mileage(4);
        mode.setReturn_fee_overstep_mileage(1);
        mode.setReturn_fee_overstep_price(3.0);
        ChargeModeTools.setCurrentMode(mode);
    }

    private IndentTools start(double ratio) {
        Globals.setChargeRatio(ratio);
        meter = IndentTools.getInstance(RuntimeEnvironment.getApplication());
        meter.startIndent();
        return meter;
    }

    @Test
    public void fareAddsStartedBlocksAndTheReturnFeeWithTheRatioOnPricesOnly() {
        start(1.0).adjustDistance(4500);
        // 12 + 2 blocks of 1 km (1.5 km over 3) × 2 + return fee 1 block (0.5 km over 4) × 3
        assertEquals(19.0, meter.getTotalPrice(), 0.001);
        meter.closeIndent();

        TestSupport.resetSingletonsQuietly();
        start(1.5).adjustDistance(4500);
        // With ratio 1.5 the starting price becomes 18 and the block price 3, while the return fee
        // stays 3: 18 + 6 + 3 = 27.
        assertEquals(18 + 2 * 3 + 3, meter.getTotalPrice(), 0.001);
    }

    @Test
    public void waitingFeeChargesStartedPeriodsOrProportionally() {
        start(1.0).adjustMinutes(20);
        // 20 minutes is 5 over the 15 free minutes, which is one started period of 10.0.
        assertEquals(12 + 10, meter.getTotalPrice(), 0.001);
        meter.adjustMinutes(11);
        // 31 minutes in all is 16 over the free 15, which is two started periods.
        assertEquals(12 + 20, meter.getTotalPrice(), 0.001);

        Globals.setWaitMode("DIDI");
        // DIDI charges the 16 extra minutes proportionally: 16/15 of a period, about 10.67.
        assertEquals(16 / 15.0 * 10, meter.getOverTimeTotalPrice(), 0.001);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void gpsMileageDropsFixesOutsideChinaShortStepsAndJumps() throws Exception {
        start(1.0);
        meter.startWaitingTimer();
        meter.startDrive();
        meter.onLocation(fix(39.9, 116.4));
        meter.onLocation(fix(39.9001, 116.4));      // 11 m: dropped
        meter.onLocation(fix(10.0, 10.0));          // outside China: dropped
        meter.onLocation(fix(39.9009, 116.4));      // 100 m at once: a jump, no distance
        assertEquals(0, meter.getTotalMileage(), 0.001);
        // The next fix arrives more than a second later, so 33 m over that time passes the filters
        // that dropped the earlier fixes.
        Thread.sleep(1100);
        meter.onLocation(fix(39.9012, 116.4));      // 33 m in 1.1 s: counted
        assertEquals(33, meter.getTotalMileage(), 1);
    }

    @Test
    public void manualMileageDoesNotCountAsDrivenForTheBaiduSwitch() {
        start(1.0).adjustDistance(1000);
        // Distance added through adjustDistance is left out of this figure, so the 1000 m added by
        // hand reads as 0.
        assertEquals(0, meter.getMileageWithOutAdjust(), 0.001);
    }
}
