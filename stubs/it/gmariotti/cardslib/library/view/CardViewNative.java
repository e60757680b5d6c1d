// Stand-in for the card library's card view, which can't be had here: draws a list card's header
// and rows, and passes a row's tap to that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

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
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.header.layoutId, this, false);
        card.header.a(headerView);
        addView(headerView);
        for (final a_2.c_2 child : card.children) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.listener != null) {
                        child.listener.a(child);
                    }
                }
            });
            addView(row);
        }
    }

    /** Shows a new card in place of the one shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
