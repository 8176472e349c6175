package com.galnovio.wonderfie.gui;

/**
 * One item of an action mode menu. An icon of 0 shows the title only.
 */
public final class ActionMenuItem {

	final int id;
	final String title;
	final int icon;

	public ActionMenuItem(int id, String title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
}
