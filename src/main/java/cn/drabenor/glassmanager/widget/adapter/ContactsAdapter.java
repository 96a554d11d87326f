/*
 * Shows contacts in reverse order of the list given to refreshAdapter. Each row has an avatar, a
 * display name, a default phone and a divider, which appears under every row except the last.
 * Avatars are fetched through the shared GlassBitmapDownloader from the
 * GMHttpUrl.serverContactlist prefix plus the contact's first image path. A stock anonymous image
 * is used when a contact has none.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.server.GlassBitmapDownloader;
import cn.drabenor.glassmanager.http.server.MHttpService;
import cn.drabenor.glassmanager.models.MyContact;

import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter{
	private ArrayList<MyContact> list_mycontacts = new ArrayList<MyContact>();
	private LayoutInflater inflater;
	final GlassBitmapDownloader downloader;

	public ContactsAdapter(Context context) {
		list_mycontacts.clear();
		inflater = LayoutInflater.from(context);
		downloader = MHttpService.getInstance().getDownloader(context);
	}

	@Override
	public int getCount() {
		 return list_mycontacts != null ? list_mycontacts.size() : 0;
	}

	@Override
	public MyContact getItem(int position) {
		// Maps the display position to a list index counted from the end. With 3 contacts,
		// position 0 returns index 2 and position 2 returns index 0. A position at or past the
		// size returns null.
		return list_mycontacts != null && list_mycontacts.size() > position ? list_mycontacts.get(getCount() - 1 - position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up once per inflated row and kept in a ViewHolder set as the tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cta_img = (ImageView) convertView.findViewById(R.id.img_cta);
			viewHolder.cta_name = (TextView) convertView.findViewById(R.id.txt_cta_name);
			viewHolder.cta_phone = (TextView) convertView.findViewById(R.id.txt_cta_phone);
			viewHolder.view_line = (View) convertView.findViewById(R.id.view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MyContact mContact = getItem(position);
		if (mContact != null) {
			if(mContact.getImageUrls() != null && mContact.getImageUrls().size()>0){
				downloader.downloadBitmap(GMHttpUrl.serverContactlist+mContact.getImageUrls().get(0), viewHolder.cta_img);
			}else{
				viewHolder.cta_img.setImageResource(R.drawable.ic_anon_medium);
			}
			viewHolder.cta_name.setText(mContact.getDisplayName());
			viewHolder.cta_phone.setText(mContact.getDefaultPhone());
		}
		// Checked against the display position, so the divider hides under the bottom row, which
		// holds the first contact of the list.
		if (position == getCount() -1 ) {
			viewHolder.view_line.setVisibility(View.INVISIBLE);
		} else
			viewHolder.view_line.setVisibility(View.VISIBLE);

		return convertView;
	}

	public void clear(){
		list_mycontacts.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the given elements into the adapter's own list, so later changes to the argument do
	 * not show; a null argument throws before observers are notified.
	 */
	public void refreshAdapter(ArrayList<MyContact> _list_myContacts){
		list_mycontacts.clear();
		list_mycontacts.addAll(_list_myContacts);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView cta_img;
		TextView cta_name;
		TextView cta_phone;
		View view_line;
	}

}
