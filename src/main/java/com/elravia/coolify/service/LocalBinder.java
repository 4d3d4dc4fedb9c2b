/*
 * Binder handed to bound clients, carrying the service instance in a package-private field.
 */
package com.elravia.coolify.service;

import android.os.Binder;

/**
 * 绑定Service时使用的Binder
 * 
 */
public final class LocalBinder extends Binder{
	final CoolifyService service;
	
	public LocalBinder(CoolifyService service) {
		this.service = service;
	}
}
