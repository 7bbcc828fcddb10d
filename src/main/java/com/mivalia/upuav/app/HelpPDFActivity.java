/*
 * Opens Guide.pdf from the app's assets in a PDFView, with the title bar and navigation bar
 * hidden. The activity registers itself as the page-change, load-complete and draw listener. Only
 * load completion does anything, by showing a toast. The back button finishes the activity.
 */
package com.mivalia.upuav.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.mivalia.upuav.R;

/**
 * 帮助文件界面
 */
public class HelpPDFActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();//导航栏隐藏
        // Keeps the navigation bar hidden while the user interacts.
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The new flags are ORed into the current visibility, so any flags already set are kept.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_helppdf);
        pdfView = findViewById(R.id.pdfView);
        displayFromAssets("Guide.pdf");//获取assert文件夹下的帮助pdf文件
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取assert文件夹下的帮助pdf文件
     */
    private void displayFromAssets(String assetFileName) {
        // The builder is configured first. load() then opens the document from the first page with
        // swiping enabled and calls loadComplete when it is ready.
        pdfView.fromAsset(assetFileName)
                .defaultPage(0)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .enableSwipe(true)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void loadComplete(int nbPages) {
        // Shown each time the document finishes loading.
        Toast.makeText(HelpPDFActivity.this,"加载完成",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
    }
}
