/*
 * Keeps one row per user number in usercnt_mstr, holding album, follower, following and like
 * counts plus a tick. fetchCounts calls the wfmember memCount endpoint through HttpHelper. It
 * writes the row only when the result's mode is not useCache. getCounts reads the row back, and
 * each add method adjusts one count of an existing row locally.
 */
package com.galnovio.wonderfie.member.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovio.wonderfie.cache.CacheResult;
import com.galnovio.wonderfie.db.BaseDbHelper;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.net.HttpHelper;
import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfie.member.object.UserCounts;

import java.util.HashMap;
import java.util.Map;

public final class UserCountCache extends BaseDbHelper {

    /**
     * Returns null when the user has no row yet, which also turns every add method into a no-op.
     */
    public UserCounts getCounts(String userNbr) {
        UserCounts userCounts = null;
        Cursor curr = query("usercnt_mstr", "*", "usercnt_mem_seq=?", new String[]{userNbr});
        if (null != curr) {
            if (curr.moveToFirst()) {
                userCounts = new UserCounts();
                userCounts.setAlbumCount(curr.getInt(curr.getColumnIndex("usercnt_album")));
                userCounts.setFollowerCount(curr.getInt(curr.getColumnIndex("usercnt_follower")));
                userCounts.setFollowingCount(curr.getInt(curr.getColumnIndex("usercnt_following")));
                userCounts.setLikeCount(curr.getInt(curr.getColumnIndex("usercnt_like")));
                // The tick is read as an int, matching its int column.
                userCounts.setUserTick(curr.getInt(curr.getColumnIndex("usercnt_tick")));
            }
            curr.close();
        }
        return userCounts;
    }

    public static boolean fetchCounts(BaseActivity activity, String userNbr) {
        boolean isSuccs = true;
        Map<String, String> params = new HashMap<>();
        params.put("UserNbr", userNbr);
        CacheResult result = HttpHelper.request(activity, true, "memCount", "wfmember", params);
        if (result != null && result.isSuccess()) {
            // A useCache result still counts as success but leaves the table unchanged.
            if (result.getMode() != CacheResult.CacheMode.useCache) {
                UserCounts counts = new UserCounts();
                counts.setAlbumCount(result.getInt("AlbumCnt"));
                counts.setFollowerCount(result.getInt("FollowerCnt"));
                counts.setFollowingCount(result.getInt("FollowingCnt"));
                counts.setLikeCount(result.getInt("LikeCnt"));
                counts.setUserTick(result.getInt("UserTick"));

                UserCountCache.saveCounts(userNbr, counts);
            }
        } else {
            // Only a null or failed result returns false.
            isSuccs = false;
        }
        return isSuccs;
    }

    /**
     * Writes the full row, so each add method stores back every count it read, not just the one it
     * changed.
     */
    private static void saveCounts(String userNbr, UserCounts counts) {
        ContentValues values = new ContentValues();
        values.put("usercnt_mem_seq", userNbr);
        values.put("usercnt_album", counts.getAlbumCount());
        values.put("usercnt_follower", counts.getFollowerCount());
        values.put("usercnt_following", counts.getFollowingCount());
        values.put("usercnt_like", counts.getLikeCount());
        values.put("usercnt_tick", counts.getUserTick());
        save("usercnt_mstr", values);
    }

    /**
     * 创建数据库表等.
     */
    @Override
    protected void upgrade() {
        // A new table is created and marked 100; the following passes find no step and mark 108.
        int v = getVersion("usercnt_mstr");
        boolean isSuccs = true;
        while (v < 108) {
            Logger.log(getClass(), "version:" + v);
            if (isSuccs == false) {
                setVersion(108, "usercnt_mstr");
                break;
            }

            if (v < 100) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("create table IF NOT EXISTS usercnt_mstr");
                ddl.append("(");
                ddl.append("usercnt_mem_seq").append(" varchar PRIMARY KEY,");
                ddl.append("usercnt_following").append(" int NOT NULL default 0,");
                ddl.append("usercnt_follower").append(" int NOT NULL default 0,");
                ddl.append("usercnt_like").append(" int NOT NULL default 0,");
                ddl.append("usercnt_album").append(" int NOT NULL default 0,");
                ddl.append("usercnt_tick").append(" int NOT NULL default 0");
                ddl.append(")");
                execSQL(ddl.toString());
                v = 100;
                setVersion(v, "usercnt_mstr");
                isSuccs = true;
                continue;
            }
            isSuccs = false;
        }

        DbManager.close();
    }

    /**
     * increment may be negative: a count of 3 with an increment of -1 is stored as 2.
     */
    public void addAlbumCount(String userNbr, int increment) {
        UserCounts counts = getCounts(userNbr);
        if (counts != null) {
            counts.setAlbumCount(counts.getAlbumCount() + increment);
            saveCounts(userNbr, counts);
        }
    }

    /**
     * Same read, modify and write as addAlbumCount, on the like count.
     */
    public void addLikeCount(String userNbr, int increment) {
        UserCounts counts = getCounts(userNbr);
        if (counts != null) {
            counts.setLikeCount(counts.getLikeCount() + increment);
            saveCounts(userNbr, counts);
        }
    }

    /**
     * Same read, modify and write as addAlbumCount, on the follower count.
     */
    public void addFollowerCount(String userNbr, int increment) {
        UserCounts counts = getCounts(userNbr);
        if (counts != null) {
            counts.setFollowerCount(counts.getFollowerCount() + increment);
            saveCounts(userNbr, counts);
        }
    }

    /**
     * Same read, modify and write as addAlbumCount, on the following count.
     */
    public void addFollowingCount(String userNbr, int increment) {
        UserCounts counts = getCounts(userNbr);
        if (counts != null) {
            counts.setFollowingCount(counts.getFollowingCount() + increment);
            saveCounts(userNbr, counts);
        }
    }
}
