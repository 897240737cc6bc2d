/*
 * Reaches an optional crash-report library through reflection, so this code loads and runs whether
 * or not that library is present. It passes three identifiers to static setters on the class named
 * by CS_CLASS_NAME and reads a device id from it. When the class or a method is missing, the error
 * is logged at debug level and ignored.
 */
package com.valneria.gpm.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeSightConnection {
  private static final String CS_CLASS_NAME = "com.dravovik.crashsight.crashreport.CrashReport";
  private static final String CS_TRACE_UUID_METHOD_NAME = "setTraceUUID";
  private static final String CS_SESSION_UUID_METHOD_NAME = "setSessionUUID";
  private static final String CS_MATCH_UUID_METHOD_NAME = "setMatchUUID";
  private static final String CS_GET_DEVICE_ID_METHOD_NAME = "getBackendDeviceId";

  /**
   * All three methods are looked up before any is called, so if one is missing, none of the ids is
   * set. If an invoke fails after the first, the earlier ids stay set; the order is trace, then
   * session, then match.
   */
  public static void setConnectionUUids(String traceUuid, String sessionUuid, String matchUuid) {
    try {
      Class<?> csClass = Class.forName(CS_CLASS_NAME);

      Method setTraceUuidMethod = csClass.getMethod(CS_TRACE_UUID_METHOD_NAME, String.class);

      Method setSessionUuidypeMethod = csClass.getMethod(CS_SESSION_UUID_METHOD_NAME, String.class);

      Method setMatchUuidUuidMethod = csClass.getMethod(CS_MATCH_UUID_METHOD_NAME, String.class);

      setTraceUuidMethod.invoke(null, traceUuid);
      setSessionUuidypeMethod.invoke(null, sessionUuid);
      setMatchUuidUuidMethod.invoke(null, matchUuid);
    } catch (ClassNotFoundException e) {
      // GPMLogger.d writes only in verbose mode, so otherwise these failures leave no trace.
      GPMLogger.d("set uuid error: " + e.getMessage());
    } catch (NoSuchMethodException e) {
      GPMLogger.d("set uuid error: " + e.getMessage());
    } catch (IllegalAccessException e) {
      GPMLogger.d("set uuid error: " + e.getMessage());
    } catch (InvocationTargetException e) {
      GPMLogger.d("set uuid error: " + e.getMessage());
    }
  }

  /**
   * Returns an empty string when the lookup or call fails; a null result from the target is
   * returned as null, and only the four listed reflection exceptions are caught.
   */
  public static String GetCSDeviceId() {
    try {
      Class<?> csClass = Class.forName(CS_CLASS_NAME);
      Method getBackendDeviceIdMethod = csClass.getMethod(CS_GET_DEVICE_ID_METHOD_NAME);
      return (String) getBackendDeviceIdMethod.invoke(null);
    } catch (ClassNotFoundException
        | NoSuchMethodException
        | IllegalAccessException
        | InvocationTargetException e) {
      GPMLogger.d("GetCSDeviceId: " + e.getMessage());
    }
    return "";
  }
}
