/*
 * Gives Volley's image loader an in-memory bitmap cache keyed by URL, whose limit and entry sizes
 * are both counted in bytes.
 */
package com.elravia.coolify.control;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/** Volley's image cache: an LRU cache of an eighth of the heap, sized in bytes. */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache() {
		// Example: a 256 MB heap limit gives a 32 MB cache.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Row bytes times height is the bitmap's pixel memory.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
