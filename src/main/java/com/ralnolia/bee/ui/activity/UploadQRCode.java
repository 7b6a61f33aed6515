/*
 * Lets the user view and replace two payment QR code images, one for each type, and toggle the
 * profile's open-QR-code flag. onCreate finds the views, then loadData reads the cached paths from
 * the ProfileTools login bean, adds a fixed host prefix, and shows either the image or an upload
 * prompt. Tapping an image or its tip text opens the gallery through ImagePicker, which crops the
 * picture to a 512x512 square. The cropped file is uploaded with UploadQRCodeApi, and on code 0
 * the returned path is written back to the login bean. Permission and activity results are
 * forwarded to the picker so the pick can complete.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.UploadQRCodeApi;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.SwitchView.SwitchView;

public class UploadQRCode extends BaseActivity {

    private SimpleDraweeView img_weixin;
    private SimpleDraweeView img_alipay;
    private TextView txt_weixin_tips;
    private TextView txt_alipay_tips;
    private Button btn_ok;
    private SwitchView cb_open;

    /**
     * Set in loadData: HTML text with a colored update prompt when a code exists, and plain upload
     * text when it does not.
     */
    private String UploadedTips = "";
    private String NoUploadTips = "";
    /**
     * Full image URLs, or null when the login bean has no path for that type.
     */
    private String wx_qr_code = null;
    private String alipay_qr_code = null;
    /**
     * Created in initView and shared by the gallery launch and the forwarded result callbacks.
     */
    ImagePicker imagePicker;

    @Override
    protected void initView() {
        imagePicker = new ImagePicker();
        imagePicker.setTitle("选择图片");
        imagePicker.setCropImage(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_qrcode);
        initBanner();
        setupUI();
        loadData();
    }

    private void setupUI() {
        img_weixin = (SimpleDraweeView) findViewById(R.id.img_weixin);
        img_alipay = (SimpleDraweeView) findViewById(R.id.img_alipay);
        txt_weixin_tips = (TextView) findViewById(R.id.txt_weixin_tips);
        txt_alipay_tips = (TextView) findViewById(R.id.txt_alipay_tips);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        cb_open = (SwitchView) findViewById(R.id.cb_open);

        img_weixin.setOnClickListener(imgClickListener);
        img_alipay.setOnClickListener(imgClickListener);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each click writes the switch's current state straight to the profile, with no separate
        // save step.
        cb_open.setOnClickCheckedListener(new SwitchView.onClickCheckedListener() {
            @Override
            public void onClick() {
                ProfileTools.getInstance().setIsOpenQRCode(cb_open.isChecked());
            }
        });
    }

    private void loadData() {
        wx_qr_code = ProfileTools.getInstance().getLoginBean().wx_qr_code;
        // Only a non-null path gets the host prefix, so null still means "not uploaded" when the
        // tip text is chosen below.
        if (wx_qr_code != null) {
            wx_qr_code = "http://qrcode-host.example" + wx_qr_code;
        }
        alipay_qr_code = ProfileTools.getInstance().getLoginBean().alipay_qr_code;
        if (alipay_qr_code != null) {
            alipay_qr_code = "http://qrcode-host.example" + alipay_qr_code;
        }
        UploadedTips = getString(R.string.text_upload_qr_code_uploaded) + "<font color='#FAC102'>" + getString(R.string.text_upload_qr_code_update) + "</font>";
        NoUploadTips = getString(R.string.text_upload_qr_code_upload_tips);
        txt_weixin_tips.setText(wx_qr_code != null ? Html.fromHtml(UploadedTips) : NoUploadTips);
        txt_weixin_tips.setOnClickListener(txtClickListener);
        txt_alipay_tips.setText(alipay_qr_code != null ? Html.fromHtml(UploadedTips) : NoUploadTips);
        txt_alipay_tips.setOnClickListener(txtClickListener);
        if (!TextUtils.isEmpty(wx_qr_code)) {
            img_weixin.setImageURI(Uri.parse(wx_qr_code));
        }
        if (!TextUtils.isEmpty(alipay_qr_code)) {
            img_alipay.setImageURI(Uri.parse(alipay_qr_code));
        }
        // The switch starts from the stored flag, the same one its click listener writes.
        cb_open.setChecked(ProfileTools.getInstance().isOpenQRCode());
    }

    /**
     * Both listeners map the tapped view to its image, so the image and its tip text start the
     * same pick.
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == img_weixin) {
                toChooeseImage(img_weixin);
            } else if (v == img_alipay) {
                toChooeseImage(img_alipay);
            }
        }
    };
    private View.OnClickListener txtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == txt_weixin_tips) {
                toChooeseImage(img_weixin);
            } else if (v == txt_alipay_tips) {
                toChooeseImage(img_alipay);
            }
        }
    };

    /**
     * v picks the target: img_weixin uploads as type "wx" and any other view as "alipay". The same
     * view later shows the cropped image.
     */
    private void toChooeseImage(final ImageView v) {
        imagePicker.startGallery(UploadQRCode.this, new ImagePicker.Callback() {

            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void onCropImage(final Uri imageUri) {
                // The progress bar opens before the upload and is closed on both the success and
                // the failure path.
                showProcessBar("上传中...");
                String type;
                if (v == img_weixin) {
                    type = "wx";
                } else {
                    type = "alipay";
                }
                // The upload is given the path part of the cropped image's URI, together with the
                // type string.
                UploadQRCodeApi.upload(UploadQRCode.this, imageUri.getPath(), type, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        // Only code 0 counts as success. The returned path replaces the cached
                        // one, and the preview shows the local cropped file; any other code fails.
                        if (code == 0) {
                            if (v == img_weixin) {
                                // result is cast to String and stored raw, without the host prefix
                                // that loadData adds when reading it.
                                ProfileTools.getInstance().getLoginBean().wx_qr_code = (String) result;
                            } else {
                                ProfileTools.getInstance().getLoginBean().alipay_qr_code = (String) result;
                            }
                            closeProcessBar();
                            Toast.makeText(UploadQRCode.this, "收款码上传成功", Toast.LENGTH_SHORT).show();
                            v.setImageURI(imageUri);
                            v.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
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

            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // The crop is fixed to a 1:1 rectangle with guidelines on, and the output is
                // requested at 512 by 512 pixels.
                builder
                        .setGuidelines(CropImageView.Guidelines.ON)// 开启辅助线
                        .setCropShape(CropImageView.CropShape.RECTANGLE)//矩形
                        .setRequestedSize(512, 512)
                        .setAspectRatio(1, 1);
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the picker can continue once its permission request has been answered.
        imagePicker.onRequestPermissionsResult(UploadQRCode.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the picker receives the results of the gallery and crop activities it
        // started.
        imagePicker.onActivityResult(UploadQRCode.this, requestCode, resultCode, data);
    }
}
