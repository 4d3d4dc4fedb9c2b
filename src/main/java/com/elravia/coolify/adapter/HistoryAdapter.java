/*
 * Renders the rows of a history cursor as a timeline: each row shows when an entry happened and
 * either a no-background-mode note, a battery-life change in percent, or a temperature drop in
 * Fahrenheit or in the battery-temperature format. The cursor is supplied later through
 * CursorAdapter, since the constructor passes null. getView overrides the base path and does the
 * inflating and binding itself, reading the tempfrom, tempto, time and status columns directly, so
 * the empty bindView and newView are not reached from it.
 */
package com.elravia.coolify.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.DateUtils;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;
import com.elravia.coolify.util.CoolifyUtils;

public class HistoryAdapter extends CursorAdapter {
	
    private Context context;
    private LayoutInflater inflater;

	public HistoryAdapter(Context context) {
		// Starts with no cursor and no automatic requery; a cursor must be set before rows are
		// requested.
		super(context, null, false);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		// Views are recycled: the holder caches the four child views in the row's tag, so
		// findViewById runs once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rowhistorylayout, null);
			holder = new HistoryViewHolder();
			holder.tempText = (TextView)convertView.findViewById(R.id.tempText);
			holder.tempInfoText = (TextView)convertView.findViewById(R.id.tempInfoText);
			holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
			holder.timeLineImage = (ImageView)convertView.findViewById(R.id.timeLineImage);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder)convertView.getTag();
		}
		 
		// Moves the shared cursor mCursor to this row; a position the cursor cannot reach returns
		// null instead of a row.
		if (!mCursor.moveToPosition(position)) {
            return null;
        }
		
		int tempFrom = mCursor.getInt(mCursor.getColumnIndex("tempfrom"));
		int tempTo = mCursor.getInt(mCursor.getColumnIndex("tempto"));
		long time = mCursor.getLong(mCursor.getColumnIndex("time"));
		int status = mCursor.getInt(mCursor.getColumnIndex("status"));
		
		// Picks the timeline segment: the first row gets the top cap, the last row the bottom cap,
		// all others the middle piece; a one-row list gets timeline_first because position 0 is
		// checked first.
		if (position == 0) {
			holder.timeLineImage.setImageResource(R.drawable.timeline_first);
		} else if (position == getCount() - 1) {
			holder.timeLineImage.setImageResource(R.drawable.timeline_last);
		} else {
			holder.timeLineImage.setImageResource(R.drawable.timeline_middle);
		}
		
		// both values -1 mark a switch to the no-background mode
		if (tempFrom == -1 && tempTo == -1) {
			holder.tempText.setText(context.getString(R.string.set_as_no_background_mode));
			holder.tempInfoText.setText("");
			holder.timeText.setText(DateUtils.formatDate(time));
		} else if (status == 10000){
			// status 10000: battery life entry, values are percentages
			holder.timeText.setText(DateUtils.formatDate(time));
			holder.tempInfoText.setText(String.format("%s ↑ %s", tempFrom + "%", tempTo + "%"));
			holder.tempText.setText(context.getString(R.string.increase_battery_life));
		} else {
			holder.timeText.setText(DateUtils.formatDate(time));
			// Temperature drop: the info line shows the two readings around an arrow and the
			// headline shows tempFrom - tempTo, e.g. readings 40 and 35 give a delta of 5,
			// formatted in the chosen unit; Fahrenheit uses its own delta formatter.
			if (AppConfig.isFahrenheit) {
				holder.tempInfoText.setText(String.format("%s ↓ %s", CoolifyUtils.formatFahrenheit(context, tempFrom), CoolifyUtils.formatFahrenheit(context, tempTo)));
				holder.tempText.setText(String.format(context.getString(R.string.cool_down_your_device), CoolifyUtils.formatFahrenheitDelta(context, tempFrom - tempTo)));
			} else {
				holder.tempInfoText.setText(String.format("%s ↓ %s", CoolifyUtils.formatBatteryTemperature(context, tempFrom), CoolifyUtils.formatBatteryTemperature(context, tempTo)));
				holder.tempText.setText(String.format(context.getString(R.string.cool_down_your_device), CoolifyUtils.formatBatteryTemperature(context, tempFrom - tempTo)));
			} 
		}
		return convertView;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor c) {
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}
