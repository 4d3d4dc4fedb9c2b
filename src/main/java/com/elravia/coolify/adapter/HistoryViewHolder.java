/*
 * Caches one history row's child views so recycled rows skip repeated lookups.
 */
package com.elravia.coolify.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
	
	ImageView timeLineImage;
	TextView timeText;
	TextView tempText;
	TextView tempInfoText;
	
}
