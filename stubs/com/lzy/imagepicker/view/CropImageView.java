/* Stand-in for the image picker's CropImageView (com.lzy.imagepicker, not served by any registry): only its crop styles. */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
