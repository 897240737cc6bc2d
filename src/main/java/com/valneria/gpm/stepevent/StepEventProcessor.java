/*
 * Drains step events on a dedicated thread, taking one event from the shared queue for each permit
 * released on the shared semaphore. Events flagged as linked only register their category. Every
 * other event is stamped with the network type and session ids, then passed to the native helper
 * for sending.
 */
package com.valneria.gpm.stepevent;

import android.content.Context;

import com.valneria.gpm.apm.NetworkUtil;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable{
	private Semaphore 			mProcessSemaphore;
	private Context 			mContext = null;
	private StepInfoQueue 		mStepEventQueue;
	/**
	 * Holds categories registered by linked marker events. Only the processing thread reads or
	 * writes it, and entries are never removed, so a category stays linked once it has been seen.
	 */
	private Map<String, Boolean>mLinkSessionMap = new HashMap<String, Boolean>();
	private SessionState		mSessionState;
	
	public StepEventProcessor( StepInfoQueue stepEventQueue, 
			Semaphore processSemaphore, Context ctx, SessionState session )
	{
		mContext = ctx;
		mProcessSemaphore = processSemaphore;
		mStepEventQueue = stepEventQueue;
		mSessionState = session;
	}
	
	/**
	 * 开始处理事件
	 */
	public void startProcess()
	{
		Thread th = new Thread( this );
		th.setName( "StepEvent Processing Thread" );
		th.start();
	}

	/**
	 * 为每个事件增加如网络类型，sessionid信息
	 */
	private void fillStepEvent( StepInfo stepInfo, 
			boolean isLinked )
	{
		if( mContext != null )
		{
			// The left half of the network state pair gives the type, and a missing context falls
			// back to 0.
			stepInfo.networkType = NetworkUtil.getNetworkState( mContext ).getLeft();
		}
		else
		{
			stepInfo.networkType = 0;
		}
		
		stepInfo.sessionId = mSessionState.getSessionId();
		stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId();
		
		// For an unlinked event, linkedSessionId and isLinked keep whatever values the event
		// already held.
		if( isLinked )
		{
			GPMLogger.i( "Linked Session" );
			stepInfo.linkedSessionId = mSessionState.getLinkedSessionId();		
			stepInfo.isLinked = true;
		}
	}
	
	@Override
	public void run() 
	{
		for( ;; )
		{
			try
			{
				// Blocks until a producer releases a permit. An interrupt ends the loop, and with
				// it the thread.
				mProcessSemaphore.acquire();
			}
			catch( InterruptedException ex )
			{
				GPMLogger.e( "Semaphone acquire failed" );
				break;
			}
			
			StepInfo stepEvent = mStepEventQueue.consumeStepEvent();
			boolean isLinked = false;
			
			// A permit with no queued event is used up and nothing is sent.
			if( stepEvent == null )
			{
				continue;
			}
			
			if( stepEvent.isLinked )
			{
				GPMLogger.i( "Link session: " + stepEvent.eventCategory );
				// Null categories are never stored, so a later unlinked event with a null category
				// finds no entry and is sent unlinked.
				if( stepEvent.eventCategory != null && !mLinkSessionMap.containsKey( stepEvent.eventCategory ) )
				{
					mLinkSessionMap.put( stepEvent.eventCategory, true);
				}
			}
			else
			{
				isLinked = mLinkSessionMap.containsKey( stepEvent.eventCategory );
				this.fillStepEvent( stepEvent, isLinked );
				
				// The cast to int drops any fractional part of stepSpanTime.
				GPMNativeHelper.packetAndSendByTDM(stepEvent.eventCategory, stepEvent.stepId, stepEvent.stepStatus, 
						stepEvent.stepCode, stepEvent.stepMsg, stepEvent.networkType, 
						stepEvent.stepTime, (int)stepEvent.stepSpanTime, stepEvent.stepRandom,
						stepEvent.sessionId, stepEvent.uniqueSessionId, 
						stepEvent.linkedSessionId, stepEvent.extDefinedKey );
			}
		}
	}
}
