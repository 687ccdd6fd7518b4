package app.core.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public final class IconTinter {
	private IconTinter() {
	}

	/**
	 * Tints the item's icon with the colour resource; an item without an icon stays as it is.
	 */
	public static void tint(Context context, MenuItem item, int colorRes) {
		Drawable icon = item.getIcon();
		if (icon != null) {
			icon.mutate().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
			item.setIcon(icon);
		}
	}
}
