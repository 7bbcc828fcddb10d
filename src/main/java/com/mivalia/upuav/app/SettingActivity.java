/*
 * Settings screen that keeps two toggles and a tracking mode in shared preferences and talks to
 * the camera device's HTTP server to read and change the stream resolution. On creation it
 * restores the stored values and asks the device for its firmware version. In the mivalia flavor,
 * a version below V1.5.0 leads to reading the resolution from the device's up_cfg.xml, and any
 * other version to the parameter CGI query. Setting the resolution takes one of two paths: a
 * single CGI set command, or uploading an XML body by HTTP PUT and then calling the parameter CGI
 * without arguments. Device replies update the shared resolution field and post the label change
 * to the UI thread.
 */
package com.mivalia.upuav.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mivalia.upuav.BuildConfig;
import com.mivalia.upuav.R;
import com.mivalia.upuav.ui.ActionSheetDialog;
import com.mivalia.utils.CommonUtil;
import com.mivalia.utils.FileUtil;
import com.mivalia.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Serves as its own click and checked-change listener, so onClick and onCheckedChanged both
 * dispatch on the view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SettingActivity";
    private static final int H_RESOLUTION_REQUEST = 17;
    private ImageView back;
    private TextView tvResolution, tvBitRate;
    private ToggleButton tbNovoice, tbRighthand;
    /**
     * Frame rate read from preferences in initData, 20 when none is stored.
     */
    private int frameRate;
    private SharedPreferences mSharedPreferences;
    private RelativeLayout mLayoutPreviewResolution;
    private String[] resolutions;
    private String firmwareVersion;
    private RelativeLayout rl_help;

    /**
     * Resolution last read back from the device: 640 or 1280 when a reply matches, otherwise left
     * as it was (0 before any match).
     */
    private int resolution;
    /**
     * Fixed config body for setRtspResolution; it and up_cfg_640 differ only in the Resolution
     * element, 1280 here for the 720P label.
     */
    private String up_cfg_1280 =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Root>\n" +
            "  <Create_Time>20170823_095140</Create_Time>\n" +
            "  <App>\n" +
            "    <CameraService>\n" +
            "      <RtspBitRate>400</RtspBitRate>\n" +
            "      <RtspMinQp>10</RtspMinQp>\n" +
            "      <Resolution>1280</Resolution>\n" +
            "    </CameraService>\n" +
            "  </App>\n" +
            "</Root>";

    private String up_cfg_640 =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Root>\n" +
            "  <Create_Time>20170823_095140</Create_Time>\n" +
            "  <App>\n" +
            "    <CameraService>\n" +
            "      <RtspBitRate>400</RtspBitRate>\n" +
            "      <RtspMinQp>10</RtspMinQp>\n" +
            "      <Resolution>640</Resolution>\n" +
            "    </CameraService>\n" +
            "  </App>\n" +
            "</Root>";

    /**
     * Format template for upCfg: the three %d placeholders are filled in the order frame rate, bit
     * rate, resolution, so the argument order passed to String.format must match.
     */
    private String up_cfg =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Root>\n" +
            "  <Create_Time>20170823_095140</Create_Time>\n" +
            "  <App>\n" +
            "    <CameraService>\n" +
            "      <RtspFrameRate>%d</RtspFrameRate>\n" +
            "      <RtspBitRate>%d</RtspBitRate>\n" +
            "      <RtspMinQp>10</RtspMinQp>\n" +
            "      <Resolution>%d</Resolution>\n" +
            "    </CameraService>\n" +
            "  </App>\n" +
            "</Root>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the no-title request
        // sits here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        // initView attaches the toggle listeners before initData restores their state. Restoring
        // therefore fires onCheckedChanged, which writes the same values back.
        initView();
        initData();
    }

    private void initView() {
        back = findViewById(R.id.iv_setting_back);
        tvResolution = findViewById(R.id.tv_Resolution);
        tbNovoice = findViewById(R.id.tb_voice);
        tbRighthand = findViewById(R.id.tb_righthand);
        mLayoutPreviewResolution = findViewById(R.id.layout_PreviewResolution);
        rl_help = findViewById(R.id.rl_help);
        tbNovoice.setOnCheckedChangeListener(this);
        tbRighthand.setOnCheckedChangeListener(this);
        rl_help.setOnClickListener(this);
        back.setOnClickListener(this);
        mLayoutPreviewResolution.setOnClickListener(this);
        mLayoutTrackMode = findViewById(R.id.layout_trackmode);
        mTVTrackMode = findViewById(R.id.tv_trackmode);
        mLayoutTrackMode.setOnClickListener(this);
        // Only the mivalia flavor makes these two rows visible; other flavors keep whatever
        // visibility the layout gives them.
        if (BuildConfig.FLAVOR.equals("mivalia")) {
            mLayoutTrackMode.setVisibility(View.VISIBLE);
            mLayoutPreviewResolution.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        mSharedPreferences = getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE);
        tbNovoice.setChecked(mSharedPreferences.getBoolean(Constant.KEY_VOICE, false));
        tbRighthand.setChecked(mSharedPreferences.getBoolean(Constant.KEY_RIGHTHAND, false));
        // The stored label is shown first; a successful device readback later replaces it with VGA
        // or 720P.
        tvResolution.setText(
                mSharedPreferences.getString(Constant.KEY_PREVIEW_SIZE, "720P"));

        // Any stored track mode other than Frame, including none, counts as Click. The chosen
        // value is written back, so the preference always ends up holding one of the two
        // constants; for example, an empty store ends up with the Click value.
        if (mSharedPreferences.getString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Click).equals(Constant.VALUE_TrackMode_Frame)) {
            mTVTrackMode.setText("框选");
            mSharedPreferences.edit().putString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Frame).apply();
        } else {
            mTVTrackMode.setText("点选");
            mSharedPreferences.edit().putString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Click).apply();
        }

        resolutions = new String[]{"VGA", "720P"};
        frameRate = mSharedPreferences.getInt(Constant.KEY_FRAMERATE, 20);
        // Starts the asynchronous version query; the resolution readback is chained from its
        // success callback, not called here.
        getFirmwareVersion();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each toggle persists its own boolean under its key; apply writes asynchronously, and any
        // other id is ignored.
        switch (buttonView.getId()) {
            case R.id.tb_voice:
                if (isChecked) {

                    mSharedPreferences.edit().putBoolean(Constant.KEY_VOICE, true).apply();
                } else {

                    mSharedPreferences.edit().putBoolean(Constant.KEY_VOICE, false).apply();
                }
                break;
            case R.id.tb_righthand:
                if (isChecked) {

                    mSharedPreferences.edit().putBoolean(Constant.KEY_RIGHTHAND, true).apply();
                } else {

                    mSharedPreferences.edit().putBoolean(Constant.KEY_RIGHTHAND, false).apply();
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_setting_back:
                finish();
                break;
            case R.id.layout_PreviewResolution:
            	// The resolution row only shows an upgrade notice; it neither opens a chooser nor
            	// calls either set method.
            	ToastUtil.showToast(this, this.getString(R.string.upgrade_notice),
                        1000L);

                break;
            case R.id.rl_help:
                // Shows the firmware_version text followed by the version name from CommonUtil,
                // not the firmwareVersion field read from the device.
                ToastUtil.showToast(this, this.getString(R.string.firmware_version) + CommonUtil.getVerName(this),
                        1000L);
                break;
            case R.id.layout_trackmode:
                new ActionSheetDialog(SettingActivity.this).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(new String[]{"框选", "点选"}, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Case 1 stores Frame together with the first label of the array,
                                // and case 2 stores Click with the second, so item numbers are
                                // taken as starting at 1; any other value changes nothing.
                                switch (which) {
                                    case 1:
                                        mTVTrackMode.setText("框选");
                                        mSharedPreferences.edit().putString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Frame).apply();
                                        break;
                                    case 2:
                                        mTVTrackMode.setText("点选");
                                        mSharedPreferences.edit().putString(Constant.KEY_TrackMode, Constant.VALUE_TrackMode_Click).apply();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                break;
            default:
                break;
        }

    }

    private void getFirmwareVersion() {
        String url = "http://192.168.2.1/version_info";
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d(TAG, "get firmware version ok. " + response.body());
                        // The dots in the pattern are not escaped, so any character is accepted
                        // between the digits; the first match is taken, and a body containing
                        // V1.4.2 yields "V1.4.2".
                        Pattern p = Pattern.compile("V[0-9].[0-9].[0-9]");
                        Matcher m = p.matcher(response.body());
                        if (m.find()) {
                            firmwareVersion = m.group();
                            Log.d(TAG, "firmware version:" + firmwareVersion);
                            if (BuildConfig.FLAVOR.equals("mivalia")) {
                                // This is a string comparison, which orders like the numbers only
                                // while each field is one digit: "V1.4.2" sorts before "V1.5.0"
                                // and uses the up_cfg.xml read, while "V1.5.0" itself takes the
                                // CGI query. Other flavors never read the resolution.
                                if (firmwareVersion.compareTo("V1.5.0") < 0) {
                                    getRtspResolution();
                                }else {
                                    getRtspResolution2();
                                }
                            }
                            
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure no resolution query follows, so the label keeps the stored
                        // value from initData.
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.get_firmversion_failed),
                                1000L);
                    }
                });
    }

    private void setRtspResolution2(int resolution) {
        // The resolution goes in as the value query parameter, so 640 gives
        // ...&key=Resolution&value=640. Only the HTTP outcome is checked, not the reply text.
        String url = String.format("http://192.168.2.1/cgi-bin/AppParam.cgi?peer=CameraService&cmd=set&cfg=encoder&key=Resolution&value=%d", resolution);
        Log.d(TAG, "cmd : " + url);
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.set_previewSize_successful),
                                3000L);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.set_previewSize_failed),
                                1000L);
                    }
                });
    }

    private void getRtspResolution2() {
        String url = "http://192.168.2.1/cgi-bin/AppParam.cgi?peer=CameraService&cmd=get&cfg=encoder&key=Resolution&value=0";
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        Log.d(TAG, "getRtspResolution2 preview size : " + response.body());
                        // Only exact bodies match, so any other text leaves resolution and the
                        // label unchanged, yet the success toast below still shows.
                        if (response.body().equals("Resolution=1280")) {
                            resolution = 1280;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvResolution.setText("720P");
                                }
                            });
                        } else if (response.body().equals("Resolution=640")) {
                            resolution = 640;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvResolution.setText("VGA");
                                }
                            });
                        }

                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.get_previewSize_successful),
                                1000L);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.get_previewSize_failed),
                                1000L);
                    }
                });
    }

    private void setRtspResolution(String resolutions) {

        // Picks the fixed body by label: "VGA" gives the 640 config and "720P" the 1280 config.
        // The returned path is then read as the PUT body.
        String root = FileUtil.writeToCacheFile(this, "resolution.xml",
                resolutions.equals("VGA") ? up_cfg_640 : (resolutions.equals("720P") ? up_cfg_1280 : null));
        // A new OkHttp client is built for this call, separate from OkGo. enqueue runs the request
        // off the main thread and delivers the callbacks on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient();
        MediaType txt = MediaType.parse("application/raw");
        RequestBody body = RequestBody.create(txt, new File(root));

        Request request = new Request.Builder()
                .url("http://192.168.2.1/put/up_cfg.xml")
                .put(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Network or I/O failure before any response: the code logs it and shows a failure
            // toast, with no retry and no enable request.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure:");
                ToastUtil.showToast(SettingActivity.this,
                        getString(R.string.set_previewSize_failed),
                        1000L);
            }

            // onResponse fires for every completed HTTP exchange, error codes included, so the
            // enable request follows whatever status the upload returned.
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse:" + response.code() + " : " + response.body().toString());
                setRtspResolutionEnable();
            }


        });
    }

    /**
     * Argument-free request to the parameter CGI that follows an upload; its success and failure
     * are reported only by toasts.
     */
    private void setRtspResolutionEnable() {
        String url = "http://192.168.2.1/cgi-bin/AppParam.cgi";
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.set_previewSize_successful),
                                3000L);
                        Log.d(TAG, "setRtspResolutionEnable get ok.");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this,
                                getString(R.string.set_previewSize_failed),
                                1000L);
                    }
                });
    }

    /**
     * Like setRtspResolution but with a file generated from the format template. The upload always
     * goes to up_cfg.xml.
     */
    private void setRtspParam(String template, int frameRate, int bitRate, int resolution) {
        // The body is generated from the template on each call and written as param.xml in the
        // cache; the returned path becomes the upload body.
        String root = FileUtil
                .writeToCacheFile(this, "param.xml", upCfg(template, frameRate, bitRate, resolution));
        Log.d(TAG, "filePath:" + root);
        OkHttpClient client = new OkHttpClient();
        MediaType txt = MediaType.parse("application/raw");
        RequestBody body = RequestBody.create(txt, new File(root));

        Request request = new Request.Builder()
                .url("http://192.168.2.1/put/up_cfg.xml")
                .put(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure:");
                ToastUtil.showToast(SettingActivity.this, getString(R.string.set_preview_failed),
                        1000L);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse:" + response.code() + " : " + response.body().toString());

                // This is the same follow-up request as setRtspResolutionEnable, but with the
                // preview toasts. Inside this Callback, the this passed to tag(this) is the
                // anonymous Callback, not the activity.
                String url = "http://192.168.2.1/cgi-bin/AppParam.cgi";
                OkGo.<String>get(url)
                        .tag(this)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                ToastUtil.showToast(SettingActivity.this,
                                        getString(R.string.set_preview_successful),
                                        3000L);
                                Log.d(TAG, "get ok.");
                            }

                            @Override
                            public void onError(Response<String> response) {
                                ToastUtil.showToast(SettingActivity.this,
                                        getString(R.string.set_preview_failed),
                                        1000L);
                            }
                        });
            }


        });
    }

    private void getRtspResolution() {
        String url = "http://192.168.2.1/up_cfg.xml";
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The success toast is shown before parsing, so it appears even when
                        // neither Resolution value is found.
                        ToastUtil.showToast(SettingActivity.this, getString(R.string.get_previewSize_successful),
                                1000L);
                        // These are plain substring checks on the XML text, and 640 is tested
                        // first. A file with neither element leaves resolution and the label as
                        // they were.
                        if(response.body().contains("<Resolution>640</Resolution>")){
                            resolution = 640;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvResolution.setText("VGA");
                                }
                            });
                        } else if(response.body().contains("<Resolution>1280</Resolution>")) {
                            resolution = 1280;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvResolution.setText("720P");
                                }
                            });
                        }
                        Log.d(TAG, "[getRtspResolution] get ok.  resolution: " + resolution);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast(SettingActivity.this, getString(R.string.get_previewSize_failed),
                                1000L);
                        Log.e(TAG, "[getRtspResolution] onError " + response.toString());
                    }
                });
    }

    /**
     * Fills the template with String.format: up_cfg with 20, 400 and 1280 yields
     * <RtspFrameRate>20</RtspFrameRate>, <RtspBitRate>400</RtspBitRate> and
     * <Resolution>1280</Resolution>. A template without %d, such as up_cfg_1280, comes back
     * unchanged, because extra format arguments are ignored.
     */
    private String upCfg(String template, int frameRate, int bitRate, int resolution) {
        String lines = String
                .format(template,
                        frameRate, bitRate, resolution);
        Log.d(TAG, lines);
        return lines;
    }

    /**
     * Track-mode row and its label, assigned in initView before initData and the mode dialog write
     * to them.
     */
    private RelativeLayout mLayoutTrackMode;
    private TextView mTVTrackMode;
}
