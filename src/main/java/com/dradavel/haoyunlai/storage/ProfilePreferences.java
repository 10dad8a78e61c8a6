/*
 * Stores each member-profile field as a string under its own key in the private
 * "MemberProfileManager" preferences, through DataStoreHub. Each setter checks its value before
 * writing, returns false on rejection and leaves the earlier stored value in place. Most getters
 * log the value they read and return null for a field that was never set. The migration flag is
 * kept as "true" or "false", and a null or empty BBT ID or a null register time clears the stored
 * key.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradavel.haoyunlai.util.DateUtil;

class ProfilePreferences implements ProfileStore {
    private SharedPreferences preferences = null;
    private Context mContext = null;

    public ProfilePreferences(Context context) {
        mContext = context;
        preferences = mContext.getSharedPreferences("MemberProfileManager", Context.MODE_PRIVATE);
    }

    @Override
    public boolean setProductCode(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set productCode = " + value);
        // The length must be exactly 40; a 39- or 41-character code is rejected.
        if (null == value || value.length() != 40) {
            ok = false;
            DataStoreHub.logResult("set productCode = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "product code", value);
            DataStoreHub.logResult("set productCode = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getProductCode() {
        String value = DataStoreHub.getPref(this.preferences, "product code");
        DataStoreHub.logMessage("getProductCode = " + value);
        return value;
    }

    @Override
    public boolean setProductCodeType(String value) {
        boolean result = false;
        DataStoreHub.logMessage("set productCode type = " + value);
        if (null == value) {
            result = false;
            DataStoreHub.logResult("set productCode type = " + value, false);
        } else {
            result = true;
            DataStoreHub.putPref(this.preferences, "product code type", value);
            DataStoreHub.logResult("set productCode type = " + value, true);
        }
        return result;
    }

    @Override
    public boolean setEmail(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set email = " + value);
        // The null test runs first, so isValidEmail never receives null; a value that passes
        // isValidEmail is still rejected when it is longer than 320 characters.
        if (null == value || !DateUtil.isValidEmail(value) || 320 < value.length()) {
            ok = false;
            DataStoreHub.logResult("set email = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "email", value);
            DataStoreHub.logResult("set email = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getEmail() {
        String value = DataStoreHub.getPref(this.preferences, "email");
        DataStoreHub.logMessage("getEmail = " + value);
        return value;
    }

    @Override
    public boolean setPassword(String value) {
        boolean ok = true;
        // The value itself is left out of the log, and getPassword below does the same.
        DataStoreHub.logMessage("set passwd");
        // Like the product code, the password must be exactly 40 characters long.
        if (null == value || value.length() != 40) {
            ok = false;
            DataStoreHub.logResult("set passwd", ok);
        } else {
            DataStoreHub.putPref(this.preferences, "password", value);
            DataStoreHub.logResult("set passwd", ok);
        }
        return ok;
    }

    @Override
    public String getPassword() {
        String value = DataStoreHub.getPref(this.preferences, "password");
        DataStoreHub.logMessage("getPassword");
        return value;
    }

    @Override
    public boolean setFirstName(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set firstName = " + value);
        // Up to 100 characters are accepted and 101 are rejected; an empty name passes, unlike the
        // member ID.
        if (null == value || value.length() > 100) {
            ok = false;
            DataStoreHub.logResult("set firstName = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "first name", value);
            DataStoreHub.logResult("set firstName = " + value, ok);
        }

        return ok;
    }

    @Override
    public String getFirstName() {
        String value = DataStoreHub.getPref(this.preferences, "first name");
        DataStoreHub.logMessage("getFirstName = " + value);
        return value;
    }

    @Override
    public boolean setLastName(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set lastName = " + value);
        if (null == value || value.length() > 100) {
            ok = false;
            DataStoreHub.logResult("set lastName = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "last name", value);
            DataStoreHub.logResult("set lastName = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getLastName() {
        String value = DataStoreHub.getPref(this.preferences, "last name");
        DataStoreHub.logMessage("getLastName = " + value);
        return value;
    }

    @Override
    public boolean setBirthday(String value) {
        boolean result = false;
        DataStoreHub.logMessage("set birthday = " + value);
        // Only null is rejected; the birthday's format is not checked.
        if (null == value) {
            result = false;
            DataStoreHub.logResult("set birthday = null", result);
        } else {
            result = true;
            DataStoreHub.putPref(this.preferences, "birthday", value);
            DataStoreHub.logResult("set birthday = " + value, true);
        }
        return result;
    }

    @Override
    public String getBirthday() {
        String value = DataStoreHub.getPref(this.preferences, "birthday");
        DataStoreHub.logMessage("getBirthday = " + value);
        return value;
    }

    @Override
    public boolean setRegisterTime(String value) {
        boolean result = false;
        DataStoreHub.logMessage("set registerTime = " + value);
        // Null skips validation and removes the stored key, returning true; a non-null value is
        // stored only when isValidTimestamp accepts it, which takes only strings ending in 'Z'.
        if (null != value && !DataStoreHub.isValidTimestamp(value)) {
            result = false;
            DataStoreHub.logResult("set registerTime = " + value, result);
        } else {
            if (null == value) {
                DataStoreHub.removePref(this.preferences, "register time");
            } else {
                DataStoreHub.putPref(this.preferences, "register time", value);
            }

            result = true;
            DataStoreHub.logResult("set registerTime = " + value, true);
        }
        return result;
    }

    @Override
    public String getRegisterTime() {
        String value = DataStoreHub.getPref(this.preferences, "register time");
        DataStoreHub.logMessage("getRegisterTime = " + value);
        return value;
    }

    @Override
    public boolean setPhoneId(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set phoneID = " + value);
        // The phone ID and the account phone ID below must each be exactly 40 characters long.
        if (null == value || value.length() != 40) {
            ok = false;
            DataStoreHub.logResult("set phoneID = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "phone ID", value);
            DataStoreHub.logResult("set phoneID = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getPhoneId() {
        String value = DataStoreHub.getPref(this.preferences, "phone ID");
        DataStoreHub.logMessage("getPhoneID = " + value);
        return value;
    }

    @Override
    public boolean setAccountPhoneId(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set account phoneID = " + value);
        if (null == value || value.length() != 40) {
            ok = false;
            DataStoreHub.logResult("set account phoneID = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "account phone ID", value);
            DataStoreHub.logResult("set account phoneID = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getAccountPhoneId() {
        String value = DataStoreHub.getPref(this.preferences, "account phone ID");
        DataStoreHub.logMessage("getAccountPhoneID = " + value);
        return value;
    }

    /**
     * Both values are stored, and true is returned for either one.
     */
    @Override
    public boolean setAccountAllowedMigrated(boolean allowed) {
        DataStoreHub.logMessage("set account is allowed migrated = "
                + allowed);
        DataStoreHub.putPref(this.preferences, "account is allowed migrated",
                allowed ? "true" : "false");
        DataStoreHub.logResult(
                "set account is allowed migrated = "
                        + allowed, true);
        return true;
    }

    @Override
    public boolean isAccountAllowedMigrated() {
        String status = DataStoreHub.getPref(this.preferences, "account is allowed migrated");
        DataStoreHub.logMessage("getAccountIsAllowMigrate = " + status);
        // Only the exact text "true" counts, so a flag that was never set reads as false.
        return status != null && status.equals("true");
    }

    @Override
    public boolean setBbtId(String value) {
        DataStoreHub.logMessage("set bbtID = " + value);
        // A null or empty ID removes the stored key instead of being rejected; the log records
        // false, but the method still returns true to its caller.
        if (null == value || value.isEmpty()) {
            DataStoreHub.logResult("set bbtID = " + value, false);
            DataStoreHub.removePref(this.preferences, "bbt ID");
        } else {
            DataStoreHub.putPref(this.preferences, "bbt ID", value);
            DataStoreHub.logResult("set bbtID = " + value, true);
        }
        return true;
    }

    @Override
    public String getBbtId() {
        String value = DataStoreHub.getPref(this.preferences, "bbt ID");
        DataStoreHub.logMessage("getBBTID = " + value);
        return value;
    }

    @Override
    public boolean setMemberId(String value) {
        boolean ok = true;
        DataStoreHub.logMessage("set memberID = " + value);
        // An empty or null member ID is rejected and the stored one kept.
        if (null == value || value.isEmpty()) {
            ok = false;
            DataStoreHub.logResult("set memberID = " + value, ok);
        } else {
            DataStoreHub.putPref(this.preferences, "member ID", value);
            DataStoreHub.logResult("set memberID = " + value, ok);
        }
        return ok;
    }

    @Override
    public String getMemberId() {
        String value = DataStoreHub.getPref(this.preferences, "member ID");
        DataStoreHub.logMessage("getMemberID = " + value);
        return value;
    }

    @Override
    public boolean setSecret(String value) {
        boolean ok = true;
        // As with the password, the secret is never written into a log message.
        DataStoreHub.logMessage("set secret");
        if (null == value || value.isEmpty()) {
            ok = false;
            DataStoreHub.logResult("set secret", ok);
        } else {
            DataStoreHub.putPref(this.preferences, "secret", value);
            DataStoreHub.logResult("set secret", ok);
        }
        return ok;
    }

    @Override
    public String getSecret() {
        String value = DataStoreHub.getPref(this.preferences,"secret");
        DataStoreHub.logMessage("getSecret");
        return value;
    }
}
