/*
 * Email and password pair sent as the body of loginUser and editPassword.
 */
package com.dradavel.omron.webapiutil;

public class BasicAuth {
    public String email;
    public String password;

    public BasicAuth(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
