/*
 * Stand-in for the cardslib library, which no registry serves here: a small working replacement with
 * only the members this app calls. A card view lays out the header and one row per list item.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
	protected Context mContext;
	protected int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	/**
	 * Binds the header's inflated layout.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
