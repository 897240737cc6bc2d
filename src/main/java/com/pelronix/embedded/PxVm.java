/*
 * Holds one native script VM by the integer id that PxEmbedNative.ScriptVMCreate returns, with 0
 * meaning no VM. Init creates it only while the id is not positive, so repeated Init calls do
 * nothing, and the listener must be set beforehand because it is passed only at creation. Every
 * other call forwards the id to the matching native function, or with no VM logs an error and
 * returns -1, "" or false. Destroy resets the id to 0 so Init can create a new VM; Close leaves
 * it.
 */
package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxVm {
	private IPxVmListener mIPxVmListener;
	private int mIntPxVmId;

	public PxVm() {
		mIntPxVmId = 0;
		mIPxVmListener = null;
	}
	
	/**
	 * Affects only a VM created by a later Init; this class never passes a changed listener to an
	 * existing VM.
	 */
	public void SetPxVmListener(IPxVmListener pVmListener) {
		mIPxVmListener = pVmListener;
	}
	
	/**
	 * Same as the three-argument Init with bRunOnGLThread false.
	 */
	public void Init(boolean bMakeDefault, int nVmThreadType) {
		if(mIntPxVmId <= 0) {
			mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, bMakeDefault, false, nVmThreadType);
		}
	}
	
	/**
	 * If native returns 0 or a negative id, the object stays uninitialised and the next Init tries
	 * again.
	 */
	public void Init(boolean bMakeDefault, boolean bRunOnGLThread, int nVmThreadType) {
		if(mIntPxVmId <= 0) {
			mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, bMakeDefault, bRunOnGLThread, nVmThreadType);
		}
	}
	
	public int VmId() {
		return mIntPxVmId;
	}
	
	/**
	 * Unlike the other calls, no VM gives -1 here without logging an error.
	 */
	public int Tick() {
		if(mIntPxVmId > 0)
			return PxEmbedNative.ScriptVMFrameTick(mIntPxVmId);
		else return -1;
	}
	
	public int DoFile(String startupFile, int timeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMDoFile(mIntPxVmId, startupFile, timeoutMs);
		} else {
			PxLog.Error("PxVm DoFile vm not init!!!!!");
			return -1;
		}
	}
	
	public int DoBuffer(byte[] bytes, String pstrScopeName, boolean bHttpContent, int timeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMDoBuffer(mIntPxVmId, bytes, pstrScopeName, bHttpContent, timeoutMs);
		} else {
			PxLog.Error("PxVm DoBuffer vm not init!!!!!");
			return -1;
		}
	}
	
	/**
	 * The one-argument overloads pass the VM id as the third native argument where the
	 * two-argument overloads pass nTimeoutMs.
	 */
	public int PostMessage(String strContent) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, strContent, mIntPxVmId);
		} else {
			PxLog.Error("PxVm PostMessage vm not init!!!!!");
			return -1;
		}
	}
	
	public int PostMessage(String strContent, int nTimeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, strContent, nTimeoutMs);
		} else {
			PxLog.Error("PxVm PostMessage vm not init!!!!!");
			return -1;
		}
	}
	
	public int PostMessageThreadSafe(String strContent) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, strContent, mIntPxVmId);
		} else {
			PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
			return -1;
		}
	}
	
	public int PostMessageThreadSafe(String strContent, int nTimeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, strContent, nTimeoutMs);
		} else {
			PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
			return -1;
		}
	}
	
	//有返回的发送消息接口
	public String SendMessage(String strContent, int nTimeoutMs) {
		// Returns "" when there is no VM, so an empty reply can also mean the message was never
		// sent.
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, strContent, mIntPxVmId, nTimeoutMs);
		} else {
			PxLog.Error("PxVm SendMessage vm not init!!!!!");
			return "";
		}
	}
	
	//有返回的发送消息接口
	public String SendMessage(String strContent, int timeoutMs, int bProcessInSaveThread) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, strContent, timeoutMs, bProcessInSaveThread);
		} else {
			PxLog.Error("PxVm SendMessage vm not init!!!!!");
			return "";
		}
	}
	
	//有返回的发送消息接口
	public String SendMessageSafeThread(String strContent, int nTimeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, strContent, mIntPxVmId, nTimeoutMs);
		} else {
			PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
			return "";
		}
	}
	
	//有返回的发送消息接口
	public String SendMessageSafeThread(String strContent, int timeoutMs, int bProcessInSaveThread) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, strContent, timeoutMs, bProcessInSaveThread);
		} else {
			PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
			return "";
		}
	}
	
	/**
	 * Attach and Detach act on the calling thread; with no VM they log an error and return false.
	 */
	public boolean AttachCurrentThread() {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMAttachCurrentThread(mIntPxVmId);
		} else {
			PxLog.Error("PxVm AttachCurrentThread vm not init!!!!!");
			return false;
		}
	}
	
	public boolean DetachCurrentThread() {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMDetachCurrentThread(mIntPxVmId);
		} else {
			PxLog.Error("PxVm SendMessage vm not init!!!!!");
			return false;
		}
	}
	
	/**
	 * Calls made after Close still forward the same id, since only Destroy clears it.
	 */
	public int Close(int nTimeoutMs) {
		if(mIntPxVmId > 0) {
			return PxEmbedNative.ScriptVMFrameClose(mIntPxVmId, nTimeoutMs);
		} else {
			PxLog.Error("PxVm Close vm not init!!!!!");
			return -1;
		}
	}
	
	/**
	 * The id is cleared whatever native returns, so even a failed destroy leaves this object
	 * uninitialised and ready for a new Init.
	 */
	public int Destroy(int nTimeoutMs) {
		if(mIntPxVmId > 0) {
			int nResult = PxEmbedNative.ScriptVMDestroy(mIntPxVmId, nTimeoutMs);
			mIntPxVmId = 0;
			return nResult;
		} else {
			PxLog.Error("PxVm Destroy vm not init!!!!!");
			return -1;
		}
	}
}
