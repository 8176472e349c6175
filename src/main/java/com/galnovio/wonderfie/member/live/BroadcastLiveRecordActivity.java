/*
 * Pages through the member's recordings with LiveRepository.loadLives, adding each page to
 * records, sorting the list newest first and passing it to LiveRecordAdapter until the repository
 * reports the end. The activity and the adapter share one LongSparseArray of selected records
 * keyed by record id, so taps, select all and delete all change the map that getView reads to draw
 * check marks. The canLoad flag stops a pull to refresh from starting a second page chain while
 * one is running; it is reset only when the last page arrives or a load fails. Deleting sends the
 * selected ids to the repository and, on success, removes those records from the local list.
 */
package com.galnovio.wonderfie.member.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.cache.LiveRepository;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfie.util.LiveUrlLauncher;
import com.galnovio.wonderfiemember.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the member's broadcast recordings fetched page by page from LiveRepository. A long press enters
 * selection mode, which swaps the action bar for a bar with select all, delete and cancel.
 */
public class BroadcastLiveRecordActivity extends MemberLoginBaseActivity implements View.OnClickListener {

	private LiveRecordAdapter adapter;
	/**
	 * Collects every page of the current load chain; it is cleared before a fresh load starts from
	 * page 0.
	 */
	private final List<LiveRecord> records = new ArrayList<LiveRecord>();
	private TextView emptyView;

	// UI
	ListView listView;
	LinearLayout selectionBar;
	SwipeRefreshLayout refreshLayout;
	TextView selectAllButton;
	ImageView cancelButton;
	TextView deleteButton;
	private boolean selectionMode = false;
	/**
	 * Replaced in setupViews by the adapter's own map, so both sides work on the same selection.
	 */
	private LongSparseArray<LiveRecord> selectedRecords = new LongSparseArray<>();

	// list
	private int page = 0;
	private int pageOffset = 0;
	/**
	 * False while a load chain is running; it blocks both the refresh and the initial load from
	 * restarting it.
	 */
	private boolean canLoad = true;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast_live_record;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.tvEmpty);
		selectionBar = (LinearLayout) findViewById(R.id.selection_bar);
		selectAllButton = (TextView) findViewById(R.id.btnSelectAll);
		cancelButton = (ImageView) findViewById(R.id.btnCancel);
		deleteButton = (TextView) findViewById(R.id.btnDelete);

		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);

		adapter = new LiveRecordAdapter(this);
		// Sharing the adapter's map means getView shows the selection recorded by these listeners
		// without any copying.
		selectedRecords = adapter.getSelectedItems();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj instanceof LiveRecord) {
					if (selectionMode) {
						// selection mode
						View selectionView = view.findViewById(R.id.ivSelect);
						if (selectionView.isSelected()) {
							selectionView.setSelected(false);
							// The row id equals the record id because LiveRecordAdapter.getItemId
							// returns getId, so this key matches the one used by the long press
							// and select all.
							selectedRecords.remove(id);
						} else {
							selectionView.setSelected(true);
							selectedRecords.put(id, (LiveRecord) adapter.getItem(position));
						}
					} else {
						LiveUrlLauncher.open(BroadcastLiveRecordActivity.this, ((LiveRecord) obj).getUrl());
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				boolean ret = false;
				// Only the first long press starts selection mode; later ones return false and
				// leave the event unconsumed.
				if (obj instanceof LiveRecord && !selectionMode) {
					View selectionView = view.findViewById(R.id.ivSelect);
					selectedRecords.put(((LiveRecord) obj).getId(), (LiveRecord) adapter.getItem(position));
					selectionView.setSelected(true);
					selectionBar.setVisibility(View.VISIBLE);
					getActionBar().hide();
					adapter.setSelectionEnabled(true);
					selectionMode = true;
					// Redraws every visible row so the selection icons appear, with the pressed
					// row already checked.
					adapter.notifyDataSetChanged();
					// Returning true consumes the press so it is not also handled as a tap.
					ret = true;
				}
				return ret;
			}
		});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
		refreshLayout.setColorSchemeColors(Color.parseColor("#679c00"));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// The spinner is shown even when canLoad is false, because the running chain hides
				// it when it finishes.
				refreshLayout.setRefreshing(true);
				emptyView.setVisibility(View.GONE);
				if (canLoad) {
					canLoad = false;
					// Resetting page and clearing records before loading makes a refresh rebuild
					// the list from scratch instead of adding the same pages again.
					page = 0;
					pageOffset = 0;
					records.clear();
					loadRecords();
				}

			}
		});

		// start the first load once the layout is attached
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				// Same steps as onRefresh, so the first load also sets canLoad and starts from
				// page 0.
				refreshLayout.setRefreshing(true);
				emptyView.setVisibility(View.GONE);
				if (canLoad) {
					canLoad = false;
					page = 0;
					pageOffset = 0;
					records.clear();
					loadRecords();
				}
			}
		});
	}

	@Override
	protected String getAnalyticsTitle() {
		return getString(R.string.ga_live_record);
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.wf_live_videos);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCancel) {
			selectionBar.setVisibility(View.GONE);
			adapter.setSelectionEnabled(false);
			getActionBar().show();
			selectionMode = false;
			// Leaving selection mode empties the shared map, so the next long press starts with a
			// single checked row.
			selectedRecords.clear();
			adapter.notifyDataSetChanged();
		} else if (id == R.id.btnSelectAll) {
			// Iterates the adapter's list, which holds every record loaded so far; records that
			// are already selected are simply put again.
			for (LiveRecord record : adapter.getRecords()) {
				selectedRecords.put(record.getId(), record);
			}
			adapter.notifyDataSetChanged();
		} else if (id == R.id.btnDelete) {
			// Copies the map values into a list in key order; an empty selection still calls
			// deleteRecords, with no ids.
			List<LiveRecord> selected = new ArrayList<>();
			for (int i = 0; i < selectedRecords.size(); i++) {
				selected.add(selectedRecords.get(selectedRecords.keyAt(i)));
			}
			deleteRecords(selected);
		}
	}



	private void loadRecords() {
		LiveRepository.loadLives(page, pageOffset, new LiveRepository.LoadCallback() {
			@Override
			public void onLoaded(List<LiveRecord> records, boolean end) {

				if (records.size() > 0) {
					synchronized (BroadcastLiveRecordActivity.this.records) {
						BroadcastLiveRecordActivity.this.records.addAll(records);
					}
				}
				synchronized (BroadcastLiveRecordActivity.this.records) {
					if (BroadcastLiveRecordActivity.this.records.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					// Sorting after each page keeps the merged list in comparator order, whatever
					// order the rows come back in.
					Collections.sort(BroadcastLiveRecordActivity.this.records, new AddedDateComparator());
					// The selection is cleared on every page because the adapter receives a
					// rebuilt list.
					selectedRecords.clear();
					adapter.setRecords(BroadcastLiveRecordActivity.this.records);
				}

				// Only the final page re-enables loading and stops the spinner; otherwise this
				// callback requests the next page, so pages are fetched one after another.
				if (end) {
					canLoad = true;
					refreshLayout.setRefreshing(false);
				} else {
					page++;
					loadRecords();
				}

			}

			@Override
			public void onFailure() {
				if (!isFinishing()) {
					canLoad = true;
					refreshLayout.setRefreshing(false);
					// On failure the empty view appears only when nothing from earlier pages is on
					// screen.
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(BroadcastLiveRecordActivity.this, R.string.wf_basic_network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void deleteRecords(final List<LiveRecord> selected) {
		// The progress indicator stays up until one of the two callbacks below hides it.
		WFApp.getInstance().showProgress(this, "", true);
		List<Integer> ids = new ArrayList<>();
		for (LiveRecord record : selected) {
			ids.add(record.id);
		}
		LiveRepository.deleteLives(ids, new LiveRepository.DeleteCallback() {
			@Override
			public void onSuccess() {

				WFApp.getInstance().hideProgress();

				// update
				synchronized (records) {

					// removeAll matches with LiveRecord.equals, which compares ids only, so any
					// instance with a selected id is removed.
					records.removeAll(selected);

					// Java locks are reentrant, so entering the same lock again here does not
					// block.
					synchronized (records) {
						if (records.size() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						Collections.sort(records, new AddedDateComparator());
						// Only the checked set is emptied here; selection mode stays on after the
						// deletion.
						selectedRecords.clear();
						adapter.setRecords(records);
					}
				}

			}

			@Override
			public void onFailure() {
				WFApp.getInstance().hideProgress();
				Toast.makeText(BroadcastLiveRecordActivity.this, R.string.wf_live_delete_failed, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}


	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Rebinding runs displayImage again for visible rows, so their images are requested
			// again after onPause stopped loading.
			adapter.notifyDataSetChanged();
		}
	}

	// newest first
	private static final class AddedDateComparator implements Comparator<LiveRecord> {
		@Override
		public int compare(LiveRecord lhs, LiveRecord rhs) {
			// Dates are compared as plain strings in reverse, so newest-first order holds only
			// when the strings sort by time; a null date becomes the empty string, which is the
			// smallest value and therefore sorts last.
			String lhsAdded = lhs.getAddedDate() == null ? "" : lhs.getAddedDate();
			String rhsAdded = rhs.getAddedDate() == null ? "" : rhs.getAddedDate();
			int result = rhsAdded.compareTo(lhsAdded);
			if (result != 0) {
				return result;
			}
			// Ties put the higher id first: with equal dates, lhs id 7 against rhs id 4 returns
			// -1, so 7 comes before 4.
			return rhs.getId() < lhs.getId() ? -1 : (rhs.getId() == lhs.getId() ? 0 : 1);
		}
	}
}
