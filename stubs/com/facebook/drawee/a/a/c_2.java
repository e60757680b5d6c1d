// Stand-in for the image library's controller builder, which can't be had here; what it builds is
// itself, the controller of one image.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c_2 {
    public Uri image;

    public c_2 a(Uri request) {
        image = request;
        return this;
    }

    /** Animation autoplay: this stand-in shows still images only, so the choice is only taken. */
    public c_2 a(boolean autoPlay) {
        return this;
    }

    /** The view's old controller: this stand-in keeps nothing from it. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
