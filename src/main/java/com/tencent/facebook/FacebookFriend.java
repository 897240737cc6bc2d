/*
 * Bridges Facebook friend access to Unity, delivering every result through UnitySendMessage to the
 * "RootScripts" object under a method name picked by the outcome. CheckHasGrantFriendPermission
 * answers from the cached access token alone, while GetUserFriendsPermission hands a login request
 * to the plugin manager, whose result returns through FacebookFriendCallback. FetchFacebookFriends
 * starts MakeGraphRequest, which forwards each page of friends to Unity and, from inside its async
 * callback, requests the next page with the cursor it just read.
 */
package com.tencent.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Set;

public class FacebookFriend {


    /**
     * Names of the Unity script methods that receive each kind of message; UnitySendMessage looks
     * them up by name, so they must match the receiving script exactly, including case.
     */
    String FBFriendAuth_Method = "OnFacebookFriendAuthState";
    String FBFriend_FriendData = "OnFacebookFriendData";
    String FBFriend_FacebookId = "onFacebookFriendFacebookID";
    String FBFriend_PermissionSuccess = "onFacebookFriendPermissionSuccess";
    String FBFriend_Error = "OnFacebookFriendError";


    /**
     * Unity game object that every message in this class is sent to.
     */
    String FB_IMAGE_SHARE_GAME_OBJECT_NAME = "RootScripts";

    /**
     * Makes no network call; an inactive token and a token lacking user_friends both produce
     * "NO_AUTH", and only the granted case sends a second message carrying the Facebook user id.
     */
    public void CheckHasGrantFriendPermission() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token is only dereferenced in the else branch, after the active check, so an absent
        // token never reaches getPermissions.
        boolean isLoggedIn = AccessToken.isCurrentAccessTokenActive();

        if (!isLoggedIn) {
            Log.i("facebook friend","no access token");
            UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriendAuth_Method, "NO_AUTH");

        } else {
            Set<String> permissions = accessToken.getPermissions();
            if (permissions.contains("user_friends")) {
                Log.i("facebook friend","yes friends permission");
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriendAuth_Method, "AUTHENCATED");
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_FacebookId, AccessToken.getCurrentAccessToken().getUserId());

            } else {
                Log.i("facebook friend","no friends permission");
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriendAuth_Method, "NO_AUTH");
            }
        }

    }

    /**
     * FacebookFriendData carries nothing; the FACEBOOK_FRIEND key matches
     * FacebookFriendPlugin.getId, and the outcome arrives later in FacebookFriendCallback.
     */
    public void GetUserFriendsPermission(Activity a) {

        GGPluginManager.getInstance().invokePlugin(a, FacebookConstants.PLUGIN_KEYS.FACEBOOK_FRIEND, new FacebookFriendData(), new FacebookFriendCallback());

    }

    /**
     * The SDK must already be initialized; auto-init and full initialization are switched on
     * before the first request, and the empty cursor asks for the first page.
     */
    public void FetchFacebookFriends() {
        if (FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            this.MakeGraphRequest("");
        }
        else {
            UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_Error, "Facebook SDK not Initialized");
        }
    }


    /**
     * For a cursor "abc" the path becomes "/me/friends?fields=id,name,picture&after=abc". Each
     * page reaches Unity as its own OnFacebookFriendData message, so Unity receives one message
     * per page and must combine them.
     */
    public void MakeGraphRequest(String afterString) {
        Log.i("facebook friend","MakeGraphRequest" + afterString);
        String graphPathStr = "/me/friends?fields=id,name,picture";

        if (afterString != "") {
            graphPathStr = graphPathStr + String.format("&after=%s", afterString);
        }
        // The request uses whatever token is current when it is built, so it runs as the logged-in
        // user.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                graphPathStr,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error == null) {
                            // The whole page JSON is sent as a string before any paging fields are
                            // read, so a page is delivered even when paging stops on it.
                            UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_FriendData, response.getJSONObject().toString());
                            // Paging continues until a missing field throws and ends the loop
                            try {
                                JSONObject jsonPacket = response.getJSONObject();
                                jsonPacket.getJSONObject("summary");
                                JSONObject pagingObj = jsonPacket.getJSONObject("paging");
                                JSONObject cursor = pagingObj.getJSONObject("cursors");
                                // The after cursor, not the next URL, is what the following
                                // request uses; next is read only to check that another page
                                // exists.
                                String afterStr = cursor.getString("after");
                                String nextStr = pagingObj.getString("next");

                                if (nextStr != null || nextStr != "") {
                                    Log.i("facebook friend","next is " + nextStr);
                                    MakeGraphRequest(afterStr);
                                }

                            } catch (Exception e) {

                            }

                        } else {
                            Log.i("facebook friend","get friends has error" + error.getErrorMessage());
                            UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_Error, error.getErrorMessage());


                        }
                    }
                });

        // Returns at once; onCompleted runs later, so the self-call for the next page starts a new
        // request instead of deepening the stack.
        request.executeAsync();

    }


    /**
     * Translates the friend plugin's PluginResult into Unity messages: a success with
     * LOGIN_SUCCESS sends "AUTHENCATED" plus the user id, cancellations send nothing, and any
     * other failure sends "ShareError" to OnFacebookFriendError. A success carrying another
     * message sends nothing.
     */
    class FacebookFriendCallback implements GGPluginCallback<PluginResult>{

        @Override
        public void onPluginResult(PluginResult o) {
            Log.i("facebook","onPluginResult");
            // A null result produces no message to Unity.
            if (o == null) {
                return;
            }

            if (FacebookConstants.ErrorCode.SUCCESS.intValue() == o.status) {
                if(o.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.LOGIN_SUCCESS) {
                    Log.i("facebook friend","FBFriend_PermissionSuccess success");
                    UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriendAuth_Method, "AUTHENCATED");
                    UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_PermissionSuccess, AccessToken.getCurrentAccessToken().getUserId());
                }
            } else if(o.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.LOGIN_CANCEL ||
                    o.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.SHARE_CANCEL){
                // cancellation is not reported to unity
            }  else {
                // A failure from FacebookFriendPlugin.onError has status -1 and the exception text
                // as message, so it lands here.
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, FBFriend_Error, com.tencent.facebook.FacebookConstants.SendToUnityMessages.UNITY_MESSAGE_SHARE_IMAGE_ERROR);

            }
        }
    }

}
