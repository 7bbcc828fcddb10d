/*
 * Lets the user browse, open, select, delete and download media in a paged grid, taken either from
 * phone folders or from a connected plane reached through UPUAV and HTTP. The pair localOrplane
 * and photoOrvideo picks one of four sources as nowpage. initdata reads that source on a worker,
 * keeps the whole result in allDataList and copies page nowpagenumber into showDataList, then the
 * main-looper handler calls bindGrid. Scrolling to the bottom runs addMoreData, which passes the
 * next page through loadMoreDataList into the same adapter list. Plane downloads form a queue in
 * downloadDataList: downloadfile fetches the entry at nowfile, and mUIHandler advances the queue
 * on each DOWN_SUCCESS, records the file in FileDBManager and, for photos, runs super-resolution
 * once the queue ends.
 */
package com.mivalia.upuav.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalia.okhttpdownfile.okhttp.bean.OkError;
import com.mivalia.okhttpdownfile.okhttp.callback.IResponseCallback;
import com.mivalia.okhttpdownfile.okhttp.manager.OkClient;
import com.mivalia.okhttpdownfile.okhttp.manager.ParamManager;
import com.mivalia.okhttpdownfile.okhttp.progress.ProgressListener;
import com.mivalia.okhttpdownfile.view.DownDialog;
import com.mivalia.upuav.BuildConfig;
import com.mivalia.upuav.R;
import com.mivalia.upuav.adapter.GridItemAdapter;
import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.ui.MyDialog;
import com.mivalia.upuav.ui.PhotoGridView;
import com.mivalia.upuav.ui.SelectModlePopWindow;
import com.mivalia.upuav.utils.FileDBManager;
import com.mivalia.upuav.utils.FilePhotoUtils;
import com.mivalia.upuavsdk.UPUAV;
import com.mivalia.utils.NetUtil;
import com.mivalia.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registered in fillViewsByID as the click listener for the tabs, toolbar icons and source
 * selector, so onClick dispatches every button by view id.
 */
public class FileManageActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together whenever write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private  LinearLayout layoutLoadMore;
    private TextView tv_advice,tv_video,tv_selectall,tv_photo;
    private ImageView iv_edit,iv_delete,iv_back_main,iv_download,iv_modle;
    private RelativeLayout select_modle;
    private ScrollView sv;
    private LinearLayout ll;
    private Dialog loadingDialog;
    private PhotoGridView myGridView;
    /**
     * Staging list that addMoreData's worker fills with the next page; the main handler moves it
     * into showDataList and empties it.
     */
    private ArrayList<FileInfo> loadMoreDataList=new ArrayList<>();
    /**
     * Every entry read from the current source, each tagged with a page number; initdata replaces
     * it and clearAllData empties it.
     */
    private ArrayList<FileInfo> allDataList=new ArrayList<>();
    /**
     * The adapter's list: pages 1 to nowpagenumber of allDataList, holding the same FileInfo
     * objects, so flags set through either list show in the grid.
     */
    private ArrayList<FileInfo> showDataList=new ArrayList<>();
    /**
     * Entries picked by the delete button; emptied after a local delete or when the plane deletion
     * ends.
     */
    private ArrayList<FileInfo> deleteDataList=new ArrayList<>();
    /**
     * Download queue of URL-only copies of the selected entries; nowfile indexes into it, and it
     * is cleared on the last success, a failure or a cancel.
     */
    private ArrayList<FileInfo> downloadDataList=new ArrayList<>();
    private GridItemAdapter adapter;
    /**
     * Current source: 0 phone photos, 1 phone videos, 2 plane photos, 3 plane videos, set by
     * initdata from localOrplane and photoOrvideo.
     */
    private int nowpage=0;
    /**
     * 0 reads from the phone, 1 from the plane. Being static it is shared by all instances, and
     * onDestroy sets it back to 0.
     */
    private static int localOrplane=0;
    /**
     * 0 for photos and 1 for videos, set by the two tabs.
     */
    private int photoOrvideo=0;
    private UPUAV mUPUAV;
    /**
     * Last connection state reported through mUIHandler; the plane branches of initdata load
     * nothing unless it equals UPUAV_Connected.
     */
    private int mConnectStatus;
    private static String TAG="FileManageActivity";
    /**
     * 1-based number of the last page copied into showDataList; addMoreData increments it and
     * clearAllData resets it to 1.
     */
    private int nowpagenumber=1;
    /**
     * Download message codes for mUIHandler, which handles the UPUAV connection codes in the same
     * switch.
     */
    public static final int DOWN_START=10;
    public static final int DOWN_PROGRESS=11;
    public static final int DOWN_SUCCESS=12;
    public static final int DOWN_FAILED=13;
    /**
     * nowfile is the index of the file being downloaded and totlefile the queue size. Both return
     * to 0 when the queue ends, fails or is cancelled.
     */
    int nowfile=0,totlefile;
    private DownDialog downDialog;
    /**
     * Worker that last ran the initdata load.
     */
    private Thread th=null;
    /**
     * Records downloaded plane files by URL and file name; the URL column is what marks grid items
     * as already downloaded.
     */
    private FileDBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title has to come before setContentView, as Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filemanage);
        // The permission request is asynchronous, so the loading below goes ahead before the user
        // answers.
        verifyStoragePermissions(this);
        // Views, listeners, the UPUAV instance and both dialogs must exist before the flavor
        // checks and initdata use them.
        fillViewsByID();
        // The HKV3 flavor browses phone media only: high photos are read from the plain photo
        // folder, and the download button and source selector are hidden.
        if(BuildConfig.FLAVOR.equals("HKV3")) {
            Constant.mPhotoHighpath=Constant.mPhotopath;
            iv_download.setVisibility(View.GONE);
            select_modle.setVisibility(View.GONE);
        }
        else if(Constant.mSdcardStatus==UPUAV.PLANE_WITHOUT_SDCARD){
            select_modle.setVisibility(View.GONE);
        }
        // Loads the source selected by localOrplane and photoOrvideo.
        initdata();
    }



    @Override
    protected void onStart() {
        super.onStart();
       // The connection outcome arrives later on mUIHandler and sets mConnectStatus, which
       // initdata reads for the plane sources.
       if(!BuildConfig.FLAVOR.equals("HKV3")) mUPUAV.nativeConnect(NetUtil.getServerAddress(FileManageActivity.this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop:FileManageActivity ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart:FileManageActivity ");

    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume:FileManageActivity ");
    }
    @Override
    protected void onDestroy() {
        // Closes the download dialog before the window goes away.
        downDialog.dissmiss();
        downDialog=null;
        super.onDestroy();
        // Resetting the static source choice makes the next instance start on phone media.
        localOrplane = 0;
        photoOrvideo = 0;
        mUPUAV.nativeDestroy();
        clearAllData();
        // Pending grid, paging and download messages are dropped so they can't reach views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        mUIHandler.removeCallbacksAndMessages(null);
        Log.i(TAG, "onDestroy:FileManageActivity ");
    }

    /**
     * Besides finding views, wires the listeners, creates the UPUAV instance with mUIHandler as
     * its message target, and builds the download dialog and database helper.
     */
    private void fillViewsByID(){
        sv=findViewById(R.id.sv_media);
        ll=findViewById(R.id.layout_show_media);
        myGridView=findViewById(R.id.MainGridViewGrid);
        layoutLoadMore=findViewById(R.id.layout_load_more);
        tv_photo=findViewById(R.id.tv_photo);
        tv_video=findViewById(R.id.tv_video);
        tv_advice=findViewById(R.id.tv_pull_up);
        tv_selectall=findViewById(R.id.tv_select);
        iv_edit=findViewById(R.id.iv_edit);
        iv_delete=findViewById(R.id.iv_delete);
        iv_back_main=findViewById(R.id.iv_back);
        iv_download=findViewById(R.id.iv_download);
        iv_modle=findViewById(R.id.iv_location);
        select_modle=findViewById(R.id.layout_media_location);
        tv_photo.setOnClickListener(this);
        tv_selectall.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_back_main.setOnClickListener(this);
        select_modle.setOnClickListener(this);
        // Styles the tabs for photos, matching photoOrvideo's starting value of 0.
        changeView(0);
        mUPUAV = new UPUAV();
        mUPUAV.nativeCreate();
        mUPUAV.setHandler(mUIHandler);
        downDialog=new DownDialog(this);
        dbManager=new FileDBManager(this);
        // Cancelling empties the queue and counters, so a DOWN_SUCCESS still in flight is dropped;
        // it also clears every shown selection and flips selection mode.
        downDialog.setOnDialogClickListener(new DownDialog.DownDialogListener() {
            @Override
            public void cancel() {
                downloadDataList.clear();
                nowfile=0;
                totlefile=0;
                for (int i=0;i<showDataList.size();i++){
                    showDataList.get(i).setSelectedFlag(false);
                }
                adapter.mShowSelectedView=!adapter.mShowSelectedView;
                adapter.notifyDataSetChanged();
            }
        });
        // Returns false so the ScrollView still scrolls; only the release of a touch is examined.
        sv.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_UP){
                    // Bottom means scrollY equals content height minus viewport height, e.g. 1800
                    // - 600 = 1200; a release at 1199 loads nothing.
                    lastY = sv.getScrollY();
                    // scrolled to the bottom: load the next page
                    if(lastY==ll.getHeight()-sv.getHeight()){
                        // Shows the loading footer; the handler hides it and restores the hint
                        // once addMoreData posts.
                        layoutLoadMore.setVisibility(View.VISIBLE);
                        tv_advice.setVisibility(View.GONE);
                        addMoreData();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Resets the footer, derives nowpage and reads the chosen source on a new thread, ending with
     * a grid message to handler. Callers clear the lists first with clearAllData, because the
     * plane branches append to allDataList.
     */
    private void initdata(){
        // A new loading dialog on each call; bindGrid releases it when nothing was found and
        // otherwise hands it to GridItemAdapter.
        loadingDialog = MyDialog.createLoadingDialog(this, "loading...");
        layoutLoadMore.setVisibility(View.GONE);
        tv_advice.setVisibility(View.VISIBLE);
        // Example: plane (localOrplane 1) and videos (photoOrvideo 1) give nowpage 3.
        if(localOrplane==0&&photoOrvideo==0) nowpage=0;
        else if(localOrplane==0&&photoOrvideo==1) nowpage=1;
        else if(localOrplane==1&&photoOrvideo==0) nowpage=2;
        else if(localOrplane==1&&photoOrvideo==1) nowpage=3;
        th=new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data=new Bundle();
                try {
                    if(nowpage==0){
                        File f = new File(Constant.mPhotoHighpath);
                        // mkdir creates only the last folder, so the parent of the path has to
                        // exist already.
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        // The phone lists replace allDataList as a whole, while the plane branches
                        // add to it.
                        allDataList= FilePhotoUtils.getImagePathFromSD0(Constant.mPhotoHighpath);
                        Log.i(TAG,"phone photo");
                    }
                    else if(nowpage==1){
                        File f = new File(Constant.mVideopath);
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        allDataList= FilePhotoUtils.getVideoFromSD(Constant.mVideopath);
                    }
                    else if(nowpage==2){
                        Log.i(TAG,"plane photo");
                        if(mConnectStatus==UPUAV.UPUAV_Connected){
                            // The plane returns photo URLs as one comma-separated string; each
                            // item is flagged downloaded when the photo table already holds that
                            // URL.
                            String photo=mUPUAV.nativeGetPhotoURLs();
                            if(photo!=null){
                                String[] photoname=photo.split(",");
                                for(int i=0;i<photoname.length;i++){
                                    FileInfo fileInfo=new FileInfo();
                                    if(dbManager.hasThisData(FileDBManager.PHOTO_TABLE_NAME,"fileurl",photoname[i])) fileInfo.setDownloadFlag(true);
                                    else fileInfo.setDownloadFlag(false);
                                    fileInfo.setUrl(photoname[i]);
                                    fileInfo.setSelectedFlag(false);
                                    allDataList.add(fileInfo);
                                }
                                // paging gets a page size of 20, the same count bindGrid uses to
                                // decide whether a further page may exist.
                                allDataList=FilePhotoUtils.paging(allDataList,20);
                            }

                        }
                    }
 else if(nowpage==3){
                        if(mConnectStatus==UPUAV.UPUAV_Connected){
                            String[] video=mUPUAV.nativeGetVideoURLs();
                            Log.i(TAG,"plan video: "+video[1]);
                            // video[0] holds the video URLs and video[1] their thumbnails, split
                            // on commas and paired by index, so video[0] needs at least as many
                            // entries as video[1]. Otherwise the exception leaves the list empty.
                            // The item keeps the thumbnail URL and the downloaded check looks up
                            // the video URL, which is what a download records.
                            if(video[1]!=null&&video[0]!=null){
                                String[] thumbname=video[1].split(",");
                                String[] videoname=video[0].split(",");
                                for(int i=0;i<thumbname.length;i++){
                                    FileInfo fileInfo=new FileInfo();
                                    if(dbManager.hasThisData(FileDBManager.VIDEO_TABLE_NAME,"fileurl",videoname[i])) fileInfo.setDownloadFlag(true);
                                    else fileInfo.setDownloadFlag(false);
                                    fileInfo.setUrl(thumbname[i]);
                                    fileInfo.setSelectedFlag(false);
                                    allDataList.add(fileInfo);
                                }
                                allDataList=FilePhotoUtils.paging(allDataList,20);
                            }

                        }
                    }
                    // Only page nowpagenumber, which is 1 after clearAllData, is shown at first;
                    // later pages wait for addMoreData.
                    for (int i=0;i<allDataList.size();i++){
                        if(allDataList.get(i).getPage()==nowpagenumber)
                        showDataList.add(allDataList.get(i));

                    }
                }catch (Exception e){
                }finally {
                    // The message is always sent with "grid", even after an exception, so the
                    // grid is rebuilt from what was found and the loading dialog released.
                    data.putBoolean("grid", true);
                    Message msg=handler.obtainMessage();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
        try{
            th.start();
        }catch (Exception e){

        }

    }
    /**
     * Main-looper handler for the loader threads, telling the two cases apart by the key in the
     * message Bundle; an exception in either is printed and dropped.
     */
    private Handler handler=new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            try {
                if(msg.getData().containsKey("grid"))
                bindGrid();
                else if(msg.getData().containsKey("addMoreData")) {
                    // The worker thread has put the new page in loadMoreDataList. Here it joins
                    // showDataList, the adapter is refreshed and the footer swapped back to the
                    // hint text.
                    showDataList.addAll(loadMoreDataList);
                    loadMoreDataList.clear();
                    adapter.notifyDataSetChanged();
                    layoutLoadMore.setVisibility(View.GONE);
                    tv_advice.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the footer hint from the count on page 1, then builds a new GridItemAdapter over
     * showDataList, so later page additions only need notifyDataSetChanged.
     */
    private void bindGrid(){
        if(showDataList==null||showDataList.size()==0) {
            tv_advice.setText("暂无数据");
            MyDialog.releaseDialog(loadingDialog);
            Log.d(TAG,"bindGrid: no data");
        }
        else if(showDataList.size()<20) tv_advice.setText("没有更多数据了");
        else {
            tv_advice.setText("上拉加载更多");
        }
        adapter=new GridItemAdapter(this,showDataList,loadingDialog);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the tile's check box, read from the ViewHolder
                // tag, and copies its state into the item; items already downloaded refuse
                // selection.
                if (adapter.mShowSelectedView) {
                    if(adapter.mDatas.get(position).isDownload()) Toast.makeText(FileManageActivity.this, "该文件已经下载", Toast.LENGTH_SHORT).show();
                    else {
                    GridItemAdapter.ViewHolder holder = (GridItemAdapter.ViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    adapter.mDatas.get(position).setSelectedFlag(holder.checkBox.isChecked());
                    }
                } else {
                    // Outside selection mode only phone media open a viewer, photos in
                    // ShowPhotoActivity and videos in VideoActivity, passed as a URL extra; plane
                    // items are only logged.
                    String url=adapter.mDatas.get(position).getUrl();
                    if(nowpage==0){
                        Bundle bundle=new Bundle();
                        bundle.putString("photo_url",url);
                        Intent intent=new Intent(FileManageActivity.this,ShowPhotoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else if(nowpage==1){
                        Bundle bundle=new Bundle();
                        bundle.putString("video_url",url);
                        Intent intent=new Intent(FileManageActivity.this,VideoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    Log.i(TAG,"onItemClick: playurl:"+url);
                }
            }
        });

    }


     /**
      * Advances nowpagenumber on a worker, collects that page from allDataList into
      * loadMoreDataList and posts addMoreData to handler, which appends it; the hint for the empty
      * and last-page cases is set directly on the UI thread.
      */
     private void addMoreData(){
         Log.i(TAG,"addMoreData: ");
         new Thread(new Runnable() {
             @Override
             public void run() {
                 Bundle data=new Bundle();
                 try {
                     // The 2000 ms pause keeps the load-more bar visible before the handler
                     // hides it again.
                     Thread.sleep(2000);
                     // Incremented before the lookup, even when no entry carries the new page, so
                     // pulls past the end keep counting up with nothing added.
                     nowpagenumber++;
                     if(allDataList.size()==0){
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 tv_advice.setText("暂无数据");
                             }
                         });
                     }
                    else {
                         for (int i=0;i<allDataList.size();i++){
                             if(allDataList.get(i).getPage()==nowpagenumber)
                             loadMoreDataList.add(allDataList.get(i));
                         }
                         // The last entry's page is taken as the highest page. Example: last page
                         // 3; pulling after page 3 makes nowpagenumber 4, and 4 - 1 == 3 sets the
                         // no-more-data hint while nothing is added.
                         if((nowpagenumber-1)==allDataList.get(allDataList.size()-1).getPage()){
                             runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     tv_advice.setText("没有更多数据了");
                                 }
                             });
                         }
                     }
                    // The key is set only after the page is collected; handler ignores a message
                    // without it.
                    data.putBoolean("addMoreData", true);
                 }catch (Exception e){
                 }finally {
                     Message msg=handler.obtainMessage();
                     msg.setData(data);
                     handler.sendMessage(msg);
                 }

             }
         }).start();
     }






    /**
     * Created with the activity on the main thread, so it runs there; it gets connection states
     * from UPUAV through setHandler and download codes from downloadfile's callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A connection shows the source selector only when the plane has an SD card;
                // losing it hides the selector.
                case UPUAV.UPUAV_Connected:
                    mConnectStatus = UPUAV.UPUAV_Connected;
                    if(Constant.mSdcardStatus==UPUAV.PLANE_WITH_SDCARD) select_modle.setVisibility(View.VISIBLE);
                    Log.d(TAG, "Connected ");
                    break;
                case UPUAV.UPUAV_Connect_Lost:
                    mConnectStatus = UPUAV.UPUAV_Connect_Lost;
                    select_modle.setVisibility(View.GONE);
                    Log.d(TAG, "Connect_Lost ");
                    break;
                // The dialog shows a 1-based file number, so nowfile 0 with totlefile 3 displays
                // as file 1 of 3.
                case DOWN_START:
                    downDialog.updateView(0,nowfile+1,totlefile);
                    break;
                case DOWN_PROGRESS:
                    // arg1 carries the percent from the ProgressListener.
                    int progress=msg.arg1;
                    downDialog.updateView(progress,nowfile+1,totlefile);
                    break;
                case DOWN_SUCCESS:
                    // A download that ends after a cancel or a failure emptied the queue is ignored.
                    if(downloadDataList.isEmpty()) break;
                    // nowfile now counts finished files, so the file just finished sits at index
                    // nowfile - 1.
                    nowfile++;
                    // Example with totlefile 3: the first two successes take the else branch and
                    // start files 2 and 3; the third makes nowfile 3, equal to totlefile, and ends
                    // the queue.
                    if(nowfile==totlefile){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downDialog.dissmiss();
                            }
                        },1000);
                        // The URL recorded is the queue's URL, which for videos is the rewritten
                        // mp4 URL that initdata later checks against.
                        ContentValues values=new ContentValues();
                        values.put("fileurl",downloadDataList.get(nowfile-1).getUrl());
                        values.put("filename",FilePhotoUtils.getFileName(downloadDataList.get(nowfile-1).getUrl()));
                        if(nowpage==2) dbManager.insert(values,FileDBManager.PHOTO_TABLE_NAME);
                        else if(nowpage==3) {
                            Toast.makeText(FileManageActivity.this,"视频下载完成",Toast.LENGTH_SHORT).show();
                            dbManager.insert(values,FileDBManager.VIDEO_TABLE_NAME);
                        }
                        // Clears the queue and counters, drops the shown selections, restores the
                        // select-all label and flips selection mode, as cancel does.
                        downloadDataList.clear();
                        nowfile=0;
                        totlefile=0;
                        for (int i=0;i<showDataList.size();i++){
                            showDataList.get(i).setSelectedFlag(false);
                        }
                        tv_selectall.setText("全选");
                        adapter.mShowSelectedView=!adapter.mShowSelectedView;
                        adapter.notifyDataSetChanged();
                        // A second later, plane photos go through nativeSuperPixels on a worker
                        // while a processing dialog is shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(nowpage==2){
                                    loadingDialog = MyDialog.createLoadingDialog(FileManageActivity.this, "下载完成，图片处理中...");
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            // Every image now in Constant.mPhotopath is processed,
                                            // not only the files of this download.
                                            ArrayList<FileInfo> highphoto= FilePhotoUtils.getImagePathFromSD0(Constant.mPhotopath);
                                            for(int i=0;i<highphoto.size();i++){
                                                String photourl=highphoto.get(i).getUrl();
                                                // The output path replaces every Photo in the input
                                                // path with HighPhoto, e.g. .../Photo/a.jpg becomes
                                                // .../HighPhoto/a.jpg; a result of 1 means success,
                                                // after which the source file is deleted.
                                                String hphotourl=photourl.replace("Photo","HighPhoto");
                                                if(mUPUAV.nativeSuperPixels(photourl,hphotourl)==1){
                                                    Log.i(TAG,"superPixels:"+"success");
                                                    boolean result=FilePhotoUtils.deleteFile(photourl);
                                                    Log.i(TAG,"superPixels delete："+result);
                                                    // The dialog is released and the done toast shown
                                                    // only when the last image succeeds.
                                                    if(i==highphoto.size()-1){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MyDialog.releaseDialog(loadingDialog);
                                                                Toast.makeText(FileManageActivity.this, "图片处理完成", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                                else {
                                                    Log.i(TAG,"superPixels:"+"error");
                                                    // A failure reports the 1-based image number and
                                                    // releases the dialog, but the loop goes on with the
                                                    // next image.
                                                    final int number=i+1;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            MyDialog.releaseDialog(loadingDialog);
                                                            Toast.makeText(FileManageActivity.this, "图片"+number+"超分辨率处理失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }.start();
                                }
                            }
                        },1000);
                    }
                    else {
                        // Shows the finished file at 100, then resets the bar to 0 with the next
                        // file number, records the finished file and fetches the next queue entry.
                        downDialog.updateView(100,nowfile+1,totlefile);
                        downDialog.updateView(0,nowfile+1,totlefile);
                        ContentValues values=new ContentValues();
                        values.put("fileurl",downloadDataList.get(nowfile-1).getUrl());
                        values.put("filename",FilePhotoUtils.getFileName(downloadDataList.get(nowfile-1).getUrl()));
                        if(nowpage==2) dbManager.insert(values,FileDBManager.PHOTO_TABLE_NAME);
                        else if(nowpage==3) dbManager.insert(values,FileDBManager.VIDEO_TABLE_NAME);
                        downloadfile(downloadDataList);
                    }
                    break;
                case DOWN_FAILED:
                    // A failure stops the queue: the dialog closes and the queue and counters
                    // reset, while selections stay as they were.
                    ToastUtil.showToast(FileManageActivity.this,"下载失败，请检查网络",1000);
                    downDialog.dissmiss();
                    downloadDataList.clear();
                    nowfile=0;
                    totlefile=0;
                    break;
            }
        }
    };
    /**
     * Static, so any activity can call it; exceptions are printed and swallowed.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int checkWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(activity, permission);
            // Only write access is checked, but both read and write are requested.
            if(checkWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    private void changeView(int page){
        if(page==0){
            tv_video.setBackgroundResource(R.drawable.l_bg8);
            tv_video.setTextColor(getResources().getColor(R.color.white));
            tv_photo.setBackground(null);
            tv_photo.setTextColor(getResources().getColor(R.color.black));
        }
        else if(page==1){
            tv_photo.setBackgroundResource(R.drawable.l_bg7);
            tv_photo.setTextColor(getResources().getColor(R.color.white));
            tv_video.setBackground(null);
            tv_video.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Empties the paged lists and returns to page 1 so the next initdata starts over; the delete
     * and download lists are left alone.
     */
    public void clearAllData(){
        allDataList.clear();
        showDataList.clear();
        loadMoreDataList.clear();
        nowpagenumber=1;
    }

    /**
     * Fetches only the entry at nowfile; the next one is started from mUIHandler's DOWN_SUCCESS
     * branch, so the queue runs one file at a time. The callbacks post codes to mUIHandler instead
     * of touching views, and nowpage is passed through as OkClient.download's first argument.
     */
    public void downloadfile(ArrayList<FileInfo> downloadDataList){
        OkClient.download(nowpage, ParamManager.download(downloadDataList.get(nowfile).getUrl()), null, new IResponseCallback() {
            @Override
            public void onSuccess(int code, Object obj) {
                mUIHandler.sendEmptyMessage(DOWN_SUCCESS);
            }

            @Override
            public void onError(int code, OkError error) {
                mUIHandler.sendEmptyMessage(DOWN_FAILED);
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, long percent) {
                Message msg = new Message();
                msg.what = DOWN_PROGRESS;
                // percent is narrowed to int for arg1; values from 0 to 100 fit unchanged.
                msg.arg1 = (int) percent;
                mUIHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends one HTTP DELETE on a new thread through a FutureTask and waits for its result.
     */
    public String deleteRequest(final String url)
            throws Exception
    {
        FutureTask<String> deleteRequestTask;
        deleteRequestTask = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                // A fresh client per call; the finally block shuts its connection manager down
                // whether the request returns or throws.
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter("http.connection.timeout", 5000);
                httpClient.getParams().setParameter("http.socket.timeout", 5000);
                HttpDelete deleteRequest = new HttpDelete(url);
                try {
                    HttpResponse mHttpResponse = httpClient.execute(deleteRequest);
                    if (mHttpResponse.getStatusLine().getStatusCode() == 204) {
                        return "success";
                    }
                    return null;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        new Thread(deleteRequestTask).start();
        // get() holds the calling thread, a worker when reached from onClick, until the
        // DELETE ends; each request is bounded by the 5000 ms connect and read timeouts. The
        // result is "success" only for status 204 and null otherwise. Exceptions from call()
        // surface here wrapped in ExecutionException.
        return deleteRequestTask.get();
    }
    /**
     * Dispatches by view id; the tab and source actions all clear the lists before initdata,
     * because it appends plane items to allDataList.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_photo:
                clearAllData();
                photoOrvideo=0;
                changeView(0);
                initdata();
                break;
            case R.id.tv_video:
                clearAllData();
                photoOrvideo=1;
                changeView(1);
                initdata();
                break;
            case R.id.iv_edit:
                // Toggles selection mode; leaving it clears the flag of every shown item.
                adapter.mShowSelectedView = !adapter.mShowSelectedView;
                tv_selectall.setText("全选");
                if(!adapter.mShowSelectedView){
                    for (int i=0;i<showDataList.size();i++){
                        showDataList.get(i).setSelectedFlag(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_select:
                // Select-all applies only while the label reads 全选 and selection mode is on; any
                // other press clears every flag and restores the label. Flags are set through
                // allDataList, so pages not yet loaded are marked too, but delete and download
                // only scan showDataList.
                if("全选".equals(tv_selectall.getText().toString().trim())&&adapter.mShowSelectedView){
                    for(int i=0;i<allDataList.size();i++){
                        allDataList.get(i).setSelectedFlag(true);
                    }
                    tv_selectall.setText("取消");
                }
                else {
                    for(int i=0;i<allDataList.size();i++){
                        allDataList.get(i).setSelectedFlag(false);
                    }
                    tv_selectall.setText("全选");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_delete:
                // Collects the selected items among those shown.
                for(int i=0;i<showDataList.size();i++){
                    if(showDataList.get(i).getSelectedFlag())
                        deleteDataList.add(showDataList.get(i));
                }
                if(deleteDataList.size()!=0){
                    // Phone media: the files are removed first, then the matching database rows by
                    // file name, then the tiles.
                    if(nowpage==0||nowpage==1){
                        FilePhotoUtils.deleteFileList(deleteDataList);
                            for(int i=0;i<deleteDataList.size();i++){
                                String filename=FilePhotoUtils.getFileName(deleteDataList.get(i).getUrl());
                                if(nowpage==0)
                                dbManager.delete(FileDBManager.PHOTO_TABLE_NAME,filename);
                                else if(nowpage==1)
                                dbManager.delete(FileDBManager.VIDEO_TABLE_NAME,filename);
                            }
                            showDataList.removeAll(deleteDataList);
                            adapter.notifyDataSetChanged();
                            deleteDataList.clear();
                    }
                    else if (nowpage==2||nowpage==3){
                    // The requests run on a worker, so the UI thread never waits for the plane.
                    // Each deleteRequest waits for its request to finish, and an answer other than
                    // 204 counts as a failure. showDataList is trimmed only when the last entry is
                    // reached, so a failure part way leaves the grid unchanged and is reported.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                for(int i=0;i<deleteDataList.size();i++){
                                    String url=deleteDataList.get(i).getUrl();
                                    if(deleteRequest(url)==null) throw new Exception("delete failed: "+url);
                                    if(nowpage==3)
                                    {
                                        // For videos the item URL is the thumbnail, so the mp4 is
                                        // deleted after it, e.g. .../.thumb_c1.jpg becomes
                                        // .../c1.mp4.
                                        String deleteurl=url.replace(".thumb_","");
                                        deleteurl=deleteurl.replace("jpg","mp4");
                                        if(deleteRequest(deleteurl)==null) throw new Exception("delete failed: "+deleteurl);
                                    }
                                    if(deleteDataList.size()==i+1){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(FileManageActivity.this, "删除完成", Toast.LENGTH_SHORT).show();
                                                showDataList.removeAll(deleteDataList);
                                                adapter.notifyDataSetChanged();
                                                deleteDataList.clear();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FileManageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                        deleteDataList.clear();
                                    }
                                });
                            }
                        }
                    }).start();
                    }
                    // Selections are cleared and the label restored at once, without waiting for
                    // the plane requests.
                    for(int i=0;i<allDataList.size();i++){
                        allDataList.get(i).setSelectedFlag(false);
                    }
                    tv_selectall.setText("全选");
                }
                else {
                    Toast.makeText(this, "您还没有选择文件", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_download:
                // Only plane sources can download; phone pages just get a toast.
                if(nowpage==2||nowpage==3){
                    for(int i=0;i<showDataList.size();i++){
                        if(showDataList.get(i).getSelectedFlag()){
                            FileInfo fileInfo=showDataList.get(i);
                            // The copies carry just the URL, so rewriting video URLs below leaves
                            // the grid's thumbnail items unchanged.
                            FileInfo downloadfileInfo=new FileInfo();
                            downloadfileInfo.setUrl(fileInfo.getUrl());
                            downloadDataList.add(downloadfileInfo);
                        }
                    }
                    // totlefile is set to the queue size before the empty check; with nothing
                    // selected it is 0 and only a toast follows.
                    totlefile=downloadDataList.size();
                    if(nowpage==2&&downloadDataList.size()!=0){
                        downDialog.show();
                        downloadfile(downloadDataList);
                    }
                    else if(nowpage==3&&downloadDataList.size()!=0){
                        downDialog.show();
                        // thumbnail url -> video url
                        for (int i=0;i<downloadDataList.size();i++){
                            // Both replacements hit every occurrence of the text in the URL.
                            downloadDataList.get(i).setUrl(downloadDataList.get(i).getUrl().replace(".thumb_",""));
                            downloadDataList.get(i).setUrl(downloadDataList.get(i).getUrl().replace("jpg","mp4"));
                        }
                        downloadfile(downloadDataList);
                        Log.i(TAG,"downloadtype: 下载飞机上的视频"+downloadDataList.get(0).getUrl());
                    }
                    else Toast.makeText(this, "您还没有选择文件", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(this, "已经是本地文件", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_media_location:
                // The popup switches between phone and plane: each choice clears the lists, sets
                // the icon and localOrplane, and reloads.
                SelectModlePopWindow selectModlePopWindow=new SelectModlePopWindow(FileManageActivity.this, new SelectModlePopWindow.OnPopWindowClickListener() {
                    @Override
                    public void localOnClick() {

                        clearAllData();
                        iv_modle.setImageResource(R.drawable.phone);
                        localOrplane=0;
                        initdata();
                    }
                    @Override
                    public void planOnClick() {
                        clearAllData();
                        iv_modle.setImageResource(R.drawable.flygod);
                        localOrplane=1;
                        initdata();
                    }

                });
                selectModlePopWindow.showPopupWindow(iv_modle);
                break;
            default:
                break;
        }
    }
}
