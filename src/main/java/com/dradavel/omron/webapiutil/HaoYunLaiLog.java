/*
 * Immutable body posted to /v1/report, which tags a log text with an email and a type.
 */
package com.dradavel.omron.webapiutil;

public class HaoYunLaiLog {
    public final String email;
    public final String type;
    public final String log;

    public HaoYunLaiLog(String email, String type, String log) {
        this.email = email;
        this.type = type;
        this.log = log;
    }
}
