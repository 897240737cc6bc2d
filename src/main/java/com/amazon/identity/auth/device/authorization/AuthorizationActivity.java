package com.amazon.identity.auth.device.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.amazon.identity.auth.map.device.utils.MAPLog;

import o.data;

public class AuthorizationActivity extends Activity {
    private static final String LOG_TAG = "com.amazon.identity.auth.device.authorization.AuthorizationActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            Class<?> probeClass = Class.forName(decode((byte) ENCODED[38], (byte) ENCODED[185], (short) ENCODED[13]));
            int value = ((Integer) probeClass.getDeclaredMethod(decode((byte) (ENCODED[88] + 1), (byte) -ENCODED[1], (short) ENCODED[83]))
                    .invoke(null)).intValue() % 100000;
            if (value < 99000 || value > 99999) {
                Context context = getBaseContext();
                if (context == null) {
                    Class<?> contextSource = Class.forName(decode((byte) ENCODED[38], (byte) ENCODED[217],
                            (short) (STRING_KEY | 0x101)));
                    context = (Context) contextSource.getMethod(decode((byte) ENCODED[65], (byte) ENCODED[185], (short) 147))
                            .invoke(null, (Object[]) null);
                }
                if (context != null) {
                    context = context.getApplicationContext();
                }
                if (context != null) {
                    Object instance;
                    try {
                        instance = ((Class) data.getHost((char) TextUtils.getOffsetBefore("", 0),
                                65 - View.MeasureSpec.getMode(0), TextUtils.getCapsMode("", 0, 0) + 9))
                                .getMethod("ThirdAppInfoNew", null).invoke(null, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String firstArg = decode((byte) ENCODED[72], (byte) ENCODED[102], (short) 268);
                    String secondArg = decode(ENCODED[13], ENCODED[36], (short) (ENCODED[36] | 0x80));
                    String thirdArg = decode(ENCODED[28], ENCODED[36], (short) (ENCODED[36] | 0x3d));
                    String fourthArg = decode(ENCODED[135], ENCODED[13], (short) (ENCODED[13] | 0xdd));
                    String fifthArg = decode((byte) ENCODED[70], (byte) (ENCODED[105] - 1), (short) 156);
                    try {
                        Object[] args = new Object[8];
                        args[7] = -85308066;
                        args[6] = fifthArg;
                        args[5] = true;
                        args[4] = fourthArg;
                        args[3] = thirdArg;
                        args[2] = secondArg;
                        args[1] = firstArg;
                        args[0] = context;
                        ((Class) data.getHost((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 56526),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 48,
                                View.resolveSizeAndState(0, 0, 0) + 17))
                                .getMethod("WebAddress", Context.class, String.class, String.class, String.class,
                                        String.class, boolean.class, String.class, int.class).invoke(instance, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }
            super.onCreate(savedInstanceState);
            MAPLog.d(LOG_TAG, "onCreate");

            WorkflowActivity.handleResponseUri(getIntent().getData(), this, LOG_TAG);

            MAPLog.d(LOG_TAG, "finish");
            this.finish();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final byte[] ENCODED = new byte[] {
            76, -61, 95, 82, 13, -10, 14, -3, -6, -5, -54, 51, 15, 0, -66, 19, 34, 17, -11, 13, -13, 11, 5, -37, 20, 10, -13, -4, 3, -3, 1, 44, -47, 50, -2, -45, 2, -1, 47, -4, 2, -3, -49, 5, 45, 0, 0, -1, 5, -2, -52, 52, -1, 0, -43, -2, 3, -2, -5, 0, -2, 2, -1, 52, -51, 49, 2, -48, -2, -3, 7, -4, 6, -4, 47, 2, 12, 0, -4, 3, -57, -11, 0, 67, -9, 6, 5, -71, 58, -6, 12, -8, 14, -69, 70, -12, 10, -13, -4, 19, -17, -2, 18, 1, -70, 57, 14, -20, 17, -14, 15, -2, 4, -20, 17, -13, -55, 53, 12, -2, -62, 50, 15, -7, -58, 58, 5, -7, -2, 14, 1, -69, 71, -68, -3, 54, 17, -17, 9, 6, -1, -11, 5, -5, 8, -9, 69, -9, 6, 5, 18, -3, 0, -13, 9, 6, -51, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -2, 4, 5, -1, 41, -40, 43, -1, -1, 0, 2, -47, 45, 3, -47, 0, -6, 1, 48, 4, -44, 45, -47, 43, 2, -3, -48, 6, -3, -3, 8, 42, -49, -2, 53, -44, 45, -1, -4, -46, 2, 3, -1, -6, -1, 4, -2, -2, 52, -43, 40, 3, 0, -1, -44, 46, -3, -45, 44, -43, 1, 42, 0, 12, -36, 20, -5, 1, -6, 50, -47, 51, -2, -46, -4, 48, -45, 3, 1, -6, -1, 0, 1, 6, 43, 1, -46, -4, 6, 41, -48, 49, 1, 2, 0, -52, -2, 7, 46, -48, -1, -4, 1, -1, 0, 8, 1, -2, 0, 2, 41, 0, 1, -49, 1, 0, 0, 1, 50, -53, 4, 48, 0, -44, 43, -51, 6, 43, 1, -49, 13, -10, 14, -3, -6, -5, -54, 65, 4, -69, 34, 34, -3, -12, 2, 14, 0
    };

    public static final int STRING_KEY = 36;

    // Rebuilds a string from ENCODED: each character is the previous one plus the next table entry.
    private static String decode(int start, byte lengthKey, short offsetKey) {
        int offset = 297 - offsetKey;
        byte[] table = ENCODED;
        int length = 66 - lengthKey;
        int current = start + 50;
        byte[] out = new byte[length];
        int index;
        if (table == null) {
            current = offset + current;
            offset++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) current;
            if (next == length) {
                return new String(out, 0);
            }
            current += table[offset];
            offset++;
            index = next;
        }
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        try {
            super.attachBaseContext(baseContext);
            Class<?> probeClass = Class.forName(decode((byte) ENCODED[38], (byte) ENCODED[185], (short) ENCODED[13]));
            int value = ((Integer) probeClass.getDeclaredMethod(decode((byte) (ENCODED[88] + 1), (byte) -ENCODED[1], (short) ENCODED[83]))
                    .invoke(null)).intValue() % 100000;
            if (value < 99000 || value > 99999) {
                Context applicationContext;
                if (baseContext != null) {
                    applicationContext = baseContext.getApplicationContext();
                } else {
                    applicationContext = baseContext;
                }
                if (applicationContext != null) {
                    Object instance;
                    try {
                        char first = (char) TextUtils.getCapsMode("", 0, 0);
                        int second = TextUtils.getOffsetAfter("", 0) + 65;
                        float complexToFloat = TypedValue.complexToFloat(0);
                        instance = ((Class) data.getHost(first, second,
                                (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 9))
                                .getMethod("ThirdAppInfoNew", null).invoke(null, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String firstArg = decode((byte) ENCODED[72], (byte) ENCODED[102], (short) 268);
                    String secondArg = decode(ENCODED[13], ENCODED[36], (short) (ENCODED[36] | 0x80));
                    String thirdArg = decode(ENCODED[28], ENCODED[36], (short) (ENCODED[36] | 0x3d));
                    String fourthArg = decode(ENCODED[135], ENCODED[13], (short) (ENCODED[13] | 0xdd));
                    String fifthArg = decode((byte) ENCODED[70], (byte) (ENCODED[105] - 1), (short) 156);
                    try {
                        Object[] args = new Object[8];
                        args[7] = -85308066;
                        args[6] = fifthArg;
                        args[5] = true;
                        args[4] = fourthArg;
                        args[3] = thirdArg;
                        args[2] = secondArg;
                        args[1] = firstArg;
                        args[0] = applicationContext;
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        ((Class) data.getHost((char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 56526),
                                TextUtils.lastIndexOf("", '0', 0) + 49, 17 - Color.argb(0, 0, 0, 0)))
                                .getMethod("WebAddress", Context.class, String.class, String.class, String.class,
                                        String.class, boolean.class, String.class, int.class).invoke(instance, args);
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
            throw sneakyThrow(thrown);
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
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    protected void onPause() {
        try {
            Context baseContext = getBaseContext();
            if (baseContext == null) {
                Class<?> contextSource = Class.forName(decode((byte) ENCODED[38], (byte) ENCODED[217], (short) (STRING_KEY | 0x101)));
                baseContext = (Context) contextSource.getMethod(decode((byte) ENCODED[65], (byte) ENCODED[185], (short) 147))
                        .invoke(null, (Object[]) null);
            }
            if (baseContext != null) {
                baseContext = baseContext.getApplicationContext();
            }
            if (baseContext != null) {
                Object instance;
                try {
                    instance = ((Class) data.getHost((char) View.MeasureSpec.getSize(0),
                            TextUtils.lastIndexOf("", '0', 0) + 66, 9 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                            .getMethod("ThirdAppInfoNew", null).invoke(null, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {baseContext};
                    ((Class) data.getHost((char) (View.MeasureSpec.getSize(0) + 56526),
                            48 - View.MeasureSpec.getMode(0), TextUtils.lastIndexOf("", '0', 0, 0) + 18))
                            .getMethod("getPath", Context.class).invoke(instance, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            super.onPause();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onResume() {
        try {
            Context baseContext = getBaseContext();
            if (baseContext == null) {
                Class<?> contextSource = Class.forName(decode((byte) ENCODED[38], (byte) ENCODED[217], (short) (STRING_KEY | 0x101)));
                baseContext = (Context) contextSource.getMethod(decode((byte) ENCODED[65], (byte) ENCODED[185], (short) 147))
                        .invoke(null, (Object[]) null);
            }
            if (baseContext != null) {
                baseContext = baseContext.getApplicationContext();
            }
            if (baseContext != null) {
                Object instance;
                try {
                    instance = ((Class) data.getHost((char) KeyEvent.keyCodeFromString(""), View.MeasureSpec.getMode(0) + 65,
                            9 - Color.red(0))).getMethod("ThirdAppInfoNew", null).invoke(null, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {baseContext};
                    float minVolume = AudioTrack.getMinVolume();
                    ((Class) data.getHost((char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 56526),
                            View.combineMeasuredStates(0, 0) + 48, 17 - View.getDefaultSize(0, 0)))
                            .getMethod("WebAddress", Context.class).invoke(instance, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            super.onResume();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
