/* Stand-in for the image picker's ImageLoader (com.lzy.imagepicker, not served by any registry): draws a picture for the grid. */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
