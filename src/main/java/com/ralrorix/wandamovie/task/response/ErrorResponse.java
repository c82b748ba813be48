/*
 * Reads an error code and a message out of a JSON error body into a read-only value object.
 */
package com.ralrorix.wandamovie.task.response;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {

    private static final String TAG = ErrorResponse.class.getSimpleName();


    private int     errorCode;
    private String  error;
    
    /**
     * Constructor
     */
    public ErrorResponse(JSONObject jsonObject) {
        try {
            // optInt falls back to 0 when error_code is missing or unreadable, so a code of 0 may
            // mean the key was absent.
            errorCode = jsonObject.optInt("error_code", 0);
            // getString throws when error is missing; the exception is only logged, leaving error
            // null while errorCode keeps the value already read.
            error =     jsonObject.getString("error");
        } catch (JSONException e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ErrorResponse [errorCode=" + errorCode + ", error=" + error
                + "]";
    }
    
    
    
}
