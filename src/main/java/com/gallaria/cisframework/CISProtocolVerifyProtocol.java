/*
 * Base receiver for the verify protocol. It decodes request-reply calls from CISApiDispatcher into
 * typed arguments, hands them to abstract Receive_ methods that a subclass implements, and offers
 * Ret_ builders that pack typed values into reply messages. processMessageCall maps each method
 * name to a Receive_ method, reading required primitives with the throwing getPropertyX readers
 * and complex values with getProperty, which returns null for a missing key. Exceptions from
 * decoding or from a subclass are logged and become a null reply.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines.ProtoVerifyClass;
import com.gallaria.cisframework.Defines.ProtoVerifyEnum;
import com.gallaria.cisframework.Defines.ProtoVerifyStruct;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

abstract class CISProtocolVerifyProtocol implements CISApiProtocol {

    public static String PROTOCOL = "com.gallaria.protocol.verify";

    public void Log(String data) {
        Log.d("CISProtocolVerify", data);
    }

    @Override
    public final void processMessage(String methodName, CISApiMessage msg) {
        // Every non-null method name falls to default and is ignored; a null name throws inside
        // the try and is logged.
        try {
            switch (methodName) {
                default: Objects.requireNonNull(methodName); break;
            }
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + methodName + "\n " + e);
            e.printStackTrace();
        }
    }

    @Override
    public final CISApiMessage processMessageCall(String methodName, CISApiMessage msg) {
        try {
            // Unknown method names fall out of the switch and return null, which
            // DispatchMessageCall treats as no reply before moving to the next receiver.
            switch(methodName) {
                // The first five readers throw when their key is absent, so a request missing any
                // of them ends in the catch; only strval may be missing, and it then arrives as
                // null.
                case "VerifyPrimitive": return  Receive_VerifyPrimitive(msg.getPropertyInt("intval"), 
                    msg.getPropertyBool("boolval"), msg.getPropertyFloat("floatval"), 
                    msg.getPropertyDouble("doubleval"), msg.getPropertyLong("longval"), 
                    msg.getPropertyString("strval")); 
                // Arrays and the HashMap use the Class overload, while the lists use TypeToken
                // types so their elements decode as Integer and String; a missing key gives null.
                case "VerifyComplex": return Receive_VerifyComplex(
                    msg.getProperty("intary", int[].class), msg.getProperty("strary", String[].class), msg.getProperty("intlist", new TypeToken<ArrayList<Integer>>() {}.getType()), msg.getProperty("strlist", new TypeToken<ArrayList<String>>() {}.getType()), 
                    msg.getProperty("hashtbl", HashMap.class));
                // enumval is required, and its integer is converted by
                // ProtoVerifyEnum.fromInteger; the struct and class values may be null.
                case "VerifyDataModel": return Receive_VerifyDataModel(
                    ProtoVerifyEnum.fromInteger(msg.getPropertyInt("enumval")), msg.getProperty("structval", ProtoVerifyStruct.class), 
                    msg.getProperty("classval", ProtoVerifyClass.class));
                case "VerifyAPIResult": return Receive_VerifyAPIResult(msg.getPropertyString("data"));
                case "VerifyAPIResultT": return Receive_VerifyAPIResultT(msg.getProperty("data", ProtoVerifyClass.class));
            }
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + methodName + "\n " + e);
            e.printStackTrace();
        }

        return null;
    }

 
    // Send builder
    public CISApiMessage Ret_VerifyPrimitiveRet(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval) {
        // Every reply uses method name "ret" and an auto negative id; the request's id is not
        // copied.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        // Arguments autobox, so int, boolean and long take putProperty's direct paths, while float
        // and double go through Gson's toJsonTree.
        msg.putProperty("intval", intval); 
        msg.putProperty("boolval", boolval); 
        msg.putProperty("floatval", floatval); 
        msg.putProperty("doubleval", doubleval); 
        msg.putProperty("longval", longval); 
        if ( strval != null )
            msg.putProperty("strval", strval); 
        return msg;
    }

    // Send builder
    public CISApiMessage Ret_VerifyComplexRet(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        if ( intary != null )
            msg.putProperty("intary", intary); 
        if ( strary != null )
            msg.putProperty("strary", strary); 
        if ( intlist != null )
            msg.putProperty("intlist", intlist); 
        if ( strlist != null )
            msg.putProperty("strlist", strlist); 
        if ( hashtbl != null )
            msg.putProperty("hashtbl", hashtbl); 
        return msg;
    }

    // Send builder
    public CISApiMessage Ret_VerifyDataModelRet(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        // Writes enumval as its integer value, matching how VerifyDataModel reads it with
        // getPropertyInt; enumval must be non-null, since getValue is called on it directly.
        msg.putProperty("enumval", enumval.getValue()); 
        if ( structval != null )
            msg.putProperty("structval", structval); 
        if ( classval != null )
            msg.putProperty("classval", classval); 
        return msg;
    }

    // Send builder
    public CISApiMessage Ret_VerifyAPIResultRet(APIResult result) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        if ( result != null )
            msg.putProperty("result", result); 
        return msg;
    }

    // Send builder
    public CISApiMessage Ret_VerifyAPIResultTRet(APIResult<ProtoVerifyClass> data) {
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");
        // data is stored even when null, so the reply then carries a JSON null under "data" rather
        // than omitting the key, unlike the other builders.
        msg.putProperty("data", data); 
        return msg;
    }
 

    // Abstract Receiver interfaces
    abstract CISApiMessage Receive_VerifyPrimitive(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval);
    abstract CISApiMessage Receive_VerifyComplex(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl);
    abstract CISApiMessage Receive_VerifyDataModel(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval);
    abstract CISApiMessage Receive_VerifyAPIResult(String data);
    abstract CISApiMessage Receive_VerifyAPIResultT(ProtoVerifyClass data);

}
