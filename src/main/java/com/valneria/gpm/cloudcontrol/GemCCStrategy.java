/*
 * Decides which Gem features may run by reading named switches through the inherited getBool,
 * passing true as the second argument each time. A few rules are fixed on or off, and a null rule
 * throws NullPointerException from the string switch.
 */
package com.valneria.gpm.cloudcontrol;

import com.valneria.gpm.template.CCStrategyTemplate;

public class GemCCStrategy extends CCStrategyTemplate {
    @Override
    public boolean checkModuleEnabled() {
        return getBool("gem", true);
    }

    @Override
    public boolean isFeatureEnabled(String targetRule) {
        switch (targetRule) {
            case "INIT":
                return getBool("gem_init", true);
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_LOAD_COMPLETED":
            case "MARK_LEVEL_FIN":
                return getBool("gem_start", true);
            case "POST_STEP_EVENT":
                return getBool("gem_set_event", true);
            case "POST_EVENT":
                return getBool("gem_report_event", true);
            // This rule is switch-driven here, whereas APMCCStrategy always returns false for it.
            case "DETECH_IN_TIMEOUT":
                return getBool("gem_detect_in_timeout", true);

            case "CHECK_DECLS_BY_QCC":
            case "CHECK_DECLS_BY_QCC_SYNC":
            case "TAG_FUNC":
            case "POST_VALUE_XX":
            case "POST_FRAME":
            case "SET_QUALITY":
            case "POST_NETWORK_LATENCY":
            case "POST_TRACK_STATE":
            case "DEF_DCLS":
            case "SET_VERSION_IDEN":
                return false;
            case "ENABLED_DEBUG_MODE":
            // SET_SERVERINFO is fixed true here but false in APMCCStrategy.
            case "SET_SERVERINFO":
            case "SET_OPENID":
                return true;
            // SAVE_FPS shares the gem_start switch with the three level marks, so one setting
            // governs all four.
            case "SAVE_FPS":
                return getBool("gem_start", true);
            // Unknown rules return false without logging, unlike APMCCStrategy.
            default:
                return false;
        }
    }
}
