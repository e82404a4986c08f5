/*
 * Error record that holds a framework code, a message and the provider's raw code. A null message
 * becomes empty, and raw defaults to 0.
 */
package com.gallaria.cisframework;

public class APIError {
    public long code;
    public String message;
    public long rawcode = 0;

    public APIError(long _code, String msg, long raw){
        code = _code;
        message = msg;
        if(message == null)
            message = "";
        rawcode = raw;
    }

    public static APIError create(long code){
        return new APIError(code, null, 0);
    }

    public static APIError create(long code, String msg){
        return new APIError(code, msg, 0);
    }

    public static APIError create(long code, String msg, long raw){
        return new APIError(code, msg, raw);
    }

    @Override
    public String toString(){
        // For example, code 3 with a null message and raw 6001 prints {code: 3, msg: , rawcode:
        // 6001}.
        return String.format("{code: %d, msg: %s, rawcode: %d}", code, message, rawcode);
    }
}
