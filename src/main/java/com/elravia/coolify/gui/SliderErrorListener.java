package com.elravia.coolify.gui;

import android.util.Log;

import com.wherewifi.okhttpvolley.p;
import com.wherewifi.okhttpvolley.toolbox.x;

/**
 * Logs the error only and tells the loader nothing.
 */
final class SliderErrorListener implements x {
final SliderLoader loader;

SliderErrorListener(SliderLoader sliderloader)
{
    loader = sliderloader;
}

@Override
public final void a(p p1)
{
    Log.e("e", "e", p1);
}
}
