// Stand-in for the card library's card header, written for this app from how its code calls it.
// See README.md.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header: its layout, its title {@link #A}, and {@link #a(View)} that binds the layout. */
public abstract class i {
    public String A;
    private final int layoutRes;

    public i(Context context, int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    /** Binds the inflated header layout. */
    public abstract void a(View view);
}
