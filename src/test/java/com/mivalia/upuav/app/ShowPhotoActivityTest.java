package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.mivalia.upuav.R;
import com.mivalia.upuav.bean.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stepsThroughTheListAndTapTogglesTheArrows() throws Exception {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = tmp.newFile("p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            FileInfo info = new FileInfo();
            info.setUrl(photo.getPath());
            list.add(info);
        }
        ((UPApplication) RuntimeEnvironment.getApplication()).setFileInfoList(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("photo_url", list.get(1).getUrl());
        ShowPhotoActivity activity = Robolectric.buildActivity(ShowPhotoActivity.class, intent).setup().get();
        shadowMainLooper().idle();

        activity.findViewById(R.id.iv_forward).performClick();
        assertEquals(list.get(0).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUtl"));
        activity.findViewById(R.id.iv_forward).performClick();
        assertEquals(activity.getString(R.string.have_no_pic), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.iv_backward).performClick();
        activity.findViewById(R.id.iv_backward).performClick();
        assertEquals(list.get(2).getUrl(), ReflectionHelpers.getField(activity, "mPhotoUtl"));
        activity.findViewById(R.id.iv_backward).performClick();
        assertEquals(activity.getString(R.string.have_no_pic), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_photourl).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_switch).getVisibility());
        activity.findViewById(R.id.tv_photourl).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_switch).getVisibility());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
