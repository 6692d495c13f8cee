/*
 * Robolectric tests that start AppActivity, take the log viewer it shows, and drive it through the
 * shared DeviceUtils list: they seed lines, type filter keys, click buttons, drag and close it.
 * They then check the shown lines, the window layout, the exported file and the timer. The
 * DeviceUtils instance and its reader thread outlive each test, so every test first resets the
 * shared list. After each action the main looper is idled so that posted UI work has run before
 * the asserts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bcpgame.dkgame.DeviceUtils;
import com.sy.mrdh.gw.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The variable must be set: new File(null) throws NullPointerException while the class loads,
     * which fails every test.
     */
    private static final File LOG_FILE = new File(System.getenv("LOGCAT_FILE"));
    private static final String[] LINES = {
            "D/jswrapper: JS: hi", "D/jswrapper: boot", "I/game: apple", "W/net: pear"};

    @BeforeClass
    public static void emptyLog() {
        // Deleted once before all tests, so the file holds only the lines that
        // startShowsLogcatLinesAtTheTop appends.
        LOG_FILE.delete();
    }

    @Before
    public void clearSharedLogs() {
        setSharedLogs();
    }

    private LogcatDialog launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // AppActivity's onCreate shows a LogcatDialog, so the latest dialog is that viewer.
        return (LogcatDialog) ShadowDialog.getLatestDialog();
    }

    private static void setSharedLogs(String... lines) {
        ArrayList<String> logs = DeviceUtils.getInstance().logs;
        synchronized (logs) {
            logs.clear();
            logs.addAll(Arrays.asList(lines));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> filter(LogcatDialog dialog, String keys) {
        EditText field = dialog.findViewById(R.id.logEditText);
        field.setText(keys);
        // Pressing Done applies the keys; the copy taken after idling keeps that result fixed
        // while later calls change the shown list.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        return new ArrayList<String>(dialog.mShowLogs);
    }

    private void click(LogcatDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void startShowsLogcatLinesAtTheTop() throws Exception {
        LogcatDialog dialog = launch();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(Gravity.TOP, attributes.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, attributes.width);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);

        try (FileWriter out = new FileWriter(LOG_FILE, true)) {
            out.write(String.join("\n", LINES) + "\n");
        }
        // Polls up to 40 times at 100 ms, about four seconds in all, until the adapter holds all
        // four lines written to the file.
        for (int i = 0; i < 40 && dialog.adapter.getCount() < LINES.length; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Arrays.asList(LINES), dialog.mShowLogs);
        System.out.println("Log viewer shows: " + dialog.mShowLogs);
    }

    @Test
    public void filterKeysPickLines() throws Exception {
        LogcatDialog dialog = launch();
        setSharedLogs(LINES);
        // Waits just over a second so the dialog's timer-driven refresh can copy the seeded lines
        // before the looper is idled.
        Thread.sleep(1100);
        idle();
        assertEquals(Arrays.asList(LINES), dialog.mShowLogs);
        assertEquals(Arrays.asList("I/game: apple", "W/net: pear"), filter(dialog, "apple,pear"));
        // Key 8888 is expected to keep only the two jswrapper lines with their prefixes removed,
        // so "D/jswrapper: JS: hi" becomes " hi", keeping the space after "JS:".
        assertEquals(Arrays.asList(" hi", "boot"), filter(dialog, "8888"));
        // Both key 9999 and an empty field show every line, while comma-separated words keep the
        // lines that contain any of them.
        assertEquals(Arrays.asList(LINES), filter(dialog, "9999"));
        assertEquals(Arrays.asList("I/game: apple"), filter(dialog, "apple"));
        assertEquals(Arrays.asList(LINES), filter(dialog, ""));
    }

    @Test
    public void clearEmptiesSharedAndShownLists() {
        LogcatDialog dialog = launch();
        setSharedLogs(LINES);
        // Fills the shown list first, so the test proves that clear empties both the shared list
        // and the shown list.
        filter(dialog, "9999");
        click(dialog, R.id.clearBtn);
        assertTrue(DeviceUtils.getInstance().logs.isEmpty());
        assertTrue(dialog.mShowLogs.isEmpty());
    }

    @Test
    public void minimiseHidesAndShowsTheList() {
        LogcatDialog dialog = launch();
        View list = dialog.findViewById(R.id.logList);
        click(dialog, R.id.hideBtn);
        assertEquals(View.GONE, list.getVisibility());
        click(dialog, R.id.hideBtn);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void exportWritesShownLinesOnlyToMountedStorage() throws Exception {
        LogcatDialog dialog = launch();
        setSharedLogs(LINES);
        filter(dialog, "apple,pear");
        File folder = new File(Environment.getExternalStorageDirectory(), "dafuhao");

        // With storage removed, the export must write nothing, not even the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(dialog, R.id.reportBtn);
        assertFalse(folder.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(dialog, R.id.reportBtn);
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // Exactly one file, named dafuhao_ plus digits, holds only the filtered lines, each ending
        // in a newline, and the expected toast follows.
        assertTrue(files[0].getName().matches("dafuhao_\\d+"));
        assertEquals("I/game: apple\nW/net: pear\n", new String(Files.readAllBytes(files[0].toPath())));
        assertEquals("写入成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragMovesTheDialog() {
        LogcatDialog dialog = launch();
        // obtain takes downTime, eventTime, action, x, y and metaState, so the finger moves from y
        // 300 to y 420 and the window should move down by 120.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
        int y = dialog.getWindow().getAttributes().y;
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 420, 0));
        assertEquals(y + 120, dialog.getWindow().getAttributes().y);
    }

    @Test
    public void closeDismissesAndStopsTheRefresh() {
        LogcatDialog dialog = launch();
        click(dialog, R.id.closeBtn);
        assertFalse(dialog.isShowing());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows that
        // close stopped the refresh timer.
        assertThrows(IllegalStateException.class, () -> dialog.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }
}
