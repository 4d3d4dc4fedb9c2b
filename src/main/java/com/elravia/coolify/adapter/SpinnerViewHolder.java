/*
 * Holds a spinner row's label view, cached in the row's tag.
 */
package com.elravia.coolify.adapter;

import android.widget.TextView;

final class SpinnerViewHolder {
	
	TextView label;

}
