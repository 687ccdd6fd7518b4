/*
 * Stand-in for the cardslib library, which no registry serves here: a small working replacement with
 * only the members this app calls. A card view lays out the header and one row per list item.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * A card whose content is a list: init() builds the header and the items; each item is a row of
 * getChildLayoutId(), bound by setupChildView, and a tap on it reaches the item's listener.
 */
public abstract class CardWithList extends Card {

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		protected Card mParentCard;
		protected OnItemClickListener mOnItemClickListener;

		public DefaultListObject(Card parentCard) {
			mParentCard = parentCard;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}
	}

	protected List<ListObject> mChildren;

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		addCardHeader(initCardHeader());
		initCard();
		mChildren = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(int position, ListObject object, View convertView, ViewGroup parent);

	@Override
	public void setupInnerViewElements(ViewGroup parent) {
		final LinearListView list = new LinearListView(getContext());
		for (int i = 0; i < mChildren.size(); i++) {
			final int position = i;
			final ListObject object = mChildren.get(i);
			View row = LayoutInflater.from(getContext()).inflate(getChildLayoutId(), list, false);
			list.addView(setupChildView(position, object, row, list));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (object.getOnItemClickListener() != null) {
						object.getOnItemClickListener().onItemClick(list, view, position, object);
					}
				}
			});
		}
		parent.addView(list);
	}
}
