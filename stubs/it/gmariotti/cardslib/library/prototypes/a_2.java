// Stand-in for the card library's list card, which can't be had here: a header and one row per
// child, built by w() and drawn by CardViewNative.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        children = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 child, View view);

    /** The list's own loading indicator: this stand-in draws none, so the choice is only taken. */
    protected void a(boolean shown) {
    }

    /** A row of the list, with the listener that a tap on it calls. */
    public abstract static class c_2 {
        public d_2 listener;
    }

    public static class a_3 extends c_2 {
        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    public interface d_2 {
        void a(c_2 child);
    }
}
