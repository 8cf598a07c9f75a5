/*
 * Syncs the user's programs and histories with the server through HttpHelper posts.
 * downloadAndMerge fetches the remote lists, drops duplicate ids, and merges them with local data
 * through DataImporter. It then rebuilds the AppSettings caches, broadcasts a refresh and calls
 * uploadHistory. uploadHistory joins cached and newly loaded histories and passes them, with the
 * type-0 programs, to uploadData, which posts them as hand-built JSON arrays. The static uploading
 * flag lets one upload run at a time.
 */
package com.dalsavo.timer.net.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.DataImporter;
import com.dalsavo.timer.api.service.DataImporter.ImportResult;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.HttpHelper;
import com.dalsavo.timer.util.JsonUtil;
import com.dalsavo.timer.util.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncManager {

    /**
     * Set while an upload request is in flight. It is cleared only in that request's onResult or
     * onFinish.
     */
    private static boolean uploading = false;

    /**
     * Always returns false; the outcome reaches the caller only through handler. Loaded histories
     * are appended after the cached ones, so when both hold an id, serializeHistories keeps the
     * cached copy.
     */
    public static boolean uploadHistory(final ApiResponseHandler handler) {

        HistoryDao service = new HistoryDao();

        long lastId=0;
        if(AppSettings.getHistories().size()!=0){
            lastId = AppSettings.getHistories().get(0).getId();
        }
        service.loadHistories(lastId, new ResultCallback<ArrayList<History>>() {

            @Override
            public void onResult(int resultCode, ArrayList<History> histories) {
                ArrayList<History> newHistories = new ArrayList<History>();
                if(AppSettings.getHistories().size()>0){
                    newHistories.addAll(AppSettings.getHistories());
                }
                // A null result from the DAO counts as no new histories, so the cached ones are
                // still sent.
                if(histories!=null){
                    newHistories.addAll(histories);
                }
                Logger.logInfo("test", "postUploadData history size:" + (histories == null ? 0 : histories.size()));
                // Only the type-0 program list is sent, and serializePrograms keeps just its
                // entries with isDefault 1.
                uploadData(AppSettings.getProgramsByType(0), newHistories, handler);
            }
        });

        return false;
    }

    /**
     * Returns true only when it refuses because an upload is running, and false once a request is
     * posted. For example, a first call sets the flag and returns false; a second call made before
     * the first request's callback returns true and posts nothing. handler must be non-null, since
     * its toast flag is read when the request is built.
     */
    public static boolean uploadData(ArrayList<Program> originalList, ArrayList<History> histories, final ApiResponseHandler handler) {

        if (uploading) {
            return uploading;
        }
        uploading = true;

        RequestParams params = new RequestParams();
        params.put("list", serializePrograms(originalList));
        params.put("historyList", serializeHistories(histories));
        params.put("type", AppSettings.getUser().getUd_partner_type());
        params.put("snsId", AppSettings.getUser().getUd_partner_uid());

        Logger.logInfo("test", "list:" + serializePrograms(originalList));
        Logger.logInfo("test", "historyList:" + serializeHistories(histories));
        Logger.logInfo("test", "params:" + params);

        // The wrapper copies the toastEnabled flag from handler, so message toasts behave the same
        // as for the caller's handler.
        HttpHelper.post(ApiUrls.addProgramUrl, params, new ApiResponseHandler(handler.isToastEnabled()) {
            @Override
            public void onResult(String response) throws JSONException {
                // Cleared before forwarding, so an upload started from handler.onResult is not
                // refused. If that call throws JSONException, the base class catches it and calls
                // onFinish, which clears the flag again.
                uploading = false;
                if (handler != null) {
                    handler.onResult(response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for a non-success status, a JSON error or any HTTP failure, so none of
                // these leaves the flag set.
                uploading = false;
                if (handler != null) {
                    handler.onFinish();
                }
            }

        });
        return false;
    }

    /**
     * handler must be non-null. It hears only from the final uploadHistory: a failed or
     * non-success download ends in the wrapper's inherited empty onFinish.
     */
    public static void downloadAndMerge(final ApiResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("type", AppSettings.getUser().getUd_partner_type());
        params.put("snsId", AppSettings.getUser().getUd_partner_uid());

        HttpHelper.post(ApiUrls.getProgramUrl, params, new ApiResponseHandler(handler.isToastEnabled()) {

            @Override
            public void onResult(String response) throws JSONException {

                JSONObject object = new JSONObject(response);
                // Keeps the first program for each p_id; for example, ids 5, 7, 5 leave 5 and 7 in
                // server order. The same set is cleared and reused below for history h_ids.
                ArrayList<Program> list = JsonUtil.parseList(object.getString("list"), Program.class);

                final ArrayList<Program> programList = new ArrayList<Program>();
                Set<Object> temp = new ArraySet<Object>();
                for (Program program : list) {
                    if (!temp.contains(program.getP_id())) {
                        temp.add(program.getP_id());
                        programList.add(program);
                    }
                }

                ArrayList<History> hs = JsonUtil.parseList(object.getString("historyList"), History.class);
                final ArrayList<History> historyList = new ArrayList<History>();
                temp.clear();
                for (History history : hs) {
                    if (!temp.contains(history.getH_id())) {
                        temp.add(history.getH_id());
                        historyList.add(history);
                    }
                }

                HistoryDao dao = new HistoryDao();
                long lastId =0;
                if(AppSettings.getHistories().size()>0){
                    // Histories loaded by the DAO for the first cached id (or 0) are put ahead of
                    // the cached ones before the merge.
                    lastId = AppSettings.getHistories().get(0).getId();
                }
                dao.loadHistories(lastId, new ResultCallback<ArrayList<History>>() {

                    @Override
                    public void onResult(int resultCode, ArrayList<History> histories) {

                        ArrayList<Program> originalList=null;
                        // When the server returned programs, only local programs with isDefault 1
                        // take part in the merge; with an empty remote list, every local program
                        // does.
                        if (programList.size()>0) {
                            originalList = new ArrayList<Program>();
                            for (Program program : AppSettings.getPrograms()) {
                                if(program.getIsDefault() == 1){
                                    originalList.add(program);
                                }
                            }
                        } else {
                            originalList = AppSettings.getPrograms();
                        }

                        // This changes the cached list itself, which importAll then receives as
                        // the local histories.
                        AppSettings.getHistories().addAll(0, histories);

                        DataImporter.importAll(originalList, programList, AppSettings.getHistories(), historyList, new ResultCallback<ImportResult>() {

                            @Override
                            public void onResult(int resultCode, ImportResult result) {

                                // The caches are rebuilt from the import result: STATE_TODO
                                // programs go to type 0, STATE_DELETE programs to type 2, and
                                // other states go to neither. Histories are replaced wholesale.
                                AppSettings.getProgramsByType(0).clear();
                                AppSettings.getProgramsByType(2).clear();
                                AppSettings.getHistories().clear();

                                for (Program program : result.programs) {
                                    if(program.getState() == Program.STATE_TODO){
                                        AppSettings.getProgramsByType(0).add(program);
                                    }else if(program.getState() == Program.STATE_DELETE){
                                        AppSettings.getProgramsByType(2).add(program);
                                    }
                                }

                                AppSettings.getHistories().addAll(result.histories);

                                // The broadcast follows the rebuild, so receivers read the merged
                                // caches; the upload then sends the merged state back with the
                                // same handler.
                                LocalBroadcastManager.getInstance(GApplication.appContext).sendBroadcast(
                                        new Intent("com.dalsavo.timer.reciever.RefreshListReceiver"));
                                uploadHistory(handler);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Returns "[]" for null or empty input. Only programs with isDefault 1 are written, once per
     * id. mainOrder is the index in the whole input, so skipped entries leave gaps: default,
     * non-default, default gives mainOrder 0 and 2.
     */
    private static String serializePrograms(ArrayList<Program> originalList) {

        if (originalList == null || originalList.size() == 0) {
            return "[]";
        }

        StringBuilder listBuilder = new StringBuilder();
        listBuilder.append("[");
        Set<Long> temp = new ArraySet<Long>();
        for(int i=0;i<originalList.size();i++){
            Program program = originalList.get(i);
            if(program.getIsDefault()==1&& !temp.contains(program.getId())){
                temp.add(program.getId());
                listBuilder.append("{").append("\"p_id\":").append(program.getId());
                // Text goes through JSONObject.quote, so quotes and backslashes are escaped;
                // numeric fields are written bare.
                listBuilder.append(",").append("\"name\":").append(JSONObject.quote(String.valueOf(program.getName()))).append(",");
                listBuilder.append("\"type\":").append(program.getType()).append(",");
                listBuilder.append("\"state\":").append(program.getState()).append(",");
                listBuilder.append("\"level\":").append(program.getLevel()).append(",");
                listBuilder.append("\"completeNum\":").append(program.getCompleteNum()).append(",");
                listBuilder.append("\"completeUnitNum\":").append(program.getCompleteUnitNum()).append(",");
                listBuilder.append("\"useTime\":").append(program.getUseTime()).append(",");
                listBuilder.append("\"useTimeWork\":").append(program.getUseTimeWork()).append(",");
                listBuilder.append("\"useTimeRest\":").append(program.getUseTimeRest()).append(",");
                listBuilder.append("\"downTime\":").append(program.getDownTime()).append(",");
                listBuilder.append("\"todoNum\":").append(program.getTodoNum()).append(",");
                listBuilder.append("\"tagId\":").append(program.getTagId()).append(",");
                listBuilder.append("\"lastUpdateTime\":").append(program.getLastUpdateTime()).append(",");
                listBuilder.append("\"mainOrder\":").append(i);
                listBuilder.append("},");
            }
        }
        // A length of 1 means only "[" was written because no program qualified, so there is no
        // comma to remove and the result is "[]".
        if(listBuilder.length()!=1){
            // drop the trailing comma
            listBuilder.delete(listBuilder.length() - 1, listBuilder.length());
        }
        listBuilder.append("]");

        return listBuilder.toString();
    }

    /**
     * Writes each history once per id, keeping the first occurrence. h_id and date are emitted as
     * JSON strings, while the other numbers stay bare.
     */
    private static String serializeHistories(ArrayList<History> histories) {
        if (histories == null || histories.size() == 0) {
            return "[]";
        }

        StringBuilder listBuilder = new StringBuilder();

        listBuilder.append("[");
        Set<Long> temp = new ArraySet<Long>();
        // The first history always passes the id check because the set starts empty, so the
        // unconditional comma removal below always has a comma to drop.
        for (History history : histories) {
            if(!temp.contains(history.getId())){
                temp.add(history.getId());
                listBuilder.append("{").append("\"h_id\":\"").append(history.getId()).append("\",");
                listBuilder.append("\"date\":\"").append(history.getDate()).append("\",");
                listBuilder.append("\"remark\":").append(JSONObject.quote(String.valueOf(history.getRemark()))).append(",");
                listBuilder.append("\"status\":").append(history.getStatus()).append(",");
                listBuilder.append("\"end_time\":").append(history.getEnd_time()).append(",");
                listBuilder.append("\"start_time\":").append(history.getStart_time()).append(",");
                listBuilder.append("\"work_time\":").append(history.getWork_time()).append(",");
                listBuilder.append("\"p_id\":").append(history.getP_id()).append(",");
                listBuilder.append("\"p_name\":").append(JSONObject.quote(String.valueOf(history.getP_name()))).append(",");
                listBuilder.append("\"p_level\":").append(history.getP_level()).append(",");
                listBuilder.append("\"t_id\":").append(history.getT_id()).append("},");
            }
        }
        // drop the trailing comma
        listBuilder.delete(listBuilder.length() - 1, listBuilder.length());
        listBuilder.append("]");

        return listBuilder.toString();
    }
}
