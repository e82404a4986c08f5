/*
 * Declares the phone-number verification contract that CISMobSDK loads by reflection; callers
 * override the empty OnCallback bodies of the two callback classes to receive each asynchronous
 * result.
 */
package com.gallaria.mob;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.protocol.SMSProtocol;

public interface ISecVerifyInterface {
    class CISPreVerificationCallBack
    {
        public void OnCallback(APIResult<SMSProtocol.CISSMS_PreVerificationResult> result)
        {

        }
    }

    class CISRequestVerificationCallBack
    {
        public void OnCallback(APIResult<SMSProtocol.CISSMSVerificationResult> result)
        {

        }
    }

    void preVerify(CISPreVerificationCallBack callBack);

    void verify(CISRequestVerificationCallBack callBack);
}
