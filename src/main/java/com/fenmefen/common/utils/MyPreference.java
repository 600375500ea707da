/*
 * Keeps the app's settings in one private SharedPreferences file named "setting" and reads them
 * back through a single shared instance. Call getInstance first, because that call fills the
 * static mPreferences that every accessor reads. Each setter opens an Editor, puts one key
 * (setPatientId puts two) and commits synchronously, returning whether the write succeeded. The
 * Patient object is stored as a Gson JSON string. The social-login, version and first-run
 * accessors return false or "" when mPreferences is null, while the others dereference it
 * directly.
 */
package com.fenmefen.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenmefen.yhtp.bean.Patient;

/**
 * 用于统一存取APP所需的各个SP值
 */
public class MyPreference {
    /**
     * Static, so it is shared by every caller; only the constructor assigns it, through
     * getInstance.
     */
    private static SharedPreferences mPreferences;
    /**
     * Created lazily by getInstance and then returned on every later call.
     */
    private static MyPreference mHaierPreference;
    private static final String TAG = "MyPreference";

    /**
     * Name of the preferences file that every key in this class is stored in.
     */
    private static final String PREFERENCE = "setting";

    private static final String PATIENTID_KEY = "patientId";
    private static final String LOGIN_SUCCESS_KEY = "loginSuccess";
    private static final String PHONE_KEY = "phone";
    private static final String PWD_KEY = "pwd";

    private static final String IS_NOTICE = "isNotice";
    private static final String IS_NOTICE_VOICE = "isNoticeVoice";
    private static final String IS_NOTICE_SHAKE = "isNoticeShake";

    private static final String RECORD_PHOTOS = "recordpotos";
    private static final String WX_REFRESH_TOKEN = "wxRefreshToken";

    /**
     * Public, unlike the other keys, so code outside this class can name the stored patient JSON
     * entry.
     */
    public static final String PATIENT_KEY = "patient";

    private static final String IS_FIRST = "is_first";
    private static final String IS_FIRST_MAIN = "is_first_main";
    
    private static final String WX_OPEN_ID = "wx_open_id";
    private static final String QQ_OPEN_ID = "qq_open_id";
    private static final String WB_UID = "wb_uid";
    private static final String USER_AGENT = "user_agent";
    private static final String IMEI = "imei";
    private static final String IMSI = "imsi";
    private static final String HANDLEVERSION = "handleversion";
    
    /**
     * MODE_PRIVATE keeps the file readable only by this app; the static field set here is what all
     * accessors use.
     */
    private MyPreference(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first call uses its context to open the file; later calls ignore the argument and
     * return the same object.
     */
    public static MyPreference getInstance(Context context) {
        if (mHaierPreference == null) {
            mHaierPreference = new MyPreference(context);
        }
        return mHaierPreference;
    }

    public String getPatientId() {
        // Returns "0" when no patient id has been saved yet.
        String userId = mPreferences.getString(PATIENTID_KEY, "0");
        Log.d(TAG, "getPatientId " + userId);
        return userId;
    }

    public boolean setPatientId(String patientId) {
        Editor editor = mPreferences.edit();
        editor.putString(PATIENTID_KEY, patientId);
        // Writes the same value under the literal key "doctorId" as well; both keys go out in the
        // one commit below.
        editor.putString("doctorId", patientId);
        Log.d(TAG, "setPatientId " + patientId);
        // commit() writes to disk before returning and yields true only if the new values were
        // stored.
        return editor.commit();
    }

    public boolean setPatient(Patient patient) {
        Editor editor = mPreferences.edit();
        // The whole Patient is serialized to JSON, so getPatient can rebuild it with the same Gson
        // mapping.
        final String uJson = new Gson().toJson(patient);
        editor.putString(PATIENT_KEY, uJson);
        Log.d(TAG, "setPatient" + uJson);
        return editor.commit();
    }

    public Patient getPatient() {
        final String uJson = mPreferences.getString(PATIENT_KEY, "");
        Gson gson = new Gson();
        Patient info = null;
        // An empty string means nothing has been saved, and the method then returns null instead
        // of calling Gson.
        if (uJson != null && !TextUtils.isEmpty(uJson)) {
            info = gson.fromJson(uJson, Patient.class);
        }
        Log.d(TAG, "getPatient " + uJson);
        return info;
    }

    public boolean getLoginSuccess() {
        // Defaults to false, so a fresh install counts as not logged in.
        boolean loginSuccess = mPreferences.getBoolean(LOGIN_SUCCESS_KEY,
                false);
        Log.d(TAG, "getLoginSuccess " + loginSuccess);
        return loginSuccess;
    }

    public boolean setLoginSuccess(boolean loginSuccess) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(LOGIN_SUCCESS_KEY, loginSuccess);
        Log.d(TAG, "setLoginSuccess " + loginSuccess);
        return editor.commit();
    }

    public String getPhone() {
        String phone = mPreferences.getString(PHONE_KEY, "");
        Log.d(TAG, "getPhone " + phone);
        return phone;
    }

    public boolean setPhone(String phone) {
        Editor editor = mPreferences.edit();
        editor.putString(PHONE_KEY, phone);
        Log.d(TAG, "setPhone " + phone);
        return editor.commit();
    }

    public String getPwd() {
        String pwd = mPreferences.getString(PWD_KEY, "");
        // Logs only the method name, not the stored value, unlike the phone accessors.
        Log.d(TAG, "getPwd");
        return pwd;
    }

    public boolean setPwd(String pwd) {
        Editor editor = mPreferences.edit();
        editor.putString(PWD_KEY, pwd);
        Log.d(TAG, "setPwd");
        return editor.commit();
    }

    public boolean getIsNotice() {
        // Notification switches default to true, so alerts are on until the user turns them off.
        boolean isNotice = mPreferences.getBoolean(IS_NOTICE, true);
        Log.d(TAG, "getIsNotice " + isNotice);
        return isNotice;
    }

    public boolean setIsNotice(boolean isNotice) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_NOTICE, isNotice);
        Log.d(TAG, "setIsNotice " + isNotice);
        return editor.commit();
    }

    public boolean getIsNoticeVoice() {
        boolean isNoticeVoice = mPreferences.getBoolean(IS_NOTICE_VOICE,
                true);
        Log.d(TAG, "getIsNoticeVoice " + isNoticeVoice);
        return isNoticeVoice;
    }

    public boolean setIsNoticeVoice(boolean isNoticeVoice) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_NOTICE_VOICE, isNoticeVoice);
        Log.d(TAG, "setIsNoticeVoice " + isNoticeVoice);
        return editor.commit();
    }

    public boolean getIsNoticeShake() {
        boolean isNoticeShake = mPreferences.getBoolean(IS_NOTICE_SHAKE,
                true);
        Log.d(TAG, "getIsNoticeShake " + isNoticeShake);
        return isNoticeShake;
    }

    public boolean setIsNoticeShake(boolean isNoticeShake) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_NOTICE_SHAKE, isNoticeShake);
        Log.d(TAG, "setIsNoticeShake " + isNoticeShake);
        return editor.commit();
    }

    public String getRecordPhotos() {
        // Returns "" when nothing is stored; the value is an opaque string that callers format
        // themselves.
        String recordPhotos = mPreferences.getString(RECORD_PHOTOS, "");
        Log.d(TAG, "getRecordPhotos " + recordPhotos);
        return recordPhotos;
    }

    public boolean setRecordPhotos(String recordPhotos) {
        Editor editor = mPreferences.edit();
        editor.putString(RECORD_PHOTOS, recordPhotos);
        Log.d(TAG, "setRecordPhotos " + recordPhotos);
        return editor.commit();
    }

    /**
     * 保存微信refreshToken
     * 
     * @return 若为false则设置异常
     */
    public boolean setWxRefreshToken(String refreshToken) {
        // mPreferences is null only if getInstance has never run; the method then reports failure
        // instead of throwing.
        if (mPreferences == null) {
            return false;
        }
        Editor editor = mPreferences.edit();
        editor.putString(WX_REFRESH_TOKEN, refreshToken);
        return editor.commit();
    }

    /**
     * 获取当前微信refreshToken
     * 
     * @return refreshToken 未保存时为空字符串
     */
    public String getWxRefreshToken() {
        if (mPreferences == null) {
            return "";
        }
        // Returns "" both when the file is not opened and when no token has been saved.
        return mPreferences.getString(WX_REFRESH_TOKEN, "");
    }

    /**
     * Removes a listener from the shared file; pass the same object that was given to
     * registerListener.
     */
    public void unregisterListener(
            SharedPreferences.OnSharedPreferenceChangeListener mListener) {
        mPreferences
                .unregisterOnSharedPreferenceChangeListener(mListener);
    }

    public void registerListener(
            SharedPreferences.OnSharedPreferenceChangeListener mListener) {
        // The listener is called for changes to any key in this file, not just one setting.
        mPreferences.registerOnSharedPreferenceChangeListener(mListener);
    }

    /**
     * 设置是否是第一次进入应用  
     * @param isFirst 为true时 是第一次
     * @return 若为false则设置异常
     */
    public boolean setIsFirst(boolean isFirst){
        if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        edtor.putBoolean(IS_FIRST, isFirst);
        return edtor.commit();
    }
    /**
     * 获取是否是第一次进入应用 
     * @return 是返回true 否则为false
     */
    public boolean getIsFirst(){
        // The stored default is true, so the first launch reads true; it reads false only when
        // mPreferences is null or false was saved.
        return mPreferences == null ? false : mPreferences.getBoolean(IS_FIRST, true);
    }
    /**
     * 设置是否是第一次进入主页  
     * @param isFirst 为true时 是第一次
     * @return 若为false则设置异常
     */
    public boolean setIsFirstMain(boolean isFirst){
        if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        edtor.putBoolean(IS_FIRST_MAIN, isFirst);
        return edtor.commit();
    }
    /**
     * 获取是否是第一次进入主页 
     * @return 是返回true 否则为false
     */
    public boolean getIsFirstMain(){
        // Same rule as getIsFirst, but under its own key, so the main-page flag is tracked
        // separately from the app-launch flag.
        return mPreferences == null ? false : mPreferences.getBoolean(IS_FIRST_MAIN, true);
    }
    /**
     * 设置 当前版本号  
     * @return 若为false则设置异常
     */
    public boolean setVersion(String version){
        if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        // Uses the literal key "version", which getVersion reads with the same spelling; the two
        // must stay in step.
        edtor.putString("version", version);
        return edtor.commit();
    }
    /**
     * 获取保存的版本号 
     * @return 未保存时为空字符串
     */
    public String getVersion(){
        // Returns "" when no version has been saved or the file is not opened.
        return mPreferences == null ? "" : mPreferences.getString("version", "");
    }
    
    /**
     * 获取微信的唯一标识
     */
    public String getWXOpenId(){
    	return mPreferences == null ? "" : mPreferences.getString(WX_OPEN_ID, "");
    }
    /**
     * 设置微信的唯一标识
     */
    public boolean setWXOpenId(String openId){
    	if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        edtor.putString(WX_OPEN_ID, openId);
        return edtor.commit();
    }
    /**
     * 删除微信的 标识
     */
    public boolean removeWXOpenId(){
    	// Stores an empty string instead of deleting the key, so getWXOpenId returns "" in both
    	// cases.
    	return setWXOpenId("");
    }
    
    /**
     * 获取QQ的唯一标识
     */
    public String getQQOpenId(){
    	return mPreferences == null ? "" : mPreferences.getString(QQ_OPEN_ID, "");
    }
    /**
     * 设置QQ的唯一标识
     */
    public boolean setQQOpenId(String openId){
    	if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        edtor.putString(QQ_OPEN_ID, openId);
        return edtor.commit();
    }
    /**
     * 删除QQ的 标识
     */
    public boolean removeQQOpenId(){
    	// Clears by writing "", the same approach as removeWXOpenId.
    	return setQQOpenId("");
    }
    
    
    /**
     * 获取微博的唯一标识
     */
    public String getWBUid(){
    	return mPreferences == null ? "" : mPreferences.getString(WB_UID, "");
    }
    /**
     * 设置微博的唯一标识
     */
    public boolean setWBUid(String uid){
    	if(mPreferences == null){
            return false;
        }
        Editor edtor = mPreferences.edit();
        edtor.putString(WB_UID, uid);
        return edtor.commit();
    }
    /**
     * 删除微博的 标识
     */
    public boolean removeWBUid(){
    	// Clears by writing "", so getWBUid cannot tell a cleared id from one that was never set.
    	return setWBUid("");
    }
     
    public  String getUserAgent() {
        // Defaults to "0"; unlike the accessors above it has no null guard, so calling it before
        // getInstance throws a NullPointerException.
        String useragent = mPreferences.getString(USER_AGENT,"0");
        return useragent;
    }
    
    public boolean setUserAgent(String userAgent){
        Editor editor = mPreferences.edit();
        editor.putString(USER_AGENT, userAgent);
        return editor.commit();
    }
    
    public String getIMEI() {
        // Returns "0" when no value has been stored under the IMEI key.
        String imei = mPreferences.getString(IMEI,"0");
        return imei;
    }
    
    public boolean setIMEI(String imei){
        Editor editor = mPreferences.edit();
        editor.putString(IMEI, imei);
        return editor.commit();
    }
    
    
    public  String getIMSI() {
        // Also defaults to "0", like the other device-info getters.
        String imsi = mPreferences.getString(IMSI,"0");
        return imsi;
    }

    public boolean setIMSI(String imsi){
        Editor editor = mPreferences.edit();
        editor.putString(IMSI, imsi);
        return editor.commit();
    }
    
    public  String getHandleVersion() {
        // Reads the HANDLEVERSION key, defaulting to "0"; the local variable name does not match
        // that key.
        String imsi = mPreferences.getString(HANDLEVERSION,"0");
        return imsi;
    }

    public boolean setHandleVersion(String handleversion){
        // No null check here, so getInstance must have run before this setter is called.
        Editor editor = mPreferences.edit();
        editor.putString(HANDLEVERSION, handleversion);
        return editor.commit();
    }
    
    
}
