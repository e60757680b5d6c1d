// Stand-in for the image library's view, which can't be had here: an ImageView that shows its
// controller's image.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 controller) {
        this.controller = controller;
        Uri image = controller.image;
        if ("res".equals(image.getScheme())) {
            setImageResource(Integer.parseInt(image.getLastPathSegment()));
        } else {
            setImageURI(image);
        }
    }
}
