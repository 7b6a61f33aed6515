/*
 * Dialog that cannot be cancelled and lets the user pick one of two skins by tapping an icon. The
 * icon for the current mode is shown as selected. A tap reports the chosen tag to the optional
 * callback and closes the dialog.
 */
package com.ralnolia.bee.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;

public class SkinDialog extends Dialog implements View.OnClickListener {
    /**
     * These are the values passed to onSkinChange: EDAI for the first icon and DIDI for the other.
     */
    public final static int SKIN_TAG_EDAI = 1;
    public final static int SKIN_TAG_DIDI = 2;
    private String mode;
    private String title;
    private Context context;
    private onSkinChangeCallBack callback;

    public interface onSkinChangeCallBack {
        void onSkinChange(int skinTag);
    }

    public SkinDialog(Context context, String title, String mode) {
        super(context, R.style.BaseDialogStyle);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.title = title;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_skin);
        final TextView title = findViewById(R.id.dialog_title);
        // A null or empty title hides the title view instead of showing a blank line.
        if (this.title != null && !this.title.equals("")) {
            title.setText(this.title);
        } else {
            title.setVisibility(View.GONE);
        }
        final TextView message = findViewById(R.id.dialog_message);
        message.setText(R.string.text_setting_skin);
        ImageView edaiIcon = findViewById(R.id.money_increase1);
        ImageView didiIcon = findViewById(R.id.money_reduce1);
        // Only the exact string "EDAI" marks the first icon. Any other mode, null included, marks
        // the second.
        if("EDAI".equals(mode)) {
            edaiIcon.setSelected(true);
        }else {
            didiIcon.setSelected(true);
        }
        edaiIcon.setOnClickListener(this);
        didiIcon.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    public void setOnSkinChangeCallBack(onSkinChangeCallBack action) {
        callback = action;
    }

    /**
     * Both icons use this handler. The money_increase1 id maps to EDAI, and any other id maps to
     * DIDI. The dialog closes even when no callback is set.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onSkinChange(v.getId() == R.id.money_increase1 ? SKIN_TAG_EDAI : SKIN_TAG_DIDI);
        }
        dismiss();
    }
}
