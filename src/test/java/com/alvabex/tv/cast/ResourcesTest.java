package com.alvabex.tv.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import com.airbnb.lottie.LottieCompositionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contracts the code puts on its resources, which aapt does not check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void resourcesHoldWhatTheCodeReadsFromThem() {
        // TitleView spans the key icon over the hint's "X"; without one setSpan(-1, 0) throws.
        for (int id : new int[] {R.string.cast_top_right_title_menu_hint,
                R.string.cast_top_right_title_menu_hint_for_live, R.string.cast_top_right_title_esc_hint}) {
            assertTrue(res.getString(id), res.getString(id).contains("X"));
        }
        // LinearGradient needs as many stops as colours.
        int[][] pairs = {{R.array.play_control_bg_half_color, R.array.play_control_bg_half_position},
                {R.array.play_control_bg_whole_color, R.array.play_control_bg_whole_position},
                {R.array.default_border_color, R.array.default_border_color_position},
                {R.array.vip_border_color, R.array.vip_border_color_position}};
        for (int[] p : pairs) {
            assertEquals(res.getIntArray(p[0]).length, res.getIntArray(p[1]).length);
        }
        // These are decoded as bitmaps, which a drawable XML is not.
        for (int id : new int[] {R.drawable.bg_focus_rectangle, R.drawable.cast_icon_menu, R.drawable.cast_icon_esc,
                R.drawable.icon_progress_second_dot, R.drawable.ic_progress_dot_mw}) {
            assertNotNull(res.getResourceEntryName(id), BitmapFactory.decodeResource(res, id));
        }
        assertNotNull(LottieCompositionFactory.fromRawResSync(app, R.raw.lottie_loading_white).getValue());
    }
}
