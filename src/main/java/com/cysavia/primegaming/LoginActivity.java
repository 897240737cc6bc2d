/*
 * Runs an Amazon login for native code and hands the access token, or an error code, back to it
 * through two native callbacks keyed by a long pointer value. A caller starts it with launch,
 * which puts the pointer in the intent. onCreate stores the pointer and calls login. login
 * registers an authorize listener and starts authorization. onResume forwards to the
 * RequestContext so that the listener receives the result. attachBaseContext, onCreate, onResume
 * and onPause each first run reflective calls on classes returned by certificate.getAuthInfo, with
 * strings rebuilt from ENCODED by decode, and only then do their usual lifecycle work.
 */
package com.cysavia.primegaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import o.certificate;

public class LoginActivity
extends Activity {
    private static final String TAG;
    private static final String PTR = "ptr";
    public static final byte[] ENCODED;
    public static final int SEED;
    /**
     * Requested in both the authorize call and the later getToken call; both use the same array,
     * so the token is asked for exactly the scopes the user granted.
     */
    private static final Scope[] SCOPES;
    private RequestContext requestContext;
    /**
     * Set only when onCreate gets a saved bundle; login reads it to skip a second authorize call.
     */
    private boolean mRestored;
    /**
     * Boxed so it can stay null until persistState reads a pointer; it is passed back unchanged to
     * every native callback.
     */
    private Long mPtr;

    static {
        TAG = LoginActivity.class.getName();
        // Holds the deltas that decode sums into strings; each decoded string depends on the
        // position and value of every entry in its range, so changing or reordering an entry
        // alters every string that covers it.
        ENCODED = new byte[]{76, -11, 7, -19, 7, -7, 4, 3, -2, 43, -45, 50, -47, -7, 50, 0, -48, 4, 44, -43, -7, 51,
                -51, 4, -1, 5, 41, 2, -49, 48, -48, 1, -3, 0, 5, 4, -8, 7, -7, 48, 2, -47, 46, -41, 44, -50, 3, 3, -5,
                -1, 47, -46, 45, 3, -45, 42, 0, 4, -4, 3, 0, -44, 1, -8, 1, 48, -46, 47, -44, -3, 47, -46, -1, 44, -44,
                47, -1, -47, -3, 49, -50, 4, -1, 48, -49, 7, -2, 2, -3, 2, 1, 43, -47, -3, 47, 1, 1, -47, 1, -1, 46, 1,
                -50, 8, -1, 44, -45, 0, 43, -44, 1, 44, -45, 0, 1, 1, -1, 44, 2, -46, 43, 4, -52, -2, 8, -4, 0, 3, 1,
                -7, 13, -10, 14, -3, -6, -5, -54, 51, 15, 0, -66, 19, 34, 17, -11, 13, -13, 11, 5, -37, 20, 10, -13, -4,
                3, -3, 1, 44, -47, 50, -2, -45, 2, -1, 47, -4, 2, -3, -49, 5, 45, 0, 0, -1, 5, -2, -52, 52, -1, 0, -43,
                -2, 3, -2, -5, 0, -2, 2, -1, 52, -51, 49, 2, -48, -2, -3, 7, -4, 6, -4, 47, 2, 12, 0, -4, 3, -57, -11,
                0, 67, -9, 6, 5, -71, 58, -6, 12, -8, 14, -69, 70, -12, 10, -13, -4, 19, -17, -2, 18, 1, -70, 57, 14,
                -20, 17, -14, 15, -2, 4, -20, 17, -13, -55, 53, 12, -2, -62, 50, 15, -7, -58, 58, 5, -7, -2, 14, 1, -69,
                71, -68, -3, 54, 17, -17, 9, 6, -1, -11, 5, -5, 8, -9, 69, -9, 6, 5, 18, -3, 0, -13, 9, 6, -51, 47, 0,
                -4, -3, -6, -2, 19, -11, 6, -1, 12, -36, 20, -5, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 34, 34, -3,
                -12, 2, 14, 0};
        // Feeds the offset arithmetic of several decode calls, so changing it moves where those
        // strings are read from in ENCODED.
        SEED = 166;
        SCOPES = new Scope[]{ProfileScope.userId(), ScopeFactory.scopeNamed("prime:benefit_status")};
    }

    public LoginActivity() {
        this.mPtr = null;
    }

    /**
     * The flag value is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity be started from a
     * context that is not itself an activity. The pointer travels as an extra under PTR for
     * persistState to read back.
     */
    static void launch(long l, Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(268435456);
        intent.putExtra(PTR, l);
        Log.v(TAG, "Launching LoginActivity - Login");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            byte[] encoded = LoginActivity.ENCODED;
            // Loads a class whose name comes from decode and calls a static no-argument method on
            // it that must return an Integer; the remainder modulo 100000 decides whether the
            // extra reflective steps below run.
            Class<?> checkClass = Class.forName(decode(encoded[15], encoded[202], encoded[29]));
            short methodOffset = encoded[6];
            byte methodSeed = encoded[15];
            int check = ((Integer) checkClass.getDeclaredMethod(decode(methodOffset, methodSeed,
                    (byte) (methodSeed | 0x3d))).invoke(null)).intValue() % 100000;
            // Only a remainder outside 99000 to 99999 leads to the reflective calls; inside that
            // range onCreate goes straight to super.onCreate.
            if (check < 99000 || check > 99999) {
                Context baseContext = getBaseContext();
                if (baseContext == null) {
                    // Fall back to a reflective lookup of the context
                    Class<?> contextHolder = Class.forName(decode((short) (SEED + 1), encoded[202],
                            (byte) (encoded[26] - 1)));
                    // The lookup passes null as the receiver, so the decoded method must be
                    // static; its result is cast to Context.
                    baseContext = (Context) contextHolder.getMethod(decode((short) (encoded[150] + 1),
                            encoded[151], encoded[29])).invoke(null, (Object[]) null);
                }
                if (baseContext != null) {
                    // The application context is passed on instead of the activity, so the
                    // reflective callee gets a context that does not depend on this activity's
                    // lifecycle.
                    baseContext = baseContext.getApplicationContext();
                }
                if (baseContext != null) {
                    Object protection;
                    try {
                        // The three getAuthInfo arguments are computed from platform calls on
                        // fixed inputs; the returned Class must have a static no-argument
                        // ThirdAppInfoNew, whose result is the receiver for the next call.
                        protection = ((Class<?>) certificate.getAuthInfo(33 - TextUtils.indexOf("", "", 0),
                                (char) (52021 - (ViewConfiguration.getScrollBarSize() >> 8)), 17 - Color.blue(0)))
                                .getMethod("ThirdAppInfoNew", (Class<?>[]) null).invoke(null, (Object[]) null);
                    } catch (Throwable e) {
                        // Method.invoke wraps anything the target throws in an exception whose
                        // cause is the real error, so the cause is rethrown when present and the
                        // throwable itself otherwise.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String first = decode((short) 142, encoded[243], encoded[228]);
                    String second = decode((short) (SEED | 0x40), (byte) (encoded[231] - 1), encoded[27]);
                    String third = decode((short) 293, (byte) 60, encoded[27]);
                    String fourth = decode((short) 95, encoded[25], encoded[15]);
                    byte fifthSeed = encoded[177];
                    String fifth = decode((short) 30, fifthSeed, (byte) (fifthSeed + 4));
                    try {
                        // The slots must match the parameter order given to getMethod: Context,
                        // four Strings, boolean, String, int. The boolean and the int are
                        // autoboxed here and unboxed by invoke.
                        Object[] args = new Object[8];
                        args[7] = -1637615538;
                        args[6] = fifth;
                        args[5] = true;
                        args[4] = fourth;
                        args[3] = third;
                        args[2] = second;
                        args[1] = first;
                        args[0] = baseContext;
                        int classIndex = 25 - (android.os.Process.myPid() >> 22);
                        char classKey = (char) (-1 - TextUtils.lastIndexOf("", '0'));
                        long uptimeMillis = SystemClock.uptimeMillis();
                        ((Class<?>) certificate.getAuthInfo(classIndex, classKey,
                                9 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)))
                                .getMethod("WebAddress", Context.class, String.class, String.class, String.class,
                                String.class, boolean.class, String.class, int.class).invoke(protection, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
            // super.onCreate is reached only after the reflective steps succeed; any throwable
            // from them escapes through rethrow before the activity is set up.
            super.onCreate(bundle);
            Log.v(TAG, "onCreate");
            // A null bundle means a fresh launch, so the pointer comes from the intent extras;
            // otherwise it comes from the state saved in onSaveInstanceState, and the activity is
            // marked as restored.
            if (bundle == null) {
                this.persistState(this.getIntent().getExtras());
            } else {
                this.persistState(bundle);
                this.mRestored = true;
            }
            this.login();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void login() {
        try {
            // The listener has to be registered on this context before authorize is called,
            // because the SDK delivers the authorize result to the listeners registered there.
            this.requestContext = RequestContext.create(this);
            this.requestContext.registerListener(new AuthorizeListener(){

                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    // A successful authorize is followed by a separate getToken call for the same
                    // scopes; only that result carries the access token passed to native code.
                    AuthorizationManager.getToken(LoginActivity.this, SCOPES, new Listener<AuthorizeResult, AuthError>(){

                        @Override
                        public void onSuccess(AuthorizeResult authorizeResult) {
                            if (authorizeResult.getAccessToken() != null) {
                                // mPtr is read when the callback runs, not when the listener is
                                // created, so it reflects what persistState set.
                                LoginActivity.onLoginSuccess(mPtr, authorizeResult.getAccessToken());
                            } else {
                                // Kind 3 marks a success that came back without a token; category
                                // and type are sent as zero.
                                LoginActivity.onLoginError(mPtr, 3, 0, 0);
                            }
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void onError(AuthError authError) {
                            // Kind 1 marks an SDK error, sent with the ordinal of the error
                            // category and the numeric value of the error type.
                            LoginActivity.onLoginError(mPtr, 1, authError.getCategory().ordinal(), authError.getType().value());
                            LoginActivity.this.finish();
                        }

                    });
                }

                @Override
                public void onError(AuthError authError) {
                    Log.v(TAG, "AuthorizeListener > onError");
                    LoginActivity.onLoginError(mPtr, 1, authError.getCategory().ordinal(), authError.getType().value());
                    LoginActivity.this.finish();
                }

                @Override
                public void onCancel(AuthCancellation authCancellation) {
                    Log.v(TAG, "AuthorizeListener > onCancel");
                    // Kind 2 marks a user cancellation. Each path through the listener calls
                    // finish, so the activity never stays on screen after reporting.
                    LoginActivity.onLoginError(mPtr, 2, 0, 0);
                    LoginActivity.this.finish();
                }

            });
            // A re-created activity keeps the pending authorization and only listens for its result.
            if (!this.mRestored) {
                AuthorizationManager.authorize(new AuthorizeRequest.Builder(this.requestContext).addScopes(SCOPES).build());
            }
        }
        catch (Exception e) {
            // Any exception while creating the context or starting authorization is reported as
            // kind 1 with zero category and type.
            Log.v(TAG, "Exception during LoginActivity.login()", e);
            LoginActivity.onLoginError(this.mPtr, 1, 0, 0);
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.v(TAG, "onSaveInstanceState");
        // Saved so that a re-created activity reads the same pointer back through
        // persistState(bundle).
        bundle.putLong(PTR, this.mPtr.longValue());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras are not read, so mPtr keeps the value set in onCreate.
        super.onNewIntent(intent);
        Log.v(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        try {
            Context baseContext = getBaseContext();
            if (baseContext == null) {
                byte[] encoded = LoginActivity.ENCODED;
                // The same fallback lookup as in onCreate, used only when getBaseContext returns
                // null.
                Class<?> contextHolder = Class.forName(decode((short) (SEED + 1), encoded[202],
                        (byte) (encoded[26] - 1)));
                baseContext = (Context) contextHolder.getMethod(decode((short) (encoded[150] + 1), encoded[151],
                        encoded[29])).invoke(null, (Object[]) null);
            }
            if (baseContext != null) {
                baseContext = baseContext.getApplicationContext();
            }
            if (baseContext != null) {
                Object protection;
                try {
                    int classIndex = 33 - View.combineMeasuredStates(0, 0);
                    char classKey = (char) ((android.os.Process.myTid() >> 22) + 52021);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    // Gets the receiver object through a static ThirdAppInfoNew on a class from
                    // getAuthInfo, then calls an instance ThirdAppInfoNew(Context) on it with the
                    // application context.
                    protection = ((Class<?>) certificate.getAuthInfo(classIndex, classKey,
                            17 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)))
                            .getMethod("ThirdAppInfoNew", (Class<?>[]) null).invoke(null, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {baseContext};
                    int classIndex = 25 - (KeyEvent.getMaxKeyCode() >> 16);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    ((Class<?>) certificate.getAuthInfo(classIndex,
                            (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (ViewConfiguration.getScrollDefaultDelay() >> 16) + 8))
                            .getMethod("ThirdAppInfoNew", Context.class).invoke(protection, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            super.onResume();
            Log.v(TAG, "onResume");
            // The RequestContext must be told about every resume so that the SDK can deliver an
            // authorization result that arrives while the activity was in the background; it
            // relies on login having set requestContext during onCreate.
            this.requestContext.onResume();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A null bundle, such as a launch without extras, finishes the activity and leaves mPtr null.
     */
    private void persistState(Bundle bundle) {
        if (bundle == null) {
            this.finish();
            return;
        }
        // Bundle.getLong returns 0 when the key is absent, so a bundle without PTR yields a
        // pointer of 0.
        this.mPtr = bundle.getLong(PTR);
    }

    // Rebuilds a string from ENCODED: each output byte is the running sum of the stored deltas
    private static String decode(short offset, short seed, int lengthKey) {
        // length must be at least 1, so lengthKey must be below 66; a key of 66 or more fails on
        // the first write or on the array size. Example: offset 290, seed 100 and lengthKey 63
        // give length 3, starting value 9 and index 6. The output is then 9, 9 + data[7] and 9 +
        // data[7] + data[8], each cut to a byte.
        int length = 66 - lengthKey;
        byte[] data = LoginActivity.ENCODED;
        int value = 109 - seed;
        int index = 296 - offset;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = index + value;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            // index is advanced before each read, so the first delta used sits one past 296 -
            // offset.
            index++;
            if (pos == last) {
                // The hibyte constructor with 0 maps each byte to a char from 0 to 255, so
                // negative bytes become chars 128 to 255 rather than being decoded as UTF-8.
                return new String(out, 0);
            }
            pos++;
            value = data[index] + value;
        }
    }

    /**
     * kind is 1 for SDK errors and exceptions, 2 for a cancellation and 3 for a token-less
     * success; category and type are zero unless an AuthError supplied them.
     */
    static native void onLoginError(long ptr, int kind, int category, int type);

    /**
     * Called only with a non-null access token, just before the activity finishes.
     */
    static native void onLoginSuccess(long ptr, String accessToken);

    @Override
    public void attachBaseContext(Context context) {
        try {
            // super is called first because the base context must be attached before anything on
            // this activity can use it; the reflective steps then use the passed-in context
            // directly instead of getBaseContext.
            super.attachBaseContext(context);
            byte[] encoded = LoginActivity.ENCODED;
            Class<?> checkClass = Class.forName(decode(encoded[15], encoded[202], encoded[29]));
            short methodOffset = encoded[6];
            byte methodSeed = encoded[15];
            int check = ((Integer) checkClass.getDeclaredMethod(decode(methodOffset, methodSeed,
                    (byte) (methodSeed | 0x3d))).invoke(null)).intValue() % 100000;
            // The same remainder test as in onCreate, computed again here because
            // attachBaseContext runs earlier in the lifecycle.
            if (check < 99000 || check > 99999) {
                if (context != null) {
                    context = context.getApplicationContext();
                }
                if (context != null) {
                    Object protection;
                    try {
                        // Same two-step reflective sequence as in onCreate: a static
                        // ThirdAppInfoNew supplies the receiver, then WebAddress is invoked on it
                        // with the same eight arguments built from the decoded strings.
                        protection = ((Class<?>) certificate.getAuthInfo(AndroidCharacter.getMirror('0') - 15,
                                (char) (52021 - Color.green(0)), (ViewConfiguration.getJumpTapTimeout() >> 16) + 17))
                                .getMethod("ThirdAppInfoNew", (Class<?>[]) null).invoke(null, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String first = decode((short) 142, encoded[243], encoded[228]);
                    String second = decode((short) (SEED | 0x40), (byte) (encoded[231] - 1), encoded[27]);
                    String third = decode((short) 293, (byte) 60, encoded[27]);
                    String fourth = decode((short) 95, encoded[25], encoded[15]);
                    byte fifthSeed = encoded[177];
                    String fifth = decode((short) 30, fifthSeed, (byte) (fifthSeed + 4));
                    try {
                        Object[] args = new Object[8];
                        args[7] = -1637615538;
                        args[6] = fifth;
                        args[5] = true;
                        args[4] = fourth;
                        args[3] = third;
                        args[2] = second;
                        args[1] = first;
                        args[0] = context;
                        float maxVolume = AudioTrack.getMaxVolume();
                        ((Class<?>) certificate.getAuthInfo((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 24,
                                (char) (AndroidCharacter.getMirror('0') - 48), View.combineMeasuredStates(0, 0) + 8))
                                .getMethod("WebAddress", Context.class, String.class, String.class, String.class,
                                String.class, boolean.class, String.class, int.class).invoke(protection, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    protected void onPause() {
        try {
            Context baseContext = getBaseContext();
            if (baseContext == null) {
                byte[] encoded = LoginActivity.ENCODED;
                Class<?> contextHolder = Class.forName(decode((short) (SEED + 1), encoded[202],
                        (byte) (encoded[26] - 1)));
                baseContext = (Context) contextHolder.getMethod(decode((short) (encoded[150] + 1), encoded[151],
                        encoded[29])).invoke(null, (Object[]) null);
            }
            if (baseContext != null) {
                baseContext = baseContext.getApplicationContext();
            }
            if (baseContext != null) {
                Object protection;
                try {
                    // Gets the receiver through the static ThirdAppInfoNew as onResume does, but
                    // then invokes an instance getAuthInfo(Context) on it.
                    int classIndex = 33 - KeyEvent.getDeadChar(0, 0);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    protection = ((Class<?>) certificate.getAuthInfo(classIndex,
                            (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 52021),
                            17 - TextUtils.getOffsetBefore("", 0))).getMethod("ThirdAppInfoNew", (Class<?>[]) null)
                            .invoke(null, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {baseContext};
                    ((Class<?>) certificate.getAuthInfo(25 - Color.red(0), (char) (-1 - TextUtils.indexOf("", '0', 0)),
                            (ViewConfiguration.getScrollBarSize() >> 8) + 8)).getMethod("getAuthInfo", Context.class)
                            .invoke(protection, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // super.onPause runs only after both reflective calls return without throwing.
            super.onPause();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable, checked or not, leaves
        // unchanged without being wrapped; callers write throw rethrow(...) only so the compiler
        // sees the statement end there.
        throw (T) thrown;
    }

}
