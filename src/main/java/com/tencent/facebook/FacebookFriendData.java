/*
 * Empty request payload; FacebookFriendPlugin only requires it non-null.
 */
package com.tencent.facebook;

public class FacebookFriendData {
}
