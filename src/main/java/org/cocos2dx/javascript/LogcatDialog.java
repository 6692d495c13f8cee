/*
 * Shows a live, filterable copy of the shared log list held by DeviceUtils in a draggable dialog
 * at the top of the screen. Once show runs, a Timer posts a message every second, and the Handler
 * then refilters the source into mShowLogs and refreshes the list view. The clear button and the
 * filter box post the same message to refresh at once. Cancelling stops the timer, and the export
 * button writes the shown lines to external storage. The views and adapter exist only after
 * onCreate, so the Handler does nothing before the dialog is created.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bcpgame.dkgame.DeviceUtils;
import com.sy.mrdh.gw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LogcatDialog extends AlertDialog {
    /**
     * Used to inflate the layout, build the adapter and show the export failure toast.
     */
    private Context mContext;
    public ArrayList<String> mShowLogs = new ArrayList<String>();
    private Button mBtnClear;   // 清除日志
    private Button mBtnClose;   // 关闭按钮，退出
    private Button mBtnHide;    // 缩小
    private Button mBtnReport;  // 导出
    private EditText mFilterInput;  // 过滤关键字
    private ListView mListView;
    /**
     * Starts as an empty array, so every line shows until the filter box sends an editor action.
     */
    private String[] mFilterKeys = new String[]{};
    /**
     * Stays null until initView runs, and the Handler checks it so a message that arrives earlier
     * is ignored.
     */
    public ArrayAdapter<String> adapter = null;
    /**
     * A new Timer is made in show, and the cancel listener stops it.
     */
    public Timer timer;

    public LogcatDialog(Context context) {
        super(context, R.style.dialog_log_style);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialoglog, null);
        setContentView(view);
        initView(view);
        initListener();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so
     * filtering and adapter updates run there, not on the Timer thread. The message content is
     * ignored, because any message means "refilter now". The copy runs while holding the source
     * list's monitor, so code that locks the same list cannot change it mid-copy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapter != null) {
                ArrayList<String> logSource = DeviceUtils.getInstance().logs;
                synchronized (logSource) {
                    filterLogs(logSource, mShowLogs, mFilterKeys);
                }

                // The adapter is told about the change only while the list's vertical scroll bar
                // is enabled.
                if (mListView.isVerticalScrollBarEnabled()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public void show() {
        super.show();

        // The first tick comes after 1000 ms and then one every 1000 ms. The task only posts a
        // message, because the Timer thread may not touch views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mHandler.sendMessage(new Message());
            }
        }, 1000, 1000);

        final Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
        attributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard attach to the filter field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Window y and raw touch y, both saved on ACTION_DOWN as the base for each move.
     */
    int diaY;
    int touY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw Y is in screen coordinates, so it stays steady while the window moves under the
        // finger.
        int curY = Math.round(event.getRawY());

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:{
                diaY = attributes.y;
                touY = curY;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // With gravity TOP, y is the offset from the top. If the touch went down at 300 with
                // y 0 and moved to 420, y becomes 120.
                attributes.gravity = Gravity.TOP;
                attributes.y = diaY + (curY - touY);
                window.setAttributes(attributes);
                break;
            }
        }
        // Every event is consumed, and up or cancel events change nothing, so the dialog stays
        // where it was dropped.
        return true;
    }


    // 设置监听
    private void initListener() {
        // 清除按钮
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> logSource = DeviceUtils.getInstance().logs;
                synchronized (logSource) {
                    // This empties the shared source itself, not just the view, so every other
                    // reader of that list loses the lines too.
                    logSource.clear();
                }
                // The refresh comes now, without waiting for the next timer tick.
                mHandler.sendMessage(new Message());
            }
        });
        // 关闭按钮
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel fires the OnCancelListener below, which stops the timer.
                cancel();
            }
        });

        // 缩小按钮
        mBtnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the list is hidden and the buttons stay. With WRAP_CONTENT height the
                // window shrinks to the button row.
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                }
            }
        });

        // 过滤
        mFilterInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For example, "err,warn" gives keys ["err","warn"]. split drops trailing empty
                // parts, but an empty box gives [""], which matches every line.
                mFilterKeys = mFilterInput.getText().toString().split(",");
                mHandler.sendMessage(new Message());
                // Returning false leaves the default editor action, such as closing the keyboard,
                // to run.
                return false;
            }
        });

        // 导出
        mBtnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export holds only the lines now shown after filtering, each ending in "\n".
                String logs = "";
                for(int i = 0; i < mShowLogs.size(); i++) {
                    logs += mShowLogs.get(i) + "\n";
                }
                // The name ends with the current time in epoch milliseconds, so each export gets
                // its own file.
                String fileName = "dafuhao_" + new Date().getTime();
                FileOutputStream out = null;

                try {
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // With no mounted storage it returns quietly without a toast, and the
                        // finally block sees out still null.
                        return;
                    }

                    String savePath = Environment.getExternalStorageDirectory() + "/dafuhao";
                    File f = new File(savePath);
                    if (!f.exists()) {
                        // The result of mkdirs is not checked. If the folder is missing, the
                        // FileOutputStream constructor throws and the failure toast shows.
                        f.mkdirs();
                    }

                    File file = new File(savePath, fileName);
                    out = new FileOutputStream(file);
                    out.write(logs.getBytes());
                    out.flush();
                    out.close();
                    Toast.makeText(DeviceUtils.getInstance()._activity, "写入成功", Toast.LENGTH_SHORT).show();
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "写入失败", Toast.LENGTH_SHORT).show();
                }
                finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The back key and the close button both cancel the dialog, and this stops the timer so no
        // more refresh messages are posted.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    // 初始化 View
    private void initView(View view) {
        mBtnClear = view.findViewById(R.id.clearBtn);
        mBtnClose = view.findViewById(R.id.closeBtn);
        mBtnHide = view.findViewById(R.id.hideBtn);
        mBtnReport = view.findViewById(R.id.reportBtn);
        mFilterInput = view.findViewById(R.id.logEditText);
        mListView = view.findViewById(R.id.logList);

        // The adapter wraps mShowLogs itself. filterLogs rewrites that same list in place, so it
        // must never be replaced.
        adapter = new ArrayAdapter<String>(mContext, R.layout.dialogtextview, mShowLogs);
        mListView.setAdapter(adapter);
    }

    // 过滤log
    private void filterLogs(ArrayList<String> sourceLogs, ArrayList<String> desLogs, String[] sourceKeys) {
        // With no keys, every line is kept. Otherwise a line is kept if it contains any key, so ""
        // keeps every line. The single keys "8888" and "9999" are the exceptions: "8888" keeps
        // only JS output and "9999" keeps every line.
        desLogs.clear();
        for (int i = 0; i < sourceLogs.size(); i++) {
            String sourceLog = sourceLogs.get(i);
            // Exactly one key equal to "8888" or "9999" skips matching. For example, ["8888","x"]
            // still takes this path and keeps lines containing "8888" or "x".
            if (sourceKeys.length != 1 || !sourceKeys[0].equals("8888") && !sourceKeys[0].equals("9999")) {
                boolean hasKey = false;
                for (int j = 0; j < sourceKeys.length; j++) {
                    if (sourceLog.indexOf(sourceKeys[j]) != -1) {
                        hasKey = true;
                        break;
                    }
                }
                if (hasKey || sourceKeys.length == 0) {
                    desLogs.add(sourceLog);
                }
            }
            else if (sourceKeys[0].equals("8888")) {
                // The prefix is cut away, so "D/jswrapper: JS: hi" becomes " hi" with its space
                // kept. Lines that have neither prefix are dropped.
                String prefix = "jswrapper: JS:";
                int index = sourceLog.indexOf(prefix);
                if (index >= 0) {
                    desLogs.add(sourceLog.substring(index + prefix.length()));
                }
                else {
                    prefix = "jswrapper: ";
                    index = sourceLog.indexOf(prefix);
                    if (index >= 0) {
                        desLogs.add(sourceLog.substring(index + prefix.length()));
                    }
                }
            }
            else if (sourceKeys[0].equals("9999")){
                desLogs.add(sourceLog);
            }
        }
    }
}
