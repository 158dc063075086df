// Stand-in for the card library's card view, written for this app from how its code calls it.
// See README.md.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Shows a card: its header layout bound by the header, then one row a list item, inflated from
 * the card's row layout and bound by the card. A tap on a row calls that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setClickable(card.isClickable());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.getHeader().getLayoutRes(), this, false);
        card.getHeader().a(headerView);
        addView(headerView);
        for (final a_2.c_2 row : card.getRows()) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (row.getOnItemClickListener() != null) {
                        row.getOnItemClickListener().a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card that the view shows. */
    public void a(a_2 card) {
        setCard(card);
    }
}
