/*
 * Opens the OS share sheet from Unity for a JPG image, an MP4 video or a plain text link. File
 * shares turn the path into a FileProvider content URI, attach it to an ACTION_SEND intent and
 * open a chooser that sends a private broadcast when the user picks a target. Just before each
 * chooser opens, one of two receivers is registered on the application context for that broadcast.
 * When it fires, the receiver unregisters itself and sends a success message to the Unity object
 * "RootScripts". Link shares use a plain chooser and report nothing back.
 */
package com.tencent.AndroidNativeShare;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class AndroidOSShare
{
	/**
	 * Chooses both the MIME type that GetIntentTypeString puts on the share intent and which of
	 * the two receivers is registered.
	 */
	enum ShareIntentMediaType{
		ImageJpg,
		VideoMp4
	}
	// fallback FileProvider authority when the package name is unavailable
	String AuthorityDefaultString = "com.cysavia.league.wildrift";
	/**
	 * Appended to the package name to form the FileProvider authority, e.g. package "a.b" gives
	 * "a.b.nativeshare.fileprovider"; getUriForFile resolves only an authority that a FileProvider
	 * in the app declares.
	 */
	String AuthoritySuffixString = ".nativeshare.fileprovider";
	/**
	 * Action of the broadcast sent through the chooser's PendingIntent; actionIntent and
	 * intentFilter both carry it, so the receivers hear only chooser callbacks.
	 */
	String actionStr = "com.cysavia.wildrift.shareaction";

	Intent actionIntent;
	IntentFilter intentFilter;
	String	UNITY_MESSAGE_SHARE_IMAGE_SUCCESS = "ShareSuccess";
	String	UNITY_MESSAGE_SHARE_IMAGE_ERROR = "ShareError";
	String	UNITY_MESSAGE_SHARE_IMAGE_CANCEL = "ShareCancel";
	/**
	 * Unity object that receives every share callback; only the method name differs between the
	 * receivers.
	 */
	String	IMAGE_SHARE_GAME_OBJECT_NAME = "RootScripts";
	final String	IMAGE_SHARE_CALLBACK_METHOD_NAME = "OnOSShareNativeCallback";
	final String	Video_SHARE_CALLBACK_METHOD_NAME = "OnOSVideoShareNativeCallback";

	String SHARE_INTENT_TYPE_IMAGE_JPG = "image/jpg";
	String SHARE_INTENT_TYPE_VIDEO_MP4 = "video/mp4";

	MyBroadcastReceiver myBroadcastReceiverImageShare;
	MyBroadcastReceiver myBroadcastReceiverVideoShare;

	/**
	 * The two receivers differ only in the Unity method they call, so scripts can tell an image
	 * share from a video share.
	 */
	public AndroidOSShare()
	{
		myBroadcastReceiverImageShare = new MyBroadcastReceiver(IMAGE_SHARE_CALLBACK_METHOD_NAME);
		myBroadcastReceiverVideoShare = new MyBroadcastReceiver(Video_SHARE_CALLBACK_METHOD_NAME);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Unity method called on "RootScripts" when this receiver fires.
		 */
		String SendMessageMethodName;
		public MyBroadcastReceiver(String in_SendMethodName)
		{
			SendMessageMethodName = in_SendMethodName;
		}
		/**
		 * Runs when the chooser reports a picked target; EXTRA_CHOSEN_COMPONENT names that target
		 * and is only logged. The receiver unregisters itself first, so one registration yields
		 * one callback, and any failure to unregister is ignored. Success is sent for every
		 * broadcast received, since the chooser broadcasts only when a target is chosen.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(null == intent){
				return;
			}
			ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
			if(null != context)
			{
				try
				{
					context.unregisterReceiver(this);
				}
				catch (Exception e)
				{
					// the receiver may already be unregistered
				}
			}
			UnityPlayer.UnitySendMessage(IMAGE_SHARE_GAME_OBJECT_NAME, SendMessageMethodName, UNITY_MESSAGE_SHARE_IMAGE_SUCCESS);
			Log.i("share", "share onReceive clickedComponent is:" + cn + " SendMessageMethodName is : " + SendMessageMethodName);
		}
	}

	public void ShareNativeVideo(String shareFilePath, Activity activity){
		NativeShareFile(shareFilePath, ShareIntentMediaType.VideoMp4, activity);
	}

	public void ShareNativeImage(String shareFilePath, Activity activity)
	{
		NativeShareFile(shareFilePath, ShareIntentMediaType.ImageJpg, activity);
	}

	/**
	 * Shares a URL as text/plain through a chooser. A null activity or an empty url returns
	 * without showing anything, and no receiver is registered, so Unity gets no callback for link
	 * shares.
	 */
	public void ShareLink(String url, Activity activity)
	{
		if(null == activity){
			return;
		}
		if((url == null) || (url.length() == 0)){
			Log.e("share", " shareFilePath null");
			return;
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooserIntent = Intent.createChooser(shareIntent, "share to:");
		if(chooserIntent != null){
			Log.e("share", " sharelink url:" + url);
			activity.startActivity(chooserIntent);
		} else{
			Log.e("share", " sharelink chooserIntent null");
		}
	}

	/**
	 * Common path for image and video shares. A null activity or empty path returns silently. A
	 * path the FileProvider cannot map logs the IllegalArgumentException and leaves getUri null,
	 * so no chooser opens and Unity gets no message.
	 */
	private void NativeShareFile(String shareFilePath, ShareIntentMediaType shareIntentFileType, Activity activity)
	{
		if(null == activity){
			return;
		}
		if((shareFilePath == null) || (shareFilePath.length() == 0)){
			Log.e("share", " shareFilePath null");
			return;
		}
		Uri getUri = null;
		try {
			String AuthorityString = AuthorityDefaultString;
			String packageName = activity.getPackageName();
			// A null or empty package name keeps the fallback authority.
			if (packageName != null && packageName.length() > 0)
			{
				Log.i("share", "getPackage Name :" + packageName);
				AuthorityString = packageName + AuthoritySuffixString;
			}
			Log.i("share", "final AuthorityString is:" + AuthorityString);
			getUri = FileProvider.getUriForFile(activity, AuthorityString, new File(shareFilePath));
		}
		catch (IllegalArgumentException e)
		{
			Log.e("share", "The selected file can't be shared: " + e.toString());
		}

		if (null != getUri)
		{
			Log.i("share", "NativeShareFile, getUri:" + getUri);
			Log.i("share", "NativeShareFile, shareIntentFileType:" + shareIntentFileType.toString());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			intent.putExtra(Intent.EXTRA_STREAM, getUri);
			String shareFileIntentTypeString = GetIntentTypeString(shareIntentFileType);
			intent.setType(shareFileIntentTypeString);
			// Lets the chosen app read the content URI, which it could not open otherwise.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			if(null == actionIntent){
				actionIntent = new Intent();
				actionIntent.setAction(actionStr);
			}
			if (null == intentFilter)
			{
				intentFilter = new IntentFilter();
				intentFilter.addAction(actionStr);
			}
			// Registered on the application context so the receiver outlives the activity; it must
			// be in place before the chooser starts or the pick broadcast would be missed.
			if(shareIntentFileType == ShareIntentMediaType.ImageJpg){
				// TIRAMISU and later receive the exported flag; older releases get flags 0.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
					activity.getApplicationContext().registerReceiver(myBroadcastReceiverImageShare, intentFilter, Context.RECEIVER_EXPORTED);
				} else{
					activity.getApplicationContext().registerReceiver(myBroadcastReceiverImageShare, intentFilter, 0);
				}
			} else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
					activity.getApplicationContext().registerReceiver(myBroadcastReceiverVideoShare, intentFilter, Context.RECEIVER_EXPORTED);
				} else{
					activity.getApplicationContext().registerReceiver(myBroadcastReceiverVideoShare, intentFilter, 0);
				}
			}
			PendingIntent pendingIntent;
			// Apps targeting S or later must state PendingIntent mutability, hence FLAG_IMMUTABLE.
			// Request code 0 with the same actionIntent gives the same PendingIntent each time,
			// which FLAG_UPDATE_CURRENT refreshes.
			if(activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.S)
			{
				pendingIntent = PendingIntent.getBroadcast(activity, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}else{
				pendingIntent = PendingIntent.getBroadcast(activity, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// The chooser title is the file path, and the IntentSender is fired with
			// EXTRA_CHOSEN_COMPONENT when a target is picked.
			Intent sendIntent = Intent.createChooser(intent, shareFilePath, pendingIntent.getIntentSender());
			activity.startActivity(sendIntent);
		}
	}

	/**
	 * Maps the media type to its MIME string; any other value, including null, falls back to
	 * image/jpg.
	 */
	private String GetIntentTypeString(ShareIntentMediaType in_ShareIntentFileType)
	{
		String Result = SHARE_INTENT_TYPE_IMAGE_JPG;
		if(in_ShareIntentFileType == ShareIntentMediaType.ImageJpg)
		{
			Result = SHARE_INTENT_TYPE_IMAGE_JPG;
		}
		else if (in_ShareIntentFileType == ShareIntentMediaType.VideoMp4)
		{
			Result = SHARE_INTENT_TYPE_VIDEO_MP4;
		}
		return Result;
	}
}
