/*
 * Serves as SliderRequest's extra error listener: it only logs the VolleyError of a failed slider
 * request and leaves the loader untouched.
 */
package com.elravia.coolify.gui;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SliderErrorListener implements Response.ErrorListener {
final SliderLoader loader;

SliderErrorListener(SliderLoader sliderloader)
{
    loader = sliderloader;
}

@Override
public final void onErrorResponse(VolleyError error)
{
    Log.e("e", "e", error);
}
}
