/*
 * Body of registerUser: email and password, the login type, a product code, and the phone_id and
 * bbt_id values, all as strings.
 */
package com.dradavel.omron.webapiutil;

public class RegisterRequest {

    public String email;
    public String type;
    public String password;
    public String product_code;
    public String phone_id;
    public String bbt_id;

    public RegisterRequest(String email, String type, String password, String product_code, String phone_id, String bbt_id) {
        this.email = email;
        this.type = type;
        this.password = password;
        this.product_code = product_code;
        this.phone_id = phone_id;
        this.bbt_id = bbt_id;
    }
}
