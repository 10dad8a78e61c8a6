/*
 * Body of createProductCode, carrying a code and its type.
 */
package com.dradavel.omron.webapiutil;

public class CreateCodeRequest {

    public String type;
    public String code;

    public CreateCodeRequest(String type, String code) {
        this.type = type;
        this.code = code;
    }
}
