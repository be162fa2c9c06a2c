/*
 * Defines numeric response codes and maps them to readable text. Codes are five digits whose first
 * and third digits name their class, as the patterns show: 2x2xx success, 3x3xx forwarding, 4x4xx
 * client failure. getMessage returns fixed text for codes that have their own case and sorts every
 * other code by those two digits, returning Unknown when none match.
 */
package com.galsario.fulong;

public class ResponseCode {
    /**
     * x stands for any digit; 20200 fits this pattern because its first and third digits are both
     * 2.
     */
    public static final String SUCCESS_PATTERN = "2x2xx";
    public static final int SUCCESS = 20200;
    public static final String FORWARDING_PATTERN = "3x3xx";
    public static final int EXTERNAL_AUTHENTICATION = 31301;
    public static final String CLIENT_FAILURE_PATTERN = "4x4xx";
    /**
     * Has no case of its own in getMessage, so it is classified by digits: 4 and 4 give Client
     * Failure Responses.
     */
    public static final int CODE_42416 = 42416;
    public static final int UNAUTHORIZED = 41401;
    public static final int ACCOUNT_FORBIDDEN = 41403;
    public static final int ACCOUNT_NOT_FOUND = 41404;
    public static final int TWO_STEP_VERIFICATION_REQUIRED = 41405;
    public static final int ACCOUNT_CONFLICT = 41409;
    public static final int CONDITIONS_NOT_SATISFIED = 41416;
    public static final int CODE_40401 = 40401;
    public static final int PAYMENT_REQUIRED = 40402;
    public static final int ITEM_DISABLED = 40403;
    public static final int ITEM_NOT_FOUND = 40404;
    public static final int INVALID_OR_NOT_ACCESSIBLE = 40416;
    public static final int EXPECTATION_FAILED = 40417;
    public static final int UNPROCESSABLE_ENTITY = 40422;
    public static final int CONDITION_CONFLICT = 40409;
    public static final int DEVICE_NOT_FOUND = 42404;
    public static final int EXTERNAL_RESOURCE_UNAVAILABLE = 50503;
    /**
     * The 84xxx and 85xxx codes start with 8, which the digit rule reports as Unknown, so they get
     * meaningful text only through their explicit cases.
     */
    public static final int EVENT_ENDED = 84034;
    public static final int EVENT_NOT_FOUND = 84044;
    public static final int USER_NOT_FOUND = 84041;
    public static final int DEVICE_NOT_FOUND_OR_INVALID = 84042;
    public static final int LICENSE_EXPIRED = 84025;
    public static final int CODE_NOT_FOUND = 84045;
    public static final int CODE_EXPIRED = 84035;
    public static final int CODE_USED = 84165;
    public static final int USER_EXCEEDS_MAX_CODES = 84161;
    public static final int DEVICE_EXCEEDS_MAX_CODES = 84162;
    public static final int MUST_BE_DIFFERENT_USERS = 84098;
    public static final int MUST_BE_SAME_USER = 84168;
    public static final int CREATOR_NOT_FOUND = 84048;
    public static final int PRODUCT_NOT_FOUND = 84036;
    public static final int NOT_DEVICE_OWNER = 84091;
    public static final int CODE_NOT_FOR_DEVICE = 84092;
    public static final int SYSTEM_UNAVAILABLE = 85030;

    public ResponseCode() {
    }

    /**
     * Explicit cases return fixed text; every other value, including 40401, reaches the digit test
     * shared with default.
     */
    public static String getMessage(int code) {
        switch(code) {
            case 20200:
                return "Successfully processed. The standard response for successfull requests";
            case 31301:
                return "Reserved for external authentication";
            // 40401 shares the default label, so it goes through the digit test: 40401 / 10000 is
            // 4 and 401 / 100 is 4, giving Client Failure Responses.
            case 40401:
            default:
                // classify unknown codes by their "NxNxx" pattern
                if (code / 10000 == 2 && code % 1000 / 100 == 2) {
                    // code / 10000 takes the first digit and code % 1000 / 100 the third of a
                    // five-digit code: 20299 gives 2 and 299 / 100 = 2, so it is reported as a
                    // success.
                    return "Successful Responses";
                } else if (code / 10000 == 3 && code % 1000 / 100 == 3) {
                    return "Forwarding Responses";
                } else {
                    // Codes failing all three tests are Unknown, including negative and six-digit
                    // ones: -20200 / 10000 is -2 and 202000 / 10000 is 20.
                    return code / 10000 == 4 && code % 1000 / 100 == 4 ? "Client Failure Responses" : "Unknown";
                }
            case 40402:
                return "Payment required or not allowed to use this product";
            case 40403:
                return "Item or Feature Disabled";
            case 40404:
                return "Item Not Found";
            case 40409:
                return "Condition Conflict";
            case 40416:
                return "Invalid or not accessible";
            case 40417:
                return "Expectation Failed. The user-agent isn\'t support by the backend";
            case 40422:
                return "Unprocessable Entity. (Some entities are missing or wrong)";
            case 41401:
                return "Unauthorized. User authentication failed because of using a wrong password";
            case 41403:
                return "Account forbidden. This account is disabled";
            case 41404:
                return "Account Not Found. This account isn\'t in existence";
            case 41405:
                return "AAccount need to proceed a 2 Step verification";
            case 41409:
                return "Account Conflict";
            case 41416:
                return "Conditions Not Satisfied";
            case 42404:
                return "Device Not Found";
            case 50503:
                return "External Resource Unavailable";
            case 84025:
                return "License Expired";
            case 84034:
                return "Event Ended";
            case 84035:
                return "Code Expired";
            case 84036:
                return "Product Not Found or Invalid";
            case 84041:
                return "User Not Found or Invalid";
            case 84042:
                return "Device Not Found or Invalid";
            case 84044:
                return "Event Not Found or Invalid";
            case 84045:
                return "Code Not Found or Invalid";
            case 84048:
                return "Creator Not Found or Invalid";
            case 84091:
                return "Not Device Owner";
            case 84092:
                return "Code Not for the Device";
            case 84098:
                return "Must be Different Users";
            case 84161:
                return "User Exceed the Max Number of Codes";
            case 84162:
                return "Device Exceed the Max Number of Codes";
            case 84165:
                return "Code Used";
            case 84168:
                return "Must be the Same User";
            // A dedicated case keeps 85030 from the digit test, where a first digit of 8 would
            // give Unknown.
            case 85030:
                return "System Unavailable or Unknown Error";
        }
    }
}
