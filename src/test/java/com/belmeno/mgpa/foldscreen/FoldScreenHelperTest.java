package com.belmeno.mgpa.foldscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Fold state: the window layout (no display feature counts as folded), and the maker's own path. */
@RunWith(RobolectricTestRunner.class)
public class FoldScreenHelperTest {
    private final List<Integer> changes = new ArrayList<>();

    private FoldScreenHelper helperOn(Activity activity) {
        FoldScreenHelper helper = FoldScreenHelper.getInstance();
        helper.init(activity);
        helper.registerFoldChangeListener(changes::add);
        return helper;
    }

    @Test
    public void layoutWithoutDisplayFeatureIsFolded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FoldScreenHelper helper = helperOn(activity);
        helper.onActivityStart(activity);
        for (int i = 0; i < 100 && changes.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(FoldScreenHelper.STATUS_FOLD), changes);
        assertEquals(FoldScreenHelper.STATUS_FOLD, helper.getFoldStatus());
        helper.onActivityStop(activity);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void xiaomiWideScreenIsFlat() {
        ShadowBuild.setManufacturer("Xiaomi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FoldScreenHelper helper = helperOn(activity);
        helper.onActivityConfigurationChange(activity, activity.getResources().getConfiguration());
        assertEquals(FoldScreenHelper.STATUS_FLAT, helper.getFoldStatus());
    }
}
