/*
 * Builds one image slide for a slider widget. getView inflates the item layout and asks the
 * application's shared Volley ImageLoader to fill its ImageView from the slide's image URL. It
 * also registers this object as the click listener, so onClick opens the slide's link through an
 * ACTION_VIEW intent.
 */
package com.elravia.coolify.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.common.util.StringUtils;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;
import com.elravia.coolify.model.Slider;
import com.elravia.ui.slider.BaseSliderView;
import com.android.volley.toolbox.ImageLoader;

/**
 * Slider item showing an image; a click opens the slider's URL.
 */
public class ImageSliderView extends BaseSliderView implements View.OnClickListener{
	
	/**
	 * Supplies both the image URL read in getView and the link opened in onClick.
	 */
	private Slider slider;

	public ImageSliderView(Context context,Slider slider) {
		super(context);
		this.slider = slider;
	}
	
	@Override
	public View getView() {

		View v = LayoutInflater.from(getContext()).inflate(R.layout.slideritemlayout, null);
		ImageView target = (ImageView)v.findViewById(R.id.sliderImage);
		
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(target, 0, 0);
    	// An empty image URL skips the request, so the ImageView stays as inflated.
    	if(!StringUtils.isEmpty(slider.getImageUrl())){
    		CoolifyApplication.getInstance().getImageLoader().get(slider.getImageUrl(),imageListener,0,0,ImageView.ScaleType.CENTER_INSIDE);
    	}
    	
    	v.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);    
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(slider.getUrl()));    
			getContext().startActivity(intent);  
		}catch (Exception e){
			Log.e("Exception", "e", e);

		}
		
	}
}
