/*
 * Relays account web API calls and their results between the app and a shared BBTWebAPICntl.
 * Public wrapper methods start requests on that instance, and its outcomes come back as
 * broadcasts. The receiver renames each broadcast into this package's action namespace, copies the
 * extras that action needs, and sends it on. Callers must call init before results are expected
 * and release once to stop listening. The static derive methods build upper-case SHA-1 hex keys
 * from a product code, phone number or password.
 */
package com.dradavel.haoyunlai.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;

import java.security.MessageDigest;

public class AccountController {
    /**
     * Shared web API instance taken from DataManager in initWebApi; every wrapper method forwards
     * to it.
     */
    private BBTWebAPICntl webApi = null;
    /**
     * Context used both to register the receiver and to send the translated broadcasts, so it must
     * outlive the registration.
     */
    Context mContext = null;
    private ProfileStore mMemberProf = null;


    /**
     * Kept as one final instance so that release unregisters exactly the receiver that init
     * registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 is the fallback when the incoming intent has no "http status" extra, and it is
            // the only value that selects the error path.
            int hstatus = intent.getIntExtra("http status", -1);
            if(hstatus == -1){
                String error = intent.getStringExtra("retrofit webapi error message");
                if( error !=null){
                    ;//retrofit error.
                }
                // The error broadcast carries no extras, so listeners cannot tell from it which
                // request failed.
                mContext.sendBroadcast(new Intent("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR"));
            }
            else {
                // A missing "status" extra counts as failure.
                boolean state = intent.getBooleanExtra("status", false) ? true : false;

                // Every translated result carries the renamed action and the success flag. The
                // branches below add only action-specific extras to this one intent before it is
                // sent.
                Intent i = new Intent("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
                i.putExtra("action name", toAccountAction(action));
                i.putExtra("status", state);

                // Product code creation, reset and service status results forward only the action
                // name and status.
                if (action.equals("com.dradavel.omron.util.ACTION_CREATE_PRODUCT_CODE")) {
                    ;
                } else if (action.equals("com.dradavel.omron.util.ACTION_GET_SERVICE_STATUS")) {
                    ;
                } else if (action.equals("com.dradavel.omron.util.ACTION_RESET_PRODUCT_CODE")) {
                    ;
                } else if (action.equals("com.dradavel.omron.util.ACTION_REGISTER_USER")) {
                    if (state == true) {
                        // On success the profile and BBT settings arrays are passed through
                        // unchanged. Either is null if the source intent lacks that extra.
                        String[] user_profile = intent.getStringArrayExtra("user profile");
                        String[] bbt_settings = intent.getStringArrayExtra("bbt pref settings");
                        i.putExtra("user profile", user_profile);
                        i.putExtra("bbt pref settings", bbt_settings);
                    } else {
                        // Each failure branch forwards the server error code, falling back to
                        // BBTWebAPICntl.ERR_UNKNOWN, together with the HTTP status that was
                        // already read.
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_GET_PRODUCT_CODE_STATUS")) {
                    if (state == true) {
                        String product_code = intent.getStringExtra("product code");
                        String plan_type = intent.getStringExtra("plan type");
                        String issued_at = intent.getStringExtra("issued at");
                        // The incoming key is spelled "activeated at" but is re-sent under
                        // "activated at", so listeners must read the latter.
                        String activeated_at = intent.getStringExtra("activeated at");
                        String activated_by = intent.getStringExtra("activated by");

                        i.putExtra("product code", product_code);
                        i.putExtra("plan type", plan_type);
                        i.putExtra("issued at", issued_at);
                        i.putExtra("activated at", activeated_at);
                        i.putExtra("activated by", activated_by);
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_LOGGIN_USER")) {
                    // Login results carry the same extras as registration: profile and settings
                    // arrays on success, error code and HTTP status on failure.
                    if (state == true) {
                        String[] user_profile = intent.getStringArrayExtra("user profile");
                        String[] bbt_settings = intent.getStringArrayExtra("bbt pref settings");
                        i.putExtra("user profile", user_profile);
                        i.putExtra("bbt pref settings", bbt_settings);
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_GET_USER")) {
                    // Get user differs from login by forwarding only the profile array, without
                    // BBT settings.
                    if (state == true) {
                        String[] user_profile = intent.getStringArrayExtra("user profile");
                        i.putExtra("user profile", user_profile);
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_SET_USER")) {
                    // For set user, password change, BBT replacement and phone migration or
                    // upgrade, success adds nothing beyond the status flag.
                    if (state == true) {
                        ;
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_CHANGE_PASSWORD")) {
                    if (state == true) {
                        ;
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_REPLACE_BBT")) {
                    if (state == true) {
                        ;
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_MIGRATE_PHONE")) {
                    if (state == true) {
                        ;
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                } else if (action.equals("com.dradavel.omron.util.ACTION_UPGRADE_PHONE")) {
                    if (state == true) {
                        ;
                    } else {
                        int error_code = intent.getIntExtra("error code", BBTWebAPICntl.ERR_UNKNOWN);
                        i.putExtra("error code", error_code);
                        i.putExtra("http status", hstatus);
                    }
                }
                // Sent for every non-error result. An action that matches no branch still goes out
                // with just its name and status.
                mContext.sendBroadcast(i);
            }
        }
    };


    /**
     * Maps each of the twelve source actions to the action with the same suffix in this package.
     * It yields an empty string when nothing matches, which the registered filter keeps from
     * happening.
     */
    final String toAccountAction(String action){
        String ret = "";
        if (action.equals("com.dradavel.omron.util.ACTION_CREATE_PRODUCT_CODE")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_CREATE_PRODUCT_CODE";
        } else if (action.equals("com.dradavel.omron.util.ACTION_GET_SERVICE_STATUS")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_GET_SERVICE_STATUS";
        } else if (action.equals("com.dradavel.omron.util.ACTION_RESET_PRODUCT_CODE")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_RESET_PRODUCT_CODE";
        } else if (action.equals("com.dradavel.omron.util.ACTION_REGISTER_USER")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_REGISTER_USER";
        } else if (action.equals("com.dradavel.omron.util.ACTION_GET_PRODUCT_CODE_STATUS")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_GET_PRODUCT_CODE_STATUS";
        } else if (action.equals("com.dradavel.omron.util.ACTION_LOGGIN_USER")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_LOGGIN_USER";
        } else if (action.equals("com.dradavel.omron.util.ACTION_GET_USER")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_GET_USER";
        } else if (action.equals("com.dradavel.omron.util.ACTION_SET_USER")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_SET_USER";
        } else if (action.equals("com.dradavel.omron.util.ACTION_CHANGE_PASSWORD")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_CHANGE_PASSWORD";
        } else if (action.equals("com.dradavel.omron.util.ACTION_REPLACE_BBT")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_REPLACE_BBT";
        } else if (action.equals("com.dradavel.omron.util.ACTION_MIGRATE_PHONE")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_MIGRATE_PHONE";
        } else if (action.equals("com.dradavel.omron.util.ACTION_UPGRADE_PHONE")) {
            ret = "com.dradavel.haoyunlai.account.ACTION_UPGRADE_PHONE";
        }
        return ret;
    }

    public AccountController(Context context){
        mContext = context;
        // The profile store is looked up through the application context with index 0, so it is
        // not tied to the caller's context lifetime.
        DataStoreHub dsp = new DataStoreHub(mContext.getApplicationContext(), 0);
        mMemberProf = (ProfileStore)dsp.getCurrentStore();

        // The constructor always fetches the web API, so the wrapper methods can be called without
        // init. Their results are only relayed after init has registered the receiver.
        initWebApi();
    }

    public void init() {
        // The filter lists exactly the actions handled by the receiver and by toAccountAction; a
        // new action must be added in all three places.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dradavel.omron.util.ACTION_CREATE_PRODUCT_CODE");
        filter.addAction("com.dradavel.omron.util.ACTION_GET_SERVICE_STATUS");
        filter.addAction("com.dradavel.omron.util.ACTION_RESET_PRODUCT_CODE");
        filter.addAction("com.dradavel.omron.util.ACTION_REGISTER_USER");
        filter.addAction("com.dradavel.omron.util.ACTION_GET_PRODUCT_CODE_STATUS");
        filter.addAction("com.dradavel.omron.util.ACTION_LOGGIN_USER");
        filter.addAction("com.dradavel.omron.util.ACTION_GET_USER");
        filter.addAction("com.dradavel.omron.util.ACTION_SET_USER");
        filter.addAction("com.dradavel.omron.util.ACTION_CHANGE_PASSWORD");
        filter.addAction("com.dradavel.omron.util.ACTION_REPLACE_BBT");
        filter.addAction("com.dradavel.omron.util.ACTION_MIGRATE_PHONE");
        filter.addAction("com.dradavel.omron.util.ACTION_UPGRADE_PHONE");
        // From API 33 a non-exported receiver only gets broadcasts from this app; older versions
        // use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public void release(){
        // Android throws IllegalArgumentException if this runs when the receiver is not
        // registered, for example twice or before init.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Null input yields null. Otherwise the code gets the suffix, the whole string is upper-cased,
     * and the result is hashed, so "ab12" and "AB12" both hash "AB12_1N1_BBT" and give the same
     * 40-character key.
     */
    public static String deriveBbtKey(final String product_code) {
        if (product_code == null) {
            return null;
        }

        String orgData = product_code + "_1N1_BBT";

        // Upper-casing before hashing makes the key ignore the letter case of the input.
        String result = sha1Hex(orgData.toUpperCase());
        return result == null ? null : result.toUpperCase();
    }

    /**
     * Same scheme as deriveBbtKey with the "_1N1_PHONE" suffix, so the same input string gives a
     * different key here than in the other derive methods.
     */
    public static String derivePhoneKey(final String phone_number) {
        if (phone_number == null) {
            return null;
        }

        String orgData = phone_number + "_1N1_PHONE";

        String result = sha1Hex(orgData.toUpperCase());
        return result == null ? null : result.toUpperCase();
    }

    /**
     * Same scheme with the "_1N1_PASSWORD" suffix. Case is folded before hashing, so passwords
     * that differ only in letter case give the same key.
     */
    public static String derivePasswordKey(final String password) {
        if (password == null) {
            return null;
        }

        String orgData = password + "_1N1_PASSWORD";

        String result = sha1Hex(orgData.toUpperCase());
        return result == null ? null : result.toUpperCase();
    }

    //wrapper functions for webApi's call.
    public void getServiceStatus(){
        webApi.getServiceStatus();
    }

    /**
     * Returns false and sends nothing if any argument is null. True only means the request was
     * started; the outcome arrives later as an ACTION_REGISTER_USER broadcast.
     */
    public boolean registerUser(String email, String password, String product_code, String phone_id, String bbt_id){
        boolean ret = false;
        if( email != null && password !=null && product_code != null && phone_id!=null && bbt_id != null){
            // "basic" goes in the second position here but in the first for loginUser, matching
            // each web API method's own parameter order.
            webApi.registerUser(email, "basic", password, product_code, phone_id, bbt_id);
            ret = true;
        }
        return ret;
    }

    public void getProductCodeStatus(String product_code){
        webApi.getProductCodeStatus(product_code);
    }

    public void loginUser(String email, String password){
        // The login result arrives asynchronously through the receiver, not as a return value.
        webApi.loginUser( "basic",email,password);
    }

    public void getUser(){
        webApi.getUser();
    }

    public void setUser(String registered_at, String last_name, String first_name, String birthday){
        webApi.setUser(registered_at, last_name,first_name,birthday);
    }

    public void changePassword(String new_password){
        webApi.changePassword(new_password);
    }

    public void replaceBBT(String product_code, String bbt_id){
        webApi.replaceBBT(product_code, bbt_id);
    }

    public void migratePhone(){
        webApi.migratePhone();
    }

    public void upgradePhone(String bbt_id){
        webApi.upgradePhone(bbt_id);
    }


    // Upper-case hex SHA-1 of the UTF-8 bytes; null on failure.
    private static String sha1Hex(String key) {
        // Stays null if hashing or encoding throws, and the derive methods pass that null on to
        // their callers.
        String sha1 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            // SHA-1 always produces 20 bytes, so the hex string is 40 characters.
            byte[] dat = digest.digest(key.getBytes("UTF-8"));

            StringBuilder builder = new StringBuilder();
            for (byte b1 : dat) {
                // For a Byte argument %02X formats negative values as unsigned, so -1 becomes "FF"
                // and each byte gives two upper-case digits.
                builder.append(String.format("%02X", b1));
            }
            sha1 = builder.toString();
        } catch (Exception e) {
        }
        return sha1;
    }

    private boolean initWebApi(){
        // Whatever DataManager holds is used as is, and the method reports true regardless.
        webApi = DataManager.getWebApi();
        return true;
    }


}
