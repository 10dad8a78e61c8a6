/*
 * Reply of getProductCodeStatus: the code and its type, when it was issued and activated, and by
 * whom, all held as strings. toString capitalizes the labels.
 */
package com.dradavel.omron.webapiutil;

public class ProductCodeStatus {

    public String code;
    public String type;
    public String issued_at;
    public String activated_at;
    public String activated_by;

    @Override
    public String toString() {
        return "ProductCodeStatus{" +
                "Code='" + code + '\'' +
                ", Type='" + type + '\'' +
                ", Issued_at='" + issued_at + '\'' +
                ", Activated_at='" + activated_at + '\'' +
                ", Activated_by='" + activated_by + '\'' +
                '}';
    }
}
