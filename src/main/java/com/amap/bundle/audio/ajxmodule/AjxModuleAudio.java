/*
 * Connects a script-side "audio" module to a native audio service. The sync methods parse JSON
 * strings from script into record or play tasks and hand them to the service, which is fetched
 * once at construction. They return the service's task id as a string, or "" on any failure. Each
 * task carries a PlayCallback or RecordCallback that turns service events into JSON and forwards
 * them through the one script callback stored by setAudioEventListener, a lock-guarded field.
 * Script should register that callback before starting tasks, because events that arrive while it
 * is null are dropped.
 */
package com.amap.bundle.audio.ajxmodule;

import android.text.TextUtils;
import android.util.Log;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.utils.io.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AudioError;
import unnamed.AudioLog;
import unnamed.AudioService;
import unnamed.AudioServiceHolder;
import unnamed.FilePlayTask;
import unnamed.PlayGroupTask;
import unnamed.PlayListener;
import unnamed.PlayTask;
import unnamed.RecordListener;
import unnamed.RecordResult;
import unnamed.RecordTask;
import unnamed.TextPlayTask;

@AjxModule("audio")
public class AjxModuleAudio extends AbstractModule{
    private static final String TAG = AjxModuleAudio.class.getSimpleName();

    /**
     * Key names and event values for the event payload, which has the shape {"id": task id string,
     * "event": one of the names below, "result": optional}.
     */
    private static final String CALL_BACK_EVENT_ID = "id";
    private static final String CALL_BACK_EVENT = "event";
    private static final String CALL_BACK_EVENT_RESULT = "result";
    private static final String CALL_BACK_EVENT_START = "onStart";
    private static final String CALL_BACK_EVENT_Finish = "onFinish";
    private static final String CALL_BACK_EVENT_ERROR = "onError";
    private static final String CALL_BACK_EVENT_CANCEL = "onCancel";

    /**
     * First argument of every script callback, telling recording events apart from playback
     * events.
     */
    private static final String CALL_BACK_ACTION_RECORD = "record";
    private static final String CALL_BACK_ACTION_PLAY = "play";

    private static final int INVALID_VALUE = -1;
    /**
     * Values of playType. In startPlay, optInt returns 0 when playType is absent, so a missing
     * playType means file playback there.
     */
    private static final int PLAY_TYPE_FILE = 0;
    private static final int PLAY_TYPE_TEXT = 1;

    /**
     * Zero-length array used only as a monitor around mJsCallback. It is static, so one lock
     * serves every module instance, while each instance keeps its own callback.
     */
    private static final byte[] LOCK_CALLBACK = new byte[0];
    /**
     * The single script listener for both play and record events; each setAudioEventListener call
     * replaces it, and it stays null until the first one.
     */
    private JsFunctionCallback mJsCallback;

    /**
     * Set once in init and may be null; then the start methods return "" and the stop methods
     * return without doing anything.
     */
    private AudioService mAudioService;

    public AjxModuleAudio(IAjxContext context) {
        super(context);
        init();
    }

    /**
     * Passing null stops all event delivery; the lock keeps the swap from interleaving with a
     * listener that is checking and calling the field.
     */
    @AjxMethod("setAudioEventListener")
    public void setAudioEventListener(JsFunctionCallback callback) {
        synchronized (LOCK_CALLBACK){
            mJsCallback = callback;
        }
    }

    /**
     * Reads ownerId, encodeType, fileType, recordFilePath and maxDuration from the JSON. It
     * returns the id from startTask, or "" when the input is empty, the JSON is invalid or there
     * is no service.
     */
    @AjxMethod(value = "startRecord", invokeMode = "sync")
    public String startRecord(String jsonString){
        String id = "";
        if (TextUtils.isEmpty(jsonString)){
            AudioLog.log(TAG, "startRecord() param is null.");
            return id;
        }

        try {
            //解析参数
            JSONObject jsonObject = new JSONObject(jsonString);
            // optInt, optString and optLong yield 0 or "" for missing keys, and the guards below
            // skip those values so the task keeps whatever it was constructed with.
            int ownerId = jsonObject.optInt("ownerId");
            int encodeType = jsonObject.optInt("encodeType");
            int fileType = jsonObject.optInt("fileType");
            String recordFilePath = jsonObject.optString("recordFilePath");
            long maxDuration = jsonObject.optLong("maxDuration");
            //创建录音任务
            RecordTask task = new RecordTask((short)ownerId);

            if (encodeType > 0){
                task.encodeType = encodeType;
            }

            if (fileType > 0){
                task.fileType = fileType;
            }

            if (!TextUtils.isEmpty(recordFilePath)){
                task.filePath = recordFilePath;
            }

            if (maxDuration > 0){
                task.maxDuration = maxDuration;
            }

            //设置监听
            RecordCallback callback = new RecordCallback(String.valueOf(task.getTaskId()));
            task.setListener(callback);
            //发起录音
            if (mAudioService != null){
                long taskId = mAudioService.startTask(task);
                id = String.valueOf(taskId);
            }
        }catch (JSONException e){
            AudioLog.log(TAG, "startRecord() json error:" + Log.getStackTraceString(e));
        }
        return id;
    }

    @AjxMethod(value = "stopRecord", invokeMode = "sync")
    public void stopRecord(String jsonString){
        // The id must be a plain decimal string such as "42"; "-1", " 42" or an empty string fail
        // isDigitsOnly, so the call is only logged.
        if (TextUtils.isEmpty(jsonString) || !TextUtils.isDigitsOnly(jsonString) || mAudioService == null){
            AudioLog.log(TAG, "stopRecord() param taskId error:" + jsonString + ",service:" + mAudioService);
            return;
        }

        mAudioService.stopRecord(Long.valueOf(jsonString));
    }

    @AjxMethod(value = "cancelRecord", invokeMode = "sync")
    public void cancelRecord(String jsonString){
        if (TextUtils.isEmpty(jsonString) || !TextUtils.isDigitsOnly(jsonString) || mAudioService == null){
            AudioLog.log(TAG, "cancelRecord() param taskId error:" + jsonString + ",service:" + mAudioService);
            return;
        }

        mAudioService.cancelRecord(Long.valueOf(jsonString));
    }

    /**
     * Any playType other than 0, including an unknown value, builds a text task, and its text may
     * be empty. Only the file case is checked for a real path.
     */
    @AjxMethod(value = "startPlay", invokeMode = "sync")
    public String startPlay(String jsonString){
        String id = "";
        if (TextUtils.isEmpty(jsonString)){
            AudioLog.log(TAG, "startPlay() param error:" + jsonString);
            return id;
        }

        try {
            //解析参数
            JSONObject jsonObject = new JSONObject(jsonString);
            int ownerId = jsonObject.optInt("ownerId");
            int playType = jsonObject.optInt("playType");
            // Volume defaults to 0 when absent and is copied unchanged onto the task.
            double volume = jsonObject.optDouble("volume", 0);
            String playFilePath = jsonObject.optString("playFilePath");
            String text = jsonObject.optString("text");

            //创建播放任务
            if (playType == PLAY_TYPE_FILE && (TextUtils.isEmpty(playFilePath) || !FileUtil.isFileExists(playFilePath))){
                AudioLog.log(TAG, "startPlay() play file not exist error:"+jsonString);
                return id;
            }

            PlayTask task;
            if (playType == PLAY_TYPE_FILE){
                task = new FilePlayTask((short) ownerId, playFilePath);
            }else
            {
                task = new TextPlayTask((short) ownerId, text);
            }
            task.volume = volume;

            PlayCallback callback = new PlayCallback(String.valueOf(task.getTaskId()));
            task.setListener(callback);
            //发起播放
            if (mAudioService != null){
                long taskId = mAudioService.startTask(task);
                id = String.valueOf(taskId);
            }
        }catch (JSONException e){
            AudioLog.log(TAG, "startPlay() error:" + Log.getStackTraceString(e));
        }
        return id;
    }

    /**
     * Builds one grouped task from a JSON array of file paths (playType 0) or texts (playType 1),
     * and returns "" for any other playType.
     */
    @AjxMethod(value = "startPlayGroup", invokeMode = "sync")
    public String startPlayGroup(String jsonString) {
        String id = "";
        if(TextUtils.isEmpty(jsonString)) {
            AudioLog.log(TAG, "startPlayGroup() param error:" + jsonString);
            return id;
        }

        try {
            //解析参数
            JSONObject jsonObject = new JSONObject(jsonString);
            // The -1 defaults make a missing ownerId or playType detectable, which startPlay does
            // not do. ownerId is then cast to short as in startRecord.
            long ownerId = jsonObject.optLong("ownerId", -1);
            int playType = jsonObject.optInt("playType", -1);
            if (-1 == ownerId || -1 == playType) {
                AudioLog.log(TAG, "startPlayGroup() ownerId,playType error:" + jsonString);
                return id;
            }

            //创建播放任务
            PlayGroupTask task = new PlayGroupTask((short) ownerId);

            // 播放任务类型(文件 或者 文字)
            if (playType == PLAY_TYPE_FILE) {
                // optString returns a JSON array value as its JSON text, so the key may hold a
                // real array or a string containing one. Text that is not an array makes the
                // JSONArray constructor throw, and the catch below returns "".
                String ary = jsonObject.optString("playFilePathArray", "");
                if (TextUtils.isEmpty(ary)) {
                    AudioLog.log(TAG, "startPlayGroup() playFilePathArray is empty " + jsonString);
                    return id;
                }

                // Empty or null entries are skipped; if every entry is empty, the group is still
                // started with no items.
                JSONArray mJsonArray = new JSONArray(ary);
                for (int i = 0, length = mJsonArray.length(); i < length; i++) {
                    String playFilePath = mJsonArray.optString(i);
                    if(!TextUtils.isEmpty(playFilePath)) {
                        // item type 1: file
                        PlayGroupTask.PlayGroupItem item = new PlayGroupTask.PlayGroupItem(1, playFilePath);
                        task.items.add(item);
                    }
                }
            } else if(playType == PLAY_TYPE_TEXT) {
                String ary = jsonObject.optString("textArray", "");
                if (TextUtils.isEmpty(ary)) {
                    AudioLog.log(TAG, "startPlayGroup() textArray is empty " + jsonString);
                    return id;
                }

                JSONArray mJsonArray = new JSONArray(ary);
                for (int i = 0, length = mJsonArray.length(); i < length; i++) {
                    String text = mJsonArray.optString(i);
                    if(!TextUtils.isEmpty(text)) {
                        // item type 0: text
                        PlayGroupTask.PlayGroupItem item = new PlayGroupTask.PlayGroupItem(0, text);
                        task.items.add(item);
                    }
                }
            } else {
                AudioLog.log(TAG, "startPlayGroup() playType is error param:" + jsonString);
                return id;
            }

            // Here the listener is attached only when a service exists, since the task is never
            // started otherwise.
            if(mAudioService != null) {
                PlayCallback callback = new PlayCallback(String.valueOf(task.getTaskId()));
                task.setListener(callback);
                //发起播放
                long taskId = mAudioService.startTask(task);
                id = String.valueOf(taskId);
            }
        } catch (JSONException e) {
            AudioLog.log(TAG, "startPlayGroup() parse json error:" + Log.getStackTraceString(e));
        }
        return id;
    }

    @AjxMethod(value = "stopPlayWithTaskId", invokeMode = "sync")
    public void stopPlayWithTaskId(String jsonString){
        if (TextUtils.isEmpty(jsonString) || !TextUtils.isDigitsOnly(jsonString)){
            AudioLog.log(TAG, "stopPlayWithTaskId() param error:" + jsonString);
            return;
        }

        if (mAudioService == null){
            return;
        }

        mAudioService.stopPlayWithTaskId(Long.valueOf(jsonString));
    }

    /**
     * Short.valueOf accepts negative numbers but throws for null, non-numeric text or values
     * outside -32768..32767, which the catch logs and ignores. An owner created as 70000 becomes
     * 4464 in the start methods, yet "70000" is rejected here, so script must pass the wrapped
     * value.
     */
    @AjxMethod(value = "stopPlayWithOwner", invokeMode = "sync")
    public void stopPlayWithOwnerId(String jsonString){
        Short ownerId;
        try {
            ownerId = Short.valueOf(jsonString);
        }catch (Exception e){
            AudioLog.log(TAG, "stopPlayWithTaskId() param error:" + jsonString);
            return;
        }

        if (mAudioService == null){
            return;
        }

        mAudioService.stopPlayByOwner(ownerId);
    }

    @AjxMethod(value = "stopAllPlay", invokeMode = "sync")
    public void stopAllPlay(){
        if (mAudioService == null)return;

        mAudioService.stopAll();
    }

    /**
     * Called only from the constructor, so the service reference is never refreshed for the
     * lifetime of this module.
     */
    private void init(){
        mAudioService = AudioServiceHolder.getService();
        if (mAudioService == null){
            AudioLog.log(TAG, "init() service is null.");
        }
    }

    /**
     * Shared by startPlay and startPlayGroup. Each event is serialized to JSON and sent under the
     * "play" action with the captured task id.
     */
    final class PlayCallback implements PlayListener{
        //任务id
        private String callbackId;

        PlayCallback(String taskId){
            this.callbackId = taskId;
        }

        /**
         * Sends a payload like {"id":"12","event":"onStart"} with no result key.
         */
        @Override
        public void onStart() {
            //回调JS
            //id,event
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_START);
                String result = jsonObject.toString();
                // The JSON is built outside the lock. The lock covers only the null check and the
                // call, so setAudioEventListener cannot clear the field between them.
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_PLAY, result);
                    }
                }

            }catch (JSONException e){
                AudioLog.log(TAG, "play onStart() error:" + Log.getStackTraceString(e));
            }
        }

        /**
         * The duration int is sent as "result", e.g. {"id":"12","event":"onFinish","result":3500}.
         */
        @Override
        public void onFinish(int duration) {
            //回调JS
            //id,event,result
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_Finish);
                jsonObject.put(CALL_BACK_EVENT_RESULT, duration);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_PLAY, result);
                    }
                }
            }catch (JSONException e){
                AudioLog.log(TAG, "play onFinish() error:" + Log.getStackTraceString(e));
            }
        }

        /**
         * A null error is only logged, so script receives no event for it.
         */
        @Override
        public void onError(final AudioError error) {
            //回调JS
            //id,event,result
            if (error == null){
                AudioLog.log(TAG, "play onError() error error is null.");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_ERROR);

                // The error is nested as {"code":..., "msg":...} under "result", with msg taken
                // from getMessage().
                JSONObject errorObject = new JSONObject();
                errorObject.put("code", error.code);
                errorObject.put("msg", error.getMessage());

                jsonObject.put(CALL_BACK_EVENT_RESULT, errorObject);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_PLAY, result);
                    }
                }
            }catch (JSONException e){
                AudioLog.log(TAG, "play onError() error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Counterpart of PlayCallback for recording tasks: it uses the "record" action and also
     * reports onCancel.
     */
    final class RecordCallback implements RecordListener{
        private String callbackId;

        RecordCallback(String id) {
            this.callbackId = id;
        }

        @Override
        public void onStart() {
            //回调JS
            //id,event
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_START);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_RECORD, result);
                    }
                }

            }catch (JSONException e){
                AudioLog.log(TAG, "record onPlayEvent() error:" + Log.getStackTraceString(e));
            }
        }

        /**
         * A null result is logged and not forwarded. Otherwise "result" holds localPath, duration
         * and stopReason exactly as the RecordResult getters return them.
         */
        @Override
        public void onFinish(RecordResult recordResult) {
            if (recordResult == null){
                AudioLog.log(TAG, "record onFinish() error recordResult is null.");
                return;
            }
            //回调JS
            //id,event,result
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_Finish);
                JSONObject resultObject = new JSONObject();
                resultObject.put("localPath", recordResult.getLocalPath());
                resultObject.put("duration", recordResult.getDuration());
                resultObject.put("stopReason", recordResult.getStopReason());
                jsonObject.put(CALL_BACK_EVENT_RESULT, resultObject);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_RECORD, result);
                    }
                }
            }catch (JSONException e){
                AudioLog.log(TAG, "record onFinish() error:" + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onError(AudioError error) {
            //回调JS
            //id,event,result
            if (error == null){
                AudioLog.log(TAG, "record onError() error error is null.");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_ERROR);

                JSONObject errorObject = new JSONObject();
                errorObject.put("code", error.code);
                errorObject.put("msg", error.getMessage());

                jsonObject.put(CALL_BACK_EVENT_RESULT, errorObject);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_RECORD, result);
                    }
                }
            }catch (JSONException e){
                AudioLog.log(TAG, "record onError() error:" + Log.getStackTraceString(e));
            }
        }

        /**
         * Sends {"id":...,"event":"onCancel"} with no result key.
         */
        @Override
        public void onCancel() {
            //回调JS
            //id,event
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(CALL_BACK_EVENT_ID, callbackId);
                jsonObject.put(CALL_BACK_EVENT, CALL_BACK_EVENT_CANCEL);
                String result = jsonObject.toString();
                synchronized (LOCK_CALLBACK){
                    if (mJsCallback != null){
                        mJsCallback.callback(CALL_BACK_ACTION_RECORD, result);
                    }
                }

            }catch (JSONException e){
                AudioLog.log(TAG, "record onPlayEvent() error:" + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Only defers to the superclass, so the stored script callback and service reference are left
     * in place here.
     */
    @Override
    public void onModuleDestroy() {
        super.onModuleDestroy();
    }
}
