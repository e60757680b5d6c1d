// Stand-in for the image library's request builder, which can't be had here: a request is the
// image's Uri, res:///id for a resource.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    private final Uri image;

    private b_2(Uri image) {
        this.image = image;
    }

    public static b_2 a(Uri image) {
        return new b_2(image);
    }

    public static b_2 a(int resId) {
        return new b_2(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    public Uri a() {
        return image;
    }
}
