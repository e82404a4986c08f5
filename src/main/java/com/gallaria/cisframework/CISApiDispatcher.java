/*
 * Routes JSON messages between this Java side and a host reached through CISApplication's native
 * method object, which the log tags call C#. Outgoing messages are CISApiMessage objects whose
 * Data JsonObject holds the payload plus the protocol, method and message id under the @PRTO, @MET
 * and @MID keys. SendMessage serializes Data and hands it to NativeSendMessage, and it also offers
 * messages with a zero or negative id to in-process IInternalReceiver lists. Incoming JSON enters
 * through CISAPIProtocol_Receive or CISAPIProtocol_Receive_Call, is parsed back into a
 * CISApiMessage and is passed to the CISApiProtocol receivers registered for its protocol name.
 * All registries, the id counter and the current-message context are static shared state.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.gallaria.cisframework.utility.EnumTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CISApiDispatcher {
    /**
     * Implemented by receivers registered with RegistReceiver. processMessage serves one-way
     * DispatchMessage. processMessageCall serves DispatchMessageCall, where the first non-null
     * reply becomes the JSON returned to the caller.
     */
    public static interface CISApiProtocol {
        void        processMessage( String methodName, CISApiMessage msg);
        CISApiMessage processMessageCall( String methodName, CISApiMessage msg );
    }

    public static final String TAG = "CISAPI";

    public static class CISApiMessage
    {
        public String Protocol;
        public String Method;

        public long  MessageId;
        public int   SessionId;

        private JsonObject Data ;

        /**
         * A null messageId takes the next negative id from GetMsgId. A non-null map becomes a
         * JsonObject tree through Gson, so its entries sit beside the header keys. Any header keys
         * already in the map are overwritten by the putProperty calls below.
         */
        public static CISApiMessage create(String protocol, String method, Map<String, Object> data , Long messageId) {

            CISApiMessage msg = new CISApiMessage();
            if ( messageId == null)
                messageId = GetMsgId();
            msg.Protocol = protocol;
            msg.Method = method;
            msg.MessageId = messageId;
            if (data == null) {
                msg.Data = new JsonObject();
            } else {
                msg.Data = gson.toJsonTree(data).getAsJsonObject();
            }
            msg.putProperty(KEY_PROTOCOL, protocol);
            msg.putProperty(KEY_METHOD, method);
            msg.putProperty(KEY_MID, messageId);
            return msg;
        }

        public static CISApiMessage create(String protocol,String method)
        {
            CISApiMessage msg = new CISApiMessage();
            msg.Protocol   = protocol;
            msg.Method     = method;
            msg.MessageId  =  GetMsgId();
            msg.Data  = new JsonObject();
            msg.Data.addProperty(KEY_PROTOCOL, protocol);
            msg.Data.addProperty(KEY_METHOD, method);
            msg.Data.addProperty(KEY_MID, msg.MessageId );
            return msg;
        }

        /**
         * Logs the missing key and the current stack trace, then executes throw null, which the
         * language turns into a NullPointerException. As a result, the primitive getPropertyX
         * readers never return a value for an absent key.
         */
        private void ThrowMessageMismatchExcepetion( String key) {
            CISApplication.LogE(TAG, "Message {"+Protocol+"} with key: "+key + " is null. Contact Dana");
            CISApplication.LogE(TAG, Log.getStackTraceString(new Throwable()) );
            throw null; // HARD CRASH HERE!
        }

        public void SetMsgId(long msgId) {
            MessageId = msgId;
            putProperty(KEY_MID, msgId);
        }

        /**
         * Plain Gson decode for generic types such as those built with TypeToken; returns null
         * when the key is absent.
         */
        public <T> T getProperty(String key, Type type) {
            JsonElement element = Data.get(key);
            if ( element == null)
                return null;
            return gson.fromJson(element, type);
        }

        /**
         * Decodes with gsonForIntToEnum, which has EnumTypeAdapterFactory registered, unlike the
         * Type overload above, which uses plain gson.
         */
        public <T> T getProperty(String key, Class<T> classOfT) {
            JsonElement element = Data.get(key);
            if ( element == null)
                return null;
            return gsonForIntToEnum.fromJson(element, classOfT);
        }
        /**
         * An absent key gives null rather than the hard failure of the numeric readers; a JSON
         * object or array under the key makes getAsString throw.
         */
        public String getPropertyString(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                return null;
            return  element.getAsString();
        }
        /**
         * The key is required: if it is absent, ThrowMessageMismatchExcepetion throws before
         * element is dereferenced, so these readers have no default value.
         */
        public boolean getPropertyBool(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion(key);
            return  element.getAsBoolean();
        }
        public float getPropertyFloat(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion(key);
            return  element.getAsFloat();
        }
        /**
         * Gson's getAsInt also accepts a string primitive, so a stored "5" reads as 5.
         */
        public int getPropertyInt(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion( key);
            return  element.getAsInt();
        }
        public byte getPropertyByte(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion(key);
            return  element.getAsByte();
        }

        public double getPropertyDouble(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion( key);
            return  element.getAsDouble();
        }

        public long getPropertyLong(String key){
            JsonElement element = Data.get(key);
            if ( element == null)
                ThrowMessageMismatchExcepetion(key);
            return  element.getAsLong();
        }

        /**
         * Builds the List<T> type at runtime from classOfT, so each element decodes as T rather
         * than as Gson's default maps and doubles; for example, [1,2] with Integer.class yields a
         * List holding Integer 1 and 2. Returns null on an absent key.
         */
        public <T> List<T> getPropertyArray(String key, Class<T> classOfT ){
            Type TYPE = TypeToken.getParameterized(List.class, classOfT).getType();
            JsonElement element = Data.get(key);
            if ( element == null)
                return null;
            return gson.fromJson(element, TYPE);
        }

        /**
         * Strings, Integers, Booleans and Longs are stored directly as JSON primitives; anything
         * else, including Float, Double, arrays and objects, goes through gson.toJsonTree. A null
         * value stores JSON null, which still counts as present for the readers above. Returns
         * this so calls can chain.
         */
        public CISApiMessage putProperty(String key, Object value)
        {
            if ( value == null) {
                Data.add(key, null);
                return this;
            }
            if (value instanceof String) {
                Data.addProperty(key, (String) value);
            } else if ((value instanceof  Integer)) {
                Data.addProperty(key, (Integer) value);
            }else if ((value instanceof  Boolean)) {
                Data.addProperty(key, (Boolean) value);
            }else if ((value instanceof  Long)) {
                Data.addProperty(key, (Long) value);
            }
            else {
                Data.add(key, gson.toJsonTree(value));

            }
            return this;
        }
        /**
         * Reads the three header keys from the parsed root and keeps the root itself as Data, so
         * every payload key stays reachable through the getters. A parse error or a missing
         * header, where root.get returns null, lands in the catch and yields null, which both
         * dispatch paths log and drop.
         */
        private static CISApiMessage parsingFromJson(String josn) {
            try {
                JsonObject root = jsonParser.parse( josn).getAsJsonObject();
                CISApiMessage retObj = new CISApiMessage();
                retObj.MessageId = root.get(KEY_MID).getAsLong();
                retObj.Method = root.get(KEY_METHOD).getAsString();
                retObj.Protocol = root.get(KEY_PROTOCOL).getAsString();
                retObj.Data = root;
                return retObj;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The output includes the header keys because they live in Data.
         */
        public String convertToJson() {
            return gson.toJson(Data);
        }


        /**
         * Recursively turns an org.json object into plain Java maps: nested arrays go through
         * toList, nested objects through this method, and other values, including JSONObject.NULL,
         * are stored as get returns them.
         */
        private static Map<String, Object> toMap(JSONObject object) throws JSONException {
            Map<String, Object> map = new HashMap<String, Object>();

            Iterator<String> keysItr = object.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = object.get(key);

                if(value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
            return map;
        }

        /**
         * Counterpart of toMap for arrays; it converts nested values the same way and keeps index
         * order.
         */
        private static List<Object> toList(JSONArray array) throws JSONException {
            List<Object> list = new ArrayList<Object>();
            for(int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if(value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                list.add(value);
            }
            return list;
        }
    }

    /**
     * Every message carries these header keys in Data; parsingFromJson rejects input that lacks
     * any of them.
     */
    public static final String KEY_PROTOCOL = "@PRTO";
    public static final String KEY_METHOD = "@MET";
    public static final String KEY_MID = "@MID";

    /**
     * In-process receivers, consulted by SendMessage only for messages whose MessageId is at or
     * below zero. Returning true stops later receivers from seeing the message.
     */
    public static interface IInternalReceiver {
        boolean processMessage( String methodName, CISApiMessage msg);
    }

    public static  <T> Type GetTypeToken() {
        return new TypeToken<T>() {}.getType();
    }

    private static Gson gson = new Gson();
    /**
     * gson handles writes and most reads; this instance adds EnumTypeAdapterFactory and is used
     * only by getProperty(String, Class).
     */
    private static Gson gsonForIntToEnum;
    static {
        gsonForIntToEnum = new GsonBuilder().registerTypeAdapterFactory(new EnumTypeAdapterFactory()).create();
    }

    private static JsonParser jsonParser = new JsonParser();


    /**
     * Set only around DispatchMessage's receiver loop, so MsgCtx called from inside processMessage
     * returns the message being delivered; it is reset to null after the loop.
     */
    private static  CISApiMessage s_msg;

    public  static CISApiMessage MsgCtx() {
        return s_msg;
    }

    /**
     * Null unless SetNextSendMsgId set an id for the next message sent.
     */
    private static Long s_nextSendMsgId = null ;

    // This gonna be lame, don't use it if you can.
    public static void SetNextSendMsgId( long msgId ) {
        // The stored id is taken by the next SendMessage call, whichever message that is.
        s_nextSendMsgId = msgId;
    }

    /**
     * A null forceMessageID means an auto negative id, which also makes the message eligible for
     * internal delivery; a positive forced id sends to the host only.
     */
    public static long SendMessage( String protocol, String method , Map<String, Object> data , Long forceMessageID ) {
        CISApiMessage msg = CISApiMessage.create( protocol, method, data, forceMessageID );
        return SendMessage( msg );
    }

    public static long SendMessage( CISApiMessage msg ) {

            // A pending forced message id overrides the id of the next sent message once.
            if (s_nextSendMsgId != null) {
                // Uses SetMsgId rather than a field write so the @MID entry serialized next
                // matches the override.
                msg.SetMsgId(s_nextSendMsgId);
                s_nextSendMsgId = null;
            }

        String sendMessage = msg.convertToJson();

        CISApplication.LogD("CISProtocol", "Native => C#: " + sendMessage);

        // The message reaches the host before any internal receiver runs; the host target object
        // and method names are fixed strings.
        NativeSendMessage( "CIS.API.APIDispatcher", "OnReceiveMsg", sendMessage);

        // Only ids at or below zero, as GetMsgId produces, reach internal receivers. For example,
        // an auto id such as -3 is delivered both ways, while a forced id of 42 goes only to the
        // host.
        if ( msg.MessageId <= 0 && s_internalReceiverDic.containsKey(msg.Protocol) ) {
            List<IInternalReceiver> iList = s_internalReceiverDic.get(msg.Protocol);
            if (iList != null) {
                for (IInternalReceiver i : iList) {
                    CISApplication.LogD("CISProtocol", "Native => Native: " + sendMessage);
                    if (i.processMessage(msg.Method, msg))
                        break;
                }
            }
        }
        // Returns the id actually sent, which may be the override from SetNextSendMsgId.
        return msg.MessageId;
    }

    /**
     * Does nothing when CISApplication has no native method object, so sends made before one is
     * set are dropped without error.
     */
    public static void NativeSendMessage( String target , String method, String msgJson) {
        if (CISApplication.GetNativeMethod() != null)
            CISApplication.GetNativeMethod().SendMessage( target ,  method,  msgJson);
    }

    // key : protocol name, value : registered receivers
    private static Map<String, List<CISApiProtocol>> s_receiverDic = new HashMap<String, List<CISApiProtocol>>();
    /**
     * Maps a category name (ProtocolCategory.toString()) to protocol names. RegistReceiver fills
     * it, CISAPIProtocol_QueryProtocols reads it, and each name appears once per category.
     */
    private static Map<String, List<String>> s_protocolCategories = new HashMap<String, List<String> >(); // 카테고리로 프로토콜들을 관리하고, 쿼리할 수 있게 해줌.
    /**
     * Receivers for SendMessage's in-process delivery, keyed by protocol; unlike s_receiverDic,
     * RegistNativeReceiver does not skip a receiver that is already listed.
     */
    private static Map<String, List<IInternalReceiver>> s_internalReceiverDic = new HashMap<String, List<IInternalReceiver>>();

    public static void RegistReceiver(String protocolName,CISApiProtocol protocol){
        RegistReceiver(protocolName, protocol, null);
    }

    /**
     * Null or empty names and null receivers are ignored. Receivers are kept in registration
     * order, which is the order DispatchMessage calls them. A receiver already in the protocol's
     * list returns early, before categories are processed, so registering it again with new
     * categories does not record them.
     */
    public static void RegistReceiver(String protocolName,CISApiProtocol protocol, Defines.ProtocolCategory[] categories){
        if(protocolName == null ||  protocolName.equals("") || protocol == null )
            return ;
        List<CISApiProtocol> protocolList = null;
        if (s_receiverDic.containsKey( protocolName ))
            protocolList = s_receiverDic.get( protocolName);
        else {
            protocolList = new ArrayList<CISApiProtocol>();
            s_receiverDic.put( protocolName, protocolList );
        }

        if ( protocolList.contains( protocol ))
            return;

        CISApplication.Log( "CIS", "APIProtocol :"+protocolName+" regist:"+protocol );

        protocolList.add(protocol);

        if(categories != null && categories.length > 0){
            List<String> protocols;
            for( Defines.ProtocolCategory category : categories ){
                String categoryStr = category.toString();
                if(s_protocolCategories.containsKey( categoryStr )){
                    protocols = s_protocolCategories.get(categoryStr);
                }
                else{
                    protocols = new ArrayList<>();
                    s_protocolCategories.put(categoryStr, protocols);
                }
                if(!protocols.contains(protocolName))
                    protocols.add( protocolName );
            }
        }
    }

    /**
     * Appends in registration order, which is the order SendMessage tries receivers until one
     * returns true; a key mapped to a null list gets a fresh list.
     */
    public static void RegistNativeReceiver(String protocolName,IInternalReceiver protocol){
        if ( protocolName == null || protocolName.isEmpty() )
            return;

        if ( protocol == null )
            return;

        if (  s_internalReceiverDic == null)
            return;

        List<IInternalReceiver> prtList = null;
        if ( s_internalReceiverDic.containsKey( protocolName )) {
            prtList = s_internalReceiverDic.get( protocolName );
            if ( prtList != null) {
                prtList.add(protocol);
                return;
            }
        }
        prtList = new ArrayList<>();
        prtList.add(protocol);
        s_internalReceiverDic.put(protocolName, prtList);
    }

    /**
     * Counter for auto ids. GetMsgId pre-decrements, so ids run -1, -2, -3, separate from the
     * positive ids a caller forces.
     */
    private static long msgid = 0;

    private static long GetMsgId() {
        return --msgid;
    }

    /**
     * One-way delivery from the host. Invalid JSON and unregistered protocols are logged and
     * dropped. Otherwise every registered receiver for the protocol gets processMessage in order,
     * with no way to stop propagation or return a value.
     */
    private static void DispatchMessage(String msgjson ) {
        if ( msgjson == null || msgjson.equals( "" ) )
            return;

        CISApiMessage msg = CISApiMessage.parsingFromJson( msgjson );

        if ( msg == null)
        {
            CISApplication.LogE(TAG, "DispatchMessage: invalid msg josn" );
            return;
        }

        if ( CISApplication.getSDKDbg() )
        {
            CISApplication.LogD( "CISProtocol", "C# => Native: " + msgjson );
        }

        String protocol = msg.Protocol;
        if ( protocol == null )
            return;

        if ( !s_receiverDic.containsKey( protocol ) )
        {
            CISApplication.LogE( "CISProtocol", "Receive unregistered protocol: {" + protocol +"}" );
            return;
        }

        List<CISApiProtocol> protocolList = s_receiverDic.get( protocol );
        s_msg = msg;
        for ( CISApiProtocol prt : protocolList )
        {
            prt.processMessage( msg.Method, msg );
        }
        s_msg = null;
    }

    // 송신 하기 위해 사용 않되고 SendMessage를 사용.
    // CallBack 이라서 리턴 받는 것이 보장 되어야 하는 경우에 사용됨.
    // 메세지 맵핑하는 것은 직접 해야함.
    private static String DispatchMessageCall( String msgjson ) {
        if ( msgjson == null || msgjson.equals( "" ) )
            return null;

        CISApiMessage msg = CISApiMessage.parsingFromJson( msgjson );

        if ( msg == null)
        {
            CISApplication.LogE(TAG, "DispatchMessage: invalid msg josn" );
            return null;
        }
        if ( CISApplication.getSDKDbg() == true) {
                CISApplication.LogD("CISProtocol", "C# => Native Call: " + msgjson);
        }

        String protocol = msg.Protocol;
        if ( protocol == null )
            return null;

        if ( !s_receiverDic.containsKey( protocol ) )
        {
            return null;
        }

        List<CISApiProtocol> protocolList = s_receiverDic.get( protocol );
        // Receivers are asked in registration order, and the first non-null reply wins, so later
        // receivers are not called. Unlike DispatchMessage, this path writes no error log for an
        // unregistered protocol and does not set s_msg, so MsgCtx does not return this message
        // here.
        for ( CISApiProtocol prt : protocolList )
        {
            CISApiMessage msgRet = prt.processMessageCall( msg.Method, msg );
            if(msgRet != null) {
                String send = msgRet.convertToJson();
                    if (CISApplication.getSDKDbg() == true) {
                        CISApplication.LogD("CISProtocol", "Native => C# Call: " + send);
                    }
                return send;
            }

        }
        return null;
    }

    /**
     * Entry point for one-way messages from the host; empty input is ignored.
     */
    public static void CISAPIProtocol_Receive( String json)
    {
        if ( json == null || json.equals( "" ) )
            return ;

        DispatchMessage( json );

    }

    /**
     * Returns the protocol names registered under the category as a JSON array string, such as
     * ["a.b","c.d"], or "[]" for an unknown category.
     */
    public static String CISAPIProtocol_QueryProtocols(String categoryStr){
        if(s_protocolCategories.containsKey( categoryStr )){
            List<String> arrStrings = s_protocolCategories.get( categoryStr);
            return new JSONArray(arrStrings).toString();
        }
        return "[]";
    }

    /**
     * Returns the reply JSON from the first receiver that answers, or null for empty input, bad
     * JSON, an unknown protocol or no reply.
     */
    public static String CISAPIProtocol_Receive_Call( String json)
    {
        if ( json == null || json.equals( "" ) )
            return null;

        return DispatchMessageCall( json );
    }
}
