// Stand-in for the SDK's MSDKAccount API (its methods are native and reached from the engine, not from Java); the parent
// of MSDKPlatform's nested facade.
package com.syrotro.gcloud.msdk.api.account;

public class MSDKAccount {
}
