/*
 * Subclasses answer whether the module and each named feature are switched on, while the typed
 * getters keep no state and forward each name and default straight to GPMNativeHelper. Every
 * strategy therefore reads values through one shared native lookup. Only the on/off decisions
 * differ between subclasses.
 */
package com.valneria.gpm.template;

import com.valneria.gpm.jni.GPMNativeHelper;

/**
 * Base for feature-switch strategies: subclasses decide which features and the module are on,
 * while the value getters go to the native CC service.
 */
public abstract class CCStrategyTemplate 
{
	/**
	 * Abstract, so each strategy decides for itself whether the whole module is active.
	 */
	public abstract boolean checkModuleEnabled();

	// CC管理的Key名
	public static final String 	FEATURE_POST_EVENT 		= "POST_EVENT";
	public static final String 	FEATURE_POST_VALUE_XX 	= "POST_VALUE_XX";
	public static final String 	FEATURE_POST_NETWORK_LATENCY 
					= "POST_NETWORK_LATENCY";
	public static final String 	FEATURE_POST_FRAME 		= "POST_FRAME";
	public static final String 	FEATURE_SET_VERSION_IDEN= "SET_VERSION_IDEN";
	public static final String 	FEATURE_SET_OPENID 		= "SET_OPENID";
	public static final String 	FEATURE_SET_SERVERINFO 	= "SET_SERVERINFO";
	public static final String 	FEATURE_SAVE_FPS 		= "SAVE_FPS";
	public static final String 	FEATURE_SET_QUALITY		= "SET_QUALITY";
	public static final String 	FEATURE_BOARDCAST_RECEIVER
					= "BOARDCAST_RECEIVER";
	public static final String 	FEATURE_LIFECYCLE = "LIFECYCLE";
	public static final String 	FEATURE_INIT = "INIT";
	public static final String 	FEATURE_LAUNCHMSG = "LAUNCH_MSG";
	public static final String 	FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT";
	public static final String 	FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC";
	public static final String 	FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC";
	public static final String 	FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT";
	public static final String 	FEATURE_MARK_LEVEL_LOAD     = "MARK_LEVEL_LOAD";
    public static final String 	FEATURE_MARK_LEVEL_LOAD_COMPLETED     = "MARK_LEVEL_LOAD_COMPLETED";
    public static final String  FEATURE_MARK_LEVEL_FIN = "MARK_LEVEL_FIN";
	public static final String  FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE";
	public static final String  FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH";
	public static final String  FEATURE_TAG_FUNC = "TAG_FUNC";
	public static final String  FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE";
	public static final String  FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT";
	public static final String  FEATURE_DEF_DCLS = "DEF_DCLS";
	public static final String  FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE";
	
	/**
	 * The base class does not consult checkModuleEnabled here, and it does not check that feature
	 * is one of the constants above. Both are left to the implementation.
	 */
	public abstract boolean isFeatureEnabled(String feature);
	
	/**
	 * Final so every strategy reads values the same way; def is the fallback handed to the native
	 * lookup.
	 */
	public final int getInt(String moduleName, int def)
	{
		return GPMNativeHelper.getIntByCCService(moduleName, def);
	}

	/**
	 * Forwards in the same way as getInt. Nothing is cached, so every call crosses into native
	 * code.
	 */
	public final long getLong(String moduleName, long def) 
	{
		return GPMNativeHelper.getLongByCCService(moduleName, def);
	}

	public final double getDouble(String moduleName, double def) 
	{
		return GPMNativeHelper.getDoubleByCCService(moduleName, def);
	}

	/**
	 * The boolean default goes to native code unchanged, so a caller that passes false gets a
	 * value from the CC service or its own default.
	 */
	public final boolean getBool(String moduleName, boolean def) 
	{
		return GPMNativeHelper.getBoolByCCService(moduleName, def);
	}

	public final String getString(String moduleName, String key, String def) 
	{
		return GPMNativeHelper.getStringByCCService(moduleName, def);
	}

}
