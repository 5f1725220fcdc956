/*
 * Robolectric tests of MainActivity, run against the Site rule. Hot keywords come from the site's
 * /1.html page into the FlowLayout tag area, and the search box and the keyword tags start
 * SearchACGActivity. The update check reads MusicVersion rows that the test writes as JSON for the
 * BmobQuery stub. Each test builds fresh activities, and the pages map and the bmob.dir property
 * decide which network and cloud paths succeed.
 */
package com.drateza.torrent.search.zylapp.ui;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drateza.torrent.search.zylapp.R;
import com.drateza.torrent.search.zylapp.Site;
import com.drateza.torrent.search.zylapp.view.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package name as the app sees it, used both as pageName in version rows and in the expected
     * store address.
     */
    private static final String PKG = "com.drateza.torrent.search.zylapp";

    @Rule
    public Site site = new Site();
    /**
     * Folder of table files for the BmobQuery stub, named through bmob.dir only while
     * startWithVersions runs.
     */
    @Rule
    public TemporaryFolder bmob = new TemporaryFolder();

    /** Starts the app and takes the storage permission request off the started activities. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private FlowLayout startWithKeywords(int count) throws Exception {
        // Anchors carry spaces around their text, so the assertions on tag text also show that it
        // is trimmed.
        StringBuilder html = new StringBuilder("<div id='searchkeybody'>");
        for (int i = 0; i < count; i++) {
            html.append("<a> keyword").append(i).append(" </a>");
        }
        site.pages.put("/1.html", html + "</div>");
        FlowLayout tag = start().findViewById(R.id.tag);
        // Tags are added only after the reply reaches the main looper, hence the wait.
        Site.await(() -> tag.getChildCount() > 0);
        return tag;
    }

    @Test
    public void startShowsHomeScreenAndClosesAdDialog() {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.et_text) instanceof EditText);
        assertNotNull(activity.findViewById(R.id.btn_search));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("loading AD...", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());

        // Closed before the ad answers (a forced update), the screen takes its dialog with it.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // getLatestDialog now gives the most recently shown dialog, here the one of the activity
        // just destroyed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hotKeywordsFillTheTagAreaOverSeveralLines() throws Exception {
        FlowLayout tag = startWithKeywords(35);
        // 35 keywords give 30 tags: only the first 30 are shown, in page order, as index 29
        // holding keyword29 shows.
        assertEquals(30, tag.getChildCount());
        assertEquals("keyword29", ((TextView) tag.getChildAt(29)).getText().toString());
        // A height spec of 0 is UNSPECIFIED, so the measured height is the sum of the line
        // heights; the exact 300 px width keeps the wrapping independent of the device screen.
        tag.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        tag.layout(0, 0, 300, tag.getMeasuredHeight());
        View last = tag.getChildAt(29);
        // Starting below the first tag's bottom edge means the last tag went onto a later line.
        assertTrue(last.getTop() > tag.getChildAt(0).getBottom());
        assertTrue(last.getRight() <= 300);
    }

    @Test
    public void noKeywordsOrFailedRequestHideTheTagArea() throws Exception {
        site.pages.put("/1.html", "<div id='searchkeybody'></div>");
        View tag = start().findViewById(R.id.tag);
        // The request count ties the hidden state to this start's request having gone out.
        Site.await(() -> site.server.getRequestCount() == 1 && tag.getVisibility() == View.GONE);

        // With no pages every path answers 404, so the second start takes the failure path; the
        // server counts requests across both starts.
        site.pages.clear();
        View failed = start().findViewById(R.id.tag);
        Site.await(() -> site.server.getRequestCount() == 2 && failed.getVisibility() == View.GONE);
    }

    @Test
    public void tappingKeywordFillsBoxAndOpensSearch() throws Exception {
        FlowLayout tag = startWithKeywords(3);
        MainActivity activity = (MainActivity) tag.getContext();
        tag.getChildAt(1).performClick();
        assertEquals("keyword1", ((EditText) activity.findViewById(R.id.et_text)).getText().toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchACGActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("keyword1", intent.getStringExtra("keyword"));
    }

    @Test
    public void searchButtonOpensSearchOnlyWithKeyword() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_search).performClick();
        // An empty box starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        EditText etText = activity.findViewById(R.id.et_text);
        etText.setText("One Piece");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so the next check proves that the search button hides it.
        imm.showSoftInput(etText, 0);
        activity.findViewById(R.id.btn_search).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchACGActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("One Piece", intent.getStringExtra("keyword"));
    }

    @Test
    public void menuShowsInstructionsAndRatingOpensMarket() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals("The instructions：", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_score);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the dialog button run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + PKG, intent.getDataString());
    }

    /** Starts the app with this MusicVersion table (JSON, ' for ") and returns its update dialog. */
    private DialogFragment startWithVersions(String rows) throws Exception {
        // The stub picks the table by the bean class's simple name, hence MusicVersion.json.
        Files.write(new File(bmob.getRoot(), "MusicVersion.json").toPath(), rows.replace('\'', '"').getBytes());
        // Set only around start and cleared in finally, so in every other test the stub finds no
        // bmob.dir and its query ends in an exception.
        System.setProperty("bmob.dir", bmob.getRoot().getPath());
        try {
            // The update dialog is shown under the tag update; null means none was shown.
            return (DialogFragment) start().getSupportFragmentManager().findFragmentByTag("update");
        } finally {
            System.clearProperty("bmob.dir");
        }
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // Of the two rows for this package the higher, version 3, is shown, and the other
        // package's row is ignored though its 9 is larger. Because that row is forced and names
        // new.pkg, update opens the store page of new.pkg and close finishes the screen.
        DialogFragment dialog = startWithVersions("[{'pageName':'" + PKG + "','version_code':2,'version_desc':'v2'},"
                + "{'pageName':'" + PKG + "','version_code':3,'version_desc':'v3','is_force':true,'newPageName':'new.pkg'},"
                + "{'pageName':'other','version_code':9,'version_desc':'v9'}]");
        View view = dialog.getView();
        assertEquals("v3", ((TextView) view.findViewById(R.id.tv_desc)).getText().toString());
        view.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=new.pkg", shadowOf(dialog.getActivity()).getNextStartedActivity().getDataString());
        view.findViewById(R.id.btn_close).performClick();
        assertTrue(dialog.getActivity().isFinishing());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // A version_code of 1 is not taken as newer than the installed build, so no update
        // fragment exists.
        assertNull(startWithVersions("[{'pageName':'" + PKG + "','version_code':1,'version_desc':'v1'}]"));
    }

    @Test
    public void deniedStoragePermissionFinishes() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Two permissions are asked for under request code 1024; two grants keep the screen open,
        // and a denial of the second closes it.
        assertEquals(1024, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(1024, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1024, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    private static boolean logged(String text) {
        // Searches every message Robolectric has captured from android.util.Log so far.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void usageStatisticsRunOnResumeAndPause() throws Exception {
        // In debug mode MobclickAgent logs each call: resume reports the missing app key.
        MobclickAgent.setDebugMode(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume, so the resume report has to appear before pause is
        // driven.
        Site.await(() -> logged("UMENG_APPKEY"));
        controller.pause();
        Site.await(() -> logged("onPause"));
    }
}
