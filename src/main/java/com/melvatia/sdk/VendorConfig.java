/*
 * Turns the "allow" and "block" strings of a JSON object into keyword arrays, then decides per URL
 * whether to intercept it. A URL is intercepted if the allow list is non-empty and the URL
 * contains none of its keywords, or if the URL contains any block keyword. Matching goes through
 * SdkUtils.containsIgnoreBlanks. Invalid JSON leaves both lists empty, and then no URL is
 * intercepted.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class VendorConfig {
  /**
   * Both lists start empty, so an absent key imposes no rule.
   */
  public String[] allowList = {}, blockList = {};

  /**
   * 服务配置解析
   *
   * @param content {"allow":"", "block":""}
   */
  public static VendorConfig parse(String content) {
    VendorConfig ret = new VendorConfig();
    try {
      JSONObject data = new JSONObject(content);
      String allow = data.optString("allow", "");
      String block = data.optString("block", "");
      Logger.info("parseVendorConfig json:\n" + content + ",\n[allow:" + allow + "; block:" + block + "]");
      if (!TextUtils.isEmpty(allow)) {
        if (allow.contains(";")) {
          // The split also eats spaces around each separator, so "a ; b;c" gives [a, b, c]. Spaces
          // inside a keyword are kept.
          ret.allowList = allow.trim().split("\\s*;\\s*");
        } else {
          // A single keyword loses all whitespace, so " ab c " becomes "abc".
          ret.allowList = new String[]{allow.replaceAll("\\s", "")};
        }
      }
      if (!TextUtils.isEmpty(block)) {
        if (block.contains(";")) {
          ret.blockList = block.trim().split("\\s*;\\s*");
        } else {
          ret.blockList = new String[]{block.replaceAll("\\s", "")};
        }
      }
    } catch (Exception e) {
      Logger.error("parseVendorConfig error, json:" + content + ", error:" + e);
    }
    return ret;
  }

  /**
   * 是否拦截URL
   *
   * @param url url
   * @return true：拦截；false：放行
   */
  public boolean shouldIntercept(String url) {
    // A non-empty allow list acts as a gate that a URL must pass by containing at least one
    // keyword.
    if (allowList.length > 0) {
      boolean allowed = false;
      for (String keyword : allowList) {
        if (SdkUtils.containsIgnoreBlanks(url, keyword)) {
          allowed = true;
          break;
        }
      }
      if (!allowed) {
        Logger.debug("shouldIntercept:true [not in allow list]:" + url + ", " + this);
        return true;
      }
    }
    // 在允许列表中的URL仍需检查拦截列表
    if (blockList.length > 0) {
      // The first matching block keyword intercepts the URL, even one the allow list admitted.
      for (String keyword : blockList) {
        if (SdkUtils.containsIgnoreBlanks(url, keyword)) {
          Logger.debug("shouldIntercept:true [in block list]:" + url + ", size:" + blockList.length + ", " + this);
          return true;
        }
      }
    }
    Logger.debug("shouldIntercept:false [pass]:" + url + ", " + this);
    return false;
  }

  @Override
  public String toString() {
    return "VendorConfig{" +
        "allowList=" + Arrays.toString(allowList) +
        ", blockList=" + Arrays.toString(blockList) +
        '}';
  }
}
