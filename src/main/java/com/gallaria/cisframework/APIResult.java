/*
 * Generic result wrapper built through its static factories. Every Error variant sets success to
 * false and every Success variant leaves error null. Create sets all three fields from its
 * arguments.
 */
package com.gallaria.cisframework;

public class APIResult<T> {
    public APIError error;
    public boolean success;
    public T data;

    public static <T> APIResult<T> Error(APIError error){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.error = error;
        retinfo.success = false;

        return retinfo;
    }

    public static <T> APIResult<T> Error(APIError error, T data){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.error = error;
        retinfo.success = false;
        retinfo.data = data;

        return retinfo;
    }

    public static <T> APIResult<T> Error(long code, String msg){
        return Error(code, msg, 0);
    }

    /**
     * The int rawcode is widened into APIError's long field; the two-argument overload passes 0.
     */
    public static <T> APIResult<T> Error(long code, String msg, int rawcode){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.error = APIError.create(code, msg, rawcode);
        retinfo.success = false;

        return retinfo;
    }

    public static <T> APIResult<T> Success(){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.success = true;

        return retinfo;
    }

    public static <T> APIResult<T> Success(T data){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.data = data;
        retinfo.success = true;

        return retinfo;
    }

    /**
     * error is kept only when success is false, so Create(d, true, e) drops e.
     */
    public static <T> APIResult<T> Create(T data, boolean success, APIError error){
        APIResult<T> retinfo = new APIResult<T>();
        retinfo.error = null;
        if(!success)
            retinfo.error = error;

        retinfo.success = success;
        retinfo.data = data;

        return retinfo;
    }
}
