/*
 * Caches other users' number, name, photo, VIP value and tick in the local user_mstr table and
 * refreshes them from the mem/getUserInfo API. fetchUsers asks the server only for users whose
 * tick is newer than the stored one. It saves the returned rows, then copies the table's values
 * back into the User objects it was given. getUser reads from the same table, except for the
 * signed-in member, who comes from User.getCurrentUser. upgrade creates the table and seeds it
 * with the member's own name and photo.
 */
package com.galnovio.wonderfie.member.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovio.wonderfie.db.BaseDbHelper;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.util.ClipboardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserCache extends BaseDbHelper {

    final Lock lock = new ReentrantLock();

    /**
     * Returns null when the number has no cached row; the signed-in member's own number never
     * reaches the table here.
     */
    public User getUser(String userNbr) {
        User user = null;
        if (MemberSession.getInstance().getMemberSeq().equals(userNbr)) {
            user = User.getCurrentUser();
        } else {
            // String.valueOf turns a null number into the text null, which is then matched against
            // user_nbr.
            Cursor curr = query("user_mstr", "*", "user_nbr=?", new String[]{String.valueOf(userNbr)});
            if (null != curr) {
                if (curr.moveToFirst()) {
                    user = new User();
                    user.setUserNbr(curr.getString(curr.getColumnIndex("user_nbr")));
                    user.setName(curr.getString(curr.getColumnIndex("user_name")));
                    user.setPhoto(curr.getString(curr.getColumnIndex("user_photo")));
                    user.setVip(curr.getString(curr.getColumnIndex("user_vip")));
                    user.setTick(curr.getLong(curr.getColumnIndex("user_tick")));
                }
                curr.close();
            }
        }
        return user;
    }

    /**
     * Writes all five columns of one user, keyed by user_nbr.
     */
    private static void saveUser(String nbr, String name, String photo, String vip, long tick) {
        ContentValues values = new ContentValues();
        values.put("user_nbr", nbr);
        values.put("user_name", name);
        values.put("user_photo", photo);
        values.put("user_vip", vip);
        values.put("user_tick", tick);
        save("user_mstr", values);
    }

    /**
     * 创建数据库表等.
     */
    @Override
    protected void upgrade() {
        // A new table is created and marked 100; the next pass finds no step and sets isSuccs
        // false, and the one after marks 108.
        int v = getVersion("user_mstr");
        boolean isSuccs = true;
        while (v < 108) {
            Logger.log(getClass(), "version:" + v);
            if (isSuccs == false) {
                setVersion(108, "user_mstr");
                break;
            }

            if (v < 100) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("create table IF NOT EXISTS user_mstr");
                ddl.append("(");
                ddl.append("user_nbr").append(" varchar PRIMARY KEY,");
                ddl.append("user_name").append(" varchar NOT NULL default '',");
                ddl.append("user_photo").append(" varchar NOT NULL default '',");
                ddl.append("user_vip").append(" varchar NOT NULL default '',");
                ddl.append("user_tick").append(" long NOT NULL default 0");
                ddl.append(")");

                execSQL(ddl.toString());
                v = 100;
                setVersion(v, "user_mstr");
                // Seeds the member's row only when the table is first created, with a blank VIP
                // value and tick 0.
                if (MemberSession.getInstance().isLoggedIn()) {
                    saveUser(MemberSession.getInstance().getMemberSeq(), MemberSession.getInstance().getInfo("name"), MemberSession.getInstance().getInfo("photo"), "", 0L);
                }
                isSuccs = true;
                continue;
            }
            isSuccs = false;
        }

        DbManager.close();
    }


    /**
     * One-item form of fetchUsers; a null user gives false because it is left out of the request.
     */
    public boolean fetchUser(BaseActivity activity, User user) {
        List<User> users = new ArrayList<User>();
        users.add(user);
        return fetchUsers(activity, users);
    }

    /**
     * Returns true only when a request was sent without error and parsed; otherwise false, on an
     * empty list, when no user needs a request, on a request error or on any exception.
     */
    public boolean fetchUsers(BaseActivity activity, List<User> users) {
        if (users.size() == 0)
            return false;
        try {
            String userNbrs = "";
            int max = users.size();
            for (int i = 0; i < max; i++) {
                User userItem = users.get(i);
                // Nulls, users without a number and the signed-in member are left out of the request.
                if (userItem != null && !TextUtils.isEmpty(userItem.getUserNbr()) && !userItem.getUserNbr().equals(MemberSession.getInstance().getMemberSeq())) {
                    boolean needReq = true;
                    // skip users whose cached tick is already up to date
                    Cursor curr = query("user_mstr", "user_tick", "user_nbr=?", new String[]{userItem.getUserNbr()});
                    if (null != curr) {
                        if (curr.moveToFirst()) {
                            long tick = curr.getLong(curr.getColumnIndex("user_tick"));
                            // Example: a passed tick of 5 against a cached 5 skips the user, while
                            // 6 requests it; a user with no cached row is always requested.
                            if (userItem.getTick() <= tick) {
                                needReq = false;
                            }
                        }
                        curr.close();
                    }
                    if (needReq) {
                        // A number listed twice is added twice.
                        userNbrs += userItem.getUserNbr() + ",";
                    }
                }
            }
            if (TextUtils.isEmpty(userNbrs)) {
                return false;
            } else {
                // Drops the trailing comma, so 12,34, becomes 12,34.
                userNbrs = userNbrs.substring(0, userNbrs.length() - 1);
                // get userinfo
                ApiRequest r = new ApiRequest("mem", "getUserInfo", false);
                r.addParam("UserNbr", userNbrs);
                // The activity's start and end hooks are skipped when no activity is given.
                if (activity != null)
                    activity.onRequestStart(r);
                r.execute();
                if (activity != null)
                    activity.onRequestEnd(r);
                if (!r.hasError()) {
                    JSONObject json = new JSONObject(r.getResponse());
                    JSONArray rows = json.getJSONArray("Rows");
                    for (int i = 0, f = rows.length(); i < f; i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // UserTick is read without a default, unlike the string fields.
                        saveUser(ClipboardHelper.getString(row, "UserNbr", ""), ClipboardHelper.getString(row, "UserName", ""), ClipboardHelper.getString(row, "UserPhoto", ""), ClipboardHelper.getString(row, "UserVip", ""), ClipboardHelper.getLong(row, "UserTick"));
                    }
                    // Every passed user but nulls, requested or not, is refreshed in place from the
                    // table so callers see cached values; users with no row are left as they were.
                    for (int i = 0; i < max; i++) {
                        User user = users.get(i);
                        if (user == null) continue;
                        Cursor curr = query("user_mstr", "*", "user_nbr=?", new String[]{String.valueOf(user.getUserNbr())});
                        if (null != curr) {
                            if (curr.moveToFirst()) {
                                user.setUserNbr(curr.getString(curr.getColumnIndex("user_nbr")));
                                user.setName(curr.getString(curr.getColumnIndex("user_name")));
                                user.setPhoto(curr.getString(curr.getColumnIndex("user_photo")));
                                user.setVip(curr.getString(curr.getColumnIndex("user_vip")));
                                user.setTick(curr.getLong(curr.getColumnIndex("user_tick")));
                            }
                            curr.close();
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
