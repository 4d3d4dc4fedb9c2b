/*
 * An immutable pair of image and link addresses, compared by value so that equal promotions match
 * in collections; it is serializable with a fixed version id.
 */
package com.elravia.coolify.model;

import java.io.Serializable;

/** A promotion of the settings screen's slider: its image and the link it opens. */
public class Slider implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String imageUrl;
	private final String url;

	public Slider(String imageUrl, String url) {
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Slider)) {
			return false;
		}
		Slider s = (Slider) o;
		return imageUrl.equals(s.imageUrl) && url.equals(s.url);
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal sliders hash alike.
		return 31 * imageUrl.hashCode() + url.hashCode();
	}
}
