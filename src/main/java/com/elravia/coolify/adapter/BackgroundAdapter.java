/*
 * Supplies twelve list rows of background choices: the first eleven each show a gradient built
 * from a two-color pair in AppConfig, and the last shows a fixed icon drawable. Items and ids are
 * just the row positions, so a caller maps a selected position back to a choice itself.
 */
package com.elravia.coolify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;
import com.elravia.coolify.util.CoolifyUtils;

public final class BackgroundAdapter extends BaseAdapter {
	private Context context;
    private LayoutInflater inflater;
    
    public BackgroundAdapter(Context context) {
    	this.context = context;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
	public int getCount() {
		// Eleven gradient rows (positions 0 to 10) plus one icon row at position 11; the branches
		// in getView rely on this count.
		return 12;// 11+1 
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] colorPair = null;
		// A fresh row is inflated on every call and convertView is not reused; because no parent
		// is passed, the next line sets layout params so the row fills the list width and wraps
		// its content height.
		View view = inflater.inflate(R.layout.rowbackgroundlayout, null);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        // Position n picks colorPair n+1, e.g. position 3 uses colorPair4.
        if (position == 0) {
        	colorPair = AppConfig.colorPair1;
        } else if (position == 1) {
        	colorPair = AppConfig.colorPair2;
        } else if (position == 2) {
        	colorPair = AppConfig.colorPair3;
        } else if (position == 3) {
        	colorPair = AppConfig.colorPair4;
        } else if (position == 4) {
        	colorPair = AppConfig.colorPair5;
        } else if (position == 5) {
        	colorPair = AppConfig.colorPair6;
        } else if (position == 6) {
        	colorPair = AppConfig.colorPair7;
        } else if (position == 7) {
        	colorPair = AppConfig.colorPair8;
        } else if (position == 8) {
        	colorPair = AppConfig.colorPair9;
        } else if (position == 9) {
        	colorPair = AppConfig.colorPair10;
        } else if (position == 10) {
        	colorPair = AppConfig.colorPair11;
        }
        if (position <= 10) {
        	// A pair that is null or does not hold exactly two colors leaves the image without a
        	// background instead of failing.
        	if (colorPair != null && colorPair.length == 2) {
        		ImageView backgroundImage = (ImageView)view.findViewById(R.id.backgroundImage);
                backgroundImage.setBackgroundDrawable(CoolifyUtils.createGradientDrawable(colorPair));
        	}
        } else {
        	// Given getCount, only position 11 reaches this branch.
        	ImageView backgroundImage = (ImageView)view.findViewById(R.id.backgroundImage);
            backgroundImage.setBackgroundResource(R.drawable.ic_bg_icon);
        }
        return view;
	}
}
