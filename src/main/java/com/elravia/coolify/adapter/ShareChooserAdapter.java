/*
 * Lists the apps that can receive an image share, for a custom chooser. The constructor queries
 * the package manager with an ACTION_SEND image intent, drops activities whose class name is in a
 * static exclusion set, sorts the rest by display name and adds them as items. getView then shows
 * each ResolveInfo's label and an icon drawn into a bitmap at the system app-icon size, hiding the
 * icon when loading or drawing fails. The exclusion set is shared by every instance, and each
 * construction adds the same names again, which the set ignores as duplicates.
 */
package com.elravia.coolify.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.coolify.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ShareChooserAdapter extends ArrayAdapter {
	
	private Context context;
	/**
	 * Activity class names (ResolveInfo.activityInfo.name) to leave out; only names present when
	 * the constructor runs its query take effect.
	 */
	public static final Set excludedActivities = new HashSet();
	
	/**
	 * Removes matches through the iterator, since removing through the list while iterating would
	 * throw ConcurrentModificationException.
	 */
	private void removeExcluded(List resInfos) {
		for (Iterator it = resInfos.iterator(); it.hasNext();) {
			ResolveInfo resInfo = (ResolveInfo)it.next();
			if (excludedActivities.contains(resInfo.activityInfo.name)) {
				it.remove();
			}
		}
		
	}
	
	public ShareChooserAdapter(Context context) {
	    // The backing list starts empty; items are appended at the end of the constructor.
	    super(context, R.layout.chooser_row, new ArrayList());
	    excludedActivities.add("com.facebook.katana.ShareLinkActivity");
	    excludedActivities.add("jackpal.androidterm.TermInternal");
	    excludedActivities.add("jackpal.androidterm.TermHere");
	    excludedActivities.add("com.android.settings.bluetooth.DevicePickerActivity");
	    excludedActivities.add("com.android.bluetooth.opp.BluetoothOppLauncherActivity");
	    this.context = context;
	    
	    PackageManager pm = this.context.getPackageManager();
	    
	    Intent intent = new Intent(Intent.ACTION_SEND);    
	    intent.setType("image/*");  
	    intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getString(R.string.share));
	    intent.putExtra(Intent.EXTRA_TEXT, this.context.getString(R.string.share_info));  
	    intent.putExtra("sms_body", this.context.getString(R.string.share_info));
	    
	    List resInfo;
	    resInfo = pm.queryIntentActivities(intent, 0);
	    
	    removeExcluded(resInfo);
	    // Sorts by each activity's label as loaded through the package manager, after filtering.
	    Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(this.context.getPackageManager()));
	    // The loop body is empty; the update clause adds each sorted entry in order.
	    for (Iterator it = resInfo.iterator(); it.hasNext(); add((ResolveInfo)it.next())) {
	    
	    }
	    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chooser_row, parent, false);
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo appInfoData = (ResolveInfo)getItem(position);
        TextView tv = (TextView)convertView.findViewById(android.R.id.title);
        tv.setText(appInfoData.loadLabel(pm));
        
        ImageView icon = (ImageView)convertView.findViewById(android.R.id.icon);
        // Any failure loading or drawing the icon, errors included, hides the icon but keeps the
        // row's label.
        try {
        	Drawable drawable = appInfoData.loadIcon(pm);
        	if(drawable != null) {
                Bitmap bitmap = drawableToBitmap(drawable);
                if(bitmap != null && !bitmap.isRecycled()) {
                    icon.setImageBitmap(bitmap);
                    // Set visible again because a recycled row may have had its icon hidden
                    // earlier.
                    icon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the row.
                    icon.setVisibility(View.INVISIBLE);
                }
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
	}
	
	/**
	 * Draws the drawable into a square ARGB_8888 bitmap of app_icon_size pixels, e.g. a 48 px
	 * dimension gives a 48 by 48 bitmap; returns null when memory runs out or drawing throws.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
        	int icon_size = this.context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            bitmap = Bitmap.createBitmap(icon_size, icon_size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, icon_size, icon_size);
            // Bounds are set before drawing so the drawable is scaled to fill the whole bitmap
            // whatever its own size.
            drawable.setBounds(rect);
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            return null;
        } catch(Exception e) {
            return null;
        } 
        return bitmap;
    }

}
