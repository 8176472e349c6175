/*
 * Binds LiveRecord rows into item_live_record views for both the broadcast screen and
 * MyLiveFragment. Callers replace the whole list with setRecords and switch selection display with
 * setSelectionEnabled. The selected map is created here and handed out by getSelectedItems, so
 * callers change it directly and getView reads it to check rows. Row ids are record ids, so click
 * listeners receive the same id that is used as the selection key.
 */
package com.galnovio.wonderfie.member.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.util.ClipboardHelper;
import com.galnovio.wonderfie.util.RemoteImageLoader;
import com.galnovio.wonderfiemember.R;

import java.util.ArrayList;
import java.util.List;

public final class LiveRecordAdapter extends BaseAdapter {

	/**
	 * This list is filled by copying in setRecords, so later changes to a caller's list show only
	 * after the next setRecords call.
	 */
	private final List<LiveRecord> records = new ArrayList<>();
	private Context context;
	private Drawable placeholder;
	private RemoteImageLoader imageLoader;
	private boolean selectionEnabled;
	private LongSparseArray<LiveRecord> selectedItems;

	public LiveRecordAdapter(Context context) {
		this.context = context;
		placeholder = new ColorDrawable(Color.parseColor("#e7e7e7"));
		imageLoader = new RemoteImageLoader(placeholder);
		selectedItems = new LongSparseArray<>();
	}

	public List<LiveRecord> getRecords() {
		return records;
	}

	/**
	 * A null list just empties the adapter.
	 */
	public void setRecords(List<LiveRecord> records) {
		synchronized (this.records) {
			this.records.clear();
			if (records != null) {
				this.records.addAll(records);
			}
		}
		notifyDataSetChanged();
	}

	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	public LongSparseArray<LiveRecord> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returning the record id lets listeners key the selection by their id parameter.
		return records.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view carries its ViewHolder in its tag, which was set when the view was first
		// inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_record,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		LiveRecord live = (LiveRecord) getItem(position);

		String image = live.getImageUrl();
		// Without a URL or a loader, the placeholder is set directly, so a recycled row does not
		// keep the previous row's thumbnail.
		if (imageLoader != null && !TextUtils.isEmpty(image)) {
			imageLoader.displayImage(image, viewHolder.thumbnail);
		} else {
			viewHolder.thumbnail.setImageDrawable(placeholder);
		}
		if (TextUtils.isEmpty(live.getTitle())) {
			viewHolder.titleText.setText(R.string.wf_live_mylive);
		} else {
			viewHolder.titleText.setText(live.getTitle());
		}
		viewHolder.dateText.setText(live.getAddedDate());
		long seconds = live.getDuration();
		// Duration is in seconds and is split into zero-padded fields: 3725 gives 1, 2 and 5 and
		// shows "01:02:05", while 100 or more hours print with more than two digits.
		long hr = seconds / 3600;
		long min = seconds % 3600 / 60;
		long sec = seconds % 60;
		viewHolder.durationText.setText(
				(hr < 10 ? ("0" + String.valueOf(hr)) : String.valueOf(hr)) + ":"
						+ (min < 10 ? ("0" + String.valueOf(min)) : String.valueOf(min)) + ":"
						+ (sec < 10 ? ("0" + String.valueOf(sec)) : String.valueOf(sec)));
		// Type 0 gets one icon; every other value gets the other icon.
		if (records.get(position).getType() == 0) {
			viewHolder.typeIcon.setImageResource(R.drawable.member_live_fb);
		} else {
			viewHolder.typeIcon.setImageResource(R.drawable.member_live_yt);
		}

		// The URL is stored in the button's tag, so the listener set once in ViewHolder copies the
		// URL of the row currently bound; a null tag becomes the string "null".
		viewHolder.copyButton.setTag(live.getUrl());

		if (selectionEnabled) {
			viewHolder.selectionIcon.setVisibility(View.VISIBLE);
			// Selection is set both ways because a recycled view keeps the state of the row it
			// showed last.
			if (selectedItems.get(live.getId()) != null) {
				viewHolder.selectionIcon.setSelected(true);
			} else {
				viewHolder.selectionIcon.setSelected(false);
			}
		} else {
			viewHolder.selectionIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static final class ViewHolder {
		ImageView thumbnail;
		TextView dateText;
		TextView durationText;
		TextView titleText;
		ImageView typeIcon;
		TextView copyButton;
		ImageView selectionIcon;

		ViewHolder(View view) {
			thumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
			dateText = (TextView) view.findViewById(R.id.tvDate);
			durationText = (TextView) view.findViewById(R.id.tvDuration);
			titleText = (TextView) view.findViewById(R.id.tvTitle);
			typeIcon = (ImageView) view.findViewById(R.id.ivType);
			copyButton = (TextView) view.findViewById(R.id.tvCopy);
			selectionIcon = (ImageView) view.findViewById(R.id.ivSelect);
			copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardHelper.copyToClipboard(v.getContext(), String.valueOf(v.getTag()));
					Toast.makeText(v.getContext(), R.string.wf_live_copyed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
