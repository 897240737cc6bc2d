package com.valneria.gpm.cloudcontrol;

import com.valneria.gpm.template.CCStrategyTemplate;

/** The gate in front of every module: a feature is on unless cloud control switches its key off. */
public class GPMCCStrategy extends CCStrategyTemplate {
    @Override
    public boolean checkModuleEnabled() {
        return true;
    }

    @Override
    public boolean isFeatureEnabled(String name) {
        return getBool(name, true);
    }
}
