/*
 * Login screen for joining a video meeting. The user enters a room ID and a display name, and
 * after validation and a camera and microphone permission check it starts AgoraMeetAcitivity.
 * While a meeting runs minimized, signalled by isMeetSmall and kept current by FLOATING_SHOW and
 * FLOATING_DISMISS local broadcasts, the same button returns to that meeting instead. It also
 * triggers an update check through UpdateUtils and lets the user pick or clear past room numbers
 * kept in MeetInfoDao.
 */
package com.zennomex.zennomex.common.zoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.agora.activity.AgoraMeetAcitivity;
import com.zennomex.zennomex.common.base.BaseApplication;
import com.zennomex.zennomex.common.bean.UserInfo;
import com.zennomex.zennomex.common.utils.CacheUtils;
import com.zennomex.zennomex.common.utils.UpdateUtils;
import com.zennomex.zennomex.common.zegos.Utils.MeetInfoDao;
import com.zennomex.zennomex.common.zegos.activity.BaseActivity;
import com.zennomex.zennomex.features.agoraui.CustomView.JoinedMeetDialog;
import com.qiniu.android.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class RTCLoginActivity extends BaseActivity implements JoinedMeetDialog.OnMeetSelectListener{
    private static final int REQUEST_PERMISSION_CODE = 101;
    private static String TAG = RTCLoginActivity.class.getSimpleName();
    private EditText inputRoomID, inputName;
    private Toolbar mToolbar;
    private TextView mTitleTextView,versionText;
    private AppCompatButton btnLogin;
    private LinearLayout mLinearLayout;
    private  JoinedMeetDialog meetDialog;
    private boolean mIsLogined = false;
    private UserInfo userInfo  = new UserInfo();
    private int mAuto = 0;
    /**
     * Local broadcast actions: FLOATING_SHOW sets isMeetSmall and FLOATING_DISMISS clears it, and
     * both relabel the login button.
     */
    public static final String FLOATING_SHOW = "show_floating";
    public static final String FLOATING_DISMISS = "dismiss_floating";

    private boolean isMeetSmall;
    private AppCompatButton meetUpdateBtn;

    private static String[] PERMISSIONS_CAMERA_AUDIO = {
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtclogin);
        mLinearLayout=findViewById(R.id.container);
        inputRoomID = findViewById(R.id.input_roomid);
        inputName = findViewById(R.id.input_name);
        versionText = findViewById(R.id.versiontxt);
        if (versionText != null){
            versionText.setText("当前版本 "+UpdateUtils.getCurrentVersion());
        }
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While a meeting is minimized, input is ignored and the running meeting screen is
                // brought back.
                if (isMeetSmall){

                    Intent intent = new Intent( getBaseContext(),AgoraMeetAcitivity.class);
                    // Needed because the start goes through the application context, which is not
                    // an activity, and Android requires FLAG_ACTIVITY_NEW_TASK there.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(intent);

                }else{

                    /*
                     * check the meet ID and name.
                     * Start Agora Activity.
                     **/
                    if (!isInputValid())
                        return ;
                    String roomID = inputRoomID.getText().toString();
                    String name = inputName.getText().toString();
                    join(roomID,name);

                }
            }

        });


        meetUpdateBtn = findViewById(R.id.btn_update);
        meetUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the automatic check at the end of onCreate, this manual check first calls
                // CacheUtils.clearIgnoredVersions() and passes true.
                CacheUtils.clearIgnoredVersions();
                UpdateUtils.activity = RTCLoginActivity.this;
                UpdateUtils.updateIfNeeded(getApplicationContext(),true);
            }
        });
        // Prefills the name saved under "joinUsername" and the room from a non-empty "roomid"
        // extra, so the user can join without typing.
        String joinName = CacheUtils.getString(this,"joinUsername",null);
        if (joinName != null){
            inputName.setText(joinName);
        }
        Intent intent = getIntent();
        String roomId = intent.getStringExtra("roomid");
        mAuto = intent.getIntExtra("autologin",0);
        if (roomId != null && roomId.length() >0) {
            inputRoomID.setText(roomId);
        }
        // Reads the starting state from BaseApplication. The receiver registered below keeps it
        // current from then on.
        isMeetSmall = ((BaseApplication)getApplication()).isMeetSmall;
        updateLoginBtn();
        IntentFilter filter = new IntentFilter(FLOATING_SHOW);
        filter.addAction(FLOATING_DISMISS);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver,filter);

        UpdateUtils.activity = RTCLoginActivity.this;
        UpdateUtils.mContext = getApplicationContext();
        // UpdateUtils.activity and mContext are static fields that must be set before
        // updateIfNeeded runs.
        UpdateUtils.updateIfNeeded(getApplicationContext(),false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, or a null intent, leaves isMeetSmall as it was, but the label is
            // still refreshed.
            if ( intent != null&& !StringUtils.isNullOrEmpty(intent.getAction()) && intent.getAction().equals(FLOATING_SHOW)){
                isMeetSmall = true;

            }else if ( intent != null&& !StringUtils.isNullOrEmpty(intent.getAction()) && intent.getAction().equals(FLOATING_DISMISS)) {
                isMeetSmall = false;
            }
            updateLoginBtn();
        }
    };

    private void updateLoginBtn(){
        // Switches the button text between the return-to-meeting and join-meeting labels. The null
        // check covers calls made before btnLogin is bound.
        if (isMeetSmall){
            if (btnLogin!= null){
                btnLogin.setText("返回会议");
            }
        }else {
            if (btnLogin!= null){
                btnLogin.setText("加入会议");
            }
        }
    }

    /**
     * Uses Character.isDigit, so any Unicode digit counts. An empty string returns true.
     */
    private boolean isNumericStr(String str_num){
        for(int i = 0;i < str_num.length();i++){
            if(!Character.isDigit(str_num.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /*
    * check Meet ID and name.
    * Create Agora engine
    **/
    private boolean join(String roomID,String name){
        // Returns true only when the meeting screen was started. Input is checked first, then the
        // permission, and the engine is created last.
        if(name == null||roomID == null||name.length() == 0||roomID.length() == 0){
            return false;
        }
        // Spaces are stripped before the length check. Example: "123 456 789" becomes "123456789",
        // which has 9 digits and is rejected. A room ID that contains letters skips the 8-digit
        // limit.
        roomID = roomID.replaceAll(" ","");


        if (isNumericStr(roomID)&&roomID.length()>8){
            new AlertDialog.Builder(this).setTitle("提示").setMessage("会议号不能超过8位数字！").show();
            return false;
        }

        // When permission has to be requested, join returns false. onRequestPermissionsResult does
        // not handle REQUEST_PERMISSION_CODE, so the user must tap the button again.
        if (checkOrRequestPermission(REQUEST_PERMISSION_CODE)){
            // Reuses the application-wide engine when one exists and creates it only on the first
            // join.
            if(((BaseApplication)getApplication()).rtcEngine() == null){
                ((BaseApplication)getApplication()).createNewRtcEngine();
            }
            AgoraMeetAcitivity.actionStart(this,roomID,name,true,true);
            return true;
        }
        return false;
    }
    /**
     * Both fields must be non-empty; otherwise a prompt dialog is shown and false is returned.
     */
    private boolean isInputValid(){
        String text = inputRoomID.getText().toString();
        String userNameText = inputName.getText().toString();
        if(text != null && userNameText != null && text.length()>0 && inputName.length()>0){
            return true;
        }
        new AlertDialog.Builder(this).setTitle("提示").setMessage("请填写会议号和姓名！").show();
        return false;
    }


    public void pickViewPressed(View view) {
        MeetInfoDao meetInfoDao = new MeetInfoDao(this);
        // Passes null for both arguments to load the stored records that fill the picker.
        List<Map>  meetList =  meetInfoDao.searchMeetList(null,null);
        Log.i(TAG, "所有会议记录"+meetList.toString());


        // A single dialog is created lazily and then reused, and each open refreshes its list.
        if (meetDialog != null){
            meetDialog.setMeetList(meetList);
            meetDialog.show();
        }else{
            meetDialog = new JoinedMeetDialog(this,null,this);
            meetDialog.setMeetList(meetList);
            meetDialog.show();
        }

        Window dialogWindow = meetDialog.getWindow();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        WindowManager.LayoutParams gl = dialogWindow.getAttributes();

        gl.height=WindowManager.LayoutParams.WRAP_CONTENT;
        float density = d.density;
        // The width is applied after show(). The (int) cast truncates density before multiplying.
        // Example: widthPixels 1080 and density 2.75 give 1080 - 2*30 = 1020 pixels.
        gl.width = d.widthPixels - ((int)density)*30 ;
        dialogWindow.setAttributes(gl);


    }

    public void clearMeetList(View v){
        MeetInfoDao meetInfoDao = new MeetInfoDao(this);
        // Uses the same null arguments as the search in pickViewPressed, then closes any open
        // picker.
        boolean flag = meetInfoDao.deleteMeetInfo(null,null);
        Log.i(TAG, "删除数据库里面的数据结果"+flag);

        if (meetDialog != null){
            meetDialog.dismiss();
        }
    }

    @Override
    public void onSelectMeetInfo(Map map) {
        // Only a non-empty "meetnum" value replaces the room field. Other values leave it as
        // typed.
        String meetNum = (String)map.get("meetnum");
        if (!StringUtils.isNullOrEmpty(meetNum)){
            inputRoomID.setText(meetNum);
        }
    }

    @Override
    public boolean checkOrRequestPermission(int code){
        // Checks the same permissions as BaseActivity's version, using this class's own
        // PERMISSIONS_CAMERA_AUDIO array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&( ContextCompat.checkSelfPermission(this,"android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(this,"android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    PERMISSIONS_CAMERA_AUDIO,
                    code);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 6666 is acted on, and it calls UpdateUtils.installUrl().
        if (requestCode == 6666) {
            UpdateUtils.installUrl();
        }
    }
}
