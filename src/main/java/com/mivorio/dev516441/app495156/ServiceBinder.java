/*
 * Binder that wraps the Service instance that created it.
 */
package com.mivorio.dev516441.app495156;

import android.app.Service;
import android.os.Binder;

/**
 * Binder returned by AudioService and AudioCacheService; the connections cast getService() to the
 * service they bound.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	/**
	 * Returns the service that was passed to the constructor. Callers cast it to the concrete type
	 * they bound.
	 */
	public Service getService() {
		return service;
	}
}
