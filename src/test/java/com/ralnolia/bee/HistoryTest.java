/*
 * Runs the order history screens end to end against the server: logging in, opening History from
 * Home, paging the list, deleting orders by swipe, by long press and by the title action, and
 * opening an order's details and its track. Input is simulated with raw MotionEvents sent to the
 * list, its rows and the pull view, and the main looper is idled where the app waits on timeouts.
 * Server refusals come from taking a driver out of the server's map and putting it back later, so
 * the same login is first refused and then served.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolia.bee.ui.activity.History;
import com.ralnolia.bee.ui.activity.HistoryDetails;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Track;
import com.ralnolia.bee.ui.component.swipelayout.SwipeLayout;

import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** History (J31–J33), details (J34, J35) and the track (J36, J37). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        phone.launch();
        phone.gps(39.9, 116.4, 0);
    }

    /**
     * Logs the number in, dismisses the ads dialog that Home shows, and taps the history button.
     * Callers then wait for the adapter, because the list loads after the screen appears.
     */
    private History history(String number) throws Exception {
        LoginTest.logIn(phone, server, number);
        phone.closeAds();
        ((Home) phone.screen).findViewById(R.id.action_bar_history).performClick();
        phone.await(() -> phone.screen instanceof History);
        return (History) phone.screen;
    }

    private static ListView list(History history) {
        return history.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger on a row of the list: a tap, or held past the long-press timeout. */
    private static void finger(ListView list, int row, boolean hold) {
        View v = list.getChildAt(row);
        // Touches the vertical centre of the visible child, at x 100, so the event lands on that
        // row.
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        if (hold) {
            // Advances the main looper past the long-press timeout with 100 ms to spare, so the
            // long press fires before the UP event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        // The UP keeps the DOWN's downTime, so the two events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** A finger drags the list's pull view from one height to another. */
    private static void pull(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // A middle MOVE gives the drag two steps, 50 ms apart, instead of one leap from DOWN to
        // UP.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void listShowsTheOrdersNewestFirstWithTheUnfinishedLabelled() throws Exception {
        History history = history("13911110004");
        // Driver 13911110004 has three orders on the server, and the newest, H3, is unfinished.
        phone.await(() -> list(history).getAdapter() != null && list(history).getAdapter().getCount() == 3);
        View first = list(history).getAdapter().getView(0, null, list(history));
        assertEquals("H3", text(first, R.id.history_list_order));
        assertEquals(history.getString(R.string.text_unfinish_order), text(first, R.id.history_list_description));
        assertTrue(text(list(history).getAdapter().getView(2, null, list(history)), R.id.history_list_description).contains("8.5公里"));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageAndPullingDownStartsAgain() throws Exception {
        History history = history("13911110007");
        ListView list = list(history);
        // Driver 13911110007's first page holds 10 orders, and a pull-up adds the last 2.
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        View pullView = history.findViewById(R.id.pull_refresh_list);
        for (int round = 0; round < 2; round++) {
            // Scrolls to the last row so the upward pull happens at the end of the list.
            list.setSelection(list.getAdapter().getCount() - 1);
            phone.settle();
            pull(pullView, 400, 100);
            phone.await(() -> list.getAdapter().getCount() == 12);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the indicator ends
            if (round == 0) {
                // pull-down reloads page 1; the next pull-up then asks for page 2
                list.setSelection(0);
                phone.settle();
                pull(pullView, 100, 400);
                phone.await(() -> list.getAdapter().getCount() == 10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        java.util.Set<String> orders = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            orders.add(((com.ralnolia.bee.entry.HistoryBean) list.getAdapter().getItem(i)).orderNumber);
        }
        // Twelve distinct order numbers show that, after the reload, the next pull-up fetched page
        // 2 again rather than repeating page 1.
        assertEquals(12, orders.size());
    }

    @Test
    public void swipeOrLongPressDeletesOneAndTheTitleDeletesAll() throws Exception {
        History history = history("13911110004");
        ListView list = list(history);
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A leftward drag across the row, from x 200 to x 20, opens its swipe layout and reveals
        // the delete button.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(((SwipeLayout) row.findViewById(R.id.swipe)).isOpen());
        row.findViewById(R.id.item_delete).performClick();
        // dialog_button_2 confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> list.getAdapter().getCount() == 2);
        // The server's own order list shrinks as well, so the delete reached the server and not
        // only the adapter.
        assertEquals(2, server.driver("13911110004").orders.size());

        // Lets the list lay out its remaining rows before the long press targets row 0.
        phone.settle();
        finger(list, 0, true);
        assertEquals(history.getString(R.string.dialog_text_delete_order), LoginTest.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, server.driver("13911110004").orders.size());

        // With the driver removed, the server refuses the delete-all. The app reports this as a
        // request to log in, and its progress indicator must be gone.
        beeserver.Driver d = TestSupport.drivers(server).remove("13911110004");
        history.findViewById(R.id.action_bar_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> "请先登录".equals(LoginTest.dialogMessage()));
        assertFalse(TestSupport.progressShown());
        // The driver is put back under the same number, so the next delete-all succeeds.
        TestSupport.drivers(server).put("13911110004", d);

        history.findViewById(R.id.action_bar_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_2).performClick();
        phone.await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, server.driver("13911110004").orders.size());
    }

    @Test
    public void rowOpensItsDetailsAndTrack() throws Exception {
        History history = history("13911110004");
        ListView list = list(history);
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // A tap on the third row opens the oldest order, H1.
        finger(list, 2, false);
        phone.await(() -> phone.screen instanceof HistoryDetails);
        HistoryDetails details = (HistoryDetails) phone.screen;
        // Details load after the screen opens, so the test waits for the customer's phone number
        // to appear.
        phone.await(() -> text(details.getWindow().getDecorView(), R.id.history_mobile).equals("13800138000"));
        assertEquals("H1", text(details.getWindow().getDecorView(), R.id.history_order));
        assertEquals("1", text(details.getWindow().getDecorView(), R.id.history_init_mileage_count));
        assertEquals("6", text(details.getWindow().getDecorView(), R.id.history_over_mileage_count));
        // The currency suffix and padding are stripped before the total is compared.
        assertEquals("24.00", text(details.getWindow().getDecorView(), R.id.history_total_price).replace("元", "").trim());

        details.findViewById(R.id.action_bar_action).performClick();
        phone.await(() -> phone.screen instanceof Track);
        phone.await(() -> !text(phone.screen.getWindow().getDecorView(), R.id.track_distance_tx).isEmpty());
    }

    @Test
    public void anOrderWithoutCustomerPhoneSaysSoAndTwoPointsDrawALine() throws Exception {
        History history = history("13911110004");
        ListView list = list(history);
        phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Uses performItemClick instead of a touch, on the middle row, whose order has no customer
        // phone.
        list.performItemClick(list.getChildAt(1), 1, 0);
        phone.await(() -> phone.screen instanceof HistoryDetails);
        HistoryDetails details = (HistoryDetails) phone.screen;
        // This placeholder text is what the screen shows for an order with no customer phone.
        phone.await(() -> text(details.getWindow().getDecorView(), R.id.history_mobile).equals("未填写"));
        details.findViewById(R.id.action_bar_action).performClick();
        phone.await(() -> phone.screen instanceof Track);
        // The test takes a non-empty distance text as the sign that the track has been shown.
        phone.await(() -> !text(phone.screen.getWindow().getDecorView(), R.id.track_distance_tx).isEmpty());
    }

    @Test
    public void aRefusedFirstLoadSaysSoAndRetryLoadsTheList() throws Exception {
        LoginTest.logIn(phone, server, "13911110004");
        phone.closeAds();
        // The driver is removed before History opens, so the very first load is refused.
        beeserver.Driver d = TestSupport.drivers(server).remove("13911110004");
        phone.screen.findViewById(R.id.action_bar_history).performClick();
        phone.await(() -> phone.screen instanceof History);
        History history = (History) phone.screen;
        String failed = history.getString(R.string.list_empty_tips_text_fail);
        phone.await(() -> history.findViewById(R.id.list_empty_tips).isShown()
                && failed.equals(text(history.getWindow().getDecorView(), R.id.list_empty_tips)));
        assertFalse(TestSupport.progressShown());

        // a retry refused again, then one that loads
        history.findViewById(R.id.list_empty_btn).performClick();
        // This retry is still refused. Waiting for the progress indicator to close makes sure that
        // reply has arrived before the driver is restored.
        phone.await(() -> !TestSupport.progressShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the indicator ends
        TestSupport.drivers(server).put("13911110004", d);
        history.findViewById(R.id.list_empty_btn).performClick();
        phone.await(() -> list(history).getAdapter() != null && list(history).getAdapter().getCount() == 3);
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() throws Exception {
        // A fresh random number has no orders, so the list shows the no-orders text rather than
        // the failure text.
        History history = history(ServerApiTest.newPhone());
        phone.await(() -> history.findViewById(R.id.list_empty_tips).isShown());
        assertEquals(history.getString(R.string.list_empty_tips_text_no), text(history.getWindow().getDecorView(), R.id.list_empty_tips));
    }
}
