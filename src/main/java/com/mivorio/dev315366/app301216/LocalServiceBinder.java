/*
 * Binder that hands a service object to clients in the same process, holding it only weakly.
 */
package com.mivorio.dev315366.app301216;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class LocalServiceBinder extends Binder
{
	private String tag= "LocalBinder";
	private WeakReference target;
	
	public LocalServiceBinder(final Object service)
	{
		this.target= new WeakReference(service);
	}

	public final Object getService()
	{
		// Returns null once the service object has been garbage-collected.
		return this.target.get();
	}
}
