/*
 * Shows one message passed in the "message" extra, which initData reads from the last intent. If
 * the message is unread, it is marked read locally at once, and one second later the handler sets
 * its isRead flag and reports the read to the server. onDestroy removes that pending report, so
 * leaving within the second skips the server report. Delete asks for confirmation, deletes the
 * message locally and returns to the previous screen.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.ReportMsgReadApi;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.MessageTools;

public class MessageDetails extends BaseActivity implements View.OnClickListener, OnDialogListener {

    public MessageBean message;
    public ImageView delete;
    private static final int MSG_SET_READ = 1;
    private static final int MSG_SET_READ_DELAY = 1000;
    /**
     * Delivers the delayed MSG_SET_READ to setMsgRead. onDestroy removes it if it is still
     * pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SET_READ) {
                setMsgRead();
            }
        }
    };
    @Override
    protected void initData() {
        message = (MessageBean) mLastIntent.getExtras().getSerializable("message");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);
        initBanner();

        // With no message in the intent, the views stay empty and the delete button is never
        // wired.
        if (message != null) {
            TextView category = findViewById(R.id.message_category);
            category.setText(message.category);
            TextView time = findViewById(R.id.message_time);
            time.setText(message.time);
            TextView content = findViewById(R.id.message_content);
            content.setText(message.content);

            delete = findViewById(R.id.message_delete);
            delete.setOnClickListener(this);

            // isRead 0 means unread. The local mark happens immediately, while the server report
            // waits MSG_SET_READ_DELAY, 1000 ms.
            if (message.isRead == 0) {
                MessageTools.setMessageRead(message.Id);
                handler.sendEmptyMessageDelayed(MSG_SET_READ, MSG_SET_READ_DELAY);
            }
        }
    }

    private void setMsgRead() {
        //设置为已读
        message.isRead = 1;
        // No callback is passed, so the report's outcome is not handled.
        ReportMsgReadApi.reportMsgRead(message.Id, null);
    }

    @Override
    public void onClick(View view) {
        if (view == delete) {
            // Cancel is the first button and confirm the second, which is why onDialogClick acts
            // on position 2.
            String[] group = {getString(R.string.button_cancel), getString(R.string.button_confirm)};
            MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_delete_message), group);
            dialog.setOnDialogListener(this);
            dialog.show();
        }
    }

    @Override
    public void onDialogClick(String tag, int position, String value) {
        // "1000" is the delete confirmation, where position 2 is its confirm button. The message is
        // deleted locally and the screen goes back.
        if (tag.equals("1000")) {
            if (position == 2) {
                MessageTools.setMessageDelete(message.Id);
                onPrevState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed read report from running after the screen is gone. The local read mark
        // set in onCreate stays.
        if (handler != null && handler.hasMessages(MSG_SET_READ)) {
            handler.removeMessages(MSG_SET_READ);
        }
    }
}
