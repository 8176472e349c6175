package com.galnovio.wonderfie.gui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that sets up the action bar and can run an action mode on it: while the mode is
 * active the bar shows the mode's items and its close icon in place of up.
 */
public abstract class ActionModeFragment extends Fragment {

	/**
	 * The menu and handlers of one action mode. onCreateMenu adds the items when the mode starts.
	 */
	public abstract static class ActionModeCallback {
		final List<ActionMenuItem> items = new ArrayList<>();
		int closeIcon;

		public abstract void onCreateMenu();

		public abstract void onMenuItemSelected(int id);

		public abstract void onDestroyMode();

		public void addMenuItem(ActionMenuItem item) {
			items.add(item);
		}

		public void setCloseIcon(int closeIcon) {
			this.closeIcon = closeIcon;
		}
	}

	private ActionModeCallback actionMode;

	protected abstract int getLayoutId();

	protected abstract boolean hasActionBar();

	protected abstract boolean hasHomeEnabled();

	protected abstract String getTitleText();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			if (hasActionBar()) {
				actionBar.setTitle(getTitleText());
				actionBar.setDisplayHomeAsUpEnabled(hasHomeEnabled());
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

	/**
	 * Returns true if the fragment used the back press.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	public boolean isActionModeActive() {
		return actionMode != null;
	}

	public void startActionMode(ActionModeCallback callback) {
		actionMode = callback;
		callback.items.clear();
		callback.onCreateMenu();
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null && callback.closeIcon != 0) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(callback.closeIcon);
		}
		getActivity().invalidateOptionsMenu();
	}

	public void finishActionMode() {
		ActionModeCallback callback = actionMode;
		actionMode = null;
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			// null puts back the theme's up icon
			actionBar.setHomeAsUpIndicator(null);
			actionBar.setDisplayHomeAsUpEnabled(hasHomeEnabled());
		}
		getActivity().invalidateOptionsMenu();
		callback.onDestroyMode();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (actionMode != null) {
			for (ActionMenuItem item : actionMode.items) {
				MenuItem menuItem = menu.add(Menu.NONE, item.id, Menu.NONE, item.title);
				if (item.icon != 0) {
					menuItem.setIcon(item.icon);
				}
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (actionMode != null) {
			actionMode.onMenuItemSelected(item.getItemId());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
