/*
 * Gates each network jump check behind a stage and configuration test and counts the checks that
 * pass. jump calls isEnabled first. When it passes, jumpCount is incremented before the subclass's
 * check runs, so check sees a count that already includes the current call. When it fails, a
 * JumpValuesInfo built from only the in-pvp flag is returned and the count stays unchanged.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.report.NormalReporter;

abstract class BaseNetworkJumpAction implements JumpAction {
    protected int jumpCount = 0;

    BaseNetworkJumpAction() {
    }

    public boolean isEnabled(ActionContext.ActionParams params) {
        if (!params.isInPvp()) {
            Logger.info("BaseNetworkJumpAction:::enabled, for not-in-pvp stage");
            return true;
        } else if (Config.getJumpCall() == 0) {
            Logger.info("BaseNetworkJumpAction:::disabled, for jumpCall is 0");
            return false;
        } else {
            // The hundreds digit of jumpCall selects waiting. For example 150 / 100 == 1 requires
            // GlobalState2.triggered, while 50 or 250 give another quotient and enable right away.
            boolean waitUntilLoadingMap = Config.getJumpCall() / 100 == 1;
            boolean ret = !waitUntilLoadingMap || GlobalState2.triggered;
            Logger.debug("BaseNetworkJumpAction:::isEnable: " + ret + ", jumpCall: " + Config.getJumpCall() + ", waitUntilEnterLoadingMap: " + waitUntilLoadingMap + ", enteredLoadingMap: " + GlobalState2.triggered);
            return ret;
        }
    }

    @Override
    public JumpValuesInfo jump(ActionContext ctx, NormalReporter reporter, ActionContext.ActionParams params, int modifiedForwardDelay, int modifiedDirectDelay, int networkType, int lastDelay, int lastNetType) {
        if (this.isEnabled(params)) {
            ++this.jumpCount;
            return this.check(ctx, reporter, params, modifiedForwardDelay, modifiedDirectDelay, networkType, lastDelay, lastNetType);
        } else {
            return new JumpValuesInfo(params.isInPvp());
        }
    }

    protected abstract JumpValuesInfo check(ActionContext ctx, NormalReporter reporter, ActionContext.ActionParams params, int modifiedForwardDelay, int modifiedDirectDelay, int networkType, int lastDelay, int lastNetType);
}
