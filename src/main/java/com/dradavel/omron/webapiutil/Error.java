/*
 * Error detail of a "fail" envelope; ApiCallback passes code and description to onFail.
 */
package com.dradavel.omron.webapiutil;

public class Error {

    public Integer code;
    public String description;

    @Override
    public String toString() {
        return "Error{" +
                "error_code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
