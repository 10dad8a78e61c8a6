/*
 * Reply of loginUser and registerUser, pairing the member's User with its PrefSettings.
 */
package com.dradavel.omron.webapiutil;

public class RegisterInfo {

    public User user;
    public PrefSettings setting;

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "user=" + user +
                ", setting=" + setting +
                '}';
    }
}
