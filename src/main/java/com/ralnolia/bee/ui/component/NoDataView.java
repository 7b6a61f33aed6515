/*
 * LinearLayout shown when a list has no data: it inflates the empty-state layout into itself and
 * offers methods to set the icon, tip text and button. Every constructor runs initView, so the
 * child views are found before any public method runs.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;

public class NoDataView extends LinearLayout {
    LinearLayout view;
    Button btn;
    ImageView icon;
    TextView text;

    public NoDataView(Context context) {
        super(context);
        initView();
    }

    public NoDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and attachToRoot set to true, inflate returns the root, so view is this
        // component and hide and show toggle all of it.
        view = (LinearLayout) inflater.inflate(R.layout.history_empty, this, true);
        icon = view.findViewById(R.id.list_empty_icon);
        text = view.findViewById(R.id.list_empty_tips);
        btn = view.findViewById(R.id.list_empty_btn);
    }

    public void hide() {
        view.setVisibility(GONE);
    }

    public void show() {
        view.setVisibility(VISIBLE);
    }

    /**
     * The button stays hidden until setBtnText or setBtnClick is called, since both set it back to
     * VISIBLE.
     */
    public void hideBtn() {
        btn.setVisibility(GONE);
    }

    public void setBtnText(String text) {
        btn.setVisibility(VISIBLE);
        btn.setText(text);
    }

    public void setLabelText(String label) {
        text.setText(label);
    }

    public void setBtnClick(OnClickListener click) {
        btn.setVisibility(VISIBLE);
        btn.setOnClickListener(click);
    }

    public void setIconImg(int res){
        icon.setImageResource(res);
    }
}
