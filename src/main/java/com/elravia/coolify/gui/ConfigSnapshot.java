/*
 * Keeps the configuration and density that SliderLoader last compared, so it can detect changes.
 */
package com.elravia.coolify.gui;

import android.content.res.Configuration;

public final class ConfigSnapshot {

	final Configuration configuration = new Configuration();
	int densityDpi;

}
