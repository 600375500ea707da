/*
 * Shows contacts as an alphabetical list. Each row shows the name of the contact's target doctor
 * and a letter header taken from the first character of that name's spelling, as returned by
 * CharacterParser. The header is shown on the first row and wherever a row's letter differs from
 * the previous row's, so the caller must pass contacts ordered by that letter for each letter to
 * appear once. The checkbox column is shown or hidden on every row according to the flag given at
 * construction.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenmefen.common.utils.CharacterParser;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Contact;
import com.fenmefen.yhtp.bean.Doctor;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements ListAdapter{
    private Context context;
    /**
     * Held by reference; the caller's list is read directly on each getView.
     */
    private List<Contact> list;
    private LayoutInflater inflater = null;
    private boolean isViewCheckBox = false;
    private CharacterParser characterParser;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ContactsAdapter(Context context,List<Contact> list,boolean isViewCheckBox) {
        this.list = list;
        this.context = context;
        this.isViewCheckBox = isViewCheckBox;
        this.inflater = LayoutInflater.from(context);
        // Shared parser instance that turns doctor names into spellings for the headers.
        characterParser = CharacterParser.getInstance();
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;
        final Contact con = list.get(position);
        // The previous contact, or null on the first row; its letter decides whether this row's
        // header is shown.
        final Contact contact = position > 0 ? list.get(position - 1) : null;
        final Doctor doctor = con.getContactTo();
        final Doctor doctorPre = contact != null ? contact.getContactTo() : null;
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_contacts, null);
            holder = new ViewHolder();
            v.setTag(holder);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.headerImg = (ImageView) v.findViewById(R.id.header_img);
            holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        } else {// holder复用
            holder = (ViewHolder) convertView.getTag();
        }

        String catalog = "";
        if (doctor != null) {
            // 取title首字母
            String pingying = characterParser.getSelling(doctor.getDoctorName());
            // Takes the first character of the spelling, upper-cased, so a spelling starting with
            // "w" gives the header "W". A null or empty spelling leaves the label empty.
            if (pingying != null && pingying.length() > 0) catalog = pingying.substring(0, 1).toUpperCase();
        }

        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(catalog);
        } else {
            String lastCatalog = "";
            if (doctorPre != null) {
                // Same rule as for the current row; a missing previous doctor gives an empty
                // label, which never matches a non-empty letter.
                String pingying = characterParser.getSelling(doctorPre.getDoctorName());
                if (pingying != null && pingying.length() > 0) lastCatalog = pingying.substring(0, 1).toUpperCase();
            }
            // Two neighbours with empty labels also match, so consecutive rows without a doctor
            // share one header.
            if (catalog.equals(lastCatalog)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(catalog);
            }
        }
        // As in the header code above, a contact without a contact-to doctor gets an empty
        // name.
        holder.name.setText(doctor != null ? doctor.getDoctorName() : "");

        holder.headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Set on every bind because recycled rows keep whatever visibility they had before.
        if (isViewCheckBox){
            holder.checkbox.setVisibility(View.VISIBLE);
        }else{
            holder.checkbox.setVisibility(View.GONE);
        }
        return v;
    }
    static class ViewHolder {
        ImageView headerImg;
        TextView name;
        TextView title;
        CheckBox checkbox;
    }
}
