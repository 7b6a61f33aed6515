package com.ralnolia.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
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
        dialog.setOnDialogListener((tag, position, value) -> got.append(tag).append('/').append(position).append('/').append(value));
        dialog.show();

        ((Button) dialog.findViewById(R.id.dialog_button_2)).performClick();

        assertEquals("2000/2/确定", got.toString());
        assertFalse(dialog.isShowing());
    }
}
