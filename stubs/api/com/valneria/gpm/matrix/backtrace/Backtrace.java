// Stand-in for the backtrace library (over the native ApmBacktrace library) that the APM jank-stack feature
// configures: the calls chain and do nothing, there is no native unwinder here.
package com.valneria.gpm.matrix.backtrace;

import android.content.Context;

public class Backtrace {
    public enum Mode { Fp }

    private static final Backtrace INSTANCE = new Backtrace();

    public static Backtrace instance() {
        return INSTANCE;
    }

    public Backtrace configure(Context context) {
        return this;
    }

    public Backtrace setBacktraceMode(Mode mode) {
        return this;
    }

    public void commit() {
    }
}
