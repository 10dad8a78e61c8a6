/*
 * Declares the member-profile fields, namely the account identifiers, credentials, names,
 * birthday, register time, BBT ID and migration flag, as string getters and setters; each setter
 * returns whether its value was accepted and stored.
 */
package com.dradavel.haoyunlai.storage;

public interface ProfileStore extends DataStore {

    String getProductCode();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getBirthday();

    String getRegisterTime();

    String getPhoneId();

    String getAccountPhoneId();

    boolean isAccountAllowedMigrated();

    String getBbtId();

    String getMemberId();

    String getSecret();

    boolean setAccountAllowedMigrated(boolean allowed);

    boolean setProductCode(String value);

    boolean setProductCodeType(String type);

    boolean setEmail(String value);

    boolean setPassword(String value);

    boolean setFirstName(String value);

    boolean setLastName(String value);

    boolean setBirthday(String value);

    boolean setRegisterTime(String value);

    boolean setPhoneId(String value);

    boolean setAccountPhoneId(String value);

    boolean setBbtId(String value);

    boolean setMemberId(String value);

    boolean setSecret(String value);

    String getPassword();
}
