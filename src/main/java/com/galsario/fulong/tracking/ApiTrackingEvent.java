/*
 * Holds one API call measurement as string fields and renders them as a comma-separated key=value
 * list. TrackingManager fills it through the setters and appends the rendered text after the
 * client info to form one report.
 */
package com.galsario.fulong.tracking;

import android.text.TextUtils;

public class ApiTrackingEvent {

    /**
     * Result codes are stored as their decimal text through setResult; TrackingManager picks one
     * from the HTTP status of the call.
     */
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_TIMEOUT = 2;
    public static final int RESULT_NO_RESPONSE  = 3;

    /**
     * Every field starts as an empty string, so an unset field renders as "key=" rather than
     * "key=null".
     */
    private String apiCode = "";
    private String result = "";
    private String time = "";
    private String error = "";
    private String code = "";
    private String survey = "";


    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public String toString() {
        // An empty or "0" api code is rejected with an AssertionError; reportApiCall catches it
        // and logs it, so no report is sent.
        if (TextUtils.isEmpty(apiCode) || apiCode.equals("0")) {
            throw new AssertionError("API tracking code should not be null or 0");
        }
        StringBuilder anex = new StringBuilder();
        // Example: api code 12, result 1 and time 85 with nothing else set give
        // "api=12,r=1,t=85,error=,code=,svy=".
        anex.append("api").append("=").append(apiCode).append(",");
        anex.append("r").append("=").append(result).append(",");
        anex.append("t").append("=").append(time).append(",");
        anex.append("error").append("=").append(error).append(",");
        anex.append("code").append("=").append(code).append(",");
        anex.append("svy").append("=").append(survey);
        return anex.toString();
    }
}
