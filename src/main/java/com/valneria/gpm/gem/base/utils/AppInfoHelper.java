package com.valneria.gpm.gem.base.utils;

import android.content.Context;

public class AppInfoHelper {
    /** The program holds no channel source, so the channel is unknown (-1). */
    public static int getTdmChannelId(Context context) {
        return -1;
    }
}
