/*
 * Wraps a Retrofit web service for member accounts, product codes, BBT settings, MC periods,
 * records and log upload, and turns most replies into an app-local broadcast. Each public method
 * builds a request body. Member-scoped calls first read the member id and secret from the profile
 * store and sign the request with DigestCreator, then hand an ApiCallback to IWebService. The
 * callback's success, fail and error paths each fill a key-value map with EXTRA_* keys and pass
 * it, with an ACTION_* string, to sendResultIntent. That method copies the values into an Intent
 * by type and broadcasts it, so callers get results only through a registered receiver, never as
 * return values.
 */
package com.dradavel.omron.webapiutil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.GsonBuilder;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Holds one service proxy and one profile store for its whole life, and each call is independent.
 * Results are matched to requests only by action name, so two overlapping calls of the same method
 * broadcast results a receiver cannot tell apart.
 */
public class BBTWebAPICntl {

    /**
     * Action strings for the result broadcasts. Each broadcasting method below sends under a
     * single one of these, and sendResultIntent limits delivery to this app's package.
     */
    public static final String ACTION_GET_SERVICE_STATUS =
            "com.dradavel.omron.util.ACTION_GET_SERVICE_STATUS";
    public static final String ACTION_GET_PRODUCT_CODE_STATUS =
            "com.dradavel.omron.util.ACTION_GET_PRODUCT_CODE_STATUS";
    public static final String ACTION_GET_USER =
            "com.dradavel.omron.util.ACTION_GET_USER";
    public static final String ACTION_CREATE_PRODUCT_CODE =
            "com.dradavel.omron.util.ACTION_CREATE_PRODUCT_CODE";
    public static final String ACTION_RESET_PRODUCT_CODE =
            "com.dradavel.omron.util.ACTION_RESET_PRODUCT_CODE";
    public static final String ACTION_REGISTER_USER =
            "com.dradavel.omron.util.ACTION_REGISTER_USER";
    public static final String ACTION_LOGGIN_USER =
            "com.dradavel.omron.util.ACTION_LOGGIN_USER";
    public static final String ACTION_SET_USER =
            "com.dradavel.omron.util.ACTION_SET_USER";
    public static final String ACTION_PULL_MC_PERIODS =
            "com.dradavel.omron.util.ACTION_PULL_MC_PERIODS";
    public static final String ACTION_PUSH_MC_PERIODS =
            "com.dradavel.omron.util.ACTION_PUSH_MC_PERIODS";
    public static final String ACTION_PUSH_PREF_SETTINGS =
            "com.dradavel.omron.util.ACTION_PUSH_PREF_SETTINGS";
    public static final String ACTION_PULL_PREF_SETTINGS =
            "com.dradavel.omron.util.ACTION_PULL_PREF_SETTINGS";
    public static final String ACTION_PULL_RECORDS =
            "com.dradavel.omron.util.ACTION_PULL_RECORDS";
    public static final String ACTION_PUSH_RECORDS =
            "com.dradavel.omron.util.ACTION_PUSH_RECORDS";
    public static final String ACTION_CHANGE_PASSWORD =
            "com.dradavel.omron.util.ACTION_CHANGE_PASSWORD";
    public static final String ACTION_REPLACE_BBT =
            "com.dradavel.omron.util.ACTION_REPLACE_BBT";
    public static final String ACTION_MIGRATE_PHONE =
            "com.dradavel.omron.util.ACTION_MIGRATE_PHONE";
    public static final String ACTION_UPGRADE_PHONE =
            "com.dradavel.omron.util.ACTION_UPGRADE_PHONE";
    public static final String ACTION_REPORT_LOG =
            "com.dradavel.omron.util.ACTION_REPORT_LOG";

    /**
     * Keys of the broadcast extras. EXTRA_STATUS is set in every result map and tells success from
     * failure. EXTRA_HTTP_STATUS is 200 on success and on the onFail path, and the given HTTP code
     * on the onError path. EXTRA_ERROR_CODE is present only after onFail.
     */
    public static final String EXTRA_RETROFIT_WEBAPI_ERRMSG =
            "retrofit webapi error message";
    public static final String EXTRA_HTTP_STATUS =
            "http status";
    public static final String EXTRA_STATUS =
            "status";
    public static final String EXTRA_ERROR_CODE =
            "error code";
    public static final String EXTRA_PRODUCT_CODE =
            "product code";
    public static final String EXTRA_PLAN_TYPE =
            "plan type";
    public static final String EXTRA_ISSUED_AT =
            "issued at";
    public static final String EXTRA_ACTIVATED_AT =
            "activeated at";
    public static final String EXTRA_ACTIVATED_BY =
            "activated by";
    public static final String EXTRA_EMAIL =
            "email";
    public static final String EXTRA_LAST_NAME =
            "last name";
    public static final String EXTRA_FIRST_NAME =
            "first name";
    public static final String EXTRA_BIRTHDAY =
            "birthday";
    public static final String EXTRA_USER_PROFILE =
            "user profile";
    public static final String EXTRA_REGISTERED_AT =
            "registered at";
    public static final String EXTRA_IS_BACKLIGHT_ENABLED =
            "is backlight enabled";
    public static final String EXTRA_ALARM_SOUND_VOL =
            "alarm sound vol";
    public static final String EXTRA_ALARM_TIME =
            "alarm time";
    public static final String EXTRA_BBT_ID =
            "bbt id";
    public static final String EXTRA_BBT_PREF_SETTINGS =
            "bbt pref settings";
    /**
     * Carries one slice of either records or MC periods, depending on the action. It reaches the
     * intent only when the slice is non-empty, because sendResultIntent recognises a list by its
     * first element.
     */
    public static final String EXTRA_RECORD_DATA =
            "record data";
    /**
     * Total size of the pulled list, repeated in every slice, so a receiver can tell when the
     * slices it has gathered add up to the whole list.
     */
    public static final String EXTRA_NUM_OF_ALL_DATA =
            "num of all data";
    public static final String EXTRA_SYNC_AT =
            "sync at";
    public static final String EXTRA_SYNC_NUM =
            "sync num";
    public static final String EXTRA_IS_ACTIVATED =
            "is activated";
    public static final String EXTRA_SYNC_SOUND_VOL =
            "sync sound vol";
    public static final String EXTRA_MODIFIED_AT =
            "modified at";

    /**
     * Error-code values a receiver may compare with the int carried under EXTRA_ERROR_CODE.
     */
    public static final int RETROFIT_WEBAPI_ERR = -1;
    public static final int ERR_PRODUCTCODE_HAS_BEEN_USED = 101;
    public static final int ERR_EMAIL_DUPLICATED = 105;
    public static final int ERR_UNKNOWN = 999;
    /**
     * ERR_JSON_PARSE and ERR_REQUEST_QUERY_MISMATCH both equal ERR_UNKNOWN (999), so a receiver
     * comparing codes cannot tell these three apart.
     */
    public static final int ERR_JSON_PARSE = ERR_UNKNOWN;
    public static final int ERR_REQUEST_QUERY_MISMATCH = ERR_UNKNOWN;
    public static final int ERR_INVALID_MEMBER_ID = 301;
    public static final int ERR_PRODUCTCODE_NOT_EXIST = 102;
    private final String TAG = "BBTWebAPICntl";

    /**
     * Retrofit proxy made once in the constructor; every request in this class goes through it.
     */
    private final IWebService mService;
    private final Context mContext;
    /**
     * Supplies member id, secret, email, phone id and product code. Its getters are called at the
     * start of each request rather than copied into fields here.
     */
    private final ProfileStore mMemberProf;

    /**
     * The context's package name later scopes every broadcast, so the context passed here decides
     * which app's receivers hear the results.
     */
    public BBTWebAPICntl(Context context){
        mContext = context;
        // Requests go to the endpoint given by DateUtil.getServerUrl(), and bodies are converted
        // with the Gson instance built here.
        mService = new RestAdapter.Builder()
                .setConverter(new GsonConverter(new GsonBuilder().serializeNulls().create()))
                .setEndpoint(DateUtil.getServerUrl())
                .build().create(IWebService.class);
        // The current store from DataStoreHub is cast to ProfileStore, so construction throws
        // ClassCastException if that store is of another type.
        mMemberProf = (ProfileStore) new DataStoreHub(mContext, 0).getCurrentStore();
    }

    private final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Content-Encoding", "gzip");
        }
    };

    /**
     * @param pCode 產品序號
     * @param planType 服務計畫
     * response is empty
     */
    public void createProductCode(final String pCode, final String planType) {
        // The body takes plan type first and product code second, the reverse of this method's
        // parameter order.
        CreateCodeRequest request = new CreateCodeRequest(planType, pCode);
        // Only onSuccess is overridden, and its body is empty, so this class broadcasts nothing
        // for this call, not even ACTION_CREATE_PRODUCT_CODE.
        mService.createProductCode(request, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void avoid, Response response) {

            }
        });
    }

    /**
     * Queries the service status and broadcasts ACTION_GET_SERVICE_STATUS.
     */
    public void getServiceStatus() {
        // The Status body is never read. Only which callback path runs decides what gets
        // broadcast.
        mService.getServiceStatus(new ApiCallback<Status>() {
            @Override
            public void onSuccess(Status st, Response response) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(true));
                data.put(EXTRA_HTTP_STATUS, new Integer(200));
                // Success carries just status true and HTTP 200; no further data is attached.
                sendResultIntent(ACTION_GET_SERVICE_STATUS, data);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                // On the onFail path the HTTP status is fixed at 200 and the failure is carried by
                // EXTRA_ERROR_CODE. Every onFail in this class follows this pattern.
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(false));
                data.put(EXTRA_HTTP_STATUS, new Integer(200));
                data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                sendResultIntent(ACTION_GET_SERVICE_STATUS, data);
            }
            @Override
            public void onError(int httpErrCode, String errMsg) {
                // On the onError path the given HTTP code replaces 200 and no error code is added.
                // Receivers must read EXTRA_STATUS first, since a status of 200 alone does not
                // mean success.
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(false));
                data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                sendResultIntent(ACTION_GET_SERVICE_STATUS, data);
            }
        });
    }

    /**
     * @param pCode 產品序號
     */
    public void resetProductCode(String pCode) {
        // As in createProductCode, only an empty onSuccess is overridden, so no
        // ACTION_RESET_PRODUCT_CODE broadcast comes from this class.
        mService.resetProductCode(pCode, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void avoid, Response response) {

            }
        });
    }

    /**
     * @param mcList MC periods to push
     * @param deletedIds ids of the periods to delete
     */
    public void pushMCPeriods(ArrayList<MCDataStructure> mcList,
                              final ArrayList<String> deletedIds) {
        // Member-scoped calls read the id and secret first. If either is null the method returns
        // at once, with no request and no broadcast, so a receiver waiting on the action hears
        // nothing.
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        // The method string and path given to DigestCreator are written out here, apart from the
        // route IWebService declares, so editing either one leaves the other unchanged.
        final String pushMCUrl = "/v1/members/" + memberId + "/periods";
        // Periods carries both the periods to send and the ids to delete in a single body, so one
        // request covers both.
        Periods periods = new Periods(mcList, deletedIds);
        mService.pushPeriods(DigestCreator.newDigest(memberId, secret, "POST", pushMCUrl),
                memberId, periods,
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String syncNum, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // The server's reply string goes out as EXTRA_SYNC_NUM. pushRecords
                        // instead passes its reply as EXTRA_SYNC_AT.
                        data.put(EXTRA_SYNC_NUM, syncNum);
                        sendResultIntent(ACTION_PUSH_MC_PERIODS, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PUSH_MC_PERIODS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PUSH_MC_PERIODS, data);
                    }
                });
    }

    /**
     * @param records Records to push
     * @param deletedDates measured dates of the records to delete
     */
    public void pushRecords(ArrayList<RecordStructure> records,
                            final ArrayList<String> deletedDates) {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        // Records are POSTed under the member's records path, and the digest is signed with "POST"
        // to match.
        final String pushRecordUrl = "/v1/members/" + memberId + "/records";
        // Records pairs the records to send with the measured dates to delete, in one body.
        Records recordsObj = new Records(records, deletedDates);
        mService.pushRecords(DigestCreator.newDigest(memberId, secret, "POST", pushRecordUrl),
                memberId, recordsObj,
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String r, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_SYNC_AT, r);
                        sendResultIntent(ACTION_PUSH_RECORDS, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PUSH_RECORDS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PUSH_RECORDS, data);
                    }
                });
    }

    /**
     * @param email 用戶通訊信箱
     * @param type 登入方式
     * @param password 使用者自訂義密碼
     * @param productCode 產品序號
     * @param phoneId 手機識別碼
     * @param bbtId BBT id
     * response data: RegisterInfo
     */
    public void registerUser(String email, String type, String password,
                              String productCode, String phoneId, String bbtId) {
        // No profile guard here. Registration sends only what is passed in, so it can run before
        // the store holds any member id or secret.
        RegisterRequest request = new RegisterRequest(email, type, password,
                productCode, phoneId, bbtId);
        mService.registerUser(request, new ApiCallback<RegisterInfo>() {
            @Override
            public void onSuccess(RegisterInfo data, Response r) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(true));
                extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                // Receivers depend on this array's order: 0 member_id, 1 secret, 2 registered_at,
                // 3 last_name, 4 first_name, 5 birthday, 6 bbt_id, 7 phone_id, 8 is_allow_migrate
                // as the text "true" or "false". loginUser and getUser use the same order.
                if (data != null) {
                    String strs[] = new String[] {
                            data.user.member_id, data.user.secret,
                            data.user.registered_at, data.user.last_name,
                            data.user.first_name, data.user.birthday,
                            data.user.bbt_id, data.user.phone_id,
                            (data.user.is_allow_migrate ? "true" : "false")
                    };
                    extras.put(EXTRA_USER_PROFILE, strs);
                    // Settings array order: 0 alarm_sound_vol and 4 sync_sound_vol as decimal
                    // text, 1 alarm_at, 2 member_id, 3 is_backlight as "true" or "false", 5
                    // modified_at. A volume of 3, for example, becomes "3". loginUser uses the
                    // same order.
                    strs = new String[] {
                            String.valueOf(data.setting.alarm_sound_vol), data.setting.alarm_at,
                            data.setting.member_id, (data.setting.is_backlight ? "true" : "false"),
                            String.valueOf(data.setting.sync_sound_vol), data.setting.modified_at
                    };
                    extras.put(EXTRA_BBT_PREF_SETTINGS, strs);
                }
                // When data is null the broadcast still reports success but carries neither array,
                // so receivers must check that the arrays exist before indexing them.
                sendResultIntent(ACTION_REGISTER_USER, extras);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(false));
                extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                // errCode is autoboxed to Integer here, so sendResultIntent still stores it as an
                // int extra, just as the explicit new Integer calls elsewhere do.
                extras.put(EXTRA_ERROR_CODE, errCode);
                sendResultIntent(ACTION_REGISTER_USER, extras);
            }
            @Override
            public void onError(int httpErrCode, String errMsg) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(false));
                extras.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                sendResultIntent(ACTION_REGISTER_USER, extras);
            }
        });
    }

    /**
     * @param code 產品序號
     * response data:  ProductCodeStatus
     */
    public void getProductCodeStatus(final String code) {
        // No profile guard; the product code alone identifies the query, so this works before
        // login.
        mService.getProductCodeStatus(code, new ApiCallback<ProductCodeStatus>() {
            @Override
            public void onSuccess(ProductCodeStatus data, Response r) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(true));
                extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                if (code != null) {
                    // sendResultIntent puts each field by its runtime type and skips nulls, so any
                    // field the reply leaves null is simply absent from the intent.
                    extras.put(EXTRA_PRODUCT_CODE, data.code);
                    extras.put(EXTRA_PLAN_TYPE, data.type);
                    extras.put(EXTRA_ISSUED_AT, data.issued_at);
                    extras.put(EXTRA_ACTIVATED_AT, data.activated_at);
                    extras.put(EXTRA_ACTIVATED_BY, data.activated_by);
                }
                sendResultIntent(ACTION_GET_PRODUCT_CODE_STATUS, extras);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(false));
                extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                extras.put(EXTRA_ERROR_CODE, errCode);
                sendResultIntent(ACTION_GET_PRODUCT_CODE_STATUS, extras);
            }
            @Override
            public void onError(int httpErrCode, String errMsg) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put(EXTRA_STATUS, new Boolean(false));
                extras.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                sendResultIntent(ACTION_GET_PRODUCT_CODE_STATUS, extras);
            }
        });
    }

    /**
     * @param type 登入方式
     * @param email 用戶通訊信箱
     * @param password 使用者自訂義密碼
     * response data: RegisterInfo
     */
    public void loginUser(final String type, final String email, String password) {
        // Credentials travel as a BasicAuth object with the login type, not through the profile
        // store, so this call works before any member id or secret is stored.
        mService.loginUser(type, new BasicAuth(email, password),
                new ApiCallback<RegisterInfo>() {
                    @Override
                    public void onSuccess(RegisterInfo data, Response r) {
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put(EXTRA_STATUS, new Boolean(true));
                        extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // Same two arrays in the same index order as registerUser. On success with
                        // a null body, neither array is sent.
                        if (data != null) {
                            String strs[] = new String[] {
                                    data.user.member_id, data.user.secret, data.user.registered_at,
                                    data.user.last_name, data.user.first_name,
                                    data.user.birthday, data.user.bbt_id, data.user.phone_id,
                                    (data.user.is_allow_migrate ? "true" : "false")
                            };
                            extras.put(EXTRA_USER_PROFILE, strs);
                            strs = new String[] {
                                    String.valueOf(data.setting.alarm_sound_vol),
                                    data.setting.alarm_at, data.setting.member_id,
                                    (data.setting.is_backlight ? "true" : "false"),
                                    String.valueOf(data.setting.sync_sound_vol),
                                    data.setting.modified_at
                            };
                            extras.put(EXTRA_BBT_PREF_SETTINGS, strs);
                        }
                        sendResultIntent(ACTION_LOGGIN_USER, extras);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put(EXTRA_STATUS, new Boolean(false));
                        extras.put(EXTRA_HTTP_STATUS, new Integer(200));
                        extras.put(EXTRA_ERROR_CODE, errCode);
                        sendResultIntent(ACTION_LOGGIN_USER, extras);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> extras = new HashMap<>();
                        extras.put(EXTRA_STATUS, new Boolean(false));
                        extras.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_LOGGIN_USER, extras);
                    }
                });
    }

    /**
     * @param alarmSoundVol BBT鬧鐘音效大小設定
     * @param syncSoundVol BBT 同步音效大小設定
     * @param alarmAt BBT鬧鐘時間設定
     * @param isBacklight BBT背光
     * @param modifiedAt 更動時間
     * response data: string then this API has been executed successfully
     */
    public void pushPrefSettings(int alarmSoundVol, int syncSoundVol, String alarmAt,
                                 boolean isBacklight, String modifiedAt) {
        // Returns silently without a member id and secret, as every member-scoped call does.
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        final String setBBTSettingUrl = "/v1/members/" + memberId + "/setting";
        // The last constructor argument is null; because of serializeNulls it is still sent as a
        // JSON null field.
        PrefSettings settings = new PrefSettings(alarmSoundVol, syncSoundVol,
                alarmAt, isBacklight, modifiedAt, null);
        // Settings are written with PUT, so the digest gets "PUT", while pullPrefSettings signs
        // the same path with "GET".
        mService.setSetting(DigestCreator.newDigest(memberId, secret, "PUT", setBBTSettingUrl),
                memberId, settings, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String syncAt, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // The reply string is broadcast as EXTRA_SYNC_AT.
                        data.put(EXTRA_SYNC_AT, syncAt);
                        sendResultIntent(ACTION_PUSH_PREF_SETTINGS, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PUSH_PREF_SETTINGS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PUSH_PREF_SETTINGS, data);
                    }
                });
    }

    /**
     * Fetches the user profile and broadcasts it with ACTION_GET_USER.
     */
    public void getUser() {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        // The bare member path serves both reading, signed "GET" here, and writing, signed "PUT"
        // in setUser.
        final String getUserUrl = "/v1/members/" + memberId;
        mService.getUser(DigestCreator.newDigest(memberId, secret, "GET", getUserUrl), memberId,
                new ApiCallback<User>() {
                    @Override
                    public void onSuccess(User user, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // Only the nine-slot profile array is sent, in the same order as
                        // registerUser; there is no settings array on this action.
                        if (user != null) {
                            String strs[] = new String[] {
                                    user.member_id, user.secret, user.registered_at,
                                    user.last_name, user.first_name, user.birthday,
                                    user.bbt_id, user.phone_id,
                                    (user.is_allow_migrate ? "true" : "false")
                            };
                            data.put(EXTRA_USER_PROFILE, strs);
                        }
                        sendResultIntent(ACTION_GET_USER, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_GET_USER, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_GET_USER, data);
                    }
                });
    }

    /**
     * @param registered_at 建檔時間
     * @param last_name 使用者姓氏
     * @param first_name 使用者名字
     * @param birthday 使用者生日
     * response data: string then this API has been executed successfully
     */
    public void setUser(String registered_at, String last_name, String first_name, String birthday) {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        final String setUserUrl = "/v1/members/" + memberId;
        // Besides the four edited fields, the body includes the member id and secret read from the
        // store.
        User user = new User(memberId, secret, registered_at, last_name, first_name, birthday);
        mService.setUser(DigestCreator.newDigest(memberId, secret, "PUT", setUserUrl),
                memberId, user, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String syncAt, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // As with the settings push, the reply string is forwarded as
                        // EXTRA_SYNC_AT.
                        data.put(EXTRA_SYNC_AT, syncAt);
                        sendResultIntent(ACTION_SET_USER, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_SET_USER, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_SET_USER, data);
                    }
                });
    }

    /**
     * Fetches the BBT settings and broadcasts them with ACTION_PULL_PREF_SETTINGS.
     */
    public void pullPrefSettings() {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        final String getBBTSettingUrl = "/v1/members/" + memberId + "/setting";
        mService.getSetting(DigestCreator.newDigest(memberId, secret, "GET", getBBTSettingUrl),
                memberId, new ApiCallback<PrefSettings>() {
                    @Override
                    public void onSuccess(PrefSettings setting, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        // Unlike registration and login, settings go out as separate extras, each
                        // by its own type rather than as a string array, so receivers read them
                        // with the matching typed getters.
                        if (setting != null) {
                            data.put(EXTRA_ALARM_SOUND_VOL, setting.alarm_sound_vol);
                            data.put(EXTRA_SYNC_SOUND_VOL, setting.sync_sound_vol);
                            data.put(EXTRA_ALARM_TIME, setting.alarm_at);
                            data.put(EXTRA_IS_BACKLIGHT_ENABLED, setting.is_backlight);
                            data.put(EXTRA_MODIFIED_AT, setting.modified_at);
                        }
                        sendResultIntent(ACTION_PULL_PREF_SETTINGS, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PULL_PREF_SETTINGS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PULL_PREF_SETTINGS, data);
                    }
                });
    }

    /**
     * Fetches all records and broadcasts them in chunks with ACTION_PULL_RECORDS.
     */
    public void pullRecords() {
        // Slice size: the pulled list is broadcast in pieces of at most five records.
        final int PULL_RECORD_MAX = 5;
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        final String getRecordUrl = "/v1/members/" + memberId + "/records";
        mService.pullRecords(DigestCreator.newDigest(memberId, secret, "GET", getRecordUrl),
                memberId, new ApiCallback<List<RecordStructure>>() {
                    @Override
                    public void onSuccess(List<RecordStructure> recordList, Response response) {
                        // Cuts the list into half-open slices [from, to), one broadcast each. With
                        // 12 records the slices are [0,5) and [5,10), then to is clipped to 12 for
                        // [10,12). After the third broadcast, from becomes 15 and the loop ends.
                        // Every broadcast carries the total 12.
                        int from = 0;
                        while (true) {
                            int to = from + PULL_RECORD_MAX;
                            // A null list still yields one broadcast: to is set to 0, the slice is
                            // empty and the total is 0. An empty list gives the same result,
                            // because to is clipped to size 0.
                            if (recordList == null) {
                                to = 0;
                            } else if (from + PULL_RECORD_MAX > recordList.size()) {
                                to = recordList.size();
                            }
                            ArrayList<RecordStructure> records =
                                    new ArrayList<>(to - from);
                            if (recordList != null) {
                                records.addAll(recordList.subList(from, to));
                            }
                            HashMap<String, Object> data = new HashMap<>();
                            data.put(EXTRA_STATUS, new Boolean(true));
                            data.put(EXTRA_HTTP_STATUS, new Integer(200));
                            data.put(EXTRA_RECORD_DATA, records);
                            // The total comes from the full list, not the slice, so it stays the
                            // same across all broadcasts of one pull.
                            data.put(EXTRA_NUM_OF_ALL_DATA, new Integer(recordList == null ? 0 : recordList.size()));
                            sendResultIntent(ACTION_PULL_RECORDS, data);
                            // The end test runs after the broadcast, so on success at least one
                            // broadcast is always sent.
                            from += PULL_RECORD_MAX;
                            if (recordList == null || from >= recordList.size()) {
                                break;
                            }
                            // DateUtil.sleep(200) is called between slices, never after the last
                            // one.
                            DateUtil.sleep(200);
                        }
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PULL_RECORDS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PULL_RECORDS, data);
                    }
                });
    }

    /**
     * Fetches all MC periods and broadcasts them in chunks with ACTION_PULL_MC_PERIODS.
     */
    public void pullMCPeriods() {
        final int PULL_PERIOD_MAX = 5;                                                              // periods per broadcast
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        if (memberId == null || secret == null) return;
        final String getPeriodsUrl = "/v1/members/" + memberId + "/periods";
        mService.pullPeriods(DigestCreator.newDigest(memberId, secret, "GET", getPeriodsUrl),
                memberId, new ApiCallback<List<MCDataStructure>>() {
                    @Override
                    public void onSuccess(List<MCDataStructure> periodList,
                                          Response response) {
                        // Slices the list the same way as pullRecords. With 7 periods the slices
                        // are [0,5) and [5,7), each broadcast carrying total 7. A null or empty
                        // list gives a single broadcast with total 0 and no list extra.
                        int from = 0;
                        while (true) {
                            int to = from + PULL_PERIOD_MAX;
                            if (periodList == null) {
                                to = 0;
                            } else if (from + PULL_PERIOD_MAX > periodList.size()) {
                                to = periodList.size();
                            }
                            ArrayList<MCDataStructure> periods =
                                    new ArrayList<>(to - from);
                            if (periodList != null) {
                                periods.addAll(periodList.subList(from, to));
                            }
                            HashMap<String, Object> data = new HashMap<>();
                            data.put(EXTRA_STATUS, new Boolean(true));
                            data.put(EXTRA_HTTP_STATUS, new Integer(200));
                            // Periods reuse the EXTRA_RECORD_DATA key. sendResultIntent tells them
                            // apart from records only by the type of the first element, and
                            // receivers by the action.
                            data.put(EXTRA_RECORD_DATA, periods);
                            data.put(EXTRA_NUM_OF_ALL_DATA, new Integer(periodList == null ? 0 : periodList.size()));
                            sendResultIntent(ACTION_PULL_MC_PERIODS, data);
                            from += PULL_PERIOD_MAX;
                            if (periodList == null || from >= periodList.size()) {
                                break;
                            }
                            DateUtil.sleep(200);
                        }

                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_PULL_MC_PERIODS, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_PULL_MC_PERIODS, data);
                    }
                });
    }

    /**
     * @param newPassword 新密碼
     */
    public void changePassword(final String newPassword) {
        // The email comes from the store and is paired with the new password in the body. Only
        // member id and secret are checked before sending.
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        final String email = mMemberProf.getEmail();
        if (memberId == null || secret == null) return;
        final String authType = "basic";
        // The digest path includes the query string type=basic, while authType is also passed to
        // editPassword as a separate argument.
        final String editPasswordUrl = "/v1/members/" + memberId + "/password?type=" + authType;
        BasicAuth basicAuth = new BasicAuth(email, newPassword);
        mService.editPassword(DigestCreator.newDigest(memberId, secret, "PUT", editPasswordUrl),
                authType, memberId, basicAuth, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String t, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        sendResultIntent(ACTION_CHANGE_PASSWORD, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_CHANGE_PASSWORD, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_CHANGE_PASSWORD, data);
                    }
                });
    }

    /**
     * @param product_code BBT序號
     * @param bbt_id  BBT id
     */
    public void replaceBBT(String product_code, String bbt_id) {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        // The User body is filled before the guard, but the guard still stops the request when
        // member id or secret is null.
        User user = new User(memberId, secret);
        user.bbt_id = bbt_id;
        user.product_code = product_code;
        if (memberId == null || secret == null) return;
        // POSTed under the member's setting path, with product code and BBT id taken from the
        // caller.
        final String replaceBBTUrl = "/v1/members/" + memberId + "/setting/replace";
        mService.replaceBBT(DigestCreator.newDigest(memberId, secret, "POST", replaceBBTUrl),
                memberId, user, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String t, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        sendResultIntent(ACTION_REPLACE_BBT, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_REPLACE_BBT, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_REPLACE_BBT, data);
                    }
                });
    }

    /**
     * Migrates the member to the phone id stored in the profile.
     */
    public void migratePhone() {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        // The phone id sent is whatever the store holds at the moment of the call.
        final String phone_id = mMemberProf.getPhoneId();
        User user = new User(memberId, secret);
        user.phone_id = phone_id;
        if (memberId == null || secret == null) return;
        final String migrateUrl = "/v1/members/" + memberId + "/migrate";
        mService.migratePhone(DigestCreator.newDigest(memberId, secret, "POST", migrateUrl),
                memberId, user, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String t, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        sendResultIntent(ACTION_MIGRATE_PHONE, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_MIGRATE_PHONE, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_MIGRATE_PHONE, data);
                    }
                });
    }

    /**
     * @param bbt_id BBT id
     */
    public void upgradePhone(String bbt_id) {
        final String memberId = mMemberProf.getMemberId();
        final String secret = mMemberProf.getSecret();
        // Product code and phone id come from the store, while the BBT id comes from the caller.
        final String productCode = mMemberProf.getProductCode();
        final String phone_id = mMemberProf.getPhoneId();
        User user = new User(memberId, secret);
        user.phone_id = phone_id;
        user.product_code = productCode;
        user.bbt_id = bbt_id;
        if (memberId == null || secret == null) return;
        final String upgradeUrl = "/v1/members/" + memberId + "/upgrade";
        mService.upgradePhone(DigestCreator.newDigest(memberId, secret, "POST", upgradeUrl),
                memberId, user, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String t, Response response) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(true));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        sendResultIntent(ACTION_UPGRADE_PHONE, data);
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(200));
                        data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                        sendResultIntent(ACTION_UPGRADE_PHONE, data);
                    }
                    @Override
                    public void onError(int httpErrCode, String errMsg) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put(EXTRA_STATUS, new Boolean(false));
                        data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                        sendResultIntent(ACTION_UPGRADE_PHONE, data);
                    }
                });
    }

    /**
     * @param file file name of the log, removed after a successful upload
     * @param log log in text format
     */
    public void reportLog(final String file, String log) {
        // No member guard: only the email is read, and the log is tagged with the type "ble" and
        // sent even when the email is null.
        final String email = mMemberProf.getEmail();
        HaoYunLaiLog haoyunlai_log = new HaoYunLaiLog(email, "ble", log);
        mService.reportLog(haoyunlai_log, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void t, Response response) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(true));
                data.put(EXTRA_HTTP_STATUS, new Integer(200));
                // The file is deleted only after a successful upload; on onFail or onError it is
                // left in place. The delete runs before the broadcast, so a receiver can already
                // see the file gone.
                AppInitializer.deleteLog(file);
                sendResultIntent(ACTION_REPORT_LOG, data);
            }
            @Override
            public void onFail(int errCode, String errMsg) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(false));
                data.put(EXTRA_HTTP_STATUS, new Integer(200));
                data.put(EXTRA_ERROR_CODE, new Integer(errCode));
                sendResultIntent(ACTION_REPORT_LOG, data);
            }
            @Override
            public void onError(int httpErrCode, String errMsg) {
                HashMap<String, Object> data = new HashMap<>();
                data.put(EXTRA_STATUS, new Boolean(false));
                data.put(EXTRA_HTTP_STATUS, new Integer(httpErrCode));
                sendResultIntent(ACTION_REPORT_LOG, data);
            }
        });
    }

    /**
     * Broadcasts the result of a web API call, putting each value
     * into the intent by its type.
     */
    final void sendResultIntent(String action, HashMap<String, Object> datas) {
        if (null == action) return;

        Intent i = new Intent(action);
        // setPackage limits delivery to receivers in this app's own package, so the profile array,
        // which holds the secret, is not resolved to other apps.
        i.setPackage(mContext.getPackageName());
        ArrayList periods;
        if (datas != null) {
            // Each entry is put by its runtime type. Map order does not matter because every key
            // is distinct.
            Iterator it = datas.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = datas.get(key);
                if (value instanceof String) {
                    i.putExtra(key, (String)value);
                } else if (value instanceof Integer) {
                    i.putExtra(key, ((Integer) value).intValue());
                } else if (value instanceof Boolean) {
                    i.putExtra(key, ((Boolean) value).booleanValue());
                } else if (value instanceof String[]) {
                    String[] info = (String[]) value;
                    i.putExtra(key, info);
                } else if (((periods = ((ArrayList) value)) != null) &&
                        periods.size() > 0 && periods.get(0) instanceof MCDataStructure) {
                    /// If mc-data then get here
                    Bundle bundle = new Bundle();
                    // putParcelableArrayList needs Parcelable elements. The list goes into a
                    // Bundle merged by putExtras, so it sits beside the other extras under its own
                    // key. Only a non-empty list is recognised, by the class of element 0.
                    bundle.putParcelableArrayList(key, (ArrayList) value);
                    i.putExtras(bundle);
                } else if (((periods = ((ArrayList) value)) != null) &&
                        periods.size() > 0 && periods.get(0) instanceof RecordStructure) {
                    /// If it's record-data then get here
                    Bundle bundle = new Bundle();
                    // Records take the same Bundle path as periods. A null value fails every
                    // instanceof test and the non-null check, so it adds nothing.
                    bundle.putParcelableArrayList(key, (ArrayList) value);
                    i.putExtras(bundle);
                }
            }

            // One broadcast per call, sent only after all entries are copied into the intent.
            mContext.sendBroadcast(i);
        }
    }

}
