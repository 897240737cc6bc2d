/*
 * Forwards Android activity lifecycle events to a static list of ActivityLifecycleCallbacksWrapper
 * listeners. install attaches one Application.ActivityLifecycleCallbacks to the Application
 * resolved for the context. That callback logs each event and passes it to every non-null
 * registered wrapper. The static sDetected flag gates registration, so install must succeed before
 * register or unregister take effect; listeners offered earlier are rejected, not queued.
 */
package com.valneria.gpm.gem.base.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.valneria.gpm.utils.ApplicationProvider;
import com.valneria.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityLifecycleDetector
{	
	/**
	 * Set only once the Application was found and the forwarding callback registered; stays false
	 * below API 14 or when no Application is resolved.
	 */
	private static boolean sDetected = false;
	/**
	 * Starts as the shared immutable empty list, which cannot be added to, so
	 * registerActivityLifecycleCallbacks swaps in an ArrayList before adding.
	 */
	private static List<ActivityLifecycleCallbacksWrapper> sActivityLifecycleCallbacks
	= Collections.emptyList();
	
	/**
	 * Does nothing below API 14, leaving sDetected false.
	 */
	public static void install(Context pContext)
	{
		if(Build.VERSION.SDK_INT >= 14)
		{
			detectActivityLifecycleV14(pContext);
		}
	}
	
	/**
	 * Returns false and drops the callback when detection has not happened; adding the same
	 * wrapper twice makes it receive each event twice.
	 */
	public static boolean registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksWrapper pCallBack)
	{
		if(sDetected)
		{
			if(sActivityLifecycleCallbacks.isEmpty())
			{
				sActivityLifecycleCallbacks = new ArrayList<ActivityLifecycleCallbacksWrapper>();
			}
			sActivityLifecycleCallbacks.add(pCallBack);
		}
		return sDetected;
	}
	
	/**
	 * Returns false before detection or when no callbacks are held; otherwise returns true whether
	 * or not the callback was in the list.
	 */
	public static boolean unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksWrapper pCallBack)
	{
		if(sDetected)
		{
			if(sActivityLifecycleCallbacks.isEmpty())
			{
				return false;
			}
			sActivityLifecycleCallbacks.remove(pCallBack);
		}
		return sDetected;
	}
	
    @TargetApi(14)
	private static void detectActivityLifecycleV14(Context pContext)
	{
		Application application = ApplicationProvider.get(pContext);
		// A null Application leaves sDetected false, so later registrations keep returning false.
		if (application != null)
		{
			sDetected = true;
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityCreated (Activity pActivity, Bundle pSavedInstanceState)
				{
					GPMLogger.d(pActivity + ".onCreate");
					
					for(ActivityLifecycleCallbacksWrapper callBack : sActivityLifecycleCallbacks)
					{
						if(callBack != null) callBack.onActivityCreated(pActivity, pSavedInstanceState);
					}
				}

				@Override
				public void onActivityStarted (Activity pActivity)
				{
					GPMLogger.d(pActivity + ".onStart");
					
					for(ActivityLifecycleCallbacksWrapper callBack : sActivityLifecycleCallbacks)
					{
						if(callBack != null) callBack.onActivityStarted(pActivity);
					}
				}

				@Override
				public void onActivityResumed (Activity pActivity)
				{
					GPMLogger.d(pActivity + ".onResume");
					
					for(ActivityLifecycleCallbacksWrapper callBack : sActivityLifecycleCallbacks)
					{
						if(callBack != null) callBack.onActivityResumed(pActivity);
					}
				}

				@Override
				public void onActivityPaused (Activity pActivity)
				{
					GPMLogger.d(pActivity + ".onPause");
					
					for(ActivityLifecycleCallbacksWrapper callBack : sActivityLifecycleCallbacks)
					{
						if(callBack != null) callBack.onActivityPaused(pActivity);
					}
				}

				@Override
				public void onActivityStopped (Activity pActivity)
				{
					GPMLogger.d(pActivity + ".onStop");
					
					for(ActivityLifecycleCallbacksWrapper callBack : sActivityLifecycleCallbacks)
					{
						if(callBack != null) callBack.onActivityStopped(pActivity);
					}
				}

				@Override
				public void onActivitySaveInstanceState (Activity pActivity, Bundle pOutState)
				{
					GPMLogger.d(pActivity + ".onSaveInstanceState");
					
					for(ActivityLifecycleCallbacksWrapper pCallBack : sActivityLifecycleCallbacks)
					{
						if(pCallBack != null) pCallBack.onActivitySaveInstanceState(pActivity, pOutState);
					}
				}

				@Override
				public void onActivityDestroyed (Activity pActivity)
				{
					GPMLogger.d(pActivity + ".onDestroy");
					
					// Iterates a copy so a wrapper may unregister itself while handling destroy
					// without disturbing the loop.
					for(ActivityLifecycleCallbacksWrapper callBack : new ArrayList<ActivityLifecycleCallbacksWrapper>(sActivityLifecycleCallbacks))
					{
						if(callBack != null) callBack.onActivityDestroyed(pActivity);
					}
				}
			});
		}
	}
}
