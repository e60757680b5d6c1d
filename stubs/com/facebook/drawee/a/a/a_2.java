// Stand-in for the image library's entry point, which can't be had here: hands out controller builders.
package com.facebook.drawee.a.a;

public class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}
