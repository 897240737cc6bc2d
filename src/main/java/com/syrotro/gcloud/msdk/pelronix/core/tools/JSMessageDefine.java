/*
 * Defines two enums of method identifiers, and each constant carries a fixed integer code that
 * getValue returns.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

public class JSMessageDefine {
    public enum LifeCycleMethod {
        onCreate(1),
        onNewIntent(2),
        onRequestPermissionsResult(3),
        onReceiveIntent(4),
        onActivityResult(5),
        onActivityCreated(6),
        onActivityStarted(7),
        onActivityResumed(8),
        onActivityPaused(9),
        onActivityStopped(10),
        onActivitySaveInstanceState(11),
        onActivityDestroyed(12);

        /**
         * Codes start at 1, so each code equals the ordinal plus one. For example,
         * onActivityResult has ordinal 4 and value 5, so reordering constants leaves codes
         * unchanged but the two no longer line up.
         */
        private int value;

        LifeCycleMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SensitiveMethod {
        setCouldCollectSensitiveInfo(1),
        setSensitiveInfo(2),
        setCollectSensitiveInfo(3);

        private int value;

        SensitiveMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
