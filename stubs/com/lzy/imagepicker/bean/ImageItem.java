/* Stand-in for the image picker's ImageItem (com.lzy.imagepicker, not served by any registry): a picked image. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
