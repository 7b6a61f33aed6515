/*
 * Stand-in for the Umeng share SDK (a share service; not served): a plain stand-in. The board
 * offers the platforms it is given as a dialog; a share goes to Android's share sheet
 * (ACTION_SEND) and reports its result at once.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text = "";

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) { displayList = list; return this; }
    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) { boardListener = listener; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }
    /**
     * The image is dropped, so only text reaches the share sheet, whereas the Umeng SDK sends the
     * image to the chosen platform.
     */
    public ShareAction withMedia(UMImage image) { return this; }
    public ShareAction withMedia(UMWeb web) { text = web.title + " " + web.description + " " + web.url; return this; }
    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    /** The share board: one entry a platform. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            // Entries show the enum constant's name, while Umeng's board shows each platform's
            // icon and label.
            names[i] = displayList[i].toString();
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            if (boardListener != null) {
                boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
            }
        }).show();
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chosen platform only titles the chooser, and the user may send to any app.
            activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
            if (callback != null) {
                callback.onResult(platform);
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
        }
    }
}
