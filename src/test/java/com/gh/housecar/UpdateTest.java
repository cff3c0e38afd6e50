/*
 * Drives the app's update flow against the test device, which by default offers 1.2.0 while 1.1.91
 * is installed (as the asserts show), and whose served package can be set per test. At start, the
 * app's check decides whether the drawer's "check update" row shows a badge, and it keeps or
 * clears the ignored version in Preference. The update screen, opened from that row, downloads,
 * verifies, keeps and installs the package in the app's files directory. Helpers find that row,
 * open the screen from whatever activity is on top, and wait on the bottom button, whose label
 * names the screen's current state.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.settings.CheckAppUpdateActivity;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;
import com.gh.housecar.rpc.ws.WsService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UpdateTest extends DeviceTest {
    /**
     * The change notes expected with the offered version; the download test looks for them
     * verbatim in the update screen's text.
     */
    private static final String DES = "更新内容：1. 优化播放体验\n2. 修复若干问题";

    @Test
    public void newerVersionAtStartPutsBadgeOnCheckUpdateRow() {
        startMain();
        host.waitFor("badge", 10000, () -> badgeShown(openDrawerRow()));
    }

    @Test
    public void ignoredVersionAtStartPutsNoBadge() {
        // Ignoring exactly the version on offer means the start check puts up no badge.
        preference().setIgnoreUpdateVer("1.2.0");
        startMain();
        waitForStartCheck();
        assertFalse(badgeShown(openDrawerRow()));
    }

    @Test
    public void sameVersionAtStartPutsNoBadgeAndForgetsIgnored() {
        device.setUpdate("1.1.91", true);
        // The ignored version is older than the one on offer, which equals the installed one; the
        // check is expected to reset it to empty.
        preference().setIgnoreUpdateVer("1.1.90");
        startMain();
        waitForStartCheck();
        assertFalse(badgeShown(openDrawerRow()));
        assertEquals("", preference().getIgnoreUpdateVer());
    }

    @Test
    public void updateScreenDownloadsTheOfferedVersion() {
        // The pause keeps the download in progress long enough for the wait to catch 50 % before
        // it completes.
        device.setUpdatePause(1500);
        Activity screen = openUpdateScreen();
        waitForButton("立即下载");
        String text = host.shownText();
        // shownText joins the visible texts with newlines, so each expected piece ends in a
        // newline.
        assertTrue(text, text.contains("HC-Media 车载影音\n1.1.91\n") && text.contains("最新版本：1.2.0\n")
                && text.contains("当前版本：1.1.91\n") && text.contains(DES));

        screen.findViewById(R.id.btn_update_now).performClick();
        host.waitFor("half way", 10000, () -> host.shownText().contains("50\n%\n正在下载…\n取消下载"));
        waitForButton("立即安装");
        assertTrue(host.shownText().contains("100\n%\n下载完成\n"));

        // the package is kept and offered for install at once the next time
        screen.findViewById(R.id.btn_left).performClick();
        // A fresh screen finds the kept package and goes straight to the install state, without
        // downloading again.
        openUpdateScreen();
        waitForButton("立即安装");
        assertTrue(host.shownText().contains("最新版本：1.2.0\n"));
    }

    @Test
    public void badPackageOffersRetryAndCancelStopsTheDownload() {
        device.setUpdate("1.2.0", false);
        Activity screen = openUpdateScreen();
        waitForButton("立即下载");
        screen.findViewById(R.id.btn_update_now).performClick();
        waitForButton("重新下载");
        assertTrue(host.shownText().contains("下载的文件校验失败"));

        // A 2 s pause keeps the retry running, so that the same button, now reading 取消下载, can
        // cancel it.
        device.setUpdatePause(2000);
        screen.findViewById(R.id.btn_update_now).performClick();
        waitForButton("取消下载");
        screen.findViewById(R.id.btn_update_now).performClick();
        waitForButton("立即下载");
        // Running 3 s, longer than the 2 s pause, shows that the cancelled download neither
        // resumes nor leaves a package file.
        host.run(3000);
        assertEquals("立即下载", button().getText().toString());
        assertFalse(apk().exists());
    }

    @Test
    public void updateScreenSaysNewestOrThatTheCheckFailed() {
        device.setUpdate("1.1.91", true);
        startMain();
        waitForStartCheck();
        // the start's check left no update info, and the device's answers come late: the screen's
        // own check shows what it finds
        MediaLib.getInstance().setUpdateInfo(null);
        host.holdBinding(WsService.class);
        Activity screen = openUpdateScreen();
        // a check that finds nothing newer deletes the saved update.txt
        host.waitFor("the screen's check", 10000, () -> !savedUpdate().exists());
        String text = host.shownText();
        assertTrue(text, text.contains("1.1.91\n") && text.contains("已是最新版本\n"));
        // When nothing is newer, the download button is not visible.
        assertTrue(button().getVisibility() != View.VISIBLE);

        screen.findViewById(R.id.btn_left).performClick();
        // With update.txt no longer served, the screen's own check fails and says so in a toast.
        device.setUpdateServed(false);
        openUpdateScreen();
        host.waitFor("check failed", 10000, () -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installHandsThePackageToTheSystem() {
        Activity screen = openUpdateScreen();
        waitForButton("立即下载");
        screen.findViewById(R.id.btn_update_now).performClick();
        waitForButton("立即安装");
        screen.findViewById(R.id.btn_update_now).performClick();
        // host.external collects the intents that leave the app; the installer's view intent is
        // taken as the most recent one.
        host.waitFor("installer started", 5000, () -> !host.external.isEmpty());

        Intent intent = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        // The package goes to the installer through the app's file provider, under its versioned
        // name and with read permission, so the installer can open it.
        assertEquals("com.gh.housecar.fileprovider", uri.getAuthority());
        assertEquals("housecar-1.2.0.apk", uri.getLastPathSegment());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private Preference preference() {
        return Preference.getInstance(RuntimeEnvironment.getApplication());
    }

    private File apk() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "housecar-1.2.0.apk");
    }

    private File savedUpdate() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.txt");
    }

    /** The check at start saves update.txt before it handles it. */
    private void waitForStartCheck() {
        host.waitFor("update check", 10000, () -> savedUpdate().exists());
        // One more second lets the handling that follows the save finish before the badge or the
        // preference is read.
        host.run(1000);
    }

    /** Opens the drawer from the tool bar and returns its "check update" row. */
    private View openDrawerRow() {
        MainActivity main = host.top(MainActivity.class);
        main.findViewById(R.id.btn_settings).performClick();
        RecyclerView list = main.findViewById(R.id.view_edge).findViewById(R.id.recyclerView);
        // The row is near the end of the list, and RecyclerView only lays out children for rows in
        // view, so the list is scrolled there first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A one-element array lets the lambda hand back the row it found, because a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        // The drawer and its list lay out asynchronously, so the children are scanned on each poll
        // until the titled row shows up.
        host.waitFor("check update row", 5000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
                if (title != null && title.getText().toString().equals("检查更新")) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static boolean badgeShown(View row) {
        // The row's iv_icon serves as the badge: visible means the start check flagged a newer
        // version.
        return row.findViewById(R.id.iv_icon).getVisibility() == View.VISIBLE;
    }

    private Activity openUpdateScreen() {
        // The app is started only when no activity is up, so a second call, made after leaving the
        // update screen, reuses the main screen that is already running.
        if (host.top() == null) {
            startMain();
        }
        host.waitFor("main screen", 5000, () -> host.top(MainActivity.class) != null);
        openDrawerRow().performClick();
        host.waitFor("update screen", 5000, () -> host.top(CheckAppUpdateActivity.class) != null);
        return host.top();
    }

    private TextView button() {
        return host.top().findViewById(R.id.btn_update_now);
    }

    private void waitForButton(String text) {
        // Both visibility and label must match, because this one button changes its label as the
        // download moves through its states.
        host.waitFor(text, 10000, () -> button().getVisibility() == View.VISIBLE && button().getText().toString().equals(text));
    }
}
