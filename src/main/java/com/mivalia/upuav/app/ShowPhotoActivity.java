/*
 * Full-screen viewer that decodes one image file at half size and shows it in a zoomable view,
 * with buttons that step through the file list held by the application object. onCreate takes the
 * path from the photo_url extra and decodes it. onStart shows the bitmap, fetches the list and
 * posts a message whose handler finds the path's position. The forward button then moves to lower
 * indices and the backward button to higher ones, each recycling the old bitmap before decoding
 * the next. Tapping the image shows or hides the switching bar.
 */
package com.mivalia.upuav.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivalia.upuav.R;
import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.ui.PhotoViewX;
import com.mivalia.utils.ToastUtil;

import java.util.ArrayList;

public class ShowPhotoActivity extends Activity {

	private PhotoViewX zoomImageView;
	private String mPhotoUrl;
	private RelativeLayout layoutSwitch;
	private ImageView ivForward,ivBackward,ivBack;
	private ArrayList<FileInfo> mFileInfoList;
	/**
	 * Position of the shown file in mFileInfoList; it is -1 until the handler finds it, and stays
	 * -1 when the path is not in the list.
	 */
	private int mListIndex;
	private static final int H_Find_Index = 1;
    private Bitmap mBitmapPhoto;
    BitmapFactory.Options mOptions;
   
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_Find_Index:
				// Linear search by exact path: the first equal entry wins, and no match keeps -1.
				for(int i = 0;i < mFileInfoList.size();i++){
                	if(mFileInfoList.get(i).getUrl().equals(mPhotoUrl)){
                		mListIndex = i;
                		break;
                	}
                }
	 
				break;
			}
		}
	};
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_photo);
		
		initView();
		// getExtras() must be non-null here, so the starting intent has to carry the photo_url
		// extra.
		mPhotoUrl = getIntent().getExtras().getString("photo_url");
		mOptions = new BitmapFactory.Options();
		//这个isSampleSize是表示缩放的大小，2表示缩小为原来的1/2，3表示缩小原来的1/3
        mOptions.inSampleSize = 2;
		// With a sample size of 2, a 4000x3000 file decodes to 2000x1500, a quarter of the pixels.
		mBitmapPhoto = BitmapFactory.decodeFile(mPhotoUrl,mOptions);
	}  
    
    @Override
    protected void onStart() {
    	super.onStart();
    	zoomImageView.setImageBitmap(mBitmapPhoto);

    	// The list is fetched and the index recomputed on every start; the search itself runs
    	// later, when the posted message is handled.
    	mFileInfoList = ((UPApplication) getApplication()).getFileInfoList();

        mListIndex = -1;
        mHandler.sendEmptyMessage(H_Find_Index);

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	mFileInfoList = null;
    }
    
    private void initView(){
    	zoomImageView = findViewById(R.id.tv_photourl);
		zoomImageView.enable();
		zoomImageView.setMaxScale(zoomImageView.getMaxScale());
		zoomImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(layoutSwitch.getVisibility() == View.VISIBLE){
					layoutSwitch.setVisibility(View.INVISIBLE);
				}else{
					layoutSwitch.setVisibility(View.VISIBLE);
				}
			}
		});

		zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View view) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		layoutSwitch = findViewById(R.id.layout_switch);
		ivForward = findViewById(R.id.iv_forward);	
		ivBackward = findViewById(R.id.iv_backward);	
		ivForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forward steps toward index 0. At 0 it shows a toast, and at -1 it does nothing.
				if(mListIndex > 0){
					mListIndex--;
					mPhotoUrl = mFileInfoList.get(mListIndex).getUrl();
					//recycle 释放掉原来的bitmap的空间
					if(mBitmapPhoto != null) mBitmapPhoto.recycle();
					mBitmapPhoto = BitmapFactory.decodeFile(mPhotoUrl,mOptions);
					zoomImageView.setImageBitmap(mBitmapPhoto);
				}else if(mListIndex == 0){
					ToastUtil.showToast(ShowPhotoActivity.this,R.string.have_no_pic,1000L);
				}
			}
		});
		ivBackward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Backward steps toward the end. From -1 it goes to 0, so a 3-entry list shows its
				// first file. An empty list with index -1 fails this test, matches the branch
				// below and shows a toast.
				if(mListIndex < (mFileInfoList.size() - 1)){
					mListIndex++;
					mPhotoUrl = mFileInfoList.get(mListIndex).getUrl();
					if(mBitmapPhoto != null) mBitmapPhoto.recycle();
					mBitmapPhoto = BitmapFactory.decodeFile(mPhotoUrl,mOptions);
					zoomImageView.setImageBitmap(mBitmapPhoto);
				}else if(mListIndex == (mFileInfoList.size() - 1)){
					ToastUtil.showToast(ShowPhotoActivity.this,R.string.have_no_pic,1000L);
				}
			}
		});
		ivBack = findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

}
