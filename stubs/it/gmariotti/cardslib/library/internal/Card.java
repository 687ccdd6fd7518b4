/*
 * Stand-in for the cardslib library, which no registry serves here: a small working replacement with
 * only the members this app calls. A card view lays out the header and one row per list item.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public class Card {
	protected Context mContext;
	protected CardHeader mCardHeader;

	public Card(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addCardHeader(CardHeader header) {
		mCardHeader = header;
	}

	public CardHeader getCardHeader() {
		return mCardHeader;
	}

	/**
	 * Adds the card's content to the card view, below the header; a plain card has none.
	 */
	public void setupInnerViewElements(ViewGroup parent) {
	}
}
