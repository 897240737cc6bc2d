// Stand-in for the SDK's MSDKFriend API (its methods are native and reached from the engine, not from Java); the parent
// of MSDKPlatform's nested facade.
package com.syrotro.gcloud.msdk.api.friend;

public class MSDKFriend {
}
