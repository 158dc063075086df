// Stand-in for the card library's card with a list, written for this app from how its code calls
// it. See README.md.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * A card with a header and a list of rows. {@link #w()} builds it: the header from {@link #a()},
 * the card's own set-up in {@link #b()}, the rows from {@link #c()}. Each row is inflated from
 * layout {@link #d()} and bound by {@link #a(c_2, View)}.
 */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 row, View view);

    public void w() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c_2> getRows() {
        return rows;
    }

    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Called with the row that was tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row with its card and an optional tap listener. */
    public static class a_3 implements c_2 {
        protected final b_2 parentCard;
        private d_2 listener;

        public a_3(b_2 parentCard) {
            this.parentCard = parentCard;
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        public d_2 getOnItemClickListener() {
            return listener;
        }
    }
}
