/*
 * Binds a list of PatientFlow records to rows that show type, amount, time and status, and groups
 * the rows under date headers. Each row's header label comes from its flow time compared with the
 * date captured when the adapter was built. The header is shown on the first row and wherever the
 * label differs from the previous row's, so rows with the same label form one group only when they
 * sit next to each other in the list.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenmefen.common.utils.DateUtil;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.PatientFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Replaced by the list passed to the constructor; the adapter reads that caller-owned list
     * directly, so changes to it show after notifyDataSetChanged.
     */
    public List<PatientFlow> list = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Reference point for the header labels; it is fixed at construction, so an adapter kept
     * across a month change still compares against the old month.
     */
    private Date mToday;
    public BillAdapter(Context context, List<PatientFlow> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mToday = new Date();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PatientFlow getItem(int position) {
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
        final PatientFlow pf = list.get(position);
        if (v == null) {
            // Inflated with a null parent, so the root layout parameters of the item layout are
            // not applied.
            v = inflater.inflate(R.layout.listitem_cash_bill, null);
            holder = new ViewHolder();
            // The holder is stored on the view so that recycled views skip the findViewById
            // lookups in the else branch.
            v.setTag(holder);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.tvCashType = (TextView) v.findViewById(R.id.cash_type);
            holder.tvCashSubType = (TextView) v.findViewById(R.id.sub_type);
            holder.tvCashMoney = (TextView) v.findViewById(R.id.cash_money);
            holder.tvCashTime = (TextView) v.findViewById(R.id.cash_time);
            holder.tvCashStatus = (TextView) v.findViewById(R.id.cash_status);
        } else {// holder复用
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvCashType.setText(pf.getType());
        holder.tvCashMoney.setText(""+pf.getPatientFlowAmount());
        // Full timestamp with year, month, day, hours, minutes and seconds, using the separator
        // characters in the pattern.
        holder.tvCashTime.setText(DateUtil.date2Str(pf.getPatientFlowTime(), "yyyy\u5e74MM\u6708dd\u65e5  HH:mm:ss"));
        holder.tvCashStatus.setText(pf.getStatus());

        String catalog = "";
        if (pf != null) {
            String dName = "";
            // getPatientFlowTime must be non-null here, because getYear and getMonth are called on
            // it directly.
            Date date = pf.getPatientFlowTime();
            // A year other than the current one gets a year-only label. Within the current year,
            // any other month also gets the year-only label, and only the current month gets the
            // fixed current-month label. So a flow from an earlier month of this year and one from
            // the current month get different headers.
            if (date.getYear() != mToday.getYear()) {
                dName = DateUtil.date2Str(date, "yyyy\u5e74");
            } else {
                if (date.getMonth() != mToday.getMonth()) {
                    dName = DateUtil.date2Str(date, "yyyy\u5e74");
                } else {
                    dName = "\u672c\u6708";
                }
            }
            if (dName != null && dName.length() > 0) catalog = dName;
        }

        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(catalog);
        } else {
            String lastCatalog = "";
            // The previous row's label is recomputed with the same rules, so a header appears only
            // where the label changes between neighbours.
            Date date = list.get(position - 1).getPatientFlowTime();
            if (date != null) {
                String dName = "";
                if (date.getYear() != mToday.getYear()) {
                    dName = DateUtil.date2Str(date, "yyyy\u5e74");
                } else {
                    if (date.getMonth() != mToday.getMonth()) {
                        dName = DateUtil.date2Str(date, "yyyy\u5e74");
                    } else {
                        dName = "\u672c\u6708";
                    }
                }
                if (dName != null && dName.length() > 0) lastCatalog = dName;
            }
            if (catalog.equals(lastCatalog)) {
                // Visibility is set in both branches because a recycled view may still carry the
                // state of the row it showed before.
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(catalog);
            }
        }
        holder.tvCashType.setText(pf.getType());

        return v;
    }

    static class ViewHolder {
        TextView title;
        TextView tvCashType;
        TextView tvCashSubType;
        TextView tvCashMoney;
        TextView tvCashTime;
        TextView tvCashStatus;
    }
}
