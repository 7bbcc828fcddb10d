/*
 * Robolectric test that opens HelpActivity, checks that its image view was filled from the
 * help_info drawable, and that the back button finishes the screen.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.mivalia.upuav.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpPictureAndBackFinishes() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        ImageView help = activity.findViewById(R.id.iv_help);
        // getCreatedFromResId tells which resource the shown drawable was created from, since
        // drawable objects can't be compared directly.
        assertEquals(R.drawable.help_info, shadowOf(help.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
