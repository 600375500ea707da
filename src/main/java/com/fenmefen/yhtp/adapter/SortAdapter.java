/*
 * Shows contacts as a list of doctor names and avatars, grouped under letter headers and indexed
 * through SectionIndexer. Every notifyDataSetChanged first sorts the shared list. getView then
 * decides per row whether it opens a letter group by comparing getSectionForPosition with
 * getPositionForSection. Both use getSortLetter, so sorting and grouping always agree on a row's
 * letter. A contact without a doctor or a name falls in the '#' group and shows an empty name.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenmefen.common.utils.CharacterParser;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表适配器，按医生姓名拼音首字母分组，供右侧A-Z索引栏定位
 *
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * The caller holds this list too, and notifyDataSetChanged reorders it in place.
	 */
	private List<Contact> list;
	private LayoutInflater inflater = null;
	private CharacterParser characterParser;
	/**
	 * Built once and reused for every row.
	 */
	private DisplayImageOptions options;

	public SortAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		characterParser = CharacterParser.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showImageOnLoading(R.drawable.user_head_default)
				.cacheInMemory().build();
	}

	/**
	 * Shows the given list from now on, e.g. the contacts matching a filter; the list is kept, not
	 * copied.
	 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		// This calls the overridden notifyDataSetChanged, so the new list is sorted before it is
		// shown.
		notifyDataSetChanged();
	}

	/**
	 * Sorts the rows in place before they are shown: by letter group from A to Z with '#' last,
	 * then by the spelling of the whole name. The list is shared with the caller, which so sees
	 * the rows in the order shown.
	 */
	@Override
	public void notifyDataSetChanged() {
		Collections.sort(list, new Comparator<Contact>() {
			@Override
			public int compare(Contact c1, Contact c2) {
				String letter1 = getSortLetter(c1.getContactTo());
				String letter2 = getSortLetter(c2.getContactTo());
				if (!letter1.equals(letter2)) {
					// Example: letters "B" and "#" give -1, which keeps B ahead of '#'; "C" and
					// "A" are compared as strings and give a positive number, so A comes first.
					return letter1.equals("#") ? 1 : letter2.equals("#") ? -1 : letter1.compareTo(letter2);
				}
				// Within one letter group, rows are ordered by comparing getSelling of each doctor
				// name; a contact without a doctor passes null to it.
				return characterParser.getSelling(c1.getContactTo() != null ? c1.getContactTo().getDoctorName() : null)
						.compareTo(characterParser.getSelling(c2.getContactTo() != null ? c2.getContactTo().getDoctorName() : null));
			}
		});
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		// May be null when the contact has no doctor; the name and avatar lines below allow for
		// that.
		final Doctor doctor = list.get(position).getContactTo();
		if (v == null) {
			v = inflater.inflate(R.layout.listitem_contacts, null);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.headerImg = (ImageView) v.findViewById(R.id.header_img);
			holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			v.setTag(holder);
		} else {// holder复用
			holder = (ViewHolder) v.getTag();
		}

		// The letter header is shown only on the first row of its letter group.
		int section = getSectionForPosition(position);
		// Example: for rows with letters A, A, B, row 1 has section 65, whose first row is 0, so
		// its header is hidden; row 2 has section 66, first found at row 2, so it shows "B".
		if (position == getPositionForSection(section)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(String.valueOf((char) section));
		} else {
			holder.title.setVisibility(View.GONE);
		}

		holder.name.setText(doctor != null ? doctor.getDoctorName() : "");
		String avatar = doctor != null ? doctor.getDoctorAvatar() : null;
		// An empty avatar shows the default head, so a recycled row never keeps another doctor's
		// picture.
		ImageLoader.getInstance().displayImage(
				TextUtils.isEmpty(avatar) ? null : MyConfig.getUrlByName("download") + "?path=" + avatar,
				holder.headerImg, options);
		// Contacts are never picked in this list, so the checkbox is always hidden.
		holder.checkbox.setVisibility(View.GONE);
		return v;
	}

	/**
	 * The letter group of a row: the upper-cased first letter of the doctor name's spelling, or '#'
	 * when that is not a letter from A to Z.
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The returned int is the letter's char code, e.g. 65 for 'A' and 35 for '#'.
		return getSortLetter(list.get(position).getContactTo()).charAt(0);
	}

	/**
	 * The first row whose letter group is the given letter, or -1 when no contact has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, and getView calls it for each row it binds. The first
		// match is the group's first row only because the list is kept sorted by letter.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = getSortLetter(list.get(i).getContactTo()).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The single source of a row's letter for sorting, sections and headers; a null doctor or name
	 * and an empty getSelling result all give "#".
	 */
	private String getSortLetter(Doctor doctor) {
		String pinyin = null;
		if (doctor != null && doctor.getDoctorName() != null) {
			pinyin = characterParser.getSelling(doctor.getDoctorName());
		}
		if (pinyin != null && pinyin.length() > 0) {
			String letter = pinyin.substring(0, 1).toUpperCase();
			if (letter.matches("[A-Z]")) {
				return letter;
			}
		}
		return "#";
	}

	static class ViewHolder {
		ImageView headerImg;
		TextView name;
		TextView title;
		CheckBox checkbox;
	}
}
