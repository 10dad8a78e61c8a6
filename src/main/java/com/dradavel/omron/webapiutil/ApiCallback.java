/*
 * Adapts Retrofit's Callback to the service's reply envelope of status, error and result. A parsed
 * reply is sent to onSuccess, onFail or onError according to its status string, and transport
 * failures go to onError. Subclasses must implement onSuccess; the other two hooks do nothing
 * unless overridden.
 */
package com.dradavel.omron.webapiutil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ApiCallback<T> implements Callback<ApiCallback.ApiResponse<T>> {

    /**
     * The reply shape every endpoint uses: result holds the typed payload, and error is read only
     * when status is "fail".
     */
    public static class ApiResponse<T> {

        public String status;
        public Error error;
        public T result;

    }

    public abstract void onSuccess(T result, Response response);

    public void onFail(int code, String description) {
    }

    public void onError(int code, String description) {
    }


    @Override
    public void success(ApiResponse<T> tApiResponse, Response response) {

        if (tApiResponse.status.equals("ok")) {
            onSuccess(tApiResponse.result, response);
        } else if (tApiResponse.status.equals("fail")) {
            onFail(tApiResponse.error.code, tApiResponse.error.description);
        } else {
            // Any status other than "ok" or "fail" is reported with code 999 and the HTTP reason
            // phrase.
            onError(999, response.getReason() + " Unknown Error");
        }
    }

    @Override
    public void failure(RetrofitError error) {

        // When an HTTP response exists, its status code is passed on; failures with no response
        // fall back to code 999.
        if (error.getResponse() != null) {
            onError(error.getResponse().getStatus(), error.toString());
        } else {
            onError(999, error.getMessage() + "Unknown Error");
        }
    }
}
