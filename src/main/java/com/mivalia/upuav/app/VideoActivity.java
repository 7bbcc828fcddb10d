/*
 * Plays one video path taken from the launching intent, with the standard media controller and a
 * back button that closes the screen.
 */
package com.mivalia.upuav.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivalia.upuav.R;

/**
 * Plays the video file given as "video_url".
 */
public class VideoActivity extends Activity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setMediaController(new MediaController(this));
        // The intent must carry the "video_url" extra, which VideoView receives as the path to
        // play.
        mVideoView.setVideoPath(getIntent().getExtras().getString("video_url"));
        mVideoView.start();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        mVideoView.pause();
    }
}
