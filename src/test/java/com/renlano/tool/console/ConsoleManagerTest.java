/*
 * Tests the floating log console that ConsoleManager shows in a PopupWindow over the activity's
 * content view, together with PLog, which feeds it. setUp enables PLog, attaches the console and
 * idles so the popup exists. Every test then works from that popup's content view, finding
 * controls by id or by visible text. Logs written through PLog or addApkLog are checked in logcat,
 * in the list the console pages share, and in the log file. LogFileUtil is driven directly to test
 * the file's size cut.
 */
package com.renlano.tool.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlano.tool.console.log.PLog;
import com.renlano.tool.console.model.ConsoleLog;
import com.renlano.tool.console.utils.LogFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsoleManagerTest {

    private Activity mActivity;
    private PopupWindow mWindow;
    private View mConsole;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Logging is switched on before the console attaches, and switched off again in tearDown.
        PLog.init(true);
        ConsoleManager.getInstance().init(mActivity.findViewById(android.R.id.content));
        // Idles 600 ms of looper time so work posted to show the console, even with a delay, has
        // run before the popup is looked up.
        idle(600);
        // The latest popup the application showed is taken to be the console's.
        mWindow = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        mConsole = mWindow.getContentView();
    }

    @After
    public void tearDown() {
        // ConsoleManager is one instance for every test, so releasing it here keeps one test's
        // window out of the next.
        ConsoleManager.getInstance().release();
        PLog.init(false);
    }

    @Test
    public void buttonExpandsTheWindowAndHideFoldsItBack() {
        assertTrue(mWindow.isShowing());
        // The collapsed console is a single text button, found by its label.
        TextView button = findText(mConsole, "WPACTLog_wpsdk");
        int collapsedWidth = mWindow.getWidth();
        assertTrue(collapsedWidth > 0);

        button.performClick();
        idle(0);
        View panel = mConsole.findViewById(com.soltetec.app.R.id.console_viewpager);
        assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
        // Expanded, the window spans the full width; hide later restores the exact collapsed
        // width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mWindow.getWidth());
        assertTrue(mWindow.isShowing());

        mConsole.findViewById(com.soltetec.app.R.id.console_hide).performClick();
        idle(0);
        assertEquals(View.GONE, ((View) panel.getParent()).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(collapsedWidth, mWindow.getWidth());

        ConsoleManager.getInstance().release();
        assertFalse(mWindow.isShowing());
        assertFalse(ConsoleManager.getInstance().isShowing());
    }

    @Test
    public void plogWritesLogcatTheConsoleListAndTheFile() throws Exception {
        expand();
        PLog.d("first debug line");
        PLog.i("an info line");
        PLog.w("a warning line");
        PLog.e("an error line");
        idle(0);

        // Entries under this tag are matched with endsWith, so any prefix PLog adds to the message
        // does not matter.
        assertTrue(ShadowLog.getLogsForTag("wp_log_console_wpsdk").stream()
                .anyMatch(item -> item.msg.endsWith("an error line")));
        List<String> shown = shownLogs();
        assertTrue(shown.stream().anyMatch(s -> s.endsWith("first debug line")));
        assertTrue(shown.stream().anyMatch(s -> s.endsWith("a warning line")));

        // The whole file is read as UTF-8; the info and error lines must both be in it.
        String file = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("an info line"));
        assertTrue(file.contains("an error line"));
    }

    @Test
    public void levelTabsModulesAndClearChooseWhatThePagesShow() {
        expand();
        PLog.d("sdk debug");
        PLog.e("sdk error");
        // An app-side log at info level; apk logs are listed exactly as given, which is why the
        // apk checks compare whole strings while the sdk checks use endsWith.
        ConsoleManager.getInstance().addApkLog("apk info", "info");
        idle(0);

        // The Error level with the default module leaves only the sdk error line.
        click("Error");
        idle(0);
        List<String> shown = shownLogs();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).endsWith("sdk error"));

        // Level back to All, then module Apk, leaves only the apk log.
        click("All");
        click("Apk");
        idle(0);
        assertEquals(List.of("apk info"), shownLogs());

        // Level and module filters combine, so Info within Apk still shows the info-level apk
        // line.
        click("Info");
        idle(0);
        assertEquals(List.of("apk info"), shownLogs());

        // Clear empties the lists; switching to Sdk afterwards shows nothing, so the sdk lines
        // were cleared too.
        mConsole.findViewById(com.soltetec.app.R.id.console_clear).performClick();
        click("Sdk");
        idle(0);
        assertEquals(0, shownLogs().size());
    }

    @Test
    public void logFileIsCutAtItsSizeLimit() throws Exception {
        File file = logFile();
        // Writes through LogFileUtil directly, without the console, to the same file that
        // logFile() locates.
        ConsoleLog first = new ConsoleLog("kept line", "info", "sdk");
        LogFileUtil.printLogToFile(mActivity, first);
        LogFileUtil.printLogToFile(mActivity, new ConsoleLog("second line", "info", "sdk"));
        String small = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(small.contains("kept line") && small.contains("second line"));

        try (FileWriter writer = new FileWriter(file, true)) {
            char[] block = new char[64 * 1024];
            java.util.Arrays.fill(block, 'x');
            // 33 blocks of 64 KiB of 'x' append 2,162,688 one-byte characters, past the 2 MiB
            // (2,097,152 byte) mark asserted next.
            for (int i = 0; i < 33; i++) {
                writer.write(block);
            }
        }
        assertTrue(file.length() >= 2 * 1024 * 1024);
        // This write finds the file over the limit before adding its line.
        LogFileUtil.printLogToFile(mActivity, new ConsoleLog("after the cut", "error", "sdk"));
        String cut = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(cut.contains("kept line"));
        assertTrue(cut.contains("after the cut"));
        // Under 1 KB means the old content was dropped whole, not trimmed down to recent lines.
        assertTrue(file.length() < 1024);
    }

    private void expand() {
        findText(mConsole, "WPACTLog_wpsdk").performClick();
        idle(0);
    }

    private File logFile() {
        // Uses the same place the console writes: the external cache, or the internal cache when
        // there is no external one.
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        return new File(dir, "WpLogConsole_wpsdk.txt");
    }

    /** The texts of the logs that the pages' lists hold. */
    private List<String> shownLogs() {
        ViewPager pager = mConsole.findViewById(com.soltetec.app.R.id.console_viewpager);
        // Every page's list shares one adapter.
        ListView list = (ListView) pager.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a ConsoleLog, and its text is collected in list order.
            texts.add(((ConsoleLog) list.getAdapter().getItem(i)).getLog());
        }
        return texts;
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches as well as plain
        // strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first with children in order; the first match wins, and null comes back when
        // nothing matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a module label, or the tab around a tab's label. */
    private void click(String text) {
        // Tells the two cases apart with hasOnClickListeners; a null label means the text is not
        // on screen, and the click then throws.
        TextView label = findText(mConsole, text);
        (label.hasOnClickListeners() ? label : (View) label.getParent()).performClick();
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock by millis and runs what is then due; 0 runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
