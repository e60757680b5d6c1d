// Stand-in for the support library's Fragment, which can't be had here: the host's platform Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one extends android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {
}
