/*
 * Backs a spinner with a fixed string array: the closed spinner shows recycled rows from
 * spinneritemlayout, while the open drop-down inflates a fresh CheckedTextView row for each
 * position. A null array gives zero items, and getItem then returns null.
 */
package com.elravia.coolify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elravia.coolify.R;

public final class StringArrayAdapter extends BaseAdapter implements SpinnerAdapter {
	
	private Context context;
	private String[] items;
	private LayoutInflater inflater;
	
	public StringArrayAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so no positions are requested from it.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are stable only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the layout's own params are
			// honored.
			convertView = inflater.inflate(R.layout.spinneritemlayout, parent, false);
	        holder = new SpinnerViewHolder();
	        holder.label = (TextView)convertView.findViewById(R.id.spinnerText);
	        convertView.setTag(holder);
		} else {
	        holder = (SpinnerViewHolder)convertView.getTag();
	    }
		String item = items[position];
        // A null entry clears the label, so a recycled row does not keep its earlier text.
        if (item != null) {
            holder.label.setText(item);
        } else {
            holder.label.setText("");
        }
        return convertView;
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are not recycled; a null entry leaves whatever default text the layout
        // defines.
        View view = inflater.inflate(R.layout.spinnerdropdownitemlayout, parent, false); 
        CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.spinnerText);
        String item = items[position]; 
        if (item != null) {
            tv.setText(item);
        }
        return view;
    }

}
