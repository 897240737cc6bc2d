/*
 * Runs a one-shot browser visit and reports its outcome to native code, keyed by a UUID. launch
 * builds the browser intent, preferring a package with a custom tabs service, and starts this
 * activity with it; the first resume starts the browser and moves PENDING to LAUNCHED, a state
 * kept across recreation through the saved instance bundle. A redirect comes back as a new intent
 * from createResponseIntent whose URI and UUID go to onRedirect; for non-External types, resuming
 * without data reports onCancel, while External reports onSuccess as soon as the browser starts.
 * Once reported the state is FINISHED and the activity finishes, and being destroyed while still
 * LAUNCHED reports a cancel.
 */
package com.cysavia.platformui.nativebrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.List;

/**
 * An activity that opens a browser (a custom tab where available) and reports
 * the outcome to native code. See the {@link #onResume} lifecycle method.
 */
public class BrowserActivity extends Activity {

    /**
     * Parsed from the launch string by exact constant name, anything else becoming Auto; only
     * External is compared anywhere, so Auto and ASWebAuthenticationSession behave alike here.
     */
    enum BrowserType {
        Auto,
        ASWebAuthenticationSession,
        External
    }

    /**
     * PENDING until the browser is started, LAUNCHED while the user is in it, FINISHED once a
     * result has been sent to native code.
     */
    enum BrowserState
    {
        PENDING,
        LAUNCHED,
        FINISHED
    }

    static final String KEY_BROWSER_STATE = "browserState";
    static final String KEY_UUID = "uuid";
    static final String KEY_BROWSER_INTENT = "browserIntent";
    static final String KEY_BROWSER_TYPE = "browserType";

    /**
     * A redirect path must be this 13-character prefix followed by a 36-character UUID, so at
     * least 49 characters.
     */
    static final String REDIRECT_PATH_PREFIX = "/platform-ui/";

	private BrowserState mBrowserState = BrowserState.PENDING;

	/**
	 * Launches this activity with the given url
	 */
    static void launch(String uuid, Context context, String browserUrl, String browserType) {

        Intent intent = new Intent(context, BrowserActivity.class);
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The browser intent is built here and carried as a parcelable extra; onResume removes it
        // before starting it, so it is launched only once.
        intent.putExtra(KEY_BROWSER_INTENT, createBrowserIntent(context, browserUrl));
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_BROWSER_TYPE, browserType);

        context.startActivity(intent);
    }

    private static BrowserType getBrowserTypeFromString(String str)
    {
        try
        {
            // valueOf is case-sensitive and throws for unknown names and for null, so "external"
            // or a missing extra both yield Auto.
            return BrowserType.valueOf(str);
        }
        catch (Exception e)
        {
            return BrowserType.Auto;
        }
    }

    /**
     * Creates a redirect intent filter
     *
     * @param context the context
     * @param uri the uri to filter
     *
     * @return the redirect intent
     */
    public static Intent createResponseIntent(Context context, Uri uri) {
        // The data holds the full redirect URI, which onResume passes as a string to onRedirect.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(uri);

        // Attach the UUID only if it can be parsed from the uri.
        String uuid = parseUUIDFromUri(uri);
        if (uuid != null) {
            intent.putExtra(KEY_UUID, uuid);
        }

        // Deliver the redirect to the existing activity instance.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Determines whether the given callback URI is a valid redirect, e.g. it has the UUID prepended
     * like this: /platform-ui/00000000-0000-0000-0000-000000000000
     *
     * @return true if the callbackUri path contains a UUID.
     */
    public static boolean isValidRedirect(Uri callbackUri) {
        return parseUUIDFromUri(callbackUri) != null;
    }

    /**
     * Returns the 36 characters right after the prefix without checking their format and ignores
     * anything after them, e.g. the prefix, a UUID and "/done" yields the UUID, while the prefix
     * plus 35 characters yields null.
     */
    private static String parseUUIDFromUri(Uri uri) {
        if (uri == null)
            return null;

        String path = uri.getPath();
        if (path == null || !path.startsWith(REDIRECT_PATH_PREFIX))
            return null;

        // Assuming the UUID is correctly formatted, it should be appended to the end of the prefix.
        // /platform-ui/0000-0000...
        //              ^--------^ (should have 36 characters)
        if (path.length() < REDIRECT_PATH_PREFIX.length() + 36)
            return null;

        return path.substring(REDIRECT_PATH_PREFIX.length(), REDIRECT_PATH_PREFIX.length() + 36);
    }

    /**
     * Chooses, in order: the default http handler if it has a custom tabs service, then the first
     * other web handler in query order that has one, else a plain ACTION_VIEW intent for the url.
     * The custom tab intent names this app as referrer.
     */
    public static Intent createBrowserIntent(Context context, String browserUrl) {
        PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse(browserUrl);

        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        CustomTabsIntent intent = customTabsIntent.build();

        intent.intent.setData(uri);
        intent.intent.putExtra(
                Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));

        // A bare http URI is used only to find which apps handle web links; the real url is set on
        // the returned intent.
        Intent viewIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));

        // Get the default browser
        ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(viewIntent, 0);
        if (defaultViewHandlerInfo != null) {
            final String packageName = defaultViewHandlerInfo.activityInfo.packageName;

            // If this is a browser + has a custom tab service associated
            if (hasCustomTabsService(packageManager, packageName)) {
                intent.intent.setPackage(packageName);
                return intent.intent;
            }
        }

        // Otherwise, find an alternative with CT service
        List<ResolveInfo> then = packageManager.queryIntentActivities(viewIntent, 0);
        for (int i = 0; i < then.size(); i++)
        {
            final ResolveInfo alternative = then.get(i);
            final String packageName = alternative.activityInfo.packageName;

            if (hasCustomTabsService(packageManager, packageName))
            {
                intent.intent.setPackage(packageName);
                return intent.intent;
            }
        }

        // Fallback to a standard browser view
        return new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
    }

    /**
     * A package counts as supporting custom tabs if it has a service resolving the custom tabs
     * service action; resolveService returns null otherwise.
     */
    private static boolean hasCustomTabsService(PackageManager packageManager, String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);

        ResolveInfo resolveInfo = packageManager.resolveService(serviceIntent, 0);
        return resolveInfo != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the state keeps a recreated instance from launching the browser again: a
        // restored LAUNCHED or FINISHED skips the launch branch in onResume. An unrecognised
        // stored name falls back to PENDING.
        if (savedInstanceState != null)
        {
            final String state = savedInstanceState.getString(KEY_BROWSER_STATE, BrowserState.PENDING.name());
            try {
                mBrowserState = BrowserState.valueOf(state);
            }
            catch (IllegalArgumentException e)
            {
                mBrowserState = BrowserState.PENDING;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_BROWSER_STATE, mBrowserState.name());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replace the activity's intent so that onResume handles the new one.
        setIntent(intent);
    }

	@Override
	protected void onDestroy() {
		// isFinishing separates a real exit from destruction for recreation, so a configuration
		// change reports nothing. External never gets a cancel because success was reported at
		// launch, and after any reported result the state is no longer LAUNCHED.
		if (mBrowserState == BrowserState.LAUNCHED && isFinishing())
        {
            final String uuid = getIntent().getStringExtra(KEY_UUID);
            final BrowserType type = getBrowserTypeFromString(getIntent().getStringExtra(KEY_BROWSER_TYPE));
            if (type != BrowserType.External && uuid != null)
            {
                try {
                    onCancel(uuid);
                } catch (UnsatisfiedLinkError e) {
                    Log.e("BrowserActivity", "Error finding onCancel handler");
                }
            }
        }

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

        if (mBrowserState == BrowserState.FINISHED) {
            // The result has already been reported; just close this instance.
            finish();
            return;
        }

        final Bundle extras = getIntent().getExtras();

        // Launch runs once: the state becomes LAUNCHED and the extra is removed before starting,
        // so the next resume, e.g. returning from the browser, falls through to result handling
        // below.
        if (mBrowserState == BrowserState.PENDING && extras != null)
        {
            final Intent browserIntent = extras.getParcelable(KEY_BROWSER_INTENT);
            if (browserIntent != null)
            {
                mBrowserState = BrowserState.LAUNCHED;
                getIntent().removeExtra(KEY_BROWSER_INTENT);

                try {
                    // If no activity can handle the intent, ActivityNotFoundException leads to
                    // onError and the activity closes.
                    startActivity(browserIntent);

                    // We have started the external (device) browser,
                    // so trigger the success callback immediately.
                    if (getBrowserTypeFromString(extras.getString(KEY_BROWSER_TYPE)) == BrowserType.External)
                    {
                        try
                        {
                            final String uuid = getIntent().getStringExtra(KEY_UUID);
                            if (uuid != null)
                            {
                                // State is set before the native call, so even if the handler is
                                // missing, the next resume just finishes and onDestroy reports no
                                // cancel.
                                mBrowserState = BrowserState.FINISHED;
                                onSuccess(uuid);
                            }
                        }
                        catch (UnsatisfiedLinkError e)
                        {
                            Log.e("BrowserActivity", "Error finding onSuccess handler");
                        }
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("BrowserActivity", "Native browser not found");
                    try
                    {
                        final String uuid = getIntent().getStringExtra(KEY_UUID);
                        if (uuid != null)
                        {
                            mBrowserState = BrowserState.FINISHED;
                            onError(uuid);
                        }
                    }
                    catch (UnsatisfiedLinkError unsatisfiedLinkError)
                    {
                        Log.e("BrowserActivity", "Error finding onError handler");
                    }
                    finish();
                }
                // Returns without finishing so this activity stays under the browser; for External
                // the next resume sees FINISHED and finishes.
                return;
            }
        }

        // Reached on resumes after launch, and when a PENDING instance has no browser intent, such
        // as a fresh instance started by a redirect.
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        // After a redirect the current intent is the response intent, which has no browser type
        // extra, so the type reads as Auto and the redirect is handled here.
        if (getBrowserTypeFromString(getIntent().getStringExtra(KEY_BROWSER_TYPE)) != BrowserType.External)
        {
            // Data arrives only with a redirect intent; resuming without it means the user came
            // back without a redirect, reported as a cancel. A redirect whose UUID could not be
            // parsed reports nothing.
            Uri data = getIntent().getData();
            if (data != null)
            {
                if (uuid != null)
                {
                    try {
                        mBrowserState = BrowserState.FINISHED;
                        onRedirect(uuid, data.toString());
                    }
                    catch (UnsatisfiedLinkError e)
                    {
                        Log.e("BrowserActivity", "Error finding onRedirect handler");
                    }
                }
            }
            else if (uuid != null)
            {
                try {
                    mBrowserState = BrowserState.FINISHED;
                    onCancel(uuid);
                }
                catch (UnsatisfiedLinkError e)
                {
                    Log.e("BrowserActivity", "Error finding onCancel handler");
                }
            }
        }

        finish();
    }

	/**
	 * Native callbacks, each keyed by the UUID; if the native side does not provide one, calling
	 * it throws UnsatisfiedLinkError, which each caller catches and logs.
	 */
	static native void onRedirect(String uuid, String uri);

	static native void onCancel(String uuid);

    static native void onSuccess(String uuid);

    static native void onError(String uuid);
}
