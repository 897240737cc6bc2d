package com.melvatia.sdk;

/**
 * String回调方法
 */
public interface StringCallback {
  /**
   * 返回回调结果
   *
   * @param str 字符串
   */
  void onResult(String str);
}
