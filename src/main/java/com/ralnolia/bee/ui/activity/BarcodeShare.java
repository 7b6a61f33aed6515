/*
 * Builds a QR code for the signed-in user and lets them share it. initView picks the text to
 * encode: an update link by default, or a spread link carrying the user_id for agents. It then
 * fetches the user's thumbnail through the Fresco pipeline. Whichever data-source callback runs
 * draws the code, using the thumbnail or the launcher icon as the logo, then stores it in the
 * bitmap field and shows it. The share button opens a board of four platforms, and picking one
 * sends the text plus whatever the bitmap field holds at that moment.
 */
package com.ralnolia.bee.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeShare extends BaseActivity {
    /**
     * Shows the generated code and is set by both data-source callbacks.
     */
    private ImageView settings_barcode;
    private Button shareBt;
    /**
     * Latest generated code, which the share board reads when a platform is picked; it stays null
     * until one of the data-source callbacks assigns it.
     */
    private Bitmap bitmap;

    /**
     * Result handler for every share started from the board; only onResult acts, by showing a long
     * toast, while start, error and cancel do nothing.
     */
    UMShareListener callback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(BarcodeShare.this, "分享成功啦", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.share_barcode);
        initBanner();
        shareBt = (Button) findViewById(R.id.barcode_share);
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This first ShareAction only shows the board of four platforms; its click
                // callback builds a second ShareAction that actually sends to the chosen platform.
                ShareAction mShareAction = new ShareAction(BarcodeShare.this).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The bitmap field is read when the platform is clicked, not when
                                // the board is built, so a code finished after the board opened is
                                // still the one shared.
                                UMImage image = new UMImage(BarcodeShare.this, bitmap);
                                new ShareAction(BarcodeShare.this)
                                        .withText("推荐使用蜜蜂出行")
                                        .withMedia(image)
                                        .setPlatform(share_media)
                                        .setCallback(callback)
                                        .share();
                            }
                        });
                mShareAction.open();
            }
        });
        settings_barcode = (ImageView) findViewById(R.id.settings_barcode);
        LoginBean loginBean = ProfileTools.getInstance().getLoginBean();
        // Text encoded in the code; agents get the spread link instead, ending in their user_id,
        // so user_id 42 gives a link ending in "?uid=42".
        String finalUrl = "http://app.host.example/bee/UpdateController/update/APP_ID_PLACEHOLDER/Android";
        if (loginBean.is_bee_agent) {
            finalUrl = "http://app.host.example/bee/spread?uid=" + loginBean.user_id;
        }
        // The progress bar stays up until one of the two data-source callbacks closes it on the UI
        // thread.
        showProcessBar();
        // The thumbnail path is appended straight to the host with no separator, so it is used
        // exactly as stored in the login bean.
        String url = "http://app.host.example" + ProfileTools.getInstance().getLoginBean().thumbnail;
        Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, this);
        // finalUrl is reassigned above, so the anonymous subscriber needs this final copy to
        // capture it.
        final String finalUrl1 = finalUrl;
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // CallerThreadExecutor runs these callbacks on whatever thread delivers the
                // result, and the pipeline releases the bitmap once this returns. So the code
                // (400 x 400 pixels) is drawn here and only the view work is posted to the UI
                // thread.
                final Bitmap code = CodeCreator.createQRCode(finalUrl1, 400, 400, bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessBar();
                        // The parameter "bitmap" shadows the field, which is why the field is
                        // written as BarcodeShare.this.bitmap.
                        BarcodeShare.this.bitmap = code;
                        settings_barcode.setImageBitmap(BarcodeShare.this.bitmap);
                    }
                });
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessBar();
                        // With no thumbnail, the launcher icon becomes the logo. This path decodes
                        // and encodes on the UI thread because there is no pipeline bitmap that
                        // must be used before the callback returns.
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        BarcodeShare.this.bitmap = CodeCreator.createQRCode(finalUrl1, 400, 400, logo);
                        settings_barcode.setImageBitmap(BarcodeShare.this.bitmap);
                    }
                });
            }
        }, CallerThreadExecutor.getInstance());
    }

    @Override
    protected void initData() {

    }

    /**
     * Decodes drawable resource id, compresses it to JPEG at quality 100 in memory, then writes
     * the bytes to the file path name. A FileNotFoundException is printed and rethrown to the
     * caller; any other IOException is printed and swallowed, so the method returns normally. The
     * try-with-resources closes the stream in both cases.
     */
    public void drawableTofile(int id, String name) throws FileNotFoundException {
        File file = new File(name);
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), id);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapdata);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button dialog with the barcode-share failure text.
     */
    private void showFailDialog() {
        String[] buttons = {getString(R.string.button_close)};
        MessageDialog dialog = new MessageDialog(this,
                "1000", MessageDialog.STYLE_VERTICAL_1, null,
                getString(R.string.text_barcode_share_fail), buttons);
        dialog.show();
    }

}
