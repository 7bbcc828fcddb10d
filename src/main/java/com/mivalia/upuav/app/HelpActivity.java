/*
 * Shows one fixed help image with no title bar. The back button finishes the activity.
 */
package com.mivalia.upuav.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mivalia.upuav.R;

/**
 * 帮助图片界面
 */
public class HelpActivity extends Activity {
    private int mResId;
    private ImageView mIVBack;
    private ImageView mIVHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. Android throws if it is called
        // after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView() {
        mResId = R.drawable.help_info;//帮助文件图片
        mIVBack = findViewById(R.id.iv_back);
        mIVHelp = findViewById(R.id.iv_help);
        mIVBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mIVHelp.setImageResource(mResId);//设置帮助图片
    }
}
