/*
 * Agent wallet screen. On creation it binds the views, shows the avatar stored in the login
 * profile, then starts two independent requests: one for the wallet summary (WalletInfo) and one
 * for the first page of income records (WalletRecordsApi). The record list is paged. Switching
 * between the all-time and this-month tabs, or pulling down, reloads from offset 0, and pulling up
 * appends the next page starting at the current list size. Tapping the avatar opens a camera/album
 * dialog, which drives ImagePicker; a cropped image is shown at once and then uploaded, and the
 * activity's result and permission callbacks are forwarded to the same picker. An AgentEvent
 * posted on EventBus either supplies fresh wallet data or triggers a new wallet query.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.UploadImageApi;
import com.ralnolia.bee.api.WalletInfo;
import com.ralnolia.bee.api.WalletRecordsApi;
import com.ralnolia.bee.entry.AgentEvent;
import com.ralnolia.bee.entry.AgentWalletBean;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.PhotoTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.adapter.AgentOrderAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.XRadioGroup;
import com.ralnolia.bee.ui.component.refreshview.XRefreshViewFooter;
import com.ralnolia.bee.ui.component.refreshview.XRefreshViewHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentHome extends BaseActivity implements View.OnClickListener, OnDialogListener{

    Button withdraw;
    Button buyAgent;
    LinearLayout qrcodeLayout;

    RadioButton query_all;
    RadioButton query_month;
    View line_all;
    View line_month;

    /**
     * Filter flag sent with every record query. The tab listener sets it before reloading, so a
     * page request always matches the selected tab.
     */
    boolean isMonth = false;

    /**
     * Null until the wallet query succeeds or an AgentEvent carries data, and withdraw clicks do
     * nothing while it is null.
     */
    AgentWalletBean mAgentWalletBean;
    TextView total_amount;
    TextView month_amount;
    TextView allow_take_amount;
    TextView expired_time;
    TextView total_taked_amount;
    TextView start_date;

    XRadioGroup xrg;

    TextView table_people_count;
    TextView table_recharge_sum;
    TextView table_withdraw_sum;

    XRefreshView mRefreshView;
    RecyclerView rv;
    ArrayList<AgentWalletRecordBean> records;
    AgentOrderAdapter adapter;

    /**
     * Static, so it outlives this activity instance. It is restored into the refresh header during
     * setup and overwritten after each successful record load.
     */
    public static long lastRefreshTime;
    /**
     * Records requested per page. The load-more offset is records.size(), so with 10 rows shown
     * the next request starts at 10.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    protected void initView() {

        // imagePicker is created only here, so callCamera, callGallery and the forwarded
        // permission and result callbacks depend on this having run first.
        imagePicker = new ImagePicker();
        imagePicker.setTitle("设置头像");
        imagePicker.setCropImage(true);

        // Paired with the unregister in onDestroy, and needed for onReceiveMsg to receive
        // AgentEvent posts.
        EventBus.getDefault().register(this);//订阅
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_home);

        initBanner();

        thumbnail = (SimpleDraweeView) findViewById(R.id.agent_logo);
        thumbnail.setOnClickListener(this);
        // The URL is built even when the profile has no thumbnail path, but it is only applied,
        // with circular rounding, when that path is non-empty.
        String url = "http://app.example" + ProfileTools.getInstance().getLoginBean().thumbnail;
        if (!TextUtils.isEmpty(ProfileTools.getInstance().getLoginBean().thumbnail)) {
            thumbnail.setImageURI(Uri.parse(url));
            thumbnail.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        }

        // Measuring with UNSPECIFIED specs gives the avatar's natural size before layout. The
        // gallery crop later requests this width and height as its output size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        thumbnail.measure(w, h);

        imageWidth = thumbnail.getMeasuredWidth(); // 获得宽度
        imageHeight = thumbnail.getMeasuredHeight(); // 获得高度

        withdraw = (Button) findViewById(R.id.withdraw);
        withdraw.setOnClickListener(this);

        buyAgent = (Button) findViewById(R.id.buyAgent);
        buyAgent.setOnClickListener(this);
        qrcodeLayout = (LinearLayout) findViewById(R.id.qrcode);
        qrcodeLayout.setOnClickListener(this);

        xrg = (XRadioGroup) findViewById(R.id.xrg);
        xrg.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {

                // Either branch restarts at offset 0, so the list is replaced rather than extended
                // with rows from the other filter.
                if (checkedId == R.id.query_all){
                    line_all.setVisibility(View.VISIBLE);
                    line_all.setVisibility(View.VISIBLE);
                    line_all.setVisibility(View.VISIBLE);
                    line_month.setVisibility(View.GONE);
                    isMonth = false;
                    loadAgentWalletRecord(0);
                }else {
                    line_all.setVisibility(View.GONE);
                    line_month.setVisibility(View.VISIBLE);
                    isMonth = true;
                    loadAgentWalletRecord(0);
                }
            }
        });

        query_all = (RadioButton) findViewById(R.id.query_all);
        query_month = (RadioButton) findViewById(R.id.query_month);
        line_all = findViewById(R.id.line_all);
        line_month = findViewById(R.id.line_month);

        total_amount = (TextView) findViewById(R.id.total_amount);
        month_amount = (TextView) findViewById(R.id.month_amount);
        allow_take_amount = (TextView) findViewById(R.id.allow_take_amount);
        expired_time = (TextView) findViewById(R.id.expired_time);
        total_taked_amount = (TextView) findViewById(R.id.total_taked_amount);
        start_date = (TextView) findViewById(R.id.start_date);

        table_people_count = (TextView) findViewById(R.id.table_people_count);
        table_recharge_sum = (TextView) findViewById(R.id.table_recharge_sum);
        table_withdraw_sum = (TextView) findViewById(R.id.table_withdraw_sum);

        // Must run before the two loads below, because the record callback uses mRefreshView,
        // records and adapter.
        setupRecyclerView();

        // Only the wallet request shows the progress bar. The record request reports through the
        // refresh view instead.
        loadAgentWallet();
        loadAgentWalletRecord(0);
    }

    private void refreshUI(AgentWalletBean bean){

        // Two-decimal formatting, for example 3.5 is shown as 3.50.
        total_amount.setText(String.format("%.2f", bean.total_amount));
        month_amount.setText(String.format("%.2f", bean.month_offer_price));
        allow_take_amount.setText(String.format("%.2f", bean.allow_take_amount));
        total_taked_amount.setText(String.format(getString(R.string.text_agent_home_money_unit), bean.total_taked_amount));
        if (bean.isVip){

            // Remaining VIP days are truncated and clamped at 0. For example, 2.7 becomes 2 days,
            // while 0.4 or a negative value becomes 0, which switches the text to vipLeftHour.
            int day = (int)bean.vipLeft;
            day = (day > 0)?day:0;

            String left = String.format(getString(R.string.text_agent_home_day_unit), day);
            if (day == 0){
                left = String.format(getString(R.string.text_agent_home_hour_unit), bean.vipLeftHour);
            }

            expired_time.setText(left);

            // More than 10 days uses the valid color. Exactly 10 days or fewer uses the warning
            // color.
            if (day > 10){
                expired_time.setTextColor(getResources().getColor(R.color.agent_valid));
            }else {
                expired_time.setTextColor(getResources().getColor(R.color.agent_warning));
            }

        }else{
            // Non-VIP agents always see 0 days in the warning color.
            expired_time.setText(String.format(getString(R.string.text_agent_home_day_unit), 0));
            expired_time.setTextColor(getResources().getColor(R.color.agent_warning));
        }


        // create_time is read as epoch milliseconds, and the date is formatted in the device's
        // default time zone.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String create_time = sd.format(new Date(bean.create_time));
        start_date.setText(String.format(getString(R.string.text_agent_home_dlssj), create_time));

    }

    private void setupRecyclerView() {
        mRefreshView = (XRefreshView) findViewById(R.id.refreshView);

        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);

        records = new ArrayList<>();
        adapter = new AgentOrderAdapter(this, records);
        rv.setAdapter(adapter);

        // 设置是否可以下拉刷新
        mRefreshView.setPullRefreshEnable(true);
        // 设置是否可以上拉加载
        mRefreshView.setPullLoadEnable(true);
        // 设置上次刷新的时间
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setCustomHeaderView(new XRefreshViewHeader(this));
        mRefreshView.setCustomFooterView(new XRefreshViewFooter(this));

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

                // A pull-down refresh reloads the first page and replaces the list.
                loadAgentWalletRecord(0);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

                // The offset equals the number of rows already held, so pages join without overlap
                // as long as the server order is stable.
                int start = records.size();
                loadAgentWalletRecord(start);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
    }

    private void loadAgentWallet() {

        showProcessBar();
        WalletInfo.query(ProfileTools.getInstance().getLoginBean().user_id, ProfileTools.getInstance().getPhoneNumber(), new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                closeProcessBar();
                if (code == 0){
                    mAgentWalletBean = (AgentWalletBean)result;
                    refreshUI(mAgentWalletBean);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                closeProcessBar();
                showNetFailDialog(code, msg);
            }
        });
    }

    private void loadAgentWalletRecord(final int start) {

        String user_id = ProfileTools.getInstance().getLoginBean().user_id;
        String phone_number = ProfileTools.getInstance().getPhoneNumber();
        String sort_name = "add";
        WalletRecordsApi.exec(user_id, phone_number, sort_name, PAGE_SIZE, start, isMonth, new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                // Both indicators are stopped whichever gesture started the request, and this
                // happens before the result code is checked.
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                lastRefreshTime = mRefreshView.getLastRefreshTime();

                if (code == 0){
                    // On success the result is a map with list_count, the two totals and the
                    // records page. The summary labels are refreshed on every page, not only the
                    // first.
                    Map map = (Map)result;
                    int list_count = (int)map.get("list_count");
                    double total_recharge_amount = (double)map.get("total_recharge_amount");
                    double total_add_amount = (double)map.get("total_add_amount");

                    table_people_count.setText(list_count + "条");
                    table_recharge_sum.setText(String.format("%.2f", total_recharge_amount));
                    table_withdraw_sum.setText(String.format("%.2f", total_add_amount));

                    //数据加载
                    ArrayList<AgentWalletRecordBean> list = (ArrayList<AgentWalletRecordBean>)map.get("records");
                    // Offset 0 clears the held rows first. Any other offset appends the page to
                    // them.
                    if (start == 0){
                        records.removeAll(records);
                    }
                    records.addAll(list);
                    // The same list instance given to the adapter in setupRecyclerView is passed
                    // back after it has been changed in place.
                    adapter.reloadData(records);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                // A failed load only stops the indicators. The list and summary keep their
                // previous contents, and no dialog is shown.
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        //提现的情况分两种，已经 有没支付宝账户提现
        if (v == thumbnail){
            String [] buttons = {getString(R.string.button_camera), getString(R.string.button_album)};
            // The tag "1000" is how onDialogClick recognises this dialog, and the buttons are
            // listed in the order that dialog's positions follow.
            MessageDialog dialog = new MessageDialog(this, "1000", true, MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_get_photo), buttons);
            dialog.setOnDialogListener(this);
            dialog.show();
        }else if (v == withdraw){
            // Withdrawal routes by alipay_id: a null or empty value opens one screen, and any
            // other value opens another. Both screens receive the wallet bean as the "data" extra.
            if (mAgentWalletBean != null){
                if (mAgentWalletBean.alipay_id == null || mAgentWalletBean.alipay_id.length() == 0){
                    Intent intent = getIntent(36);
                    intent.putExtra("data", mAgentWalletBean);
                    startActivity(intent);
                }else{
                    //申请提现
                    Intent intent = getIntent(37);
                    intent.putExtra("data", mAgentWalletBean);
                    startActivity(intent);
                }
            }
        }else if (v == buyAgent){
            //跳到购买代理的 页面，独立页面
            setScreen(34);
        }else if (v == qrcodeLayout){
            //跳到扫码的界面
            setScreen(NavigationActivity.SCREEN_BARCODE);
        }
    }

    private int imageWidth;
    private int imageHeight;
    private void callCamera() {
        filepath = PhotoTools.getPath();
        // onPickImage is empty here, so nothing happens until the picker delivers the cropped
        // image, since cropping is enabled in initView.
        imagePicker.startCamera(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void onCropImage(Uri imageUri) {
                changeThumbnail(imageUri);
            }
        });
    }

    private void callGallery() {
        imagePicker.startGallery(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Album images are cropped to an oval with a 1:1 ratio, at the avatar's measured
                // size and without multi-touch.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(imageWidth, imageHeight)
                        .setAspectRatio(1,1);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                changeThumbnail(imageUri);
            }
        });
    }

    /** Shows a cropped photo, from the camera or the album, as the avatar and uploads it. */
    private void changeThumbnail(Uri imageUri) {

        // The avatar updates locally before the upload. If the upload fails, the new image stays
        // on screen but the profile's thumbnail path is left unchanged.
        thumbnail.setImageURI(imageUri);

        thumbnail.getHierarchy().setRoundingParams(RoundingParams.asCircle());

        //上传图片
        showProcessBar();
        // Uploads from the cropped image's file path. The progress bar is closed on every outcome,
        // either here on success or in onFailed.
        UploadImageApi.uploadFile(AgentHome.this, imageUri.getPath(), new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                if (code == 0){
                    // The returned server path is stored in the shared login bean, which onCreate
                    // reads to build the avatar URL next time.
                    ProfileTools.getInstance().getLoginBean().thumbnail = (String)result;
                    closeProcessBar();

                    Toast.makeText(AgentHome.this, "头像上传完毕", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-zero code goes through the failure path, so the progress bar is closed
                    // and the error dialog is shown.
                    onFailed(code, msg, result);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                closeProcessBar();
                showNetFailDialog(code, msg);
            }
        });
    }

    String filepath = "";
    @Override
    public void onDialogClick(String tag, int position, String value) {
        // "1000" is the tag given to the photo dialog in onClick. Positions 1 and 2 follow
        // the button order there: camera, then album.
        if ("1000".equals(tag)){
            if (position == 1){
                callCamera();
            }else if (position == 2){
                callGallery();
            }
        }
    }


    ImagePicker imagePicker;
    private SimpleDraweeView thumbnail;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can continue its camera or gallery flow once the permission
        // prompt is answered.
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker receives the camera, gallery and crop results that end in
        // onCropImage.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AgentEvent event) {
        // An event that carries wallet data is shown directly. An event without data falls back to
        // a fresh server query, which shows the progress bar.
        if (event.data != null){
            mAgentWalletBean = event.data;
            refreshUI(mAgentWalletBean);
        }else{
            loadAgentWallet();
        }
    }
}
