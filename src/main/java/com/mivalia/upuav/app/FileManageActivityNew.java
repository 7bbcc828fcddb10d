/*
 * Displays photos and videos from the phone, or from the plane's SD card, in a grid that grows one
 * page at a time. initData fills one of four source lists on a worker thread, then rebuilds
 * mShowDataList from that list on the UI thread. mShowDataList is the page the adapter shows, and
 * it only ever holds entries from one source list. mMediaType records which source list backs the
 * page, and the paging, item tap, delete and download paths all read it. For delete and download,
 * the selected page entries are gathered into mSelectedDataList and handed to HttpUtil. HttpUtil
 * reports back once per file, and the final report resets selection mode and refreshes the grid.
 */
package com.mivalia.upuav.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalia.okhttpdownfile.view.DownDialog;
import com.mivalia.upuav.R;
import com.mivalia.upuav.adapter.GridItemAdapter;
import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.ui.PhotoGridView;
import com.mivalia.upuav.ui.SelectModlePopWindow;
import com.mivalia.upuav.utils.FileDBManager;
import com.mivalia.upuav.utils.HttpUtil;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.FileUtil;
import com.mivalia.utils.NetUtil;
import com.mivalia.utils.PermissionUtil;
import com.mivalia.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FileManageActivityNew extends Activity implements View.OnClickListener{

	private static String TAG = "FileManageActivityNew";
	// 界面扩展显示数据大小
	private static final int Page_Number = 18;

	// 扫描多媒体文件后更新UI
	public static final int H_Update_GridView = 0x10;
	// 文件浏览界面向下拉触发UI变化的状态
	private static final int T_No_More_Data = 1;
	private static final int T_Pull_Up = 2;
	private static final int T_Updating = 3;
	// 界面扩展标志
	private static final int Label_Type_Photo = 1;
	private static final int Label_Type_Video = 2;
	// 媒体文件所在位置
	private static int Media_Location_Phone = 0;
	private static int Media_Location_Plane = 1;
	// 媒体文件类型
	private static int Media_Type_Phone_Photo = 10;
	private static int Media_Type_Phone_Video = 11;
	private static int Media_Type_Plane_Photo = 12;
	private static int Media_Type_Plane_Video = 13;
	// 请求动态获取权限的标志
	private static final int REQUEST_STORAGE_PERMISSIONS = 1;
	// 动态获取的权限
	private static String[] STORAGE_PERMISSIONS = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	// 图片文件保存路径
	private String mPhotoPath;
	// 高分辨率图片文件保存路径
	private String mHighPhotoPath;
	// 视频文件保存路径
	private String mVideoPath;
	/**
	 * Directory scanned for .jpg files, both on the first load and again after plane photos finish
	 * downloading.
	 */
	private String mShowPhotoPath;
	
	private ScrollView scrollView;
	private LinearLayout layoutShowMedia;
	private TextView tvPhoto;
	private TextView tvVideo;
	private TextView tvPullup;
	private TextView tvSelectall;
	private ImageView ivEdit;
	private ImageView ivDelete;
	private ImageView ivBack;
	private ImageView ivDownload;
	private ImageView ivLocation;
	private LinearLayout layoutLoading;
	private RelativeLayout layoutMediaLocation;
	private PhotoGridView myGridView;
	private GridItemAdapter adapter;
	private DownDialog downDialog;
	private Dialog loadingDialog;
	/**
	 * Set only by the connection handler when the card check runs.
	 */
	private int mSdcardStatus;
	/**
	 * initData fetches plane lists only while this equals UPUAV_Connected; otherwise the plane
	 * lists keep whatever they held before.
	 */
	private int mConnectStatus;
	
	// 界面扩展数据源
	private ArrayList<FileInfo> mShowDataList = new ArrayList<FileInfo>();
	/**
	 * Source lists each hold every known entry for one media type, while mShowDataList holds a
	 * prefix of one of them, so a selection flag set through the page is also seen through the
	 * source list.
	 */
	private ArrayList<FileInfo> mImageDataList = new ArrayList<FileInfo>(50);
	private ArrayList<FileInfo> mVideoDataList = new ArrayList<FileInfo>(50);
	private ArrayList<FileInfo> mPlaneImageDataList = new ArrayList<FileInfo>(50);
	private ArrayList<FileInfo> mPlaneVideoDataList = new ArrayList<FileInfo>(50);
	// 被前台触动的扩展数据
	private ArrayList<FileInfo> mSelectedDataList = new ArrayList<FileInfo>();
	private FileDBManager dbManager;
	// 界面扩展标志和位置
	private int mLabelType = Label_Type_Photo;
	private int mMediaLocation;
	private int mMediaType;
	
	private HttpUtil mHttpUtil;
	private UPUAV mUPUAV;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏导航栏
		int flag = getWindow().getDecorView().getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		getWindow().getDecorView().setSystemUiVisibility(flag);
		// requestWindowFeature has to run before the content view is set, and initView needs the
		// inflated views that setContentView creates.
		setContentView(R.layout.activity_filemanage);
		initView();
		if ("BRANDX_MODEL2".equals("makerco")) {
			mShowPhotoPath = Constant.PHOTO_PATH;
			mUPUAV = new UPUAV();
			mUPUAV.nativeCreate();
			mUPUAV.setHandler(mUIHandler);
			// 连接飞机获取 SD 卡的记录
			String ipAddr = NetUtil.getServerAddress(this);
			mUPUAV.nativeConnect(ipAddr);
			mHttpUtil = new HttpUtil();
		} else {
			mShowPhotoPath = Constant.PHOTO_PATH;
			layoutMediaLocation.setVisibility(View.GONE);
		}
		// The location starts on the phone, where there is nothing to download.
		ivDownload.setVisibility(View.GONE);
		mVideoPath = Constant.VIDEO_PATH;
		// The permission request returns at once, so the scans below still start; after a grant,
		// onRequestPermissionsResult starts them again.
		if (PermissionUtil.hasPermissionsGranted(this, STORAGE_PERMISSIONS) == false) {
			PermissionUtil.requestStoragePermission(this, STORAGE_PERMISSIONS,
					REQUEST_STORAGE_PERMISSIONS, getString(R.string.notice_permission_storage));
		}
		// The photo scan also fills the page, while the video scan only fills mVideoDataList so
		// the video tab is ready when chosen.
		initData(Media_Type_Phone_Photo, true, true);
		initData(Media_Type_Phone_Video, true, false);
		mMediaType = Media_Type_Phone_Photo;
	}
	@Override
	protected void onStart() {
		super.onStart();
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
		// downDialog is nulled here, which is why the download callbacks check isDestroyed before
		// touching it.
		downDialog.dissmiss();
		downDialog = null;
		mMediaType = 0;
		if (mUPUAV != null) {
			mUPUAV.nativeDestroy();
		}
		clearAllData();
		// Removes pending messages and delayed runnables, such as the 300 ms card check and the
		// 800 ms dialog dismissal, so none of them runs after destruction.
		mUIHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSIONS:
				// An empty result array, as from a cancelled request, counts as a denial; only the
				// first permission's result is checked, and a denial closes the screen.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					ToastUtil.showToast(this,
							getString(R.string.notice_permission_storage),
							1000);
					finish();
				} else {
					// The scans in onCreate ran before the grant and found nothing.
					initData(Media_Type_Phone_Photo, true, true);
					initData(Media_Type_Phone_Video, true, false);
				}
				break;
		}
	}

	/*
	 * 描述：初始化渲染
	 */
	private void initView() {
		scrollView = findViewById(R.id.sv_media);
		layoutShowMedia = findViewById(R.id.layout_show_media);
		myGridView = findViewById(R.id.MainGridViewGrid);
		layoutLoading = findViewById(R.id.layout_load_more);
		tvPhoto = findViewById(R.id.tv_photo);
		tvVideo = findViewById(R.id.tv_video);
		tvPullup = findViewById(R.id.tv_pull_up);
		tvSelectall = findViewById(R.id.tv_select);
		ivEdit = findViewById(R.id.iv_edit);
		ivDelete = findViewById(R.id.iv_delete);
		ivBack = findViewById(R.id.iv_back);
		ivDownload = findViewById(R.id.iv_download);
		layoutMediaLocation = findViewById(R.id.layout_media_location);
		ivLocation = findViewById(R.id.iv_location);
		
		// The footer starts with the spinner hidden and the pull-up text visible.
		layoutLoading.setVisibility(View.GONE);
		tvPullup.setVisibility(View.VISIBLE);
		tvPhoto.setOnClickListener(this);
		tvSelectall.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivDownload.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		layoutMediaLocation.setOnClickListener(this);
		
		// Called before the adapter exists, which works because changeLabelView only touches the
		// two tab views.
		changeLabelView(Label_Type_Photo);
		dbManager = new FileDBManager(this);
		downDialog = new DownDialog(this);
		// Cancelling a download also flips the adapter's selection mode rather than setting it to
		// a fixed value.
		downDialog.setOnDialogClickListener(new DownDialog.DownDialogListener() {
			@Override
			public void cancel() {
				// 取消下载时，取消所有选择项
				mSelectedDataList.clear();
				for (int i = 0; i < mShowDataList.size(); i++) {
					mShowDataList.get(i).setSelectedFlag(false);
				}
				adapter.mShowSelectedView = !adapter.mShowSelectedView;
				adapter.notifyDataSetChanged();
			}
		});
		// When the finger lifts at the very bottom, another page is loaded: with content 2400 px
		// tall in a 1000 px viewport, that happens at scrollY 1400. ACTION_UP is consumed, and
		// every other action returns false so normal scrolling still works.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
		    private int lastY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastY = scrollView.getScrollY();
					if (lastY == layoutShowMedia.getHeight() - scrollView.getHeight()) {
						addMoreData();
					}
					return true;
				}
				return false;
			}
		});
		initGridView();
	}
	/**
	 * Records the mode, then gives the active tab no background and black text and the other tab a
	 * drawable and white text; any other mode only updates mLabelType.
	 */
	private void changeLabelView(int mode) {
		mLabelType = mode;
		if (mode == Label_Type_Photo) {
			tvPhoto.setBackground(null);
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setBackgroundResource(R.drawable.l_bg8);
			tvVideo.setTextColor(getResources().getColor(R.color.white));
		} else if (mode == Label_Type_Video) {
			tvPhoto.setBackgroundResource(R.drawable.l_bg7);
			tvPhoto.setTextColor(getResources().getColor(R.color.white));
			tvVideo.setBackground(null);
			tvVideo.setTextColor(getResources().getColor(R.color.black));
		}
	}
	
	/*
	 * 初始化显示媒体文件的网格
	 */
	private void initGridView() {
		adapter = new GridItemAdapter(this, mShowDataList, loadingDialog);
		myGridView.setAdapter(adapter);
		// In selection mode a tap toggles the item's checkbox and stores that state on the item.
		// Otherwise a phone item opens a viewer, and the whole source list is handed to the
		// application object so the viewer can reach files beyond the loaded page. A plane item
		// does nothing on tap outside selection mode.
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (adapter.getShowSelectedView()) {
					GridItemAdapter.ViewHolder holder = (GridItemAdapter.ViewHolder) view.getTag();
					holder.checkBox.toggle();
					adapter.mDatas.get(i).setSelectedFlag(holder.checkBox.isChecked());
				} else {
					String url = adapter.mDatas.get(i).getUrl();
					Bundle bundle;
					if (mMediaType == Media_Type_Phone_Photo){
						((UPApplication) getApplication()).setFileInfoList(mImageDataList);
						bundle = new Bundle();
						bundle.putString("photo_url", url);
						Intent intent = new Intent(FileManageActivityNew.this, ShowPhotoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (mMediaType == Media_Type_Phone_Video) {
						((UPApplication) getApplication()).setFileInfoList(mVideoDataList);
						bundle = new Bundle();
						bundle.putString("video_url", url);
						Intent intent = new Intent(FileManageActivityNew.this, VideoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}
	/*
	 * 更新网格显示界面 UI
	 */
	private void updateGridView() {
		// notifyDataSetChanged has to run on the UI thread, so this wrapper can be called from
		// worker threads and callbacks.
		FileManageActivityNew.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	/*
	 * 更新界面底部 UI
	 */
	private void updateScrollViewBottomView(final int status) {
		// Each state posts its own change to the UI thread, so worker threads can call this; any
		// other status value changes nothing.
		if (status == T_No_More_Data) {
			FileManageActivityNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutLoading.setVisibility(View.INVISIBLE);
					tvPullup.setVisibility(View.VISIBLE);
					tvPullup.setText(R.string.no_more_data);
				}
			});
		} else if (status == T_Pull_Up) {
			FileManageActivityNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutLoading.setVisibility(View.INVISIBLE);
					tvPullup.setVisibility(View.VISIBLE);
					tvPullup.setText(R.string.load_more);
				}
			});
		} else if (status == T_Updating) {
			FileManageActivityNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutLoading.setVisibility(View.VISIBLE);
					tvPullup.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/*
	 * 描述：处理飞机连接状态和网格更新的消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case H_Update_GridView:
					updateGridView();
					updateScrollViewBottomView(T_Pull_Up);
					break;
				case UPUAV.UPUAV_Connected: // 飞机端连接成功
					mConnectStatus = UPUAV.UPUAV_Connected;
					// The storage query runs 300 ms after the connect message. The location
					// selector is shown only when the card is present and reports free space above
					// zero; otherwise it is made INVISIBLE, keeping its layout space, whereas a
					// lost connection makes it GONE.
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// [0] 飞机 SD卡是否存在: (0 |1)
							// [1] 飞机 SD卡的剩余空间
							int[] result = mUPUAV.nativeGetStorageCapacity();
							if (result[0] == 1 && result[1] > 0) {
								mSdcardStatus = UPUAV.PLANE_WITH_SDCARD;
								layoutMediaLocation.setVisibility(View.VISIBLE);
								ToastUtil.showToast(FileManageActivityNew.this, R.string.with_sdcard, 1000);
							} else {
								mSdcardStatus = UPUAV.PLANE_WITHOUT_SDCARD;
								mSdcardStatus = UPUAV.PLANE_WITHOUT_SDCARD_MODULE;
								layoutMediaLocation.setVisibility(View.INVISIBLE);
								ToastUtil.showToast(FileManageActivityNew.this, R.string.without_sdcard, 1000);
							}
							Log.d(TAG, "result : " + result[0] + " " + result[1] + " " + result[2]);
						}
					}, 300);
					break;
				case UPUAV.UPUAV_Connect_Lost:
					mConnectStatus = UPUAV.UPUAV_Connect_Lost;
					layoutMediaLocation.setVisibility(View.GONE);
					break;
			}
		}
	};

	/*
	 * 描述：子线程加载数据到界面作UI呈现
	 */
	private void initData(final int mediaType, final boolean needScanFile, final boolean needUpdateShowList) {
		// Picks the source list for mediaType and rescans it when needScanFile is set or the list
		// is empty, so passing false reuses an already loaded list. The caller's thread is never
		// blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] urls;
				String[] thumbUrls;
				ArrayList<FileInfo> dataList = null;
				if (mediaType == Media_Type_Phone_Photo) { // 手机相册图片
					// 扫描手机相册图片文件
					if (needScanFile || mImageDataList.isEmpty()) {
						FileUtil.scanMediaFile(mShowPhotoPath, mImageDataList, new String[]{".jpg"});
					}
					dataList = mImageDataList;
				} else if (mediaType == Media_Type_Phone_Video) { // 手机相册视频
					// 扫描手机相册视频文件
					if (needScanFile || mVideoDataList.isEmpty()) {
						FileUtil.scanMediaFile(mVideoPath, mVideoDataList, new String[]{".mp4"});
					}
					dataList = mVideoDataList;
				} else if (mediaType == Media_Type_Plane_Photo) { // 飞机 SD 卡上图片
					if (mConnectStatus == UPUAV.UPUAV_Connected) {
						if (needScanFile || mPlaneImageDataList.isEmpty()) {
							// 获取飞机 SD 卡上图片 url: url1,url2,url3,...
							String result = mUPUAV.nativeGetPhotoURLs();
							if (result != null) {
								// Each url's file name is the text after its last '/', so
								// dir/a.jpg gives a.jpg, and a url with no '/' is kept whole
								// because lastIndexOf returns -1.
								urls = result.split(",");
								for (String url : urls) {
									FileInfo fi = new FileInfo();
									String fileName = url.substring(url.lastIndexOf("/") + 1);
									// An entry counts as downloaded when a phone photo has the
									// same file name, and the download button skips such entries.
									Iterator<FileInfo> iterator = mImageDataList.iterator();
									while (iterator.hasNext()) {
										FileInfo fileInfo = iterator.next();
										if (fileInfo.getFileName().equals(fileName)) {
											fi.setDownloadFlag(true);
										}
									}
									fi.setUrl(url);
									fi.setFileName(fileName);
									fi.setSelectedFlag(false);
									mPlaneImageDataList.add(fi);
								}
							}
						}
					}
					dataList = mPlaneImageDataList;
				} else if (mediaType == Media_Type_Plane_Video) { // 飞机 SD 卡上视频
					if (mConnectStatus == UPUAV.UPUAV_Connected) {
						if (needScanFile || mPlaneVideoDataList.isEmpty()) {
							// 获取飞机 SD 卡上视频url&缩略图[0,1]: 视频url1,视频url2,... | 图片url1,图片url2,...
							String[] result = mUPUAV.nativeGetVideoURLs();
							// Element 0 holds the video urls and element 1 the thumbnails; the two
							// are paired by position, and the loop runs over the thumbnail count.
							if (result != null && result[1] != null && result[0] != null) {
								thumbUrls = result[1].split(",");
								urls = result[0].split(",");
								for (int j = 0; j < thumbUrls.length; j++) {
									FileInfo fi2 = new FileInfo();
									String fileName = urls[j].substring(urls[j].lastIndexOf("/") + 1);
									Iterator<FileInfo> iterator = mVideoDataList.iterator();
									while (iterator.hasNext()) {
										FileInfo fileInfo = iterator.next();
										if (fileInfo.getFileName().equals(fileName)) {
											fi2.setDownloadFlag(true);
										}
									}
									fi2.setFileType(2);
									fi2.setThumbUrl(thumbUrls[j]);
									fi2.setUrl(urls[j]);
									fi2.setFileName(fileName);
									fi2.setSelectedFlag(false);
									mPlaneVideoDataList.add(fi2);
								}
							}
						}
					}
					dataList = mPlaneVideoDataList;
				}
				// Only callers passing true replace the page, which becomes the first Page_Number
				// entries with their selection cleared and selection mode off. A 5-item list shows
				// all 5.
				if (needUpdateShowList) {
					final ArrayList<FileInfo> list = dataList;
					// The page is rebuilt on the UI thread, where the adapter reads it.
					FileManageActivityNew.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 网格界面第一次显示前 Page_Number 项
							mShowDataList.clear();
							for (int i = 0; i < Page_Number && i < list.size(); i++) {
								list.get(i).setSelectedFlag(false);
								mShowDataList.add(list.get(i));
							}
							adapter.setShowSelectedView(false);
							tvSelectall.setText(R.string.select_all);
							adapter.notifyDataSetChanged();
						}
					});
					// Queued after the page rebuild, so the footer shows load-more text even when
					// the list fits in one page.
					updateScrollViewBottomView(T_Pull_Up);
				}
			}
		}).start();
	}

	/*
	 * 描述：子线程加载更多 Page_Number 个项到网格
	 */
	private void addMoreData() {
		// mMediaType is read here on the worker thread, so the list chosen is the one active when
		// the pull happened.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<FileInfo> dataList = null;
				if (Media_Type_Phone_Photo == mMediaType) {
					dataList = mImageDataList;
				} else if(Media_Type_Phone_Video == mMediaType){
					dataList = mVideoDataList;
				} else if(Media_Type_Plane_Photo == mMediaType) {
					dataList = mPlaneImageDataList;
				} else if(Media_Type_Plane_Video == mMediaType) {
					dataList = mPlaneVideoDataList;
				}
				// A page as long as its source list means the end has been reached; a page longer
				// than the source list matches neither branch and nothing changes.
				if(dataList != null && mShowDataList.size() == dataList.size()){
					updateScrollViewBottomView(T_No_More_Data);
				} else if(dataList != null && mShowDataList.size() < dataList.size()){
					updateScrollViewBottomView(T_Updating);
					// Keeps the spinner visible for one second before the new items appear.
					CommonUtil.sleep(1000);
					final ArrayList<FileInfo> list = dataList;
					// The items join the page on the UI thread, where the adapter reads it.
					FileManageActivityNew.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Appending continues from the page's current length. With 40 entries
							// and 36 shown, indexes 36 to 39 are added and the loop breaks at 40.
							int showSize = mShowDataList.size();
							for (int i = 0; i < Page_Number; i++) {
								if(showSize + i >= list.size()){
									break;
								}
								mShowDataList.add(list.get(showSize + i));
							}
							adapter.notifyDataSetChanged();
						}
					});
					updateScrollViewBottomView(T_Pull_Up);
				}
			}
		}).start();
	}
	/*
	 * 描述：清空数据内嵌资源
	 */
	public void clearAllData() {
		// The lists are emptied, not nulled: a worker or callback still running after onDestroy
		// finds them empty.
		mShowDataList.clear();
		mImageDataList.clear();
		mVideoDataList.clear();
		mPlaneImageDataList.clear();
		mPlaneVideoDataList.clear();
	}

	/*
	 * 描述：各个按钮的操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo:
			// A tab tap ignores the active tab; otherwise the current location decides between the
			// phone and plane type, and the list is loaded without a forced rescan.
			if (mLabelType != Label_Type_Photo) {
				changeLabelView(Label_Type_Photo);
				if (mMediaLocation == Media_Location_Plane) {
					mMediaType = Media_Type_Plane_Photo;
					ivDownload.setVisibility(View.VISIBLE);
				} else {
					mMediaType = Media_Type_Phone_Photo;
					ivDownload.setVisibility(View.GONE);
				}
				initData(mMediaType, false, true);
			}
			break;
		case R.id.tv_video:
			if (mLabelType != Label_Type_Video) {
				changeLabelView(Label_Type_Video);
				if (mMediaLocation == Media_Location_Plane) {
					mMediaType = Media_Type_Plane_Video;
					ivDownload.setVisibility(View.VISIBLE);
				} else {
					mMediaType = Media_Type_Phone_Video;
					ivDownload.setVisibility(View.GONE);
				}
				initData(mMediaType, false, true);
			}
			break;
		case R.id.tv_select: // 全选按钮
			// Selecting all needs both the select-all label and selection mode on; in every other
			// case the tap clears all flags and resets the label. Only the loaded page is
			// affected.
			if (tvSelectall.getText().toString().trim().equals(getString(R.string.select_all)) && adapter.getShowSelectedView()) {
				for (int i = 0; i < mShowDataList.size(); i++) {
					mShowDataList.get(i).setSelectedFlag(true);
				}
				tvSelectall.setText(R.string.select_cancel);
			} else {
				for (int i = 0; i < mShowDataList.size(); i++) {
					mShowDataList.get(i).setSelectedFlag(false);
				}
				tvSelectall.setText(R.string.select_all);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_edit: // 编辑按钮
			// Toggles selection mode; leaving it clears every flag on the page.
			adapter.setShowSelectedView(!adapter.getShowSelectedView());
			tvSelectall.setText(R.string.select_all);
			if (!adapter.getShowSelectedView()) {
				for (int i = 0; i < mShowDataList.size(); i++) {
					mShowDataList.get(i).setSelectedFlag(false);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_delete: // 删除操作
			// Only selected entries from the loaded page are collected; with none selected the
			// user gets a prompt and nothing is deleted.
			mSelectedDataList.clear();
			for (int i = 0; i < mShowDataList.size(); i++) {
				if (mShowDataList.get(i).getSelectedFlag()) {
					mSelectedDataList.add(mShowDataList.get(i));
				}
			}
			if (mSelectedDataList.isEmpty()) {
				Toast.makeText(this, R.string.pls_select_del_file, Toast.LENGTH_SHORT).show();
			} else {
				deleteFiles(mMediaType);
			}
			break;
		case R.id.iv_download:
			// Entries already marked downloaded are left out. Only plane types start a transfer,
			// so a phone selection does nothing.
			mSelectedDataList.clear();
			for (int i = 0; i < mShowDataList.size(); i++) {
				if (mShowDataList.get(i).getSelectedFlag() && !mShowDataList.get(i).isDownload()) { // 避免下载重复的文件
					mSelectedDataList.add(mShowDataList.get(i));
				}
			}
			if (mSelectedDataList.isEmpty()) {
				Toast.makeText(this, R.string.pls_select_download_file, Toast.LENGTH_SHORT).show();
			} else {
				if (mMediaType == Media_Type_Plane_Photo || mMediaType == Media_Type_Plane_Video) {
					downloadFile(mMediaType);
				}
			}
			break;
		case R.id.layout_media_location:
			// Both popup choices reset to the photo tab and reload the page without a forced
			// rescan; only the plane choice shows the download button.
			SelectModlePopWindow popupWindow = new SelectModlePopWindow(FileManageActivityNew.this,
					new SelectModlePopWindow.OnPopWindowClickListener() {
						@Override
						public void localOnClick() {
							mMediaLocation = Media_Location_Phone;
							mMediaType = Media_Type_Phone_Photo;
							ivLocation.setImageResource(R.drawable.phone);
							changeLabelView(Label_Type_Photo);
							ivDownload.setVisibility(View.GONE);
							initData(mMediaType, false, true);
						}
						@Override
						public void planOnClick() {
							mMediaLocation = Media_Location_Plane;
							mMediaType = Media_Type_Plane_Photo;
							ivLocation.setImageResource(R.drawable.flygod);
							changeLabelView(Label_Type_Photo);
							ivDownload.setVisibility(View.VISIBLE);
							initData(mMediaType, false, true);
						}
					});
			popupWindow.showPopupWindow(ivLocation);
			break;
		}
	}

	/**
	 * 删除文件
	 */
	private void deleteFiles(int mediaType) {
		// Phone deletions run right here on the calling thread, removing files from disk, the page
		// and the source list before the UI reset. Plane deletions run through HttpUtil and finish
		// in its callback.
		ArrayList<FileInfo> list = null;
		if (mediaType == Media_Type_Phone_Photo) {
			list = mImageDataList;
		} else if (mediaType == Media_Type_Phone_Video) {
			list = mVideoDataList;
		} else if (mediaType == Media_Type_Plane_Photo) {
			list = mPlaneImageDataList;
		} else if (mediaType == Media_Type_Plane_Video) {
			list = mPlaneVideoDataList;
		}
		if (mediaType == Media_Type_Phone_Photo || mediaType == Media_Type_Phone_Video) {
			FileUtil.deleteFileList(mSelectedDataList);
			mShowDataList.removeAll(mSelectedDataList);
			list.removeAll(mSelectedDataList);
			FileManageActivityNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setShowSelectedView(false);
					tvSelectall.setText(R.string.select_all);
					if (!adapter.getShowSelectedView()) {
						for (int i = 0; i < mShowDataList.size(); i++) {
							mShowDataList.get(i).setSelectedFlag(false);
						}
					}
					updateGridView();
				}
			});
		} else if (mediaType == Media_Type_Plane_Photo || mediaType == Media_Type_Plane_Video) {
			ArrayList<FileInfo> finalDataList = list;
			// The plane reports each file separately. Each successful callback removes the entry
			// with the matching url from both the visible page and the source list. The selection
			// reset runs once, when success plus failed reaches total.
			mHttpUtil.deleteFiles(mSelectedDataList, new HttpUtil.HttpUtilDeleteCallback() {
				@Override
				public void deleteCallback(int state, int total, int success, int failed, String url) {
					// A linear search by url; when nothing matches, i ends equal to the size and
					// the guard below skips removal. Failed deletions leave their entries in
					// place.
					int i;
					for (i = 0; i < mShowDataList.size(); i++) {
						if (mShowDataList.get(i).getUrl().equals(url)) {
							break;
						}
					}
					if (state == HttpUtil.STATE_SUCCESS && i < mShowDataList.size()) {
						mShowDataList.remove(i);
					}
					for (i = 0; i < finalDataList.size(); i++) {
						if (finalDataList.get(i).getUrl().equals(url)) {
							break;
						}
					}
					if (state == HttpUtil.STATE_SUCCESS && i < finalDataList.size()) {
						finalDataList.remove(i);
					}
					// The counts add up only on the last report: with 3 files, that happens after,
					// say, 2 successes and 1 failure.
					if (total == success + failed) {
						FileManageActivityNew.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setShowSelectedView(false);
								tvSelectall.setText(R.string.select_all);
								if (!adapter.getShowSelectedView()) {
									for (int i = 0; i < mShowDataList.size(); i++) {
										mShowDataList.get(i).setSelectedFlag(false);
									}
								}
								updateGridView();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The target directory follows the media type; onClick calls this only with plane photo or
	 * plane video types.
	 */
	private void downloadFile(final int mediaType) {
		String path = null;
		if (mediaType == Media_Type_Plane_Photo) {
			path = Constant.PHOTO_PATH;
		} else if (mediaType == Media_Type_Plane_Video) {
			path = Constant.VIDEO_PATH;
		}
		mHttpUtil.downloadFiles(mSelectedDataList, path, new HttpUtil.HttpUtilDownloadCallback() {
			@Override
			public void downloadCallback(int state, int total, int success, int failed, int progress, String url) {
				// State 1 marks the file as downloaded. When every file is accounted for, the
				// dialog closes after 800 ms and the phone list is rescanned, so the phone tab
				// includes the new files. A step that reaches the UI thread after onDestroy, when
				// the dialog is gone, does nothing.
				if (state == HttpUtil.STATE_SUCCESS) {
					// Flagging the matched entry stops a later download tap from picking it up
					// again.
					for (FileInfo f : mSelectedDataList) {
						if (f.getUrl().equals(url)) {
							f.setDownloadFlag(true);
							break;
						}
					}
					// The same completion test appears in the failure branch, so whichever report
					// arrives last closes the dialog.
					if (total == failed + success) {
						FileManageActivityNew.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isDestroyed()) return;
								// The final counts are shown before the dialog closes.
								downDialog.updateView(progress, success, total);
								mUIHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										downDialog.dissmiss();
									}
								}, 800);
								adapter.setShowSelectedView(false);
								tvSelectall.setText(R.string.select_all);
								if (!adapter.getShowSelectedView()) {
									for (int i = 0; i < mShowDataList.size(); i++) {
										mShowDataList.get(i).setSelectedFlag(false);
									}
								}
								updateGridView();
								// Rescans the phone list on the UI thread, so the new files appear
								// in the phone tab.
								if (mediaType == Media_Type_Plane_Photo) {
									FileUtil.scanMediaFile(mShowPhotoPath, mImageDataList, new String[]{".jpg"});
								} else if (mediaType == Media_Type_Plane_Video) {
									FileUtil.scanMediaFile(mVideoPath, mVideoDataList, new String[]{".mp4"});
								}
							}
						});
					}
				} else if (state == HttpUtil.STATE_FAILED) {
					// On a failed final report the dialog closes at once, and a toast gives the
					// number of failed files.
					if (total == success + failed) {
						FileManageActivityNew.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isDestroyed()) return;
								downDialog.dissmiss();
								Toast.makeText(FileManageActivityNew.this, getString(R.string.download_failed) + " : " + failed, Toast.LENGTH_LONG).show();
								adapter.setShowSelectedView(false);
								tvSelectall.setText(R.string.select_all);
								if (!adapter.getShowSelectedView()) {
									for (int i = 0; i < mShowDataList.size(); i++) {
										mShowDataList.get(i).setSelectedFlag(false);
									}
								}
								updateGridView();
								if (mediaType == Media_Type_Plane_Photo) {
									FileUtil.scanMediaFile(mShowPhotoPath, mImageDataList, new String[]{".jpg"});
								} else if (mediaType == Media_Type_Plane_Video) {
									FileUtil.scanMediaFile(mVideoPath, mVideoDataList, new String[]{".mp4"});
								}
							}
						});
					}
					// 删除下载失败的残留文件
					for (FileInfo f : mSelectedDataList) {
						if (f.getUrl().equals(url)) {
							String fileName = f.getFileName();
							if (mMediaType == Media_Type_Plane_Photo) {
								FileUtil.deleteFile(new File(Constant.PHOTO_PATH + fileName));
							} else if (mMediaType == Media_Type_Plane_Video) {
								FileUtil.deleteFile(new File(Constant.VIDEO_PATH + fileName));
							}
							break;
						}
					}
				} else if (state == HttpUtil.STATE_PROGRESS) {
					// Whichever report comes first, START or PROGRESS, opens the dialog; later
					// reports only update it.
					FileManageActivityNew.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed()) return;
							if (!downDialog.isShowing()) {
								downDialog.show();
							}
							downDialog.updateView(progress, success, total);
						}
					});
				} else if (state == HttpUtil.STATE_START) {
					FileManageActivityNew.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed()) return;
							if (!downDialog.isShowing()) {
								downDialog.show();
							}
							// START shows zero progress, with the success and total counts from
							// the callback.
							downDialog.updateView(0, success, total);
						}
					});
				}
			}
		});
	}
}
