// Stand-in for the card library's card, written for this app from how its code calls it: the
// library's own build names no served package. See README.md.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card: its context, and whether a tap on the card as a whole is taken. */
public abstract class b_2 {
    protected final Context v;
    boolean clickable = true;

    public b_2(Context context) {
        v = context;
    }

    /** Sets whether the card itself takes taps; its rows take theirs either way. */
    protected void a(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }
}
