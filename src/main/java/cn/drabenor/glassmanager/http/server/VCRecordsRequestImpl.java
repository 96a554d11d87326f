/*
 * Syncs video call records with the server's record endpoint through GMHttpService, building the
 * request parameters for every call with getVideoCallParameters. Posting sends a record's own JSON
 * and, on success, hands back the same record object. Fetching replaces the local VCRecordProvider
 * store with the server's list. Deleting removes a record on the server and then, only on a 200
 * reply, from the local store. Each reply handler first runs RequestListener's own onResponse
 * before choosing a message by status code, and every direct call on the listener is guarded
 * against null.
 */
package cn.drabenor.glassmanager.http.server;

import cn.drabenor.glassmanager.dataprovider.VCRecordProvider;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.http.server.gminterface.IVCRecordsRequest;
import cn.drabenor.glassmanager.models.VideoCallRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VCRecordsRequestImpl extends BaseProxy implements IVCRecordsRequest,
        HttpMessage {

    /**
     * Status codes here reach the caller raw (200, 503, 909 or whatever the server sends) rather
     * than mapped to HttpMessage constants as in the other two methods.
     */
    @Override
    public void postVCRecord(final IResponseListener callback,
                             final VideoCallRecord record) {
        // An empty JSON string stops the request before it is sent.
        String params = record.toJSONString();
        if (params.isEmpty()) {
            if (callback != null) {
                // 503 is the local code for a record whose toJSONString gave an empty string; no
                // request is made in that case.
                callback.onRequestResponse(503, "传输参数错误");
            }
            return;
        }
        GMHttpService
                .getInstance()
                .sendHttpPostRequest(GMHttpUrl.videoCallRecord,
                                new GMHttpRequestParameters().getVideoCallParameters()
                                        .setBodyContent(params),
                                new RequestListener(callback) {
                                    @Override
                                    public void onResponse(final int code,
                                                           final Object value) {
                                        super.onResponse(code, value);
                                        final String responseValue = handleResponseValue(value);
                                        // Any status other than 200 reaches the callback as it came.
                                        switch (code) {
                                            case 200:
                                                // request OK.
                                                if (callback != null) {
                                                    // On success the caller gets back the same record it
                                                    // passed in, not data parsed from the reply body.
                                                    callback.onRequestResponse(200,
                                                            record);
                                                }
                                                break;
                                            // 909 is treated exactly like the default branch: the
                                            // status and the reply text go to the caller.
                                            case 909:
                                                if (callback != null) {
                                                    callback.onRequestResponse(909, responseValue);
                                                }
                                                break;
                                            default:
                                                if (callback != null) {
                                                    callback.onRequestResponse(code, responseValue);
                                                }
                                                break;
                                        }
                                    }
                                }
                );
    }

    @Override
    public void getVCRecords(final IResponseListener callback) {
        // Downloads all records and makes the server's list the new local copy.
        GMHttpService
                .getInstance()
                .sendHttpGetRequest(GMHttpUrl.videoCallRecord,
                                new GMHttpRequestParameters().getVideoCallParameters(),
                                new RequestListener(callback) {
                                    @Override
                                    public void onResponse(final int code, final Object value) {
                                        super.onResponse(code, value);
                                        final String responseValue = handleResponseValue(value);
                                        switch (code) {
                                            case 200:
                                                // request OK.
                                                ArrayList<VideoCallRecord> records = new ArrayList<VideoCallRecord>();
                                                try {
                                                    // The local records are replaced only after the whole
                                                    // reply parsed. If parsing fails partway, the store
                                                    // keeps its records; the failure callback gets the
                                                    // records parsed so far.
                                                    JSONObject root = new JSONObject(responseValue);
                                                    // Expected shape is
                                                    // {"data":[{"recordid":"...","recordData":{...}},
                                                    // ...]}; recordid becomes each record's id and the
                                                    // recordData object is handed to
                                                    // VideoCallRecord.parseJson, and a missing key in
                                                    // any element throws and fails the whole fetch.
                                                    JSONArray array = root
                                                            .getJSONArray("data");
                                                    for (int i  = 0; i < array.length(); i++) {
                                                        VideoCallRecord r = new VideoCallRecord();
                                                        r.setId(array.getJSONObject(i).getString("recordid"));
                                                        r.parseJson(array.getJSONObject(i).getJSONObject("recordData"));
                                                        records.add(r);
                                                    }
                                                    // An empty data array still clears the local store
                                                    // and reports success with an empty list.
                                                    VCRecordProvider.getInstance().deleteLocalRecord();
                                                    for (VideoCallRecord r : records) {
                                                        VCRecordProvider.getInstance().insertRecord(r);
                                                    }
                                                    if (callback != null) {
                                                        callback.onRequestResponse(
                                                                MSG_GETRECORDS_SUCCESS, records);
                                                    }
                                                } catch (Exception e) {
                                                    if (callback != null) {
                                                        callback.onRequestResponse(
                                                                MSG_GETRECORDS_FAILED, records);
                                                    }
                                                }
                                                break;
                                            // A 400 reply is handed to AnalysisError with
                                            // MSG_GETRECORDS_FAILED and does not touch the local
                                            // store.
                                            case 400:
                                                AnalysisError(callback, MSG_GETRECORDS_FAILED);
                                                break;
                                            // A 909 status is reported with the failure code and
                                            // the raw body string.
                                            case 909:
                                                if (callback != null) {
                                                    callback.onRequestResponse(
                                                            MSG_GETRECORDS_FAILED, responseValue);
                                                }
                                                break;
                                            // Any other status also reports MSG_GETRECORDS_FAILED,
                                            // passing result as the payload, and leaves the local
                                            // store unchanged.
                                            default:
                                                if (callback != null) {
                                                    callback.onRequestResponse(
                                                            MSG_GETRECORDS_FAILED,
                                                            result);
                                                }
                                                break;
                                        }
                                    }
                                }
                );
    }

    /**
     * Needs a record with a non-null id, which becomes the path segment, e.g. id abc deletes
     * videoCallRecord + "/abc"; without one the call fails at once with MSG_DELRECORDS_FAILED and
     * nothing is sent.
     */
    @Override
    public void deleteRecord(final IResponseListener callback, final VideoCallRecord record) {
        if (record == null || record.getId() == null) {
            if (callback != null) {
                callback.onRequestResponse(
                        MSG_DELRECORDS_FAILED, "传输参数错误");
            }
            return;
        }
        GMHttpService
                .getInstance()
                .sendHttpDeleteRequest(GMHttpUrl.videoCallRecord + "/" + record.getId(),
                        new GMHttpRequestParameters().getVideoCallParameters(),
                        new RequestListener(callback) {
                            @Override
                            public void onResponse(final int code,
                                                   final Object value) {
                                super.onResponse(code, value);
                                final String responseValue = handleResponseValue(value);
                                switch (code) {
                                    case 200:
                                        // delete OK.
                                        VCRecordProvider.getInstance().deleteRecord(record);
                                        if (callback != null) {
                                            // Success carries a null payload, because the caller
                                            // already holds the deleted record.
                                            callback.onRequestResponse(
                                                    MSG_DELRECORDS_SUCCESS,
                                                    null);
                                        }
                                        break;
                                    case 400:
                                        AnalysisError(callback, MSG_DELRECORDS_FAILED);
                                        break;
                                    // 909 reports the failure code with the reply text, the same
                                    // shape as the 909 case in getVCRecords.
                                    case 909:
                                        if (callback != null) {
                                            callback.onRequestResponse(
                                                    MSG_DELRECORDS_FAILED,
                                                    responseValue);
                                        }
                                        break;
                                    // Every other status, like 400 and 909, leaves the local
                                    // record in place and reports MSG_DELRECORDS_FAILED, here with
                                    // result as the payload.
                                    default:
                                        if (callback != null) {
                                            callback.onRequestResponse(
                                                    MSG_DELRECORDS_FAILED,
                                                    result);
                                        }
                                        break;
                                }
                            }
                        }
                );
    }
}
