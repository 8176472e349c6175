/*
 * Robolectric tests of the member live screens and their list adapter against a local stub API
 * server. setUp closes the static database handle, writes a seed file, starts the server and
 * stores its address and member 1001 in shared preferences, so each screen loads from that server.
 * After every UI action the tests call settle to pump the main looper, and row to lay the list
 * out, before they assert. tearDown stops the server again.
 */
package com.galnovio.wonderfie.member.live;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfiemember.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberLiveScreensTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // the database handle is static: drop the one a former test left open
        DbManager.close();
        // three lives of member 1001 (one untitled, one of type 1), one of member 1002; pages of two
        File seed = File.createTempFile("seed", ".json");
        // The screens must fetch more than one page to show all three lives of member 1001, and
        // their dates (2024-03-04, 2024-02-03, 2024-01-02) give the newest-first order [2, 4, 1]
        // that the tests expect.
        Files.write(seed.toPath(), ("{\"pageSize\":2,\"lives\":["
                + live(1, "1001", "Morning", 0, "2024-01-02") + "," + live(2, "1001", "", 1, "2024-03-04") + ","
                + live(3, "1002", "Other", 0, "2024-05-06") + "," + live(4, "1001", "Evening", 0, "2024-02-03") + "]}").getBytes());
        server = new ApiServer(seed);
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // The screens find the server through "ApiUrl" in the "config" preferences and the
        // signed-in member through "seq" in "member"; commit writes both before any activity is
        // built.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ApiUrl", server.baseUrl()).commit();
        app.getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("seq", "1001").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String live(int id, String mem, String name, int type, String added) {
        return "{\"liveId\":" + id + ",\"memSeq\":\"" + mem + "\",\"name\":\"" + name + "\",\"type\":" + type
                + ",\"duration\":60,\"added\":\"" + added + "\",\"liveUrl\":\"http://live.test/" + id + "\",\"Image\":\"\"}";
    }

    // background threads and AsyncTasks answer on the main looper
    private static void settle() throws InterruptedException {
        // Each round sleeps 50 ms of real time so the server and worker threads can answer, then
        // runs 100 ms of looper time so both posted and delayed main-thread tasks run. Twenty
        // rounds make about 1 s real and 2 s looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A ListView creates its child views only during layout, so the list is measured and laid out
     * at exactly 480x800 first. Because the list is never scrolled here, the child index equals
     * the adapter position.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static void longPress(ListView list, int position) {
        // Calls the screen's long-click listener directly rather than simulating a touch, passing
        // the laid-out row and that position's adapter id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static long[] ids(ListView list) {
        // Collects the adapter id of every position so a whole list can be compared as one string
        // such as "[2, 4, 1]".
        long[] ids = new long[list.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.getItemIdAtPosition(i);
        }
        return ids;
    }

    @Test
    public void myLivesSyncOpenAndActionModeBack() throws Exception {
        MyLiveActivity activity = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(android.R.id.list);
        // Only member 1001's lives appear, newest first; live 3 belongs to member 1002 and is left
        // out.
        assertEquals("[2, 4, 1]", Arrays.toString(ids(list)));

        // The row at position 0 holds live 2, so the started intent must be a VIEW of that live's
        // URL.
        list.performItemClick(row(list, 0), 0, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://live.test/2", view.getDataString());

        longPress(list, 1);
        settle();
        // The long press enters selection mode, which adds menu item 100 ("Select all") and shows
        // the select marker on the rows.
        assertEquals("Select all", shadowOf(activity).getOptionsMenu().findItem(100).getTitle());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivSelect).getVisibility());
        // The first back press only leaves selection mode, dropping the menu item and hiding the
        // markers; the second back press finishes the activity.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(100));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivSelect).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myLivesLeftBeforeTheSyncAnswers() throws Exception {
        // The default handler is swapped so that an exception thrown on any thread after the
        // screen is destroyed is recorded instead of lost; finally restores it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // the server answers the sync only once the screen is gone
            synchronized (server) {
                // The whole create-to-destroy lifecycle runs while the server's monitor is held,
                // so the sync's answer can only arrive after the activity is gone. settle then
                // delivers it, and nothing may crash.
                Robolectric.buildActivity(MyLiveActivity.class).setup().pause().stop().destroy();
            }
            settle();
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void myLivesSelectAllThenDelete() throws Exception {
        MyLiveActivity activity = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(android.R.id.list);
        // The long press enters selection, item 100 selects every row and item 101 deletes them.
        // The deletion must reach the server: member 1001 ends with no lives while member 1002
        // keeps its one.
        longPress(list, 0);
        shadowOf(activity).clickMenuItem(100);
        shadowOf(activity).clickMenuItem(101);
        settle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(0, server.lives("1001").size());
        assertEquals(1, server.lives("1002").size());
    }

    @Test
    public void broadcastLoadsEveryPageNewestFirstAndRefreshes() throws Exception {
        BroadcastLiveRecordActivity activity = Robolectric.buildActivity(BroadcastLiveRecordActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.listView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.pullToRefresh);
        // This screen shows the same three lives newest first, loaded across pages of two, and
        // must leave the refresh spinner off once loading ends.
        assertEquals("[2, 4, 1]", Arrays.toString(ids(list)));
        assertFalse(refresh.isRefreshing());

        longPress(list, 0);
        // In selection mode a selection bar replaces the action bar; btnCancel restores the action
        // bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_bar).getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        activity.findViewById(R.id.btnCancel).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.selection_bar).getVisibility());
        assertTrue(activity.getActionBar().isShowing());

        // the pull gesture ends in the listener the screen set
        server.deleteLive(4);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection and invoked as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        settle();
        // Live 4 was deleted on the server before the refresh, so the reloaded list drops it and
        // keeps [2, 1].
        assertEquals("[2, 1]", Arrays.toString(ids(list)));
    }

    @Test
    public void broadcastWithServerDownShowsEmptyViewAndToast() throws Exception {
        // With the server stopped the load fails: the empty view shows and a "Network error" toast
        // appears. The server is started again before tearDown stops it.
        server.stop();
        BroadcastLiveRecordActivity activity = Robolectric.buildActivity(BroadcastLiveRecordActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        server.start();
    }

    @Test
    public void liveScreenNeedsSignedInMember() {
        // Clearing the member preferences removes "seq", and the screen finishes during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("member", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(Robolectric.buildActivity(MyLiveActivity.class).setup().get().isFinishing());
    }

    @Test
    public void adapterRowRules() {
        // A plain Activity only supplies the context the adapter needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRecordAdapter adapter = new LiveRecordAdapter(activity);
        LiveRecord untitled = new LiveRecord();
        untitled.setId(7);
        untitled.setTitle("");
        // 3725 s is 1 h 2 min 5 s, shown as "01:02:05"; 360000 s below is 100 h, shown as
        // "100:00:00", so hours are neither wrapped at 24 nor cut to two digits.
        untitled.setDuration(3725);
        untitled.setUrl("http://live.test/7");
        LiveRecord titled = new LiveRecord();
        titled.setId(8);
        titled.setTitle("Evening");
        titled.setType(1);
        titled.setDuration(360000);
        adapter.setRecords(Arrays.asList(untitled, titled));
        adapter.setSelectionEnabled(true);
        // The selected map is keyed here by record id 8, which marks the second row selected and
        // leaves the first unselected.
        adapter.getSelectedItems().put(8, titled);
        ListView parent = new ListView(activity);

        View first = adapter.getView(0, null, parent);
        // An empty title falls back to "My live", the record with no image gets a ColorDrawable
        // thumbnail, and the unset type shows member_live_fb where type 1 shows member_live_yt.
        assertEquals("My live", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("01:02:05", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());
        assertTrue(((ImageView) first.findViewById(R.id.ivThumbnail)).getDrawable() instanceof ColorDrawable);
        assertEquals(R.drawable.member_live_fb, shadowOf(((ImageView) first.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertFalse(first.findViewById(R.id.ivSelect).isSelected());
        // The copy action puts the record's URL on the clipboard and shows a "Copied" toast.
        first.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://live.test/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        View second = adapter.getView(1, null, parent);
        assertEquals("Evening", ((TextView) second.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("100:00:00", ((TextView) second.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(R.drawable.member_live_yt, shadowOf(((ImageView) second.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertTrue(second.findViewById(R.id.ivSelect).isSelected());
    }
}
