/*
 * Lists video call records in swipeable rows. Each row shows the contact's avatar and name, the
 * call direction, terminal, outcome and time, with a swipe-revealed delete action. setVCRecords
 * keeps only records whose contact id matches a friend in FriendProvider. fillValues looks that
 * friend up again for each row it fills and binds the views. Delete hands the record to
 * VCRecordsActivity, so the context passed in must be that activity.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.VideoCallRecord;
import cn.drabenor.glassmanager.ui.VCRecordsActivity;
import cn.drabenor.glassmanager.util.VideoCallUtil;
import cn.drabenor.glassmanager.widget.swipe.BaseSwipeAdapter;
import cn.drabenor.glassmanager.widget.swipe.SwipeLayout;

import java.util.ArrayList;

public class VCRecordsAdapter extends BaseSwipeAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<VideoCallRecord> list_records = new ArrayList<VideoCallRecord>();
	/**
	 * Image loader from MHttpService, used to fill each row's avatar from the friend's image URL.
	 */
	private final GlassBitmapDownloader downloader;

	public VCRecordsAdapter(Context mContext) {
		this.mContext = mContext;
		list_records.clear();
		inflater = LayoutInflater.from(mContext);
		downloader = MHttpService.getInstance().getDownloader(mContext);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {

		return R.id.swipe_friend;
	}

	@Override
	public int getCount() {

		return list_records.size();
	}

	@Override
	public VideoCallRecord getItem(int position) {

		// Returns null for a position past the end, which fillValues checks before binding.
		return list_records.size() > position ? list_records.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View generateView(final int position, final ViewGroup parent) {

		// A fresh row with no data bound; fillValues fills it.
		return LayoutInflater.from(mContext).inflate(
				R.layout.list_item_vcrecord, null);
	}

	@Override
	public void fillValues(final int position, final View convertView) {

		// Views are looked up anew on every fill; this holder lives only for this call.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.img_head = (ImageView) convertView
				.findViewById(R.id.img_head);
		viewHolder.img_terminal = (ImageView) convertView
				.findViewById(R.id.img_terminal);
		viewHolder.img_ringType = (ImageView) convertView
				.findViewById(R.id.img_ringType);
		viewHolder.txt_name = (TextView) convertView
				.findViewById(R.id.txt_vcname);
		viewHolder.txt_state = (TextView) convertView
				.findViewById(R.id.txt_state);
		viewHolder.txt_ringTime = (TextView) convertView
				.findViewById(R.id.txt_ringTime);

		VideoCallRecord record = getItem(position);
		if (record != null) {
			// Finds the friend whose id equals the record's contact id; if there is none, the row
			// is left unbound.
			ArrayList<Friend> friends = FriendProvider.getInstance()
					.getFriends("id = ?",
							new String[] { record.getContactId() });
			if (friends.size() > 0) {
				downloader.downloadBitmap(friends.get(0).getImageUrl(),
						viewHolder.img_head);
				viewHolder.txt_name.setText(friends.get(0).getDisplayName());
				viewHolder.txt_name.setTextColor(Color.BLACK);
				long duration = record.getCallDuration();
				// The direction arrow is hidden unless the call went out, and the label starts as
				// the direction text plus the formatted duration.
				viewHolder.img_ringType.setVisibility(View.GONE);

				if (record.getRingType().equals(VideoCallRecord.RingType.CallIn)) {
					viewHolder.txt_state.setText("呼入"
							+ VideoCallUtil.parseDuration(duration));
				} else if (record.getRingType().equals(
						VideoCallRecord.RingType.CallOut)) {
					viewHolder.txt_state.setText("呼出"
							+ VideoCallUtil.parseDuration(duration));
					viewHolder.img_ringType.setVisibility(View.VISIBLE);
				}

				// The terminal icon is shown by default and its image picked by terminal type.
				viewHolder.img_terminal.setVisibility(View.VISIBLE);
				if (record.getTerminalType().equals(
						VideoCallRecord.TerminalType.Glass)) {
					viewHolder.img_terminal
							.setImageResource(R.drawable.terminal_glass);
				} else if (record.getTerminalType().equals(
						VideoCallRecord.TerminalType.Mobile)) {
					viewHolder.img_terminal
							.setImageResource(R.drawable.terminal_mobile);
				}

				// The outcome overrides the direction text. An incoming Missed call first gets the
				// incoming label with its duration; this then replaces it with the
				// Missed/UnConnect text and hides the terminal icon. Reject does the same with its
				// own text and also paints the name red.
				if (record.getCallType().equals(VideoCallRecord.CallType.Missed)
						|| record.getCallType().equals(
								VideoCallRecord.CallType.UnConnect)) {
					viewHolder.txt_state.setText("未接通");
					viewHolder.img_terminal.setVisibility(View.GONE);
				} else if (record.getCallType().equals(
						VideoCallRecord.CallType.Reject)) {
					viewHolder.txt_state.setText("未接听");
					viewHolder.img_terminal.setVisibility(View.GONE);
					viewHolder.txt_name.setTextColor(Color.RED);
				}

				viewHolder.txt_ringTime.setText(VideoCallUtil.parseDate(record
						.getCallTime()));

				// The delete listener is set again on every fill, so it carries the position this
				// row shows now. It asks the activity for a confirmation for that record and
				// closes the row.
				final SwipeLayout swipeLayout = (SwipeLayout) convertView
						.findViewById(getSwipeLayoutResourceId(position));
				swipeLayout.setClickable(true);
				TextView txt_delete = (TextView) swipeLayout
						.findViewById(R.id.txt_delete);
				txt_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						((VCRecordsActivity) mContext).showDeleteDialog(getItem(position));
						swipeLayout.close(true);
					}

				});
			}
		}
	}

	/**
	 * Empties the records and redraws.
	 */
	public void onClear() {

		list_records.clear();
		notifyDataSetChanged();
	}

	public void setVCRecords(ArrayList<VideoCallRecord> records) {

		list_records.clear();
		list_records.addAll(records);

		// drop records whose contact is no longer a known friend
		for (int i = list_records.size() - 1; i > -1; i--) {
			ArrayList<Friend> friends = FriendProvider.getInstance()
					.getFriends("id = ?",
							new String[] { list_records.get(i).getContactId() });
			if (friends.size() == 0) {
				list_records.remove(i);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Views of one row, held only during a single fill.
	 */
	private class ViewHolder {
		ImageView img_head;
		ImageView img_terminal;
		ImageView img_ringType;
		TextView txt_name;
		TextView txt_state;
		TextView txt_ringTime;
	}
}
