/*
 * Runs a driver verification flow on one screen by swapping layouts inside a single container.
 * There is an ID card step, a driving licence step and a phone number step, or a result panel for
 * states that have no form. initData reads the starting state, review memo and failed-step code
 * from the launching intent, and initView's choice of layout depends on that state. onClick is the
 * one listener for every button: photo buttons store a cropped image path in a field, and each
 * next button checks those fields, uploads through AuthApi and moves to the next step on result
 * code 1. Permission and activity results are forwarded to the image picker, which is what
 * delivers the cropped images.
 */
package com.ralnolia.bee.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.AuthApi;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.IdCardEditText;
import com.ralnolia.bee.util.IDCardValidate;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Authentication extends BaseActivity implements View.OnClickListener {

    /**
     * Screen state codes, taken from the intent's "state" extra; codes 0 to 3 lead initView to a
     * form step and codes 4 to 7 to the result panel built from auth_state.
     */
    public static final int STATE_AUTH = 0;
    public static final int STATE_STEP1 = 1;
    public static final int STATE_STEP2 = 2;
    public static final int STATE_STEP3 = 3;
    public static final int STATE_FORBIDDEN = 4;
    public static final int STATE_IN_PROGRESS = 5;
    public static final int STATE_SUCCESS = 6;
    public static final int STATE_FAILED = 7;

    /**
     * Starts at STATE_AUTH, so without a "state" extra initView shows step 1; in this class only a
     * successful register3 changes it at runtime, to STATE_IN_PROGRESS.
     */
    private int state = STATE_AUTH;
    /**
     * Review reason from the "memo" extra, placed into the failed panel's text by setupView.
     */
    private String memo = "";
    /**
     * Failed-step code from the intent: in the failed panel -4 hides the re-apply button, and -1,
     * -2 and -3 choose which step re-apply reopens, with any other value reopening step 1.
     */
    private int stepCode = 0;

    /**
     * Step 1 widgets, reassigned each time toStep1 inflates a fresh layout, so they point at the
     * shown views only while that step is on screen.
     */
    private SimpleDraweeView idcardFront;
    private SimpleDraweeView idcardBack;
    /**
     * Local file paths of the cropped ID photos; they outlive a step change and are checked only
     * for emptiness before the upload wraps them in File objects.
     */
    private String idcardFront_path;
    private String idcardBack_path;
    private EditText nameEt;
    private IdCardEditText idEt;

    /**
     * Step 2 widgets, reassigned each time toStep2 inflates its layout.
     */
    private SimpleDraweeView licenceFront;
    private SimpleDraweeView licenceBack;
    private String licenceFront_path;
    private String licenceBack_path;
    /**
     * Made non-focusable in toStep2, so a tap reaches onClick and opens a date picker instead of
     * the keyboard.
     */
    private EditText licenceTimeEt;

    private EditText phoneEt;
    /**
     * Every toStep method and the phone step's success handler clear this before adding their
     * layout, so only one step's views are attached at a time.
     */
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * One picker shared by all photo buttons; the same instance receives onActivityResult and
     * onRequestPermissionsResult, which lets it hand the cropped image to whichever callback
     * started it.
     */
    private ImagePicker imagePicker;

    /**
     * Sets up the picker with cropping on, then picks a layout from state: STATE_AUTH and
     * STATE_STEP1 both open step 1, states 2 and 3 open their steps, and 4 to 7 inflate the result
     * panel. A value outside 0 to 7 adds nothing, leaving the container empty.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_auth);

        imagePicker = new ImagePicker();
        imagePicker.setTitle("选取");
        imagePicker.setCropImage(true);
        container = (LinearLayout) findViewById(R.id.auth_container);
        inflater = LayoutInflater.from(this);
        switch (state) {
            case STATE_AUTH:
                toStep1();
                break;
            case STATE_STEP1:
                toStep1();
                break;
            case STATE_STEP2:
                toStep2();
                break;
            case STATE_STEP3:
                toStep3();
                break;
            case STATE_FORBIDDEN:
            case STATE_IN_PROGRESS:
            case STATE_SUCCESS:
            case STATE_FAILED:
                // All four result states share one layout; setupView fills in its icon, text and
                // buttons according to state.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auth_state, container, false);
                setupView(view);
                container.addView(view);
                break;
            default:

                break;
        }
    }

    /**
     * If the "state" extra is missing, state keeps its current value; a missing "stepCode" becomes
     * 0, which makes re-apply reopen step 1.
     */
    @Override
    protected void initData() {
        state = mLastIntent.getIntExtra("state", state);
        memo = mLastIntent.getStringExtra("memo");
        stepCode = mLastIntent.getIntExtra("stepCode", 0);
    }

    /**
     * Every branch sets the same icon and differs only in text and buttons. In-progress and
     * success show the share button wired to onClick; forbidden and failed hide it. A state with
     * no branch leaves the layout's defaults.
     */
    private void setupView(View view) {
        ImageView authIcon = findTViewById(R.id.auth_state_icon, view);
        TextView authTx = findTViewById(R.id.auth_state_info, view);
        Button authBtn = findTViewById(R.id.auth_state_btn, view);
        switch (state) {
            case STATE_FORBIDDEN:
                authIcon.setImageResource(R.drawable.ads_close);
                authTx.setText("抱歉，您当前登录账号未产生任何订单或订单不符合要求，3个以上真实有效订单方可进行认证。");
                authBtn.setVisibility(View.GONE);
                break;
            case STATE_STEP3:
            case STATE_IN_PROGRESS:
                authIcon.setImageResource(R.drawable.ads_close);
                authTx.setText("您已完成资料提交，我们正在紧张的审核中，预计在1-5个工个日内审核完成，请耐心等候\n" +
                        "审核结束 ,我们会以系统消息的形式通知您结果。\n感谢您的配合!");
                authBtn.setVisibility(View.VISIBLE);
                bindOnClickListener(this, authBtn);
                break;
            case STATE_SUCCESS:
                authIcon.setImageResource(R.drawable.ads_close);
                authTx.setText("恭喜您，已通过审核！祝您接单顺利，心想事成。");
                authBtn.setVisibility(View.VISIBLE);
                bindOnClickListener(this, authBtn);
                break;
            case STATE_FAILED:
                authIcon.setImageResource(R.drawable.ads_close);
                // The memo fills the %s slot, so a memo of "photo unclear" appears on the line
                // after the fixed "reason" header.
                authTx.setText(String.format("抱歉，目前审核不通过。\n\n" +
                        " 原因：\n %s ", memo));
                authBtn.setVisibility(View.GONE);
                // The re-apply button is looked up only in the failed branch, so in other states
                // it keeps the visibility the layout file gives it.
                Button reauth = findTViewById(R.id.auth_reauth_btn, view);
                if (stepCode == -4) {
                    reauth.setVisibility(View.GONE);
                } else {
                    reauth.setVisibility(View.VISIBLE);
                    bindOnClickListener(this, reauth);
                }

                break;
        }
    }

    /**
     * Opens the gallery; the raw pick is ignored and only onCropImage passes a URI on, so fields
     * change only once a crop result arrives.
     */
    private void pickImage(final CropImageCallback callback) {

        imagePicker.startGallery(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Requested size 860x540 matches the 43:27 ratio, since dividing both by 20 gives
                // 43 and 27 (about 1.593), so the crop box and output size agree.
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(860, 540)
                        .setAspectRatio(43, 27);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                if (callback != null)
                    callback.onImage(imageUri);
            }
        });
    }

    /**
     * Same as pickImage but with the camera as source; the crop settings are the same, so photos
     * from either source come out the same size and shape.
     */
    private void shotImage(final CropImageCallback callback) {

        imagePicker.startCamera(this, new ImagePicker.Callback() {
            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                builder.setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setRequestedSize(860, 540)
                        .setAspectRatio(43, 27);
            }

            @Override
            public void onCropImage(Uri imageUri) {
                if (callback != null)
                    callback.onImage(imageUri);
            }
        });
    }


    /**
     * Receives the cropped image URI; each caller shows it in a preview and keeps its path for the
     * upload.
     */
    private interface CropImageCallback {
        void onImage(Uri imageUri);
    }

    /**
     * Dispatches on view id; because each layout binds only its own buttons to this activity,
     * clicks arrive only from the step or panel currently shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //身份证反面-相册
            case R.id.auth_id_back_btn:
                pickImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        idcardBack.setImageURI(imageUri);
                        // The upload later wraps this path in a File, so the URI's path must name
                        // a readable local file.
                        idcardBack_path = imageUri.getPath();
                    }
                });
                break;
            //身份证反面-拍照
            case R.id.auth_id_back_camera_btn:
                shotImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        idcardBack.setImageURI(imageUri);
                        idcardBack_path = imageUri.getPath();
                    }
                });
                break;
            //身份证正面-相册
            case R.id.auth_id_front_btn:
                pickImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        idcardFront.setImageURI(imageUri);
                        idcardFront_path = imageUri.getPath();
                    }
                });
                break;
            //身份证正面-拍照
            case R.id.auth_id_front_camera_btn:
                shotImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        idcardFront.setImageURI(imageUri);
                        idcardFront_path = imageUri.getPath();
                    }
                });
                break;
            //下一步-step1
            case R.id.auth_id_next_btn:
                // Checks run in order: name, ID number present, ID number valid, front photo, back
                // photo. The first failure shows a toast and returns before any upload.
                String name = nameEt.getText().toString();
                String idcard = idEt.getIdCardText();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this,"请输入姓名。",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(idcard)){
                    Toast.makeText(this,"请输入身份证号。",Toast.LENGTH_LONG).show();
                    return;
                }
                String err = IDCardValidate.validate_effective(idcard);
                // The code treats a result equal to the input as valid and shows any other
                // returned text as the error message.
                if(!idcard.equals(err)){
                    Toast.makeText(this,err,Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(idcardFront_path)){
                    Toast.makeText(this,"请选择身份证正面照！",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(idcardBack_path)){
                    Toast.makeText(this,"请选择身份证背面照！",Toast.LENGTH_LONG).show();
                    return;
                }
                // The progress bar is shown before the asynchronous upload, and both callbacks
                // close it before doing anything else.
                showProcessBar();
                AuthApi.register1(name, idcard, new File(idcardFront_path), new File(idcardBack_path), new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        closeProcessBar();
                        // Only code 1 moves on to step 2; AuthApi hands other codes to onFailed.
                        if (code == 1) {
                            Toast.makeText(Authentication.this, "上传完毕", Toast.LENGTH_SHORT).show();
                            toStep2();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object result) {
                        closeProcessBar();
                        // On failure the user stays on step 1 with the fields and photos intact,
                        // so a retry needs only another tap of next.
                        showNetFailDialog(code, msg);
                    }
                });

                break;
            /**
             * 驾驶证反面-相册
             */

            case R.id.auth_licence_back_btn:
                pickImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        licenceBack.setImageURI(imageUri);
                        licenceBack_path = imageUri.getPath();
                    }
                });
                break;
            /**
             * 驾驶证反面-拍照
             */

            case R.id.auth_licence_back_camera_btn:
                shotImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        licenceBack.setImageURI(imageUri);
                        licenceBack_path = imageUri.getPath();
                    }
                });
                break;
            /**
             * 驾驶证正面-相册
             */

            case R.id.auth_licence_front_btn:
                pickImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        licenceFront.setImageURI(imageUri);
                        licenceFront_path = imageUri.getPath();
                    }
                });
                break;
            /**
             * 驾驶证正面-拍照
             */

            case R.id.auth_licence_front_camera_btn:
                shotImage(new CropImageCallback() {
                    @Override
                    public void onImage(Uri imageUri) {
                        licenceFront.setImageURI(imageUri);
                        licenceFront_path = imageUri.getPath();
                    }
                });
                break;
            /**
             *  下一步 step2
             */

            case R.id.auth_licence_next_btn:
                // Checks run in order: first-issue date, front licence photo, back licence photo;
                // the first failure returns before uploading.
                String time = licenceTimeEt.getText().toString();
                if(TextUtils.isEmpty(time)){
                    Toast.makeText(this,"请输入初次申领时间。",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(licenceFront_path)){
                    Toast.makeText(this,"请选择驾照正本！",Toast.LENGTH_LONG).show();
                    return;
                }
                if(TextUtils.isEmpty(licenceBack_path)){
                    Toast.makeText(this,"请选择驾照副本！",Toast.LENGTH_LONG).show();
                    return;
                }
                showProcessBar();
                // Sends only the date and the two licence images.
                AuthApi.register2(time, new File(licenceFront_path), new File(licenceBack_path), new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        closeProcessBar();
                        // Only code 1 moves on to step 3; AuthApi hands other codes to onFailed.
                        if (code == 1) {
                            Toast.makeText(Authentication.this, "上传完毕", Toast.LENGTH_SHORT).show();
                            toStep3();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object result) {
                        closeProcessBar();
                        showNetFailDialog(code, msg);
                    }
                });
                break;

            case R.id.auth_licence_time_et:
                // The date picker opens on today's date.
                Calendar calendar =Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar c = Calendar.getInstance();
                        c.set(year, monthOfYear, dayOfMonth);
                        licenceTimeEt.setText(sdf.format(c.getTime()));
                    }
                },year,month,day);
                datePickerDialog.show();
                break;

            case R.id.auth_phone_finish_btn:
                // The phone number is checked only for being non-empty; any format check is left
                // to the server.
                String phone = phoneEt.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(this,"请输入手机号码。",Toast.LENGTH_LONG).show();
                    return;
                }
                showProcessBar();
                AuthApi.register3(phone, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        closeProcessBar();
                        // Result code 1 replaces step 3 with the in-progress panel; any other code
                        // in onSuccess leaves step 3 on screen.
                        if (code == 1) {

                            container.removeAllViews();
                            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auth_state, container, false);
                            // State must be set before setupView, because setupView chooses its
                            // branch from it; the in-progress branch also shows the share button.
                            state = STATE_IN_PROGRESS;
                            setupView(view);
                            container.addView(view);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg, Object result) {
                        closeProcessBar();
                        showNetFailDialog(code, msg);
                    }
                });
                break;
            /**
             *   重新认证
             */
            case R.id.auth_reauth_btn:
                // Maps the failed-step code to the step to redo; codes other than -1, -2 and -3
                // start again from step 1.
                if (stepCode == -1) {
                    toStep1();
                } else if (stepCode == -2) {
                    toStep2();
                } else if (stepCode == -3) {
                    toStep3();
                } else {
                    toStep1();
                }
                break;

            case R.id.auth_state_btn:
                // Opens a share board limited to four social platforms; choosing one builds a web
                // card with a title, a description and the launcher icon as thumbnail, shares it
                // to that platform, and reports the outcome to the callback field.
                ShareAction mShareAction = new ShareAction(this)
                        .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                UMWeb web = new UMWeb("http://app.example");
                                web.setTitle("老司机代驾喊你来认证啦！");
                                web.setDescription("极速认证，即刻开单");
                                web.setThumb(new UMImage(Authentication.this, R.mipmap.ic_launcher));

                                new ShareAction(Authentication.this).withMedia(web)
                                        .setPlatform(share_media)
                                        .setCallback(callback)
                                        .share();
                            }
                        });
                mShareAction.open();
                break;

            default:
                break;
        }
    }

    /**
     * Inflates the ID layout and rebinds the step 1 widget fields; the path fields are not reset,
     * so a reopened step 1 keeps paths chosen earlier in this activity while the previews show the
     * layout's defaults.
     */
    private void toStep1() {
        container.removeAllViews();

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auth_id, container, false);
        idcardFront = findTViewById(R.id.auth_id_front_img, view);
        idcardBack = findTViewById(R.id.auth_id_back_img, view);
        Button idcardFront_auth = findTViewById(R.id.auth_id_front_btn, view);
        Button idcardBack_auth = findTViewById(R.id.auth_id_back_btn, view);
        Button idcardFront_camera = findTViewById(R.id.auth_id_front_camera_btn, view);
        Button idcardBack_camera = findTViewById(R.id.auth_id_back_camera_btn, view);
        nameEt = findTViewById(R.id.auth_name_et, view);
        idEt = findTViewById(R.id.auth_id_et, view);
        Button nextBtn = findTViewById(R.id.auth_id_next_btn, view);
        bindOnClickListener(this, idcardFront_auth, idcardBack_auth, nextBtn,idcardFront_camera,idcardBack_camera);

        container.addView(view);
    }

    /**
     * The date field is included in the bind list, so a tap on it goes to onClick like a button.
     */
    private void toStep2() {
        container.removeAllViews();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auth_car, container, false);
        licenceFront = findTViewById(R.id.auth_licence_front_img, view);
        licenceBack = findTViewById(R.id.auth_licence_back_img, view);
        Button licenceFront_auth = findTViewById(R.id.auth_licence_front_btn, view);
        Button licenceBack_auth = findTViewById(R.id.auth_licence_back_btn, view);
        Button licenceFront_camera = findTViewById(R.id.auth_licence_front_camera_btn, view);
        Button licenceBack_camera = findTViewById(R.id.auth_licence_back_camera_btn, view);
        licenceTimeEt = findTViewById(R.id.auth_licence_time_et, view);
        licenceTimeEt.setFocusable(false);
        Button nextBtn = findTViewById(R.id.auth_licence_next_btn, view);
        bindOnClickListener(this, licenceFront_auth, licenceBack_auth, nextBtn, licenceFront_camera, licenceBack_camera,licenceTimeEt);

        container.addView(view);
    }

    /**
     * Prefills the phone field with the number held by ProfileTools, so the user can usually just
     * press finish.
     */
    private void toStep3() {
        container.removeAllViews();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.auth_phone, container, false);
        phoneEt = findTViewById(R.id.auth_phone_et, view);
        phoneEt.setText(ProfileTools.getInstance().getPhoneNumber());
        Button finish = findTViewById(R.id.auth_phone_finish_btn, view);
        bindOnClickListener(this, finish);

        container.addView(view);
    }

    /**
     * Forwards permission results to the picker, so it can go on with a gallery or camera request
     * that was waiting on a permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Forwards gallery, camera and crop results to the picker; this is the path that ends in
     * onCropImage and the stored image paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }


    /**
     * On a successful share the screen closes, then a toast confirms it; start, error and cancel
     * do nothing, so after a failed or cancelled share the panel stays open.
     */
    UMShareListener callback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            finish();
            Toast.makeText(Authentication.this, "分享成功啦", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
