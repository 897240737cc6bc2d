/*
 * Works out how many bytes the current app takes on the device. GetAppTotalSize first asks
 * StorageStatsManager for app, data and cache bytes on the primary volume and on each non-primary
 * volume, and adds them all up. If that path throws or returns 0 or less, it instead walks the
 * app's files directly and adds their sizes. Every failure is logged and counts as zero for the
 * part that failed, so the caller always gets a number rather than an exception.
 */
package com.soldenor;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class SizeHelper {
	private static final String TAG = "SizeHelper";

	public static long GetAppTotalSize(Context context) {
		if (context == null) {
			Log.e(TAG, "GetAppTotalSize: context is null");
			return 0;
		}

		// Prefer StorageStatsManager, fall back to a file walk.
		try {
			// A positive total is trusted as final. A result of 0, from missing services or failed
			// queries, falls through to the file walk.
			long total = queryByStorageStatsManager(context);
			if (total > 0) {
				return total;
			}
		} catch (Throwable t) {
			Log.w(TAG, "queryByStorageStatsManager failed, fallback. " + t);
		}

		return queryByFileWalk(context);
	}

	/**
	 * Adds app, data and cache bytes over all volumes. A query that fails leaves its volume's
	 * bytes out, so the total can be partial, and it is 0 when every query fails.
	 */
	private static long queryByStorageStatsManager(Context context) {
		final StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
		final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (ssm == null || sm == null) {
			return 0;
		}

		final ApplicationInfo ai = context.getApplicationInfo();
		final UserHandle uh = android.os.Process.myUserHandle();
		final String pkg = ai.packageName;

		long appBytes = 0;
		long dataBytes = 0;
		long cacheBytes = 0;

		// 1) Primary storage (UUID_DEFAULT).
		try {
			// Always queries the primary volume by UUID_DEFAULT, so the volume loop below skips
			// primary volumes to avoid counting them twice.
			StorageStats stats = ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, uh);
			appBytes += stats.getAppBytes();
			dataBytes += stats.getDataBytes();
			cacheBytes += stats.getCacheBytes();
			Log.i(TAG, "queryStatsForPackage[UUID_DEFAULT] app=" + stats.getAppBytes() + " data=" + stats.getDataBytes()
					+ " cache=" + stats.getCacheBytes());
		} catch (Throwable t) {
			Log.w(TAG, "queryStatsForPackage[UUID_DEFAULT] failed: " + t);
		}

		// 2) If app has data on non-primary volumes, query them too.
		try {
			List<StorageVolume> volumes = sm.getStorageVolumes();
			if (volumes != null) {
				for (StorageVolume v : volumes) {
					UUID uuid;
					try {
						if (v == null || v.isPrimary()) {
							continue;
						}
						final String uuidStr = v.getUuid();
						// Volumes without a UUID string cannot be queried, and a string that
						// UUID.fromString rejects sends the volume to the catch below; both are
						// skipped.
						if (uuidStr == null || uuidStr.length() == 0) {
							continue;
						}
						uuid = UUID.fromString(uuidStr);
					} catch (Throwable t) {
						Log.w(TAG, "skip volume, getUuid invalid: " + t);
						continue;
					}
					try {
						// A failure on one volume is logged and the loop moves on to the next one.
						StorageStats stats = ssm.queryStatsForPackage(uuid, pkg, uh);
						appBytes += stats.getAppBytes();
						dataBytes += stats.getDataBytes();
						cacheBytes += stats.getCacheBytes();
						Log.i(TAG, "queryStatsForPackage[" + uuid + "] app=" + stats.getAppBytes() + " data="
								+ stats.getDataBytes() + " cache=" + stats.getCacheBytes());
					} catch (Throwable t) {
						Log.w(TAG, "queryStatsForPackage[" + uuid + "] failed: " + t);
					}
				}
			}
		} catch (Throwable t) {
			Log.w(TAG, "enumerate StorageVolumes failed: " + t);
		}

		long total = appBytes + dataBytes + cacheBytes;
		Log.i(TAG, "queryByStorageStatsManager total=" + total + " app=" + appBytes + " data=" + dataBytes + " cache="
				+ cacheBytes);
		return total;
	}

	/**
	 * Falls back to adding up file sizes. A Throwable anywhere stops the walk but keeps the bytes
	 * counted so far.
	 */
	private static long queryByFileWalk(Context context) {
		long total = 0;
		try {
			ApplicationInfo ai = context.getApplicationInfo();

			// 1) apk size
			if (ai != null && ai.sourceDir != null) {
				File apk = new File(ai.sourceDir);
				if (apk.exists()) {
					total += apk.length();
				}
			}

			// 2) app data dir (includes cache/files/databases/shared_prefs...)
			if (ai != null && ai.dataDir != null) {
				total += calcDirSize(new File(ai.dataDir));
			}

			// 3) optional caches
			if (ai == null || ai.dataDir == null) {
				// The cache dir is walked only when the data dir is unknown, so it is never
				// counted alongside a data-dir walk.
				total += calcDirSize(context.getCacheDir());
			}

			// 4) external app dirs
			File ext = context.getExternalFilesDir(null);
			if (ext != null) {
				// Walks the parent of the external files dir, which also contains the external
				// cache dir. The external cache dir is walked on its own only when the files dir
				// is unavailable.
				total += calcDirSize(ext.getParentFile());
			} else {
				total += calcDirSize(context.getExternalCacheDir());
			}
			total += calcDirSize(context.getObbDir());
		} catch (Throwable t) {
			Log.w(TAG, "queryByFileWalk error: " + t);
		}

		Log.i(TAG, "queryByFileWalk total=" + total);
		return total;
	}

	/**
	 * Adds up sizes recursively. A missing path counts as 0, a plain file as its length, and a
	 * directory that cannot be listed as 0.
	 */
	private static long calcDirSize(File f) {
		long size = 0;
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		File[] children = f.listFiles();
		if (children == null) {
			return 0;
		}
		for (File child : children) {
			if (child == null) {
				continue;
			}
			try {
				// Subdirectories recurse, and anything else counts by its length. A failure on one
				// child skips only that child.
				if (child.isDirectory()) {
					size += calcDirSize(child);
				} else {
					size += child.length();
				}
			} catch (Throwable ignore) {
				// ignore single file failure
			}
		}
		return size;
	}

}
