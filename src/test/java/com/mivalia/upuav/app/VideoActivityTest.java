/*
 * Launches VideoActivity with a file path in the "video_url" extra. It checks that the activity
 * hands that path to its video_view, that playback has started, and that clicking iv_back finishes
 * the activity.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.mivalia.upuav.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsTheGivenFileAndBackFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_url", "/sdcard/DCIM/UP_ZX/Video/v.mp4");
        // setup() takes the activity through create, start and resume, so anything the activity
        // starts in those callbacks has already happened when the asserts run.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals("/sdcard/DCIM/UP_ZX/Video/v.mp4", shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
