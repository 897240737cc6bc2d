/*
 * Pairs an integer error code with a JSON string as one value object; both public fields can be
 * reassigned, and toString prints both.
 */
package com.melvatia.sdk.base.jni.entity;

/**
 * JNI返回的结果：错误码与json内容
 */
public class CloudRet {

   public int errno;
   public String json;

   public CloudRet(int errno, String json){
      this.errno = errno;
      this.json = json;
   }

   @Override
   public String toString() {
      return "CloudRet{" +
              "errno=" + errno +
              ", json='" + json + '\'' +
              '}';
   }
}
