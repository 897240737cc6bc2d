/*
 * Carries the metadata of one video (source and local paths, checksum, cover, duration, byte size,
 * pixel dimensions and two timestamp lists) and turns it into an org.json object so it can be
 * passed on as JSON.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfo {
  public int type;
  public String albumVideoPath;
  public String localVideoPath;
  public String md5;
  public String cover;
  public double duration;
  public long size;

  public int videoWidth;
  public int videoHeight;

  public String extraJson;

  public Timestamp[] originalTimeStamp;
  public Timestamp[] trueTimeStamp;

  public JSONObject toJsonObject() {
    JSONObject json = new JSONObject();

    try {
      json.put("type", type);
      json.put("albumVideoPath", albumVideoPath);
      json.put("localVideoPath", localVideoPath);
      json.put("md5", md5);
      json.put("cover", cover);
      json.put("duration", duration);
      json.put("size", size);
      json.put("videoWidth", videoWidth);
      json.put("videoHeight", videoHeight);

      JSONArray trueStamps = new JSONArray();
      JSONArray originalStamps = new JSONArray();

      // The two timestamp arrays are written only when trueTimeStamp is non-null, and they are
      // walked in step by the same index, so originalTimeStamp must be non-null and at least as
      // long. Otherwise the exception is caught below and logged, and the object is returned
      // without either array key.
      if (trueTimeStamp != null) {
        for (int i = 0; i < trueTimeStamp.length; i++) {
          trueStamps.put(trueTimeStamp[i].toJsonObject());
          originalStamps.put(originalTimeStamp[i].toJsonObject());
        }

        json.put("trueTimeStamp", trueStamps);
        json.put("originalTimeStamp", originalStamps);
      }
    } catch (Exception ex) {
      LogUtil.e("VideoInfo", ex.getMessage());
    }

    return json;
  }
}
