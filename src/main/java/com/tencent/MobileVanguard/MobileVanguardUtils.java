/*
 * Thin Java front for the native Mvg calls. MVG_Init loads the library, initialises it with the
 * application and a key, and records success. The login, logout, event and query methods forward
 * to Mvg only after that success. The flags are static, so although these are instance methods,
 * all instances share one initialisation. Each call logs its outcome and maps a thrown Exception
 * to -1, false or the uninitialised state.
 */
package com.tencent.MobileVanguard;

import android.app.Activity;
import android.util.Log;

import com.tencent.utils.ObbHelper;

public class MobileVanguardUtils {

    private static final String TAG = "riot-mvg-activity";

    /** 是否已调用过 MVG init */
    private static Boolean isCalledMVGInit = false;

    /** MVG init 是否成功 */
    private static Boolean isMVGInitialized = false;

    /**
     * Ordinals run from 0 to 6. MVG_GetState falls back to MVG_STATE_UNINITIALIZED.ordinal(),
     * which is 1, so reordering these constants changes that fallback value.
     */
    public static enum MvgState {
        MVG_STATE_CONNECTED,
        MVG_STATE_UNINITIALIZED,
        MVG_STATE_LOGOUT,
        MVG_STATE_BANNED,
        MVG_STATE_DIS_SERVER,
        MVG_STATE_DIS_CLIENT,
        MVG_STATE_BACKGROUND
    }

    /**
     * 初始化MVG模块
     *
     * @param activity  activity
     * @param appKey appKey
     *
     * @return 成功返回@c 0
     */
    public long MVG_Init(Activity activity, String appKey)
    {
        // The guard is set before any work, so only the first call ever attempts initialisation.
        // Every later call returns -1, even when the first one failed.
        if (isCalledMVGInit)
        {
            return -1;
        }
        isCalledMVGInit = true;

        Log.i(TAG, "[MVG_Init] start");
        try
        {
      		// In OBB mode the library is not loaded here. Otherwise it is loaded before the first
      		// Mvg call.
      		if (!ObbHelper.GetIsOBBMode())
      		{
            	Log.i(TAG, "[MVG_Init] load libmvg.so");
                System.loadLibrary("mvg");
      		}

            // The application, not the activity, is passed. A result of 0 is the only value
            // treated as success, and only that enables the other methods.
            long result = com.cysavia.mvg.Mvg.Init(activity.getApplication(), appKey);

            if (result != 0) {
                Log.e(TAG, "[MVG_Init] Mvg.Init failure! result: " + result);
            }
            else {
                isMVGInitialized = true;
                Log.i(TAG, "[MVG_Init] Mvg.Init success, result: " + result);
            }

            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[MVG_Init][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }

        // Reached only after an exception. The repeat-call case returns the same -1, so callers
        // cannot tell the two apart.
        return -1;
    }

    /**
     * 用户登录下发事件
     *
     * @param openid openid
     * @param token token
     *
     * @return 成功返回@c 0
     */
    public long MVG_Login(String openid, String token)
    {
        // Each forwarding method checks isMVGInitialized rather than isCalledMVGInit, so after a
        // failed init it returns its failure value without calling the library.
        if (!isMVGInitialized)
        {
            return -1;
        }

        Log.i(TAG, "[MVG_Login] start");
        try {
            // openid and token are passed on unchanged, and any nonzero result is logged and
            // returned as is.
            long result = com.cysavia.mvg.Mvg.LoginEvent(openid, token);

            if (result != 0) {
                Log.e(TAG, "[MVG_Login] Mvg.LoginEvent failure! result: " + result);
            }
            else {
                Log.i(TAG, "[MVG_Login] Mvg.LoginEvent success, result: " + result);
            }

            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[MVG_Login][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 用户登出下发事件
     *
     * @return 成功返回@c 0
     */
    public long MVG_Logout()
    {
        if (!isMVGInitialized)
        {
            return -1;
        }

        Log.i(TAG, "[MVG_Logout] start");
        try {
            long result = com.cysavia.mvg.Mvg.LogoutEvent();

            if (result != 0) {
                Log.e(TAG, "[MVG_Logout] Mvg.LogoutEvent failure! result: " + result);
            }
            else {
                Log.i(TAG, "[MVG_Logout] Mvg.LogoutEvent success, result: " + result);
            }

            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[MVG_Logout][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 下发App事件
     *
     * @param eventId 事件ID
     *
     * @return 成功返回@c 0
     */
    public long Mvg_AppEvent(int eventId)
    {
        if (!isMVGInitialized)
        {
            return -1;
        }

        Log.i(TAG, "[Mvg_AppEvent] start");
        try {
            // The event id is passed through and repeated in every log line, so a failure can be
            // matched to its event.
            long result = com.cysavia.mvg.Mvg.AppEvent(eventId);

            if (result != 0) {
                Log.e(TAG, "[Mvg_AppEvent] Mvg.AppEvent(eventID: " + eventId + ") failure! result: " + result);
            }
            else {
                Log.i(TAG, "[Mvg_AppEvent] Mvg.AppEvent(eventID: " + eventId + ") success, result: " + result);
            }

            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[Mvg_AppEvent][Exception] eventID: " + eventId + ", msg: " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 查询MVG长连接是否连接成功
     *
     * @return 成功返回@c true
     */
    public boolean MVG_IsConnected()
    {
        if (!isMVGInitialized)
        {
            return false;
        }

        Log.i(TAG, "[MVG_IsConnected] start");
        try {
            boolean result = com.cysavia.mvg.Mvg.IsConnected();
            Log.i(TAG, "[MVG_IsConnected] Mvg.IsConnected, result: " + result);
            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[MVG_IsConnected][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 查询Mvg状态
     *
     * @return 状态值, 未初始化或出错时返回 MVG_STATE_UNINITIALIZED
     */
    public int MVG_GetState()
    {
        if (!isMVGInitialized)
        {
            // Returns 1, the ordinal of MVG_STATE_UNINITIALIZED, here and again after an
            // exception.
            return MvgState.MVG_STATE_UNINITIALIZED.ordinal();
        }

        Log.i(TAG, "[MVG_GetState] start");
        try {
            // The raw int from the library is returned without being checked against MvgState.
            int result = com.cysavia.mvg.Mvg.GetState();
            Log.i(TAG, "[MVG_GetState] Mvg.GetState, result: " + result);
            return result;
        }
        catch (Exception e) {
            Log.e(TAG, "[MVG_GetState][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }
        
        return MvgState.MVG_STATE_UNINITIALIZED.ordinal();
    }
}
