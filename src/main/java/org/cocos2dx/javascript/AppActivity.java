/*
 * Starts the app by storing itself as the current activity in the shared DeviceUtils and then
 * showing the log viewer dialog over itself.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.bcpgame.dkgame.DeviceUtils;

/**
 * The app's start: it hands itself to DeviceUtils and opens the log viewer over itself.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.getInstance()._activity = this;
        new LogcatDialog(this).show();
    }
}
