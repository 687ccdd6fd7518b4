package app.core.support;

import android.view.View;

/**
 * Hides and shows, with the toolbar, the overlay view that MainActivity hands it.
 */
public class OverlayController {
	private View view;

	public void setView(View view) {
		this.view = view;
	}

	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
