/*
 * Keeps the signed-in member's lives in the local mylive_mstr table in step with the live API, and
 * offers async add, delete and page-load calls. addLive, deleteLives and loadLives each start an
 * AsyncTask: its background step calls the API, and its onPostExecute hands the outcome to the
 * caller's callback. fetchLives is the incremental sync. It walks myLiveList pages from a page
 * number and tick stored in SharedPreferences per member, and deletes and saves rows as it goes. A
 * successful add also runs it. Every row it saves or deletes is tied to the member sequence from
 * MemberSession.
 */
package com.galnovio.wonderfie.member.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.db.BaseDbHelper;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.data.DbManager;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.member.live.LiveRecord;
import com.galnovio.wonderfie.util.ClipboardHelper;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * upgrade creates the table; every other member is static and uses the static save, delete and
 * query helpers inherited from BaseDbHelper.
 */
public final class LiveRepository extends BaseDbHelper {

    // rows per page of loadLives
    private static final int PAGE_SIZE = 20;

    /**
     * Answered on the main thread from onPostExecute, after the addLive request and its follow-up
     * sync have finished.
     */
    public interface AddCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * The live is stamped with today's date in yyyy-MM-dd form when the task is built, and imgPath
     * is uploaded as the Image file part.
     */
    public static void addLive(String title, int type, long duration, String liveUrl, String imgPath, AddCallback callback) {
        new AddLiveTask(title, type, duration, liveUrl, imgPath, callback).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * onSuccess comes only after the server returned RetCode 1 and the matching local rows were
     * removed.
     */
    public interface DeleteCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * seqs go to the server as one comma-joined liveId value, so [3, 7] is sent as 3,7; local rows
     * stay until the server accepts.
     */
    public static void deleteLives(List<Integer> seqs, DeleteCallback callback) {
        new DeleteLiveTask(seqs, callback).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * end mirrors whether the loaded page had IsFinish equal to 1.
     */
    public interface LoadCallback {
        void onLoaded(List<LiveRecord> records, boolean end);
        void onFailure();
    }

    /**
     * Reads one page of the member's lives from the server on a background AsyncTask, leaving the
     * local table alone; end is true on the last page.
     */
    public static void loadLives(int page, int pageOffset, LoadCallback callback) {
        // The offset is added before the request, so page 2 with an offset of 1 asks the server
        // for page 3.
        new LoadLivesTask(page + pageOffset, callback).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Pulls changes page by page until the server reports IsFinish, a request fails or the member
     * logs out. Returns 1 if any row was saved or deleted, 0 if the sync finished with no change,
     * and -1 if it stopped early with no change, including on a RetCode other than 1.
     */
    public static int fetchLives() {
        // Stays -1 until a page saves or deletes a row or the final page arrives; once set to 1,
        // later pages never lower it.
        int toEvent = -1;
        SharedPreferences sp = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Cleared at the start of every sync and set again only when the last page is stored, so
        // true means the latest pass reached the end.
        sp.edit().putBoolean("mylive_finish_" + MemberSession.getInstance().getMemberSeq(), false).apply();
        // Resumes from the page saved by an unfinished earlier sync, or from 0.
        int pageNum = sp.getInt("mylive_page_" + MemberSession.getInstance().getMemberSeq(), 0);
        // Tick of the last complete pass, or 0 before the first one.
        int tick = sp.getInt("mylive_tick_" + MemberSession.getInstance().getMemberSeq(), 0);
        boolean isFinish = false;
        do {
            try {
                ApiRequest r = new ApiRequest("live", "myLiveList", true);
                r.addParam("_page", String.valueOf(pageNum));
                // Fixed at 100 here, unlike the PAGE_SIZE used by loadLives.
                r.addParam("_pageSize", "100");
                r.addParam("_lastTick", String.valueOf(tick));
                r.execute();
                // A failed request or a logout ends the sync; the saved page is where the next one
                // resumes.
                if(r.hasError() || !MemberSession.getInstance().isLoggedIn()) {
                    break;
                }
                JSONObject json = new JSONObject(r.getResponse());
                if (json.getInt("RetCode") != 1) {
                    // Returns at once, so neither page nor tick advances; toEvent may already be 1
                    // from earlier pages.
                    return toEvent;
                }
                isFinish = ClipboardHelper.getInt(json, "IsFinish", 0) == 1;
                // Kept in memory for each page and written only on the final one, below.
                tick = ClipboardHelper.getInt(json, "Tick", 0);
                JSONArray dArray = ClipboardHelper.getJSONArray(json, "Deleted");
                // A page's deletions are applied before its Data rows.
                for (int i = 0, f = dArray.length(); i < f; i++) {
                    LiveRepository.deleteLive(dArray.getInt(i));
                    toEvent = 1;
                }
                JSONArray data = ClipboardHelper.getJSONArray(json, "Data");
                for (int i = 0, f = data.length(); i < f; i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Entries missing type or liveId are skipped and do not set toEvent.
                    if (item != null && item.has("type") && item.has("liveId")) {
                        LiveRecord liveItem = toRecord(item);
                        ContentValues values = new ContentValues();
                        // The server's liveId becomes the table's primary key.
                        values.put("mylive_seq", liveItem.getId());
                        values.put("mylive_mem_seq", MemberSession.getInstance().getMemberSeq());
                        values.put("mylive_name", liveItem.getTitle());
                        values.put("mylive_image", liveItem.getImageUrl());
                        values.put("mylive_duration", liveItem.getDuration());
                        values.put("mylive_live_url", liveItem.getUrl());
                        values.put("mylive_type", liveItem.getType());
                        values.put("mylive_added", liveItem.getAddedDate());
                        save("mylive_mstr", values);
                        toEvent = 1;
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                // The tick is stored only once the last page arrives, so the next sync asks for
                // changes since a complete pass, from page 0. Until then the page advances and is
                // saved after each page, so a restart resumes there.
                if(isFinish) {
                    pageNum = 0;
                    editor.putBoolean("mylive_finish_" + MemberSession.getInstance().getMemberSeq(), true);
                    // apply writes the finish flag and tick; the page put afterwards on the same
                    // editor goes out with commit.
                    editor.putInt("mylive_tick_" + MemberSession.getInstance().getMemberSeq(), tick).apply();
                    if (toEvent == -1) {
                        // A finished pass with no change reports 0 rather than -1.
                        toEvent = 0;
                    }
                } else {
                    pageNum += 1;
                }
                editor.putInt("mylive_page_" + MemberSession.getInstance().getMemberSeq(), pageNum);
                editor.commit();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                break;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        } while (!isFinish && MemberSession.getInstance().isLoggedIn());
        return toEvent;
    }

    // one row of live/myLiveList
    private static LiveRecord toRecord(JSONObject item) {
        // Missing keys fall back to the empty string or 0 passed as defaults; the image key is
        // read as Image, with a capital letter.
        LiveRecord liveItem = new LiveRecord();
        liveItem.setTitle(ClipboardHelper.getString(item, "name", ""));
        liveItem.setImageUrl(ClipboardHelper.getString(item, "Image", ""));
        liveItem.setDuration(ClipboardHelper.getInt(item, "duration", 0));
        liveItem.setAddedDate(ClipboardHelper.getString(item, "added", ""));
        liveItem.setId(ClipboardHelper.getInt(item, "liveId", 0));
        liveItem.setUrl(ClipboardHelper.getString(item, "liveUrl", ""));
        liveItem.setType(ClipboardHelper.getInt(item, "type", 0));
        return liveItem;
    }

    private static void deleteLive(int seq) {
        // Matches both member and live id, so a row saved under another member sequence is left
        // alone.
        delete("mylive_mstr", "mylive_mem_seq=? and mylive_seq=?", new String[]{MemberSession.getInstance().getMemberSeq(), String.valueOf(seq)});
    }

    @Override
    protected void upgrade() {
        // Version walk for a new table: below 100 it is created and marked 100; the next pass
        // finds no step for 100 and sets isSuccs false; the pass after that marks 108 and breaks.
        // At 108 or above nothing runs.
        int v = getVersion("mylive_mstr");
        boolean isSuccs = true;
        while (v < 108) {
            Logger.log(getClass(), "version:" + v);
            if (isSuccs == false) {
                setVersion(108, "mylive_mstr");
                break;
            }

            if (v < 100) {
                StringBuilder ddl = new StringBuilder();
                ddl.append("create table IF NOT EXISTS mylive_mstr");
                ddl.append("(");
                ddl.append("mylive_seq").append(" int PRIMARY KEY,");
                ddl.append("mylive_mem_seq").append(" varchar NOT NULL default '',");
                ddl.append("mylive_name").append(" varchar NOT NULL default '',");
                ddl.append("mylive_image").append(" varchar NOT NULL default '',");
                ddl.append("mylive_duration").append(" int NOT NULL default 0,");
                ddl.append("mylive_live_url").append(" varchar NOT NULL default '',");
                ddl.append("mylive_type").append(" int NOT NULL default 0,");
                // Holds the yyyy-MM-dd text from AddLiveTask or the added string from the server.
                ddl.append("mylive_added").append(" varchar NOT NULL default 0");
                ddl.append(")");
                execSQL(ddl.toString());
                v = 100;
                setVersion(v, "mylive_mstr");
                isSuccs = true;
                continue;
            }
            isSuccs = false;
        }

        // Called after every upgrade, whether or not a step ran.
        DbManager.close();
    }

    /**
     * Calls delLive in the background and applies the local deletes only after the server's answer
     * is checked on the main thread.
     */
    private static final class DeleteLiveTask extends AsyncTask<Void, Void, String> {

        DeleteCallback callback;
        List<Integer> seqs;

        DeleteLiveTask(List<Integer> seqs, DeleteCallback callback) {
            this.callback = callback;
            this.seqs = seqs;
        }
        @Override
        protected String doInBackground(Void... params) {
            return requestDelete();
        }

        /**
         * Returns the raw response text, or null when building the ApiRequest threw
         * URISyntaxException.
         */
        private String requestDelete() {
            String result = null;
            try {
                ApiRequest r = new ApiRequest("live", "delLive", true);
                r.addParam("liveId", ClipboardHelper.join(seqs, ","));
                r.execute();
                result = r.getResponse();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // null means the request threw; a non-null body must still carry RetCode 1.
            if (result == null) {
                callback.onFailure();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("RetCode") == 1) {
                        new LiveRepository();
                        // Runs on the main thread in onPostExecute, one delete per id, scoped to
                        // the current member.
                        for (int seq : seqs) {
                            LiveRepository.deleteLive(seq);
                        }
                        SharedPreferences.Editor editor = WFApp.getInstance().getSharedPreferences("mylive", Context.MODE_PRIVATE).edit();
                        // Stamps the time of this local change as localTick in the mylive
                        // preferences file, which is separate from the data file used by
                        // fetchLives.
                        editor.putLong("localTick", System.currentTimeMillis()).apply();
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                } catch (JSONException e) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * end is written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private static final class LoadLivesTask extends AsyncTask<Void, Void, List<LiveRecord>> {

        int page;
        LoadCallback callback;
        boolean end;

        LoadLivesTask(int page, LoadCallback callback) {
            this.page = page;
            this.callback = callback;
        }

        @Override
        protected List<LiveRecord> doInBackground(Void... params) {
            try {
                ApiRequest r = new ApiRequest("live", "myLiveList", true);
                r.addParam("_page", String.valueOf(page));
                r.addParam("_pageSize", String.valueOf(PAGE_SIZE));
                // Always sends tick 0; this task never reads or writes the saved sync state or the
                // local table.
                r.addParam("_lastTick", "0");
                r.execute();
                if (r.hasError()) {
                    return null;
                }
                JSONObject json = new JSONObject(r.getResponse());
                if (json.getInt("RetCode") != 1) {
                    return null;
                }
                end = ClipboardHelper.getInt(json, "IsFinish", 0) == 1;
                List<LiveRecord> records = new ArrayList<>();
                JSONArray data = ClipboardHelper.getJSONArray(json, "Data");
                for (int i = 0, f = data.length(); i < f; i++) {
                    // Unlike fetchLives, every Data entry is converted, without the type and
                    // liveId check.
                    records.add(toRecord(data.getJSONObject(i)));
                }
                return records;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<LiveRecord> result) {
            // null stands for any failure: no answer, a RetCode other than 1 or bad JSON
            if (result == null) {
                callback.onFailure();
            } else {
                callback.onLoaded(result, end);
            }
        }
    }

    private static final class AddLiveTask extends AsyncTask<Void, Void, Boolean> {

        LiveRecord item;
        AddCallback callback;

        AddLiveTask(String title, int type, long duration, String liveUrl, String imgPath, AddCallback callback) {
            item = new LiveRecord();
            item.setTitle(title);
            item.setType(type);
            item.setDuration(duration);
            item.setImageUrl(imgPath);
            item.setUrl(liveUrl);
            // Formatted in the device's default locale when the task is built, not when the
            // request runs.
            item.setAddedDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return addLive();
        }

        private Boolean addLive() {
            try {
                ApiRequest r = new ApiRequest("live", "addLive", true);
                r.addParam("name", item.getTitle());
                r.addParam("type", String.valueOf(item.getType()));
                r.addParam("duration", String.valueOf(item.getDuration()));
                r.addParam("added", item.getAddedDate());
                r.addParam("liveUrl", item.getUrl());
                // The image path is sent as a file part named Image, not as a text parameter.
                r.addFile(item.getImageUrl(), "Image");
                r.execute();

                JSONObject json = new JSONObject(r.getResponse());
                // A missing RetCode reads as 0 and counts as failure.
                int code = ClipboardHelper.getInt(json, "RetCode", 0);
                if (code == 1) {
                    new LiveRepository();
                    // Runs the full incremental sync on this background thread before success is
                    // reported, so the local table is updated by the time the callback fires; the
                    // sync's return value is ignored.
                    LiveRepository.fetchLives();
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any false result, including one from a thrown parse or URI error, reaches onFailure.
            if (result != null && result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
