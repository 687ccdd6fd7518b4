/*
 * Stand-in for the cardslib library, which no registry serves here: a small working replacement with
 * only the members this app calls. A card view lays out the header and one row per list item.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

/**
 * Shows a card: its header's layout, bound by the header, then the card's content.
 */
public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		CardHeader header = card.getCardHeader();
		if (header != null) {
			View headerView = LayoutInflater.from(getContext()).inflate(header.getInnerLayout(), this, false);
			addView(headerView);
			header.setupInnerViewElements(this, headerView);
		}
		card.setupInnerViewElements(this);
	}

	public void replaceCard(Card card) {
		setCard(card);
	}
}
