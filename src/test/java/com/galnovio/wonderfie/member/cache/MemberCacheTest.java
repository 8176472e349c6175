/*
 * Tests the member caches against a local stub API server seeded from JSON. Lives are synced,
 * added and deleted in the local mylive_mstr table, and user rows and counts are fetched and
 * cached. setUp writes the server's address and the signed-in member to preferences before each
 * test. The tests then check return codes, local row counts and what the server holds, and they
 * collect asynchronous results through a helper that polls the main looper.
 */
package com.galnovio.wonderfie.member.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfie.member.object.User;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MemberCacheTest {

    ApiServer server;

    // member 1001 has lives 1..101 (two pages of 100), member 1002 has 200 and 201
    @Before
    public void setUp() throws Exception {
        // the database handle is static: drop the one a former test left open
        DbManager.close();
        // Ids 1 to 101 go to member 1001, while i = 102 and 103 map to ids 200 and 201 for member
        // 1002, giving 103 lives.
        JSONArray lives = new JSONArray();
        for (int i = 1; i <= 103; i++) {
            int id = i <= 101 ? i : i + 98;
            lives.put(new JSONObject().put("liveId", id).put("memSeq", i <= 101 ? "1001" : "1002")
                    .put("name", "live" + id).put("type", 1).put("duration", 60).put("added", "2024-05-01"));
        }
        JSONArray users = new JSONArray();
        // Users 1001 to 1003 get UserTick 4 to 6 and AlbumCnt 1 to 3, so user 1002 has tick 5 and
        // two albums, the values the user tests expect.
        for (int i = 1; i <= 3; i++) {
            users.put(new JSONObject().put("UserNbr", "100" + i).put("UserName", "u" + i).put("UserTick", 3 + i)
                    .put("AlbumCnt", i).put("FollowerCnt", 10).put("FollowingCnt", 20).put("LikeCnt", 30));
        }
        File seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), new JSONObject().put("lives", lives).put("users", users).toString().getBytes());
        server = new ApiServer(seed);
        server.start();
        WFApp app = WFApp.getInstance();
        // Points API calls at the stub server; commit writes the value before the test runs.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ApiUrl", server.baseUrl()).commit();
        app.getSharedPreferences("member", Context.MODE_PRIVATE).edit().putString("seq", "1001").putString("name", "me").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static int rows(String where) {
        Cursor c = LiveRepository.query("mylive_mstr", "count(*)", where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    // runs the main looper until a callback has set the result
    static String await(AtomicReference<String> result) throws Exception {
        // Tries up to 1000 rounds of 10 ms, about ten seconds, before giving up with null.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void fetchLivesSyncsOwnRowsByTick() throws Exception {
        new LiveRepository();
        // The first sync reports 1 and stores only the member's own 101 lives; a second sync with
        // nothing new reports 0.
        assertEquals(1, LiveRepository.fetchLives());
        assertEquals(101, rows("mylive_mem_seq='1001'"));
        assertEquals(101, rows("1=1"));
        assertEquals(0, LiveRepository.fetchLives());
        // Removing live 7 on the server makes the next sync report a change and drop the local
        // row, leaving 100.
        server.deleteLive(7);
        assertEquals(1, LiveRepository.fetchLives());
        assertEquals(0, rows("mylive_seq=7"));
        assertEquals(100, rows("1=1"));
    }

    @Test
    public void fetchLivesEndsWhenTheServerIsDown() throws Exception {
        new LiveRepository();
        server.stop();
        // Runs on its own thread with a five-second limit, so a sync that hangs fails the test
        // instead of blocking it.
        FutureTask<Integer> sync = new FutureTask<>(LiveRepository::fetchLives);
        new Thread(sync).start();
        assertEquals(-1, (int) sync.get(5, TimeUnit.SECONDS));
        // Started again so that tearDown stops a running server.
        server.start();
    }

    @Test
    public void addLiveUploadsImageThenSyncs() throws Exception {
        new LiveRepository();
        // a finished sync over two pages: the next one starts again at page 0
        LiveRepository.fetchLives();
        File img = File.createTempFile("live", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 13, 10, 45, 45, 0, (byte) 0xd9};
        Files.write(img.toPath(), bytes);
        final AtomicReference<String> result = new AtomicReference<>();
        LiveRepository.addLive("mine", 2, 45, "rtmp://host/x", img.getPath(), new LiveRepository.AddCallback() {
            public void onSuccess() {
                // The callback checks that the new live is stored locally with id 202.
                result.set("ok " + rows("mylive_name='mine' and mylive_seq=202"));
            }

            public void onFailure() {
                result.set("failed");
            }
        });
        assertEquals("ok 1", await(result));
        // The server must hold exactly the bytes that were written to the file.
        assertArrayEquals(bytes, server.image(202));
    }

    @Test
    public void deleteLivesOnServerThenLocally() throws Exception {
        new LiveRepository();
        LiveRepository.fetchLives();
        final AtomicReference<String> result = new AtomicReference<>();
        LiveRepository.DeleteCallback cb = new LiveRepository.DeleteCallback() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onFailure() {
                result.set("failed");
            }
        };
        LiveRepository.deleteLives(Arrays.asList(1, 2), cb);
        assertEquals("ok", await(result));
        // Two of member 1001's 101 lives are gone on the server, and both rows are gone locally.
        assertEquals(99, server.lives("1001").size());
        assertEquals(0, rows("mylive_seq in (1,2)"));

        result.set(null);
        // With the delete refused, neither the server nor the local table loses live 3.
        server.refuse("live/delLive");
        LiveRepository.deleteLives(Arrays.asList(3), cb);
        assertEquals("failed", await(result));
        assertEquals(99, server.lives("1001").size());
        assertEquals(1, rows("mylive_seq=3"));
    }

    @Test
    public void fetchUsersLeavesOutMemberNullsAndCurrentTicks() {
        UserCache cache = new UserCache();
        User other = new User();
        other.setUserNbr("1002");
        User me = new User();
        me.setUserNbr("1001");
        me.setTick(9);
        // The list mixes the signed-in member, a null and another user, and fetchUsers still
        // returns true.
        assertTrue(cache.fetchUsers(null, Arrays.asList(me, null, other)));
        // the member keeps the row seeded from the session; the user after the null is refreshed
        assertEquals(0, me.getTick());
        // Tick 5 is the server's UserTick for 1002, and the cache holds it too.
        assertEquals(5, other.getTick());
        assertEquals(5, cache.getUser("1002").getTick());
        User current = new User();
        current.setUserNbr("1002");
        current.setTick(5);
        // A user whose tick already matches the server's is not fetched again, so fetchUser
        // returns false.
        assertFalse(cache.fetchUser(null, current));
    }

    @Test
    public void fetchCountsKeepsRowWhenUnchanged() {
        UserCountCache cache = new UserCountCache();
        assertTrue(UserCountCache.fetchCounts(null, "1002"));
        assertEquals(2, cache.getCounts("1002").getAlbumCount());
        // Adding 3 to the two cached albums gives the 5 checked below, and the fetch after that
        // keeps the row as it is.
        cache.addAlbumCount("1002", 3);
        cache.addFollowerCount("1003", 1);
        // Adding to a user with no cached row does not create one.
        assertNull(cache.getCounts("1003"));
        assertTrue(UserCountCache.fetchCounts(null, "1002"));
        assertEquals(5, cache.getCounts("1002").getAlbumCount());
        assertEquals(10, cache.getCounts("1002").getFollowerCount());
    }
}
