package com.elravia.coolify.gui;

import com.wherewifi.okhttpvolley.toolbox.w;
import com.wherewifi.okhttpvolley.x;
import com.wherewifi.okhttpvolley.y;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request tied to a SliderLoader; a() supplies the map from SettingsActivity.getRequestHeaders().
 */
final class SliderRequest extends w {
	final SliderLoader loader;

	SliderRequest(SliderLoader sliderloader, String s, JSONObject jsonobject,
			y y, x x) {
		super(s, jsonobject, y, x);
		loader = sliderloader;
	}

	@Override
	public final Map a() {
		Map map = SettingsActivity.getRequestHeaders();
		return map;
	}
}
