/*
 * Stand-in for ImagePicker's cropper (the library is not served): the crop settings a caller
 * gives; ImagePicker applies the aspect ratio and size.
 */
package com.linchaolong.android.imagepicker.cropper;

public class CropImage {

    public static class ActivityBuilder {
        public int aspectX;
        public int aspectY;
        public int width;
        public int height;

        public ActivityBuilder setMultiTouchEnabled(boolean enabled) { return this; }
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) { return this; }
        public ActivityBuilder setCropShape(CropImageView.CropShape shape) { return this; }
        public ActivityBuilder setRequestedSize(int width, int height) { this.width = width; this.height = height; return this; }
        public ActivityBuilder setAspectRatio(int x, int y) { aspectX = x; aspectY = y; return this; }
    }
}
