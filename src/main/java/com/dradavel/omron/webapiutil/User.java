/*
 * Member profile exchanged with the service. It is returned by getUser and inside RegisterInfo,
 * and sent by setUser, migratePhone, upgradePhone and replaceBBT. Each of the four constructors
 * sets the string fields it does not take to null. None of them sets is_allow_migrate, so it
 * starts false.
 */
package com.dradavel.omron.webapiutil;

public class User {

    public String member_id;
    public String secret;
    public String registered_at;
    public String last_name;
    public String first_name;
    public String birthday;
    public String product_code;
    public String bbt_id;
    public String phone_id;
    public boolean is_allow_migrate;

    /**
     * Profile without device data: names, birthday and registration time, with bbt_id, phone_id
     * and product_code left null.
     */
    public User(String member_id, String secret, String registered_at, String last_name, String first_name, String birthday) {
        this.member_id = member_id;
        this.secret = secret;
        this.registered_at = registered_at;
        this.last_name = last_name;
        this.first_name = first_name;
        this.birthday = birthday;
        this.bbt_id = null;
        this.phone_id = null;
        this.product_code = null;
    }

    /**
     * Full profile. The parameters come in the order bbt_id, phone_id, product_code, unlike the
     * field order product_code, bbt_id, phone_id, so check positions when calling it.
     */
    public User(String member_id, String secret, String registered_at, String last_name, String first_name, String birthday, String bbt_id, String phone_id, String product_code) {
        this.member_id = member_id;
        this.secret = secret;
        this.registered_at = registered_at;
        this.last_name = last_name;
        this.first_name = first_name;
        this.birthday = birthday;
        this.bbt_id = bbt_id;
        this.phone_id = phone_id;
        this.product_code = product_code;
    }

    /**
     * Minimal identity of member_id and secret; every other string field is null.
     */
    public User(String member_id, String secret) {
        this.member_id = member_id;
        this.secret = secret;
        this.registered_at = null;
        this.last_name = null;
        this.first_name = null;
        this.birthday = null;
        this.bbt_id = null;
        this.phone_id = null;
        this.product_code = null;
    }

    /**
     * Identity plus product_code, with all other string fields null.
     */
    public User(String member_id, String secret, String product_code) {
        this.member_id = member_id;
        this.secret = secret;
        this.registered_at = null;
        this.last_name = null;
        this.first_name = null;
        this.birthday = null;
        this.bbt_id = null;
        this.phone_id = null;
        this.product_code = product_code;
    }

    /**
     * Lists every field in declaration order, and quotes is_allow_migrate even though it is a
     * boolean.
     */
    @Override
    public String toString() {
        return "User{" +
                "member_id='" + member_id + '\'' +
                ", secret='" + secret + '\'' +
                ", registered_at='" + registered_at + '\'' +
                ", last_name='" + last_name + '\'' +
                ", first_name='" + first_name + '\'' +
                ", birthday='" + birthday + '\'' +
                ", product_code='" + product_code + '\'' +
                ", bbt_id='" + bbt_id + '\'' +
                ", phone_id='" + phone_id + '\'' +
                ", is_allow_migrate='" + is_allow_migrate + '\'' +
                '}';
    }
}
