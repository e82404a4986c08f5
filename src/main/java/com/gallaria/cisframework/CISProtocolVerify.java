/*
 * Implements the verify protocol's receive handlers by passing each argument unchanged to the
 * matching Ret_ builder, so the returned message echoes the input for the caller to compare. The
 * two APIResult handlers wrap the received value in a success result, which tests the result
 * envelope as well as the payload.
 */
package com.gallaria.cisframework;

import com.gallaria.cisframework.Defines.ProtoVerifyClass;
import com.gallaria.cisframework.Defines.ProtoVerifyEnum;
import com.gallaria.cisframework.Defines.ProtoVerifyStruct;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers each verify call with what it received, so the C# side can check that every kind of
 * value makes the round trip.
 */
public class CISProtocolVerify extends CISProtocolVerifyProtocol
{
    @Override
    CISApiDispatcher.CISApiMessage Receive_VerifyPrimitive(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval) {
        return Ret_VerifyPrimitiveRet(intval, boolval, floatval, doubleval, longval, strval);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_VerifyComplex(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl) {
        return Ret_VerifyComplexRet(intary, strary, intlist, strlist, hashtbl);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_VerifyDataModel(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval) {
        return Ret_VerifyDataModelRet(enumval, structval, classval);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_VerifyAPIResult(String data) {
        // Always a success result; the error branch of APIResult is not produced by either
        // APIResult handler.
        return Ret_VerifyAPIResultRet(APIResult.Success(data));
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_VerifyAPIResultT(ProtoVerifyClass data) {
        return Ret_VerifyAPIResultTRet(APIResult.Success(data));
    }
}
