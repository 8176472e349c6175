/*
 * Shows the member's recordings from the local mylive_mstr table through LiveRecordAdapter,
 * reading the table synchronously in loadRecords. After that first read, a background thread calls
 * fetchLives and, if it returns a positive count, reads the table again on the UI thread. A long
 * press opens an action mode with select all and delete items; the selection map is the adapter's
 * own, and closing the mode clears it. Deleting sends the ids to LiveRepository and then reloads
 * from the table instead of editing the list in memory.
 */
package com.galnovio.wonderfie.member.live;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.ActionMenuItem;
import com.galnovio.wonderfie.gui.ActionModeFragment;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.member.cache.LiveRepository;
import com.galnovio.wonderfie.util.LiveUrlLauncher;
import com.galnovio.wonderfiemember.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class MyLiveFragment extends ActionModeFragment {

	LiveRecordAdapter adapter;
	private final List<LiveRecord> records = new ArrayList<LiveRecord>();
	private TextView emptyView;

	// UI
	ListView listView;
	/**
	 * True only between a long press and onDestroyMode; during that time taps toggle rows instead
	 * of opening them.
	 */
	boolean selectionMode = false;
	LongSparseArray<LiveRecord> selectedRecords = new LongSparseArray<>();
	LiveRepository database;
	/**
	 * Stops a second fetch thread from starting while one launched by this instance is still
	 * running.
	 */
	boolean loadStarted = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_live;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected boolean hasHomeEnabled() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.wf_live_videos);
	}

	@Override
	public boolean handleBackPressed() {
		// Back first closes the action mode, which runs onDestroyMode and drops the selection,
		// instead of leaving the screen.
		if (isActionModeActive()) {
			finishActionMode();
			return true;
		} else {
			return super.handleBackPressed();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		database = new LiveRepository();
		listView = (ListView) getView().findViewById(android.R.id.list);
		emptyView = (TextView) getView().findViewById(R.id.tvEmpty);

		adapter = new LiveRecordAdapter(getActivity());
		// Shares the adapter's map so taps here and getView see the same selection.
		selectedRecords = adapter.getSelectedItems();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof LiveRecord) {
					LiveRecord record = (LiveRecord) obj;
					if (selectionMode) {
						// selection mode
						View selectionView = view.findViewById(R.id.ivSelect);
						if (selectionView.isSelected()) {
							selectionView.setSelected(false);
							// Keyed by record id, matching the lookup in
							// LiveRecordAdapter.getView.
							selectedRecords.remove(record.getId());
						} else {
							selectionView.setSelected(true);
							selectedRecords.put(record.getId(), record);
						}
					} else {
						LiveUrlLauncher.open(getActivity(), record.getUrl());
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				boolean ret = false;
				if (obj instanceof LiveRecord && !selectionMode) {

					// Menu ids 100 and 101 are matched only in onMenuItemSelected below.
					ActionModeFragment.ActionModeCallback cb = new ActionModeCallback() {
						@Override
						public void onCreateMenu() {
							addMenuItem(new ActionMenuItem(100, getString(R.string.wf_basic_select_all), 0));
							addMenuItem(new ActionMenuItem(101, getString(R.string.wf_basic_delete), 0));
						}

						@Override
						public void onMenuItemSelected(int id) {
							if (id == 100) {
								// Puts every loaded record into the map, replacing entries that
								// are already checked, then redraws the check icons.
								for (LiveRecord record : adapter.getRecords()) {
									selectedRecords.put(record.getId(), record);
								}
								adapter.notifyDataSetChanged();
							} else if (id == 101) {
								// Collects the map's values in key order and reduces them to ids
								// for the repository.
								List<LiveRecord> selected = new ArrayList<>();
								for (int i = 0; i < selectedRecords.size(); i++) {
									selected.add(selectedRecords.get(selectedRecords.keyAt(i)));
								}
								WFApp.getInstance().showProgress(getActivity(), "", true);
								List<Integer> ids = new ArrayList<>();
								for (LiveRecord record : selected) {
									ids.add(record.getId());
								}
								LiveRepository.deleteLives(ids, new LiveRepository.DeleteCallback() {
									@Override
									public void onSuccess() {
										// Rereads the list from the table; that reread also
										// empties the selection while the action mode stays open.
										WFApp.getInstance().hideProgress();
										// update
										loadRecords();
									}

									@Override
									public void onFailure() {
										WFApp.getInstance().hideProgress();
										Toast.makeText(getActivity(), R.string.wf_live_delete_failed,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

						@Override
						public void onDestroyMode() {
							// Ends selection for both the fragment and the adapter, so rows show
							// no check icons.
							adapter.setSelectionEnabled(false);
							selectionMode = false;
							selectedRecords.clear();
							adapter.notifyDataSetChanged();
						}
					};
					cb.setCloseIcon(R.drawable.basic_ic_title_close);
					startActionMode(cb);

					// The mode starts before the pressed row is checked, and the notify call
					// redraws every row with its icon visible.
					View selectionView = view.findViewById(R.id.ivSelect);
					selectedRecords.put(((LiveRecord) obj).getId(), (LiveRecord) obj);
					selectionView.setSelected(true);
					adapter.setSelectionEnabled(true);
					selectionMode = true;
					adapter.notifyDataSetChanged();

					ret = true;
				}
				return ret;
			}
		});

		// Shows whatever the table already holds before the background fetch finishes.
		loadRecords();
		if (!loadStarted) {
			loadStarted = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; only a positive count triggers a reread, so zero or
					// a negative value leaves the list as it is.
					int fetched = database.fetchLives();
					// A screen left during the fetch has no activity any more and no list to refresh.
					Activity activity = getActivity();
					if (fetched > 0 && activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadRecords();
							}
						});
					}
					// Reset whether or not anything was fetched, so a later onActivityCreated can
					// start another fetch.
					loadStarted = false;
				}
			}).start();
		}
	}

	void loadRecords() {
		// Clears and rebuilds records on every call, while holding a lock on the list.
		synchronized (records) {
			this.records.clear();
			List<LiveRecord> lives = new ArrayList<>();
			// the member's own lives, newest first
			Cursor cursor = database.query("mylive_mstr", "*", "mylive_mem_seq=?",
					new String[]{MemberSession.getInstance().getMemberSeq()},
					"mylive_added desc,mylive_seq desc");
			// A null cursor leaves the list empty and shows the empty view.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						LiveRecord record = new LiveRecord();
						// Column indexes are looked up by name on each row; mylive_seq becomes the
						// id used for selection and deletion.
						record.id = cursor.getInt(cursor.getColumnIndex("mylive_seq"));
						record.title = cursor.getString(cursor.getColumnIndex("mylive_name"));
						record.imageUrl = cursor.getString(cursor.getColumnIndex("mylive_image"));
						record.url = cursor.getString(cursor.getColumnIndex("mylive_live_url"));
						record.addedDate = cursor.getString(cursor.getColumnIndex("mylive_added"));
						record.duration = cursor.getLong(cursor.getColumnIndex("mylive_duration"));
						record.type = cursor.getInt(cursor.getColumnIndex("mylive_type"));
						lives.add(record);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			this.records.addAll(lives);
			if (this.records.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			// The selection is cleared because the adapter receives newly built LiveRecord
			// instances.
			selectedRecords.clear();
			adapter.setRecords(this.records);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image loads while the fragment is paused.
		ImageLoader.getInstance().stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Rebinding on resume requests the visible rows' images again.
			adapter.notifyDataSetChanged();
		}
	}
}
