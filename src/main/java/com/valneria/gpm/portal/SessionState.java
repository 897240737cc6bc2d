/*
 * Holds one process-wide set of session identifiers and app metadata and passes them to native
 * code. getInstance lazily creates the single instance, and initSessionState then fills the
 * fields; until it runs, the getters return zero or empty strings. Boot time, random seed and
 * session UUID are new on each init. The universal id and the 128-bit UUID persist across runs in
 * the "tri_cfg" preferences, and the linked id carries the previous session's id forward.
 */
package com.valneria.gpm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.Pair;

import java.util.Random;
import java.util.UUID;

public class SessionState {

	/**
	 * Volatile is needed so that the unlocked first check in getInstance never sees a partly
	 * constructed instance.
	 */
	private static volatile SessionState sInstance = null;

	private long mBootTime = 0;
	private int mRandSeed  = 0;
	private String mSessionId = "";
	private String mUniversalSessionId = "";
	private long mUUIDHigh = 0;
	private long mUUIDLow = 0;
	private String mLinkedSessionId = "";

	private String mAppId = "";
	private int mSdkVersion = 839;
	private int mEngineType  = 0;
	private String mBundleId = "";
	private String mAppDistVersion = "";
	private int mAppBuildVersion = 0;

	private boolean mDisableDomCDNURL = false;

	/**
	 * Both halves being zero marks "not stored yet", so a new random UUID is generated and
	 * committed, and later calls return the same pair. A null context gives (0, 0) and stores
	 * nothing.
	 */
	private Pair<Long, Long> getUUID(Context context) {
		if (context == null) return  new Pair<Long, Long>(0l, 0l);
		SharedPreferences sp = context.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
		if (sp == null) {
			return new Pair<Long, Long>(0l, 0l);
		}
		long u64High = sp.getLong("tri_uuid_high", 0);
		long u64Low = sp.getLong("tri_uuid_low", 0);
		if (u64High != 0 || u64Low != 0) {
			return new Pair<Long, Long>(u64High, u64Low);
		}
		UUID uid = UUID.randomUUID();
		u64High = uid.getMostSignificantBits();
		u64Low = uid.getLeastSignificantBits();
		SharedPreferences.Editor ed = sp.edit();
		if (ed != null) {
			ed.putLong("tri_uuid_high", u64High);
			ed.putLong("tri_uuid_low", u64Low);
			ed.commit();
		}
		return  new Pair<Long, Long>(u64High, u64Low);
	}

	/**
	 * "NA" serves both as the "not stored" marker and as the result when no context is available.
	 */
	private String getUUIDSym(Context context) {
		if (context == null) return  new String("NA");
		SharedPreferences sp = context.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
		if (sp == null) {
			return new String("NA");
		}
		String SymbolString = sp.getString("tri_uuid_str", "NA");
		if (!SymbolString.equals("NA")) return SymbolString;
		UUID uid = UUID.randomUUID();
		SymbolString = uid.toString();
		SharedPreferences.Editor ed = sp.edit();
		if (ed != null) {
			ed.putString("tri_uuid_str", SymbolString);
			ed.commit();
		}
		return  SymbolString;
	}

	/**
	 * Returns the id saved by the previous call and then overwrites it with sessionId. On a first
	 * run the default makes the current session link to itself; on later runs it links to the
	 * prior session's id.
	 */
	private String readLinkedSessionId(Context context, String sessionId) {
		if (context == null) return  new String("NA");
		SharedPreferences sp = context.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
		if (sp == null) {
			return new String("NA");
		}

		String linkedSessionId = sp.getString("tri_linked_uuid", sessionId);
		if (sessionId != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("tri_linked_uuid", sessionId);
				ed.commit();
			}
		}
		return  linkedSessionId;
	}

	public void initSessionState(Context context, String appId, String bundleId, String appDistVersion, int appBuildVersion, String appKey, boolean isDaily) {
		this.mAppId = appId;

		mBootTime = System.currentTimeMillis();
		mRandSeed = (new Random()).nextInt();
		mSessionId = UUID.randomUUID().toString();
		mUniversalSessionId = getUUIDSym(context);

		Pair<Long, Long> p = getUUID(context);
		mUUIDHigh = p.getLeft();
		mUUIDLow = p.getRight();

		// This must follow the assignment of mSessionId, because that value is what gets stored
		// for the next session to link to.
		mLinkedSessionId = readLinkedSessionId(context, mSessionId);

		this.mBundleId = bundleId;
		this.mAppDistVersion = appDistVersion;
		this.mAppBuildVersion = appBuildVersion;

		// 0 for Unity, the program's engine
		this.mEngineType = 0;

		// Boot time is passed in whole seconds cast to int, e.g. 1,700,000,000,123 ms becomes
		// 1,700,000,000.
		GPMNativeHelper.initNativeSession(this.mAppId, this.mSdkVersion, this.mAppDistVersion, this.mAppBuildVersion,
				this.mEngineType, (int)(mBootTime/1000), this.mRandSeed, this.mBundleId, this.mSessionId,
				this.mLinkedSessionId, this.mUUIDHigh, this.mUUIDLow);
	}

	public long getBootTime() {
		return mBootTime;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public int getRandSeed() {
		return mRandSeed;
	}

	public String getUniversalSessionId() {
		return mUniversalSessionId;
	}

	public String getLinkedSessionId() { return mLinkedSessionId; }

	public long getUUIDHigh() { return mUUIDHigh; }

	public long getUUIDLow() { return mUUIDLow; }

	public static SessionState getInstance() {
		if(sInstance == null) {
			synchronized(SessionState.class) {
				if(sInstance == null) {
					sInstance = new SessionState();
				}
			}
		}
		return sInstance;
	}

	public void disableDomCDNURL() {
		mDisableDomCDNURL = true;
	}

	public boolean isDomCDNURLDiabled() {
		return mDisableDomCDNURL;
	}
}
