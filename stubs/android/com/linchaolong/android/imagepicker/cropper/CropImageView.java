/*
 * Stand-in for ImagePicker's cropper (the library is not served): the crop options' types.
 */
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
