/*
 * Builds the driver's settings screen. It shows the stored values for automatic insurance, voice
 * prompts, skin, home title, charge mode and distance adjustment, and lets each one be changed
 * through a dialog or another screen. onCreate binds the views, fills the labels and wires the
 * charge-mode list. onResume reloads the list and the current mode each time the screen returns.
 * onClick picks an action by comparing the clicked view with the stored fields. Dialog results
 * come back through onDialogClick for tags "100000" and "100001", through onSkinChange, or through
 * per-dialog anonymous listeners.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.TitleApi;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.Tag;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.org.tools.AppInfoTools;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.adapter.ChargeModeAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.SkinDialog;
import com.ralnolia.bee.util.PreferensesUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置的Activity
 */
public class Settings extends BaseActivity implements View.OnClickListener, SkinDialog.onSkinChangeCallBack, OnDialogListener {
    private PreferensesUtil util;
    private TextView skinTx, insuranceTx, titleTx, ttsTx, addChargeMode, text_charge_mode, qrcodeTx;
    private LinearLayout skinLl, insuranceLL, titleLL, ttsLL, adjustDistanceLL, qrcodeLL;
    private RecyclerView rv;
    private ChargeModeAdapter adapter;
    /**
     * Charge modes last loaded in onResume. The adapter callbacks index into this list by
     * position, so it must be the same list that was handed to the adapter.
     */
    private List<ChargeMode> chargeModes;
    private Button btn_change_mobile;
    private TextView settings_qrcode_title;
    /**
     * Left empty, as all view and data setup happens directly in onCreate.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // The banner is set up right after the layout is inflated, before any of the other views
        // are looked up.
        initBanner();

        util = new PreferensesUtil(this, "fake_app");

        TextView currentVersion = (TextView) findViewById(R.id.settings_current_version);
        // The version label is the localized prefix, a space, then the app's version name.
        currentVersion.setText(getString(R.string.text_current_version) + " " + AppInfoTools.getAppVersionName(this));
        skinLl = (LinearLayout) findViewById(R.id.settings_skin_ll);
        skinTx = (TextView) findViewById(R.id.settings_skin);
        insuranceLL = (LinearLayout) findViewById(R.id.settings_insurance_ll);
        insuranceTx = (TextView) findViewById(R.id.settings_insurance_tx);
        titleLL = (LinearLayout) findViewById(R.id.settings_home_title_ll);
        titleTx = (TextView) findViewById(R.id.settings_home_title_tx);
        ttsLL = (LinearLayout) findViewById(R.id.settings_tts_ll);
        ttsTx = (TextView) findViewById(R.id.settings_tts_tx);
        addChargeMode = (TextView) findViewById(R.id.settings_charge_mode);
        text_charge_mode = (TextView) findViewById(R.id.text_charge_mode);
        adjustDistanceLL = (LinearLayout) findViewById(R.id.settings_adjust_distance_ll);
        qrcodeTx = (TextView) findViewById(R.id.settings_qrcode_tx);
        qrcodeLL = (LinearLayout) findViewById(R.id.settings_qrcode_ll);

        skinLl.setOnClickListener(this);
        insuranceLL.setOnClickListener(this);
        titleLL.setOnClickListener(this);
        ttsLL.setOnClickListener(this);
        addChargeMode.setOnClickListener(this);
        adjustDistanceLL.setOnClickListener(this);
        qrcodeLL.setOnClickListener(this);

        // Both switch labels reuse the same open/close strings and reflect the stored flags at
        // creation time. Afterwards they are refreshed only by onDialogClick.
        if (ProfileTools.getInstance().getAutoBuyInsurance()) {
            insuranceTx.setText(R.string.text_insurance_auto_open);
        } else {
            insuranceTx.setText(R.string.text_insurance_auto_close);
        }
        if (ProfileTools.getInstance().getTTS()) {
            ttsTx.setText(R.string.text_insurance_auto_open);
        } else {
            ttsTx.setText(R.string.text_insurance_auto_close);
        }
        // Any skin mode other than "DIDI" is shown as the EDAI label.
        if (Globals.getSkinMode().equals("DIDI")) {
            skinTx.setText("DIDI模式");
        } else {
            skinTx.setText("EDAI模式");
        }
        // A stored title, even an empty one, is shown as is. Only when none is stored does the
        // label fall back to the VIP or regular default title.
        String title = ProfileTools.getInstance().getTitle();
        if (title != null) {
            titleTx.setText(title);
        } else {
            if (ProfileTools.getInstance().getLoginBean().isVip) {
                titleTx.setText(R.string.title_home_VIP);
            } else {
                titleTx.setText(R.string.title_home);
            }
        }


        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(false);
        rv.setLayoutManager(manager);
        // Nested scrolling is turned off and the smooth scrollbar disabled so the list moves with
        // its surrounding page instead of scrolling on its own.
        rv.setNestedScrollingEnabled(false);

        adapter = new ChargeModeAdapter(this);
        adapter.setOnClickListener(new ChargeModeAdapter.OnClickListener() {
            @Override
            public void onClickEdit(int position) {
                // The edit screen receives the chosen mode serialized to JSON under "data". The
                // add button opens the same screen code without that extra.
                ChargeMode bean = chargeModes.get(position);
                String data = new Gson().toJson(bean);
                Intent intent = getIntent(30);
                intent.putExtra("data", data);
                startActivity(intent);
            }

            @Override
            public void onClickSelect(int position) {
                ChargeMode bean = chargeModes.get(position);
                text_charge_mode.setText(bean.getName());
                // Selecting a mode updates the label and stores it as current. onResume reads it
                // back later.
                ChargeModeTools.setCurrentMode(bean);
            }
        });
        rv.setAdapter(adapter);


        btn_change_mobile = (Button) findViewById(R.id.btn_change_mobile);
        btn_change_mobile.setOnClickListener(this);
        // The change-mobile button is hidden for agent accounts but keeps its click listener.
        if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
            btn_change_mobile.setVisibility(View.GONE);
        }

        settings_qrcode_title = (TextView) findViewById(R.id.settings_qrcode_title);
        // The title is parsed as HTML so that the appended "NEW" tag renders in red after two
        // spaces.
        settings_qrcode_title.setText(Html.fromHtml(getString(R.string.text_setting_qrcode) + "  <font color=\'red\'>NEW</font>"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again on return from the charge-mode editor, so edits and
        // new modes appear without rebuilding the screen. The label is left unchanged when no
        // current mode is stored.
        ChargeMode bean = ChargeModeTools.getCurrentMode();
        if (bean != null) {
            text_charge_mode.setText(bean.getName());
        }
        chargeModes = ChargeModeTools.findAll();
        adapter.reloadData(chargeModes);
    }

    @Override
    public void onClick(View v) {
        if (v == skinLl) {
            SkinDialog dialog = new SkinDialog(this, "", Globals.getSkinMode());
            dialog.setOnSkinChangeCallBack(this);
            dialog.show();
        } else if (v == insuranceLL) {
            ScrollView dialogview = (ScrollView) LayoutInflater.from(this).inflate(R.layout.home_indent_dialog_view, null, false);
            TextView detailTx2 = (TextView) dialogview
                    .findViewById(R.id.home_indent_detail2_tx);
            TextView termsTextView = (TextView) dialogview
                    .findViewById(R.id.home_indent_terms_tx);
            // The underline is applied here through the paint flag and again below as an
            // UnderlineSpan on the same view.
            termsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            //保险
            double price1 = 0;
            // With annual insurance the per-order price stays 0. The price is then formatted to
            // two decimals, so 0 shows as "0.00" and 2.5 as "2.50".
            boolean annual_insurance = ProfileTools.getInstance().isYearInsurance();
            if (!annual_insurance) {
                price1 = ProfileTools.getInstance().getInsurancePrice();
            }

            DecimalFormat df = new DecimalFormat("0.00");
            String detailStr2 = String.format(getText(
                    R.string.text_consumption_detail2).toString(), df.format(price1));

            detailTx2.setText(detailStr2);
            // 免责声明内容
            TextView tx = (TextView) dialogview.findViewById(R.id.home_indent_memo_tx);
            tx.setText(ProfileTools.getInstance().getInsuranceMemo());
            TextView picc = (TextView) dialogview.findViewById(R.id.insurance_picc_tx);
            ImageView icon = (ImageView) dialogview.findViewById(R.id.insurance_picc_icon);
            String text = null;
            // The company code is compared case-insensitively. Any other value, including null,
            // selects the second insurer's text and icon.
            if ("picc".equalsIgnoreCase(ProfileTools.getInstance().getCompany())) {
                text = String.format(getString(R.string.text_insurance_tip),"中国人民财产保险股份有限公司");
                icon.setImageResource(R.mipmap.picc);
            } else {
                text = String.format(getString(R.string.text_insurance_tip),"中国平安保险（集团）股份有限公司");
                icon.setImageResource(R.mipmap.pingan);
            }

            picc.setText(text);
            SpannableString span = new SpannableString(text);
            // Everything except the last two characters is colored red. For a 20-character tip,
            // characters 0 to 17 are red and 18 to 19 keep the default color.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#F82014")), 0, text.length() - 2, 0);
            picc.setText(span);
            // 保险条款链接
            TextView terms = (TextView) dialogview.findViewById(R.id.home_indent_terms_tx);
            if (terms != null) {
                String message = terms.getText().toString();
                SpannableString span1 = new SpannableString(message);
                span1.setSpan(new UnderlineSpan(), 0, span1.length(), 0);
                terms.setText(span1);
                terms.setMovementMethod(LinkMovementMethod.getInstance());
                terms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web page receives the terms URL and uses the link's own text as its
                        // title.
                        Intent intent = getIntent(NavigationActivity.SCREEN_WEB_PAGE);
                        intent.putExtra("url", ProfileTools.getInstance().getInsuranceUrl());
                        intent.putExtra("title", terms.getText().toString());
                        setScreen(intent);
                    }
                });
            }

            String[] buttons = {getString(R.string.text_insurance_auto_open), getString(R.string.text_insurance_auto_close)};
            // Event code "100000" sends the choice to this activity's onDialogClick, where
            // position 1 means on.
            MessageDialog dialog = new MessageDialog(this, "100000", MessageDialog.STYLE_HORIZONTAL_2, null, null, dialogview, buttons, new int[]{R.drawable.btn_yellow_rect, R.drawable.btn_gray_rect});
            dialog.setOnDialogListener(this);
            dialog.show();
        } else if (v == titleLL) {
            // The title editor allows at most 10 characters made of letters, digits, "_" and "-".
            // Its result is handled by its own listener, not by onDialogClick.
            final EditText editText = (EditText) LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            int maxLength = 10;
            InputFilter[] fArray = new InputFilter[2];
            // Filters run in array order, so an insertion is first cut to the remaining length and
            // then checked character by character.
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            fArray[1] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // One disallowed character rejects the whole inserted range, not just that
                    // character. Pasting "ab c" inserts nothing, while "ab_c" is kept.
                    // isLetterOrDigit also accepts non-Latin letters such as Chinese characters.
                    for (int i = start; i < end; i++) { // 含有字母数字及"_"、"-"以外的字符时拒绝输入
                        if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
                            return "";
                        }
                    }
                    return null; // 返回null会保留原输入内容
                }
            };
            editText.setFilters(fArray);
            String title = ProfileTools.getInstance().getTitle();
            if (title != null) {
                try {
                    // setText passes through the filters too, so a stored title longer than 10
                    // characters is cut. setSelection at the full original length then throws, and
                    // the catch leaves the cursor where it was.
                    editText.setText(title);
                    editText.setSelection(title.length());
                } catch (Exception e) {

                }
            }
            String[] buttons = {getString(R.string.button_confirm), getString(R.string.button_cancel)};
            MessageDialog dialog = new MessageDialog(this, "120000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.text_setting_title), editText, buttons, new int[]{R.drawable.btn_yellow_rect, R.drawable.btn_gray_rect});
            dialog.setOnDialogListener(new OnDialogListener() {
                @Override
                public void onDialogClick(String tag, int position, String value) {
                    // Only position 1 saves. The text is stored locally first and then reported with no
                    // callback. An empty field is stored as "" and the label falls back to the
                    // default title.
                    if (position == 1) {
                        String title = editText.getEditableText().toString();
                        ProfileTools.getInstance().setTitle(title);
                        if (!TextUtils.isEmpty(title)) {
                            titleTx.setText(title);

                            //上传头衔
                            TitleApi.reportTitle(title, null);
                        } else {
                            if (ProfileTools.getInstance().getLoginBean().isVip) {
                                titleTx.setText(R.string.title_home_VIP);
                            } else {
                                titleTx.setText(R.string.title_home);
                            }
                        }
                    }
                }
            });
            dialog.show();
        } else if (v == ttsLL) {
            // Voice prompts use a plain two-button dialog with no content view. The answer arrives
            // in onDialogClick under tag "100001".
            String[] buttons = {getString(R.string.text_insurance_auto_open), getString(R.string.text_insurance_auto_close)};
            MessageDialog dialog = new MessageDialog(this, "100001", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.text_setting_tts), null, buttons, new int[]{R.drawable.btn_yellow_rect, R.drawable.btn_gray_rect});
            dialog.setOnDialogListener(this);
            dialog.show();
        } else if (v == addChargeMode) {
            // Screen codes are passed straight to the base activity's setScreen. Code 30 is the
            // same one the edit callback uses.
            setScreen(30);
        } else if (v == btn_change_mobile) {
            setScreen(31);
        } else if (v == adjustDistanceLL) {
            showAdjustDistanceDialog();
        }else if (v == qrcodeLL) {
            setScreen(50);
        }
    }

    @Override
    public void onDialogClick(String tag, int position, String value) {
        // Any position other than 1 turns the setting off. The label is then re-read from the stored
        // value rather than from the position.
        if (tag.equals("100000")) {
            if (position == 1)
                ProfileTools.getInstance().setAutoBuyInsurance(true);
            else
                ProfileTools.getInstance().setAutoBuyInsurance(false);
            if (ProfileTools.getInstance().getAutoBuyInsurance()) {
                insuranceTx.setText(R.string.text_insurance_auto_open);
            } else {
                insuranceTx.setText(R.string.text_insurance_auto_close);
            }
        } else if (tag.equals("100001")) {
            if (position == 1)
                ProfileTools.getInstance().setTTS(true);
            else
                ProfileTools.getInstance().setTTS(false);
            if (ProfileTools.getInstance().getTTS()) {
                ttsTx.setText(R.string.text_insurance_auto_open);
            } else {
                ttsTx.setText(R.string.text_insurance_auto_close);
            }
        }

    }

    @Override
    public void onSkinChange(int mode) {
        // Only the two skin tags change anything. Other values leave both the label and the stored
        // mode as they were.
        if (mode == SkinDialog.SKIN_TAG_DIDI) {
            skinTx.setText("DIDI模式");
            Globals.setSkinMode("DIDI");
        } else if (mode == SkinDialog.SKIN_TAG_EDAI) {
            skinTx.setText("EDAI模式");
            Globals.setSkinMode("EDAI");
        }
    }

    /**
     * With isrestore, a fixed restore message is shown. Otherwise the success message is formatted
     * with the string behind snameId. The single-button dialog has no listener, so its answer is
     * not handled.
     */
    private void showFakeMsgDialog(int snameId, boolean isrestore) {
        String msg;
        if (isrestore) {
            msg = getString(R.string.fake_restore_msg);
        } else {
            msg = String.format(getString(R.string.fake_success_msg), getString(snameId));
        }
        String[] buttons = {getString(R.string.button_confirm)};
        MessageDialog dialog = new MessageDialog(this, "5000", MessageDialog.STYLE_VERTICAL_1, null, msg, buttons);
        dialog.show();
    }

    private void showAdjustDistanceDialog() {
        // Each adjustment mode becomes one row inside the radio group. The stored choice is
        // pre-checked, and the checked id is saved only when the dialog's position 1 is pressed.
        ScrollView dialogview = (ScrollView) LayoutInflater.from(this).inflate(R.layout.layout_adjust_distance, null, false);
        final RadioGroup radioGroup = (RadioGroup) dialogview.findViewById(R.id.rg);

        ArrayList<Tag> list = AdjustDistanceTools.getModes();

        for (Tag item : list) {
            // Rows are inflated with the group as parent for layout parameters but not attached,
            // because each is added explicitly after its listeners are set.
            final LinearLayout view = (LinearLayout) LayoutInflater.from(Settings.this).inflate(R.layout.item_adjust_distance, radioGroup, false);
            TextView titleTx = (TextView) view.findViewById(R.id.title);
            titleTx.setText(Html.fromHtml(item.getTitle()));
            TextView descriptionTx = (TextView) view.findViewById(R.id.description);
            descriptionTx.setText(item.getDescription());
            RadioButton button = (RadioButton) view.findViewById(R.id.rb);
            // Each radio button's view id is the mode's id parsed as an integer. This lets
            // RadioGroup.check and getCheckedRadioButtonId work with mode ids directly, so ids
            // must be decimal integer strings.
            button.setId(Integer.parseInt(item.getId()));
            view.setTag(item);
            // A row click checks its mode through the group. check() is what unchecks the
            // previously checked id, which keeps a single selection even though the buttons sit
            // inside rows rather than directly in the group.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tag tag = (Tag) v.getTag();
                    radioGroup.check(Integer.parseInt(tag.getId()));
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the button itself is forwarded to the row so that both paths go
                    // through the same group check.
                    view.performClick();
                }
            });

            radioGroup.addView(view);
        }

        // The stored current item must match one of the parsed mode ids, or no button will start
        // out checked.
        radioGroup.check(Integer.parseInt(AdjustDistanceTools.getCurrentItem()));

        // The usage notes are HTML with <br> breaks, because Html.fromHtml collapses plain
        // newlines. The first phrase is colored blue.
        String remark = "<font color=\'#0293c8\'>蓝牙耳机</font>里程校对功能操作方法：" +
                "<br>" +
                "1. 开启手机蓝牙功能，连接蓝牙耳机" +
                "<br>" +
                "2. 选择以上蓝牙里程校对模式（打勾）" +
                "<br>" +
                "3. 长按耳机上音量键 “+”，里程增加 1 公里" +
                "<br>" +
                "4. 长按耳机上音量键 “-”，里程减少1 公里" +
                "<br>" +
                "5. 点击耳机上“暂停”键，耳机内播报当前里程数及金额" +
                "<br>" +
                "<br>" +
                "注：开启蓝牙耳机里程校对模式后，因手机媒体链接蓝牙耳机的缘故，系统自带的语音提示则无法正常播报，如：欢迎使用代驾服务，代驾已开始，当前时间起步价**元，含**公里等内容都无法播报。";

        TextView remarkTx = (TextView) dialogview.findViewById(R.id.remark);
        remarkTx.setText(Html.fromHtml(remark));

        String[] buttons = {getString(R.string.button_confirm), getString(R.string.button_cancel)};
        MessageDialog dialog = new MessageDialog(this, "130000", MessageDialog.STYLE_HORIZONTAL_2, null, null, dialogview, buttons, new int[]{R.drawable.btn_yellow_rect, R.drawable.btn_gray_rect});
        dialog.setOnDialogListener(new OnDialogListener() {
            @Override
            public void onDialogClick(String tag, int position, String value) {
                if (position == 1) {
                    // The checked id is stored back as a string. If nothing is checked, the group
                    // reports -1, which is stored as "-1".
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    AdjustDistanceTools.setCurrentItem(checkedRadioButtonId + "");

                }
            }
        });
        dialog.show();

    }


}
