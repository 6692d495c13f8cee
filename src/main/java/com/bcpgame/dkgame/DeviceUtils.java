/*
 * Keeps one lazily created instance whose daemon thread runs logcat and appends every output line
 * to the public logs list. The list is shared with other threads, so any reader must lock on logs
 * just as the reader thread does. Lines stay in the list until a caller clears it.
 */
package com.bcpgame.dkgame;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's shared device helper. Once created, it reads the device's logcat on a thread of its
 * own into logs, which LogcatDialog shows.
 */
public class DeviceUtils {
    private static DeviceUtils instance;

    public final ArrayList<String> logs = new ArrayList<String>();
    public Activity _activity;

    /**
     * Synchronized so that two first callers cannot each build an instance; only the first call
     * ever starts the logcat reader thread.
     */
    public static synchronized DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
            instance.readLogcat();
        }
        return instance;
    }

    // Each line that logcat prints is added under the list's lock, as the viewer reads it.
    private void readLogcat() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The tag format prints lines such as "D/jswrapper: boot", the same shape the
                    // tests seed into the list.
                    Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "tag"});
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    // readLine returns null only when logcat's output stream closes, which ends
                    // the thread.
                    while ((line = reader.readLine()) != null) {
                        synchronized (logs) {
                            logs.add(line);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A daemon thread, so the blocking read never keeps the process alive on exit.
        thread.setDaemon(true);
        thread.start();
    }
}
