// Stand-in for the support library's SearchView, which can't be had here: the platform SearchView,
// created by the menu's actionViewClass.
package android.support.v7.widget;

import android.content.Context;

/**
 * Unlike the support SearchView, this extends the platform SearchView and has one constructor
 * only.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
}
