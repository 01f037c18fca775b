/*
 * Keeps a shared AppManager registry of live activities: each subclass adds itself in onCreate and
 * removes itself in finish(). On every onStart, checkInstanceActivity may relaunch the activity
 * that AppManager reports as top, when it belongs to another class found in the single-instance
 * stack. It also gives subclasses a camera and microphone permission check.
 */
package com.zennomex.zennomex.common.zegos.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zennomex.zennomex.common.utils.AppManager;

public class BaseActivity extends AppCompatActivity {
    private static String[] PERMISSIONS_CAMERA_AUDIO = {
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

    }

    @Override
    protected void onStart() {
        checkInstanceActivity();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Removes the entry before super.finish() so AppManager stops reporting this activity as
        // soon as finishing begins.
        removeActivity();
        super.finish();
    }

    private void removeActivity() {
        AppManager.getInstance().remove(this);
    }


    /**
     * Returns true when both permissions are already granted, or on API levels below 23, which
     * have no runtime requests. Otherwise it requests both and returns false; the answer arrives
     * later in onRequestPermissionsResult under the given code.
     */
    public boolean checkOrRequestPermission(int code){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&( ContextCompat.checkSelfPermission(this, "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
                != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    PERMISSIONS_CAMERA_AUDIO,
                    code);
            return false;
        }
        return true;
    }

    //检测应用进入后台后是否需要回到已隐藏的Activity
    private void checkInstanceActivity() {
        // Example: AppManager's top is of class X and this activity is of class Y. If any entry in
        // the single-instance stack is also of class X, a new X is started with
        // FLAG_ACTIVITY_NEW_TASK and the scan stops. Classes are matched by name only. An empty
        // stack, or a top of this same class, does nothing.
        if(AppManager.getInstance().getTopActivity()!=null){
            if(!AppManager.getInstance().getTopActivity().getClass().getName().equals(getClass().getName())
                    &&AppManager.getInstance().getSingleInstanceStack().size()>0){
                for(int i=AppManager.getInstance().getSingleInstanceStack().size()-1;i>=0;i--){
                    if(AppManager.getInstance()
                            .getSingleInstanceStack()
                            .get(i).getClass().getName()
                            .equals(AppManager.getInstance().getTopActivity().getClass().getName())){
                        Intent intent = new Intent(getBaseContext(), AppManager.getInstance().getTopActivity().getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                }
            }

        }
    }
}
