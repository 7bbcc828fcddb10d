/*
 * Robolectric test that HelpPDFActivity loads a one-page document into its PDFView, shows its
 * load-finished toast, and finishes when back is pressed.
 */
package com.mivalia.upuav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.github.barteksc.pdfviewer.PDFView;
import com.mivalia.upuav.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpPDFActivityTest {

    @Test
    public void loadsTheGuideAndBackFinishes() throws Exception {
        HelpPDFActivity activity = Robolectric.setupActivity(HelpPDFActivity.class);
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        // Loading runs asynchronously: polls up to 100 times at 50 ms, about 5 s, idling the main
        // looper each time so the load callback can run; a page count of 0 means not loaded yet.
        for (int i = 0; i < 100 && pdfView.getPageCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(1, pdfView.getPageCount());
        assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
