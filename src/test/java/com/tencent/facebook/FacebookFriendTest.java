package com.tencent.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job F2: the friends permission state and the friends fetch answer Unity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionStateAndFetch() {
        FacebookFriend friend = new FacebookFriend();
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u-7", List.of("public_profile", "user_friends")));
        friend.CheckHasGrantFriendPermission();
        AccessToken.setCurrentAccessToken(new AccessToken("t", "app", "u-7", List.of("public_profile")));
        friend.CheckHasGrantFriendPermission();
        AccessToken.setCurrentAccessToken(null);
        friend.CheckHasGrantFriendPermission();
        assertEquals(List.of("unity RootScripts OnFacebookFriendAuthState AUTHENCATED",
                "unity RootScripts onFacebookFriendFacebookID u-7",
                "unity RootScripts OnFacebookFriendAuthState NO_AUTH",
                "unity RootScripts OnFacebookFriendAuthState NO_AUTH"), printed.lines());

        printed.clear();
        FacebookSdk.sdkInitialize(activity, () -> { });
        friend.FetchFacebookFriends();
        friend.GetUserFriendsPermission(activity);
        idle();
        assertEquals(List.of("unity RootScripts OnFacebookFriendError No connection to Facebook for "
                        + "/me/friends?fields=id,name,picture",
                "unity RootScripts OnFacebookFriendError ShareError"), printed.lines());
    }
}
