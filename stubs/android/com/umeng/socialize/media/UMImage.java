/*
 * Stand-in for the Umeng share SDK (a share service; not served): a plain stand-in. The board
 * offers the platforms it is given as a dialog; a share goes to Android's share sheet
 * (ACTION_SEND) and reports its result at once.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final Bitmap bitmap;
    final int resource;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resource = 0;
    }

    public UMImage(Context context, int resource) {
        this.bitmap = null;
        this.resource = resource;
    }
}
