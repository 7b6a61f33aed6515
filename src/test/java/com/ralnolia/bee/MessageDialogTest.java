/*
 * Checks MessageDialog on a plain Robolectric activity, without the app's screens. A click on a
 * numbered button reaches OnDialogListener as the dialog's tag, the 1-based position and the
 * button's label, and the dialog then closes. The second test shows styles with fewer labels than
 * buttons and checks that a two-button vertical dialog hides its unused third button.
 */
package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ralnolia.bee.ui.component.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J95: a button of MessageDialog reaches OnDialogListener with the event and its 1-based index. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void buttonReachesListenerAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder got = new StringBuilder();
        MessageDialog dialog = new MessageDialog(activity, "2000", MessageDialog.STYLE_HORIZONTAL_2, "标题", "内容",
                new String[] {"取消", "确定"});
        // The listener joins tag, position and label with slashes, so one string checks all three
        // arguments at once.
        dialog.setOnDialogListener((tag, position, value) -> got.append(tag).append('/').append(position).append('/').append(value));
        dialog.show();

        ((Button) dialog.findViewById(R.id.dialog_button_2)).performClick();

        // The second of two buttons gives position 2, not 1, together with its own label.
        assertEquals("2000/2/确定", got.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachStyleShowsWithFewerLabelsAndTwoVerticalButtonsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These two shows have no assertion; they only have to succeed with one label for a
        // two-button style and two labels for a three-button style.
        new MessageDialog(activity, "1", MessageDialog.STYLE_HORIZONTAL_2, null, "内容", new String[] {"关闭"}).show();
        new MessageDialog(activity, "2", MessageDialog.STYLE_VERTICAL_3, null, "内容", new String[] {"一", "二"}).show();

        StringBuilder got = new StringBuilder();
        MessageDialog two = new MessageDialog(activity, "3", MessageDialog.STYLE_VERTICAL_2, null, "内容", new String[] {"相机", "相册"});
        two.setOnDialogListener((tag, position, value) -> got.append(tag).append('/').append(position).append('/').append(value));
        two.show();
        // With only two labels, button 3 is hidden with GONE rather than left blank.
        assertEquals(View.GONE, two.findViewById(R.id.dialog_button_3).getVisibility());
        ((Button) two.findViewById(R.id.dialog_button_2)).performClick();
        assertEquals("3/2/相册", got.toString());
    }
}
