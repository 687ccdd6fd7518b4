/*
 * Stand-in for the cardslib library, which no registry serves here: a small working replacement with
 * only the members this app calls. A card view lays out the header and one row per list item.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The rows of a card with a list, one under another.
 */
public class LinearListView extends LinearLayout {
	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
