/*
 * Groups the integer-coded enumerations and plain data holders used across the framework under one
 * class name. Each enum stores a fixed int per constant, hands it out through getValue, and turns
 * an int back into a constant through a static fromInteger switch that returns null for any code
 * it does not list. A constant's code is set by hand and differs from its ordinal in several
 * enums, so getValue and ordinal() must not be mixed. The static nested classes carry only public
 * mutable fields, which hold Java defaults (0, null) until a caller assigns them, and have no
 * behavior of their own.
 */
package com.gallaria.cisframework;

import java.util.HashMap;

/**
 * Abstract and holding nothing but nested types, so it is not instantiated directly; everything
 * here is reached as Defines.Name, and a fromInteger call always needs the enum name in front of
 * it.
 */
public abstract class Defines
{
    /**
     * Three-state code where OK is 0, Cancel 1 and Failed -1; because Failed is declared third,
     * its ordinal is 2 while getValue returns -1.
     */
    public enum ProtoVerifyEnum
    {
        OK(0),
        Cancel(1),
        Failed(-1);

        /**
         * Set once by the constructor from the literal in each constant's declaration; fromInteger
         * below must list the same literals or the round trip breaks.
         */
        private final int value;
        public int getValue()
        {
            return value;
        }
        ProtoVerifyEnum(int value)
        {
            this.value = value;
        }

        /**
         * Inverse of getValue: fromInteger(-1) yields Failed, while an unlisted code such as 2
         * falls out of the switch and returns null, so callers must check for null rather than
         * expect an exception.
         */
        public static ProtoVerifyEnum fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return OK;
                case 1:
                    return Cancel;
                case -1:
                    return Failed;
            }
            return null;
        }
    }

    /**
     * Codes 1 to 4 and -1 to -3 with nothing at 0; UnknownError has ordinal 0 but value 1, so
     * storing ordinal() instead of getValue() would shift every code by one or more.
     */
    public enum QueryUpdateResult
    {
        UnknownError(1),
        NoUpdates(2),
        HasNotForceUpdate(3),
        HasForceUpdate(4),
        SDKDisabled(-3),
        SDKIsNotReady(-2),
        RequestFailed(-1);

        private final int value;
        public int getValue()
        {
            return value;
        }
        QueryUpdateResult(int value)
        {
            this.value = value;
        }

        /**
         * Matches only the seven declared codes; 0 is not among them, so fromInteger(0) returns
         * null rather than any constant.
         */
        public static QueryUpdateResult fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return UnknownError;
                case 2:
                    return NoUpdates;
                case 3:
                    return HasNotForceUpdate;
                case 4:
                    return HasForceUpdate;
                case -3:
                    return SDKDisabled;
                case -2:
                    return SDKIsNotReady;
                case -1:
                    return RequestFailed;
            }
            return null;
        }
    }
    /**
     * Codes run down from RequestError at -10001; the last four are written as -10012 minus an
     * offset, so NoSDKSupported is -10012, NeedLogin -10013, SigInvalid -10014 and NoPermission
     * -10015.
     */
    public enum APICommonError
    {
        Success(0),
        NoPermission(-10012 - 3),
        SigInvalid(-10012 - 2),
        NeedLogin(-10012 - 1),
        NoSDKSupported(-10012),
        AccessForbidden(-10011),
        DevError(-10010),
        DataEmpty(-10009),
        ParamInvalid(-10008),
        ParamMissing(-10007),
        OperationFailed(-10006),
        NotInited(-10005),
        NetworkError(-10004),
        NotFound(-10003),
        ParseFailed(-10002),
        RequestError(-10001),
        Unknown(-1);

        private final int value;
        public int getValue()
        {
            return value;
        }
        APICommonError(int value)
        {
            this.value = value;
        }

        /**
         * Case labels repeat the declarations' constant expressions, which Java folds at compile
         * time, so fromInteger(-10013) returns NeedLogin; Success is 0, Unknown is -1, and any
         * code outside these seventeen returns null.
         */
        public static APICommonError fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Success;
                case -1:
                    return Unknown;
                case -10001:
                    return RequestError;
                case -10002:
                    return ParseFailed;
                case -10003:
                    return NotFound;
                case -10004:
                    return NetworkError;
                case -10005:
                    return NotInited;
                case -10006:
                    return OperationFailed;
                case -10007:
                    return ParamMissing;
                case -10008:
                    return ParamInvalid;
                case -10009:
                    return DataEmpty;
                case -10010:
                    return DevError;
                case -10011:
                    return AccessForbidden;
                case -10012:
                    return NoSDKSupported;
                // Java rejects duplicate case labels at compile time, so these folded values
                // -10013 to -10015 must stay distinct from every other label, which keeps the
                // mapping one-to-one.
                case -10012 - 1:
                    return NeedLogin;
                case -10012 - 2:
                    return SigInvalid;
                case -10012 - 3:
                    return NoPermission;
            }
            return null;
        }
    }
    /**
     * Granted 0 and Denied -1, plus two codes offset from -1800: Cancel folds to -1805 and Unknown
     * to -1806.
     */
    public enum AndroidPermissionStatus
    {
        Granted(0),
        Unknown(-1800 - 6),
        Cancel(-1800 - 5),
        Denied(-1);

        private final int value;
        public int getValue()
        {
            return value;
        }
        AndroidPermissionStatus(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(-1805) returns Cancel; any code other than 0, -1, -1805 and -1806 returns
         * null, including -1800 itself.
         */
        public static AndroidPermissionStatus fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Granted;
                case -1:
                    return Denied;
                case -1800 - 5:
                    return Cancel;
                case -1800 - 6:
                    return Unknown;
            }
            return null;
        }
    }
    /**
     * Codes 0 to 2 plus Unknown at -1; APICommonError.Unknown also carries -1, but the two
     * constants are different types and never compare equal.
     */
    public enum CISNetworkStatus
    {
        NotReachable(0),
        CarrierNetwork(1),
        LocalAreaNetwork(2),
        Unknown(-1);

        private final int value;
        public int getValue()
        {
            return value;
        }
        CISNetworkStatus(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for any code other than -1, 0, 1 or 2, so a null result and Unknown are two
         * separate outcomes a caller must handle.
         */
        public static CISNetworkStatus fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return NotReachable;
                case 1:
                    return CarrierNetwork;
                case 2:
                    return LocalAreaNetwork;
                case -1:
                    return Unknown;
            }
            return null;
        }
    }
    /**
     * Codes run without gaps from None at 0 to RoleCreate at 7, so here value and ordinal agree,
     * but only while constants keep this order and numbering.
     */
    public enum AnalyticsSpecialEvent
    {
        None(0),
        AchieveLevel(1),
        AdClick(2),
        AdImpression(3),
        CompletedTutorial(4),
        UnlockedAchievement(5),
        RoleLvUp(6),
        RoleCreate(7);

        private final int value;
        public int getValue()
        {
            return value;
        }
        AnalyticsSpecialEvent(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(6) returns RoleLvUp; codes below 0 or above 7 return null.
         */
        public static AnalyticsSpecialEvent fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return None;
                case 1:
                    return AchieveLevel;
                case 2:
                    return AdClick;
                case 3:
                    return AdImpression;
                case 4:
                    return CompletedTutorial;
                case 5:
                    return UnlockedAchievement;
                case 6:
                    return RoleLvUp;
                case 7:
                    return RoleCreate;
            }
            return null;
        }
    }
    /**
     * Codes 0 to 7 plus Default at -1, declared last, so Default's ordinal is 8 while its value is
     * -1.
     */
    public enum ProtocolCategory
    {
        Login(0),
        IAP(1),
        AD(2),
        Analytics(3),
        Social(4),
        Notify(5),
        Supply(6),
        SMS(7),
        Default(-1);


        private final int value;
        public int getValue()
        {
            return value;
        }
        ProtocolCategory(int value)
        {
            this.value = value;
        }
        /**
         * Default is only what -1 maps to, not a fallback: an unlisted code such as 8 returns
         * null, not Default.
         */
        public static ProtocolCategory fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Login;
                case 1:
                    return IAP;
                case 2:
                    return AD;
                case 3:
                    return Analytics;
                case 4:
                    return Social;
                case 5:
                    return Notify;
                case 6:
                    return Supply;
                case 7:
                    return SMS;
                case -1:
                    return Default;
            }
            return null;
        }
    }
    /**
     * Identifiers numbered 0 to 26 without gaps in declaration order; a new constant needs both
     * the next code and a matching case in fromInteger, or decoding it returns null.
     */
    public enum LoginSDKEnum
    {
        DummyLoginSDKInfo(0),
        HuaWeiLoginSDKInfo(1),
        DouYuLoginSDKInfo(2),
        WeChatLoginSDKInfo(3),
        YiJieLoginSDKInfo(4),
        SMSLoginSDKInfo(5),
        MsdkLoginSDKInfo(6),
        DeviceLoginSDKInfo(7),
        FacebookLoginSDKInfo(8),
        YsdkLoginSDKInfo(9),
        OppoOLLoginSDKInfo(10),
        XiaoMiLoginSDKInfo(11),
        UCOLLoginSDKInfo(12),
        BilibiliLoginSDKInfo(13),
        MeiZuOLLoginSDKInfo(14),
        M4399OLLoginSDKInfo(15),
        VivoOLLoginSDKInfo(16),
        ToutiaoLoginSDKInfo(17),
        GoogleLoginSDKInfo(18),
        GuoPanLoginSDKInfo(19),
        WeGameLoginSDKInfo(20),
        SteamLoginSDKInfo(21),
        AppleLoginSDKInfo(22),
        UsernameLoginSDKInfo(23),
        QQLoginSDKInfo(24),
        TapTapLoginSDKInfo(25),
        RocketCNLoginSDKInfo(26);

        private final int value;
        public int getValue()
        {
            return value;
        }
        LoginSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(18) returns GoogleLoginSDKInfo; negative codes and codes above 26 return
         * null.
         */
        public static LoginSDKEnum fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return DummyLoginSDKInfo;
                case 1:
                    return HuaWeiLoginSDKInfo;
                case 2:
                    return DouYuLoginSDKInfo;
                case 3:
                    return WeChatLoginSDKInfo;
                case 4:
                    return YiJieLoginSDKInfo;
                case 5:
                    return SMSLoginSDKInfo;
                case 6:
                    return MsdkLoginSDKInfo;
                case 7:
                    return DeviceLoginSDKInfo;
                case 8:
                    return FacebookLoginSDKInfo;
                case 9:
                    return YsdkLoginSDKInfo;
                case 10:
                    return OppoOLLoginSDKInfo;
                case 11:
                    return XiaoMiLoginSDKInfo;
                case 12:
                    return UCOLLoginSDKInfo;
                case 13:
                    return BilibiliLoginSDKInfo;
                case 14:
                    return MeiZuOLLoginSDKInfo;
                case 15:
                    return M4399OLLoginSDKInfo;
                case 16:
                    return VivoOLLoginSDKInfo;
                case 17:
                    return ToutiaoLoginSDKInfo;
                case 18:
                    return GoogleLoginSDKInfo;
                case 19:
                    return GuoPanLoginSDKInfo;
                case 20:
                    return WeGameLoginSDKInfo;
                case 21:
                    return SteamLoginSDKInfo;
                case 22:
                    return AppleLoginSDKInfo;
                case 23:
                    return UsernameLoginSDKInfo;
                case 24:
                    return QQLoginSDKInfo;
                case 25:
                    return TapTapLoginSDKInfo;
                case 26:
                    return RocketCNLoginSDKInfo;
            }
            return null;
        }
    }
    /**
     * Identifiers numbered 0 to 32 without gaps in declaration order, so value equals ordinal for
     * every constant here.
     */
    public enum IAPSDKEnum
    {
        DummyIAPSDKInfo(0),
        HuaWeiIAPSDKInfo(1),
        YiJieIAPSDKInfo(2),
        UnityIAPSDKInfo(3),
        JinLiIAPSDKInfo(4),
        OppoIAPSDKInfo(5),
        VivoIAPSDKInfo(6),
        MeiZuIAPSDKInfo(7),
        UCIAPSDKInfo(8),
        WDJIAPSDKInfo(9),
        MidasIAPSDKInfo(10),
        ZSYIAPSDKInfo(11),
        YSDKIAPSDKInfo(12),
        DangLeIAPSDKInfo(13),
        AlipayIAPSDKInfo(14),
        Unity2017IAPSDKInfo(15),
        OppoOLIAPSDKInfo(16),
        XiaoMiIAPSDKInfo(17),
        UCOLIAPSDKInfo(18),
        M4399IAPSDKInfo(19),
        TaptapDLCIAPSDKInfo(20),
        BilibiliIAPSDKInfo(21),
        MeiZuOLIAPSDKInfo(22),
        VivoOLIAPSDKInfo(23),
        M4399OLIAPSDKInfo(24),
        WXPayIAPSDKInfo(25),
        ToutiaoIAPSDKInfo(26),
        GuoPanIAPSDKInfo(27),
        WeGameIAPSDKInfo(28),
        SteamIAPSDKInfo(29),
        GoogleIAPSDKInfo(30),
        StoreKitIAPSDKInfo(31),
        RocketCNPayIAPSDKInfo(32);

        private final int value;
        public int getValue()
        {
            return value;
        }
        IAPSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * Maps each of the 33 codes 0 through 32 back to its constant, for example 15 to
         * Unity2017IAPSDKInfo; anything else returns null.
         */
        public static IAPSDKEnum fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return DummyIAPSDKInfo;
                case 1:
                    return HuaWeiIAPSDKInfo;
                case 2:
                    return YiJieIAPSDKInfo;
                case 3:
                    return UnityIAPSDKInfo;
                case 4:
                    return JinLiIAPSDKInfo;
                case 5:
                    return OppoIAPSDKInfo;
                case 6:
                    return VivoIAPSDKInfo;
                case 7:
                    return MeiZuIAPSDKInfo;
                case 8:
                    return UCIAPSDKInfo;
                case 9:
                    return WDJIAPSDKInfo;
                case 10:
                    return MidasIAPSDKInfo;
                case 11:
                    return ZSYIAPSDKInfo;
                case 12:
                    return YSDKIAPSDKInfo;
                case 13:
                    return DangLeIAPSDKInfo;
                case 14:
                    return AlipayIAPSDKInfo;
                case 15:
                    return Unity2017IAPSDKInfo;
                case 16:
                    return OppoOLIAPSDKInfo;
                case 17:
                    return XiaoMiIAPSDKInfo;
                case 18:
                    return UCOLIAPSDKInfo;
                case 19:
                    return M4399IAPSDKInfo;
                case 20:
                    return TaptapDLCIAPSDKInfo;
                case 21:
                    return BilibiliIAPSDKInfo;
                case 22:
                    return MeiZuOLIAPSDKInfo;
                case 23:
                    return VivoOLIAPSDKInfo;
                case 24:
                    return M4399OLIAPSDKInfo;
                case 25:
                    return WXPayIAPSDKInfo;
                case 26:
                    return ToutiaoIAPSDKInfo;
                case 27:
                    return GuoPanIAPSDKInfo;
                case 28:
                    return WeGameIAPSDKInfo;
                case 29:
                    return SteamIAPSDKInfo;
                case 30:
                    return GoogleIAPSDKInfo;
                case 31:
                    return StoreKitIAPSDKInfo;
                case 32:
                    return RocketCNPayIAPSDKInfo;
            }
            return null;
        }
    }
    /**
     * Identifiers numbered 0 to 25 without gaps; the last constant, HuaweiAdDKInfo, carries 25.
     */
    public enum AdSDKEnum
    {
        DummyAdSDKInfo(0),
        ChartboostAdSDKInfo(1),
        UnityAdsAdSDKInfo(2),
        VungleAdSDKInfo(3),
        AdMobAdSDKInfo(4),
        TapjoyAdSDKInfo(5),
        ChanceAdSDKInfo(6),
        MeiZuAdSDKInfo(7),
        WZAdSDKInfo(8),
        HeyzapAdSDKInfo(9),
        YoMobAdSDKInfo(10),
        MobvistaAdSDKInfo(11),
        ApplovinAdSDKInfo(12),
        ToutiaoAdSDKInfo(13),
        IronSourceAdSDKInfo(14),
        NGAdSDKInfo(15),
        OppoAdSDKInfo(16),
        VivoAdSDKInfo(17),
        GDTAdSDKInfo(18),
        BaiduAdSDKInfo(19),
        FacebookAdSDKInfo(20),
        TradPlusAdSDKInfo(21),
        RocketCnAdSDKInfo(22),
        KwaiAdSDKInfo(23),
        XiaoMiAdSDKInfo(24),
        HuaweiAdDKInfo(25);

        private final int value;
        public int getValue()
        {
            return value;
        }
        AdSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * Each code from 0 to 25 returns one constant, for example 25 returns HuaweiAdDKInfo;
         * codes outside that range return null.
         */
        public static AdSDKEnum fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return DummyAdSDKInfo;
                case 1:
                    return ChartboostAdSDKInfo;
                case 2:
                    return UnityAdsAdSDKInfo;
                case 3:
                    return VungleAdSDKInfo;
                case 4:
                    return AdMobAdSDKInfo;
                case 5:
                    return TapjoyAdSDKInfo;
                case 6:
                    return ChanceAdSDKInfo;
                case 7:
                    return MeiZuAdSDKInfo;
                case 8:
                    return WZAdSDKInfo;
                case 9:
                    return HeyzapAdSDKInfo;
                case 10:
                    return YoMobAdSDKInfo;
                case 11:
                    return MobvistaAdSDKInfo;
                case 12:
                    return ApplovinAdSDKInfo;
                case 13:
                    return ToutiaoAdSDKInfo;
                case 14:
                    return IronSourceAdSDKInfo;
                case 15:
                    return NGAdSDKInfo;
                case 16:
                    return OppoAdSDKInfo;
                case 17:
                    return VivoAdSDKInfo;
                case 18:
                    return GDTAdSDKInfo;
                case 19:
                    return BaiduAdSDKInfo;
                case 20:
                    return FacebookAdSDKInfo;
                case 21:
                    return TradPlusAdSDKInfo;
                case 22:
                    return RocketCnAdSDKInfo;
                case 23:
                    return KwaiAdSDKInfo;
                case 24:
                    return XiaoMiAdSDKInfo;
                case 25:
                    return HuaweiAdDKInfo;
            }
            return null;
        }
    }
    /**
     * Identifiers numbered 0 to 19 without gaps, so a code produced by getValue always decodes
     * back to the same constant through fromInteger.
     */
    public enum GASDKEnum
    {
        DummyGASDKInfo(0),
        GoogleGASDKInfo(1),
        UMengGASDKInfo(2),
        FirebaseGASDKInfo(3),
        AdjustGASDKInfo(4),
        GameGASDKInfo(5),
        CoconutGASDKInfo(6),
        FacebookGASDKInfo(7),
        TDMGASDKInfo(8),
        ToutiaoGASDKInfo(9),
        RangersAppLogGASDKInfo(10),
        TapDBGASDKInfo(11),
        CMTrackGASDKInfo(12),
        TrackingIOGASDKInfo(13),
        BuglyGASDKInfo(14),
        AppsFlyerGASDKInfo(15),
        ThinkingDataGASDKInfo(16),
        RocketCNGASDKInfo(17),
        KwaiGASDKInfo(18),
        HuaweiGASDKInfo(19);

        private final int value;
        public int getValue()
        {
            return value;
        }
        GASDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(3) returns FirebaseGASDKInfo; codes outside 0 to 19 return null.
         */
        public static GASDKEnum fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return DummyGASDKInfo;
                case 1:
                    return GoogleGASDKInfo;
                case 2:
                    return UMengGASDKInfo;
                case 3:
                    return FirebaseGASDKInfo;
                case 4:
                    return AdjustGASDKInfo;
                case 5:
                    return GameGASDKInfo;
                case 6:
                    return CoconutGASDKInfo;
                case 7:
                    return FacebookGASDKInfo;
                case 8:
                    return TDMGASDKInfo;
                case 9:
                    return ToutiaoGASDKInfo;
                case 10:
                    return RangersAppLogGASDKInfo;
                case 11:
                    return TapDBGASDKInfo;
                case 12:
                    return CMTrackGASDKInfo;
                case 13:
                    return TrackingIOGASDKInfo;
                case 14:
                    return BuglyGASDKInfo;
                case 15:
                    return AppsFlyerGASDKInfo;
                case 16:
                    return ThinkingDataGASDKInfo;
                case 17:
                    return RocketCNGASDKInfo;
                case 18:
                    return KwaiGASDKInfo;
                case 19:
                    return HuaweiGASDKInfo;
            }
            return null;
        }
    }
    /**
     * Touched is 0 and UnTouched 1, so an int field left at its default of 0 decodes to Touched,
     * not UnTouched.
     */
    public enum CISNativeUnitTestStatus
    {
        Touched(0),
        UnTouched(1),
        Pending(2),
        Inited(3);

        private final int value;
        public int getValue()
        {
            return value;
        }
        CISNativeUnitTestStatus(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for codes outside 0 to 3.
         */
        public static CISNativeUnitTestStatus fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Touched;
                case 1:
                    return UnTouched;
                case 2:
                    return Pending;
                case 3:
                    return Inited;
            }
            return null;
        }
    }
    /**
     * Success is 0 and the other eight codes run from 9001 to 9008, leaving 1 to 9000 unassigned.
     */
    public enum CISIAPRetCode
    {
        Success(0),
        ProductNotFound(9001),
        SDKNotSupported(9002),
        PurchaseFailed(9003),
        PurchaseCancel(9004),
        PurchasePending(9005),
        CreateOrderFailed(9006),
        RequirePermissionGP(9007),
        QRNotSupport(9008);

        private final int value;
        public int getValue()
        {
            return value;
        }
        CISIAPRetCode(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(9004) returns PurchaseCancel; fromInteger(1), or any code from 1 to 9000,
         * returns null.
         */
        public static CISIAPRetCode fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Success;
                case 9001:
                    return ProductNotFound;
                case 9002:
                    return SDKNotSupported;
                case 9003:
                    return PurchaseFailed;
                case 9004:
                    return PurchaseCancel;
                case 9005:
                    return PurchasePending;
                case 9006:
                    return CreateOrderFailed;
                case 9007:
                    return RequirePermissionGP;
                case 9008:
                    return QRNotSupport;
            }
            return null;
        }
    }
    /**
     * Codes start at 1, so AppStore has ordinal 0 but value 1, and 0 decodes to nothing.
     */
    public enum RatingPlatform
    {
        AppStore(1),
        GooglePlay(2),
        Taptap(3);

        private final int value;
        public int getValue()
        {
            return value;
        }
        RatingPlatform(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(0) returns null, as does any code other than 1, 2 or 3.
         */
        public static RatingPlatform fromInteger(int value)
        {
            switch (value) {
                case 1:
                    return AppStore;
                case 2:
                    return GooglePlay;
                case 3:
                    return Taptap;
            }
            return null;
        }
    }
    /**
     * Codes 0 to 4 with Success at 0, so an int left at its default decodes as Success.
     */
    public enum RatingQueryStatus
    {
        Success(0),
        Failed(1),
        AppRequired(2),
        SystemUnavailable(3),
        Timeout(4);

        private final int value;
        public int getValue()
        {
            return value;
        }
        RatingQueryStatus(int value)
        {
            this.value = value;
        }

        /**
         * fromInteger(4) returns Timeout; codes outside 0 to 4 return null.
         */
        public static RatingQueryStatus fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return AppRequired;
                case 3:
                    return SystemUnavailable;
                case 4:
                    return Timeout;
            }
            return null;
        }
    }
    /**
     * Shares Success 0 and Failed 1 with RatingQueryStatus, but Timeout is 3 here and 4 there, so
     * a code from one enum cannot be decoded with the other's fromInteger.
     */
    public enum LocationQueryStatus
    {
        Success(0),
        Failed(1),
        PermissionRequired(2),
        Timeout(3);

        private final int value;
        public int getValue()
        {
            return value;
        }
        LocationQueryStatus(int value)
        {
            this.value = value;
        }

        /**
         * Codes outside 0 to 3 return null; 4, Timeout in RatingQueryStatus, is one of them.
         */
        public static LocationQueryStatus fromInteger(int value)
        {
            switch (value) {
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return PermissionRequired;
                case 3:
                    return Timeout;
            }
            return null;
        }
    }
    /**
     * Six public String fields with no constructor or checks, so each stays null until a caller
     * assigns it and may be null or empty when read.
     */
    public static class CISNativeLocaleInfo
    {
        public String DisplayName;
        public String Variant;
        public String Script;
        public String Country;
        public String Language;
        public String Identifier;
    }
    /**
     * Holds one int, 0 until assigned; this class fixes no unit or range for it.
     */
    public static class BatteryInfo
    {
        public int current_now;
    }
    /**
     * Two int fields, temperature and votage, both 0 until assigned; nothing here converts or
     * range-checks them.
     */
    public static class BatteryInfoOnBatteryChange
    {
        public int temperature;
        public int votage;
    }
    /**
     * Three long fields defaulting to 0; no check here ties availMem, totalMem and threshold to
     * one another.
     */
    public static class CISNativeMemoryInfo
    {
        public long availMem;
        public long totalMem;
        public long threshold;
    }
    /**
     * Four plain int fields with no validation; an instance left unassigned has Position, Radius,
     * X and Y all at 0.
     */
    public static class CISNativeRoundedCorner
    {
        public int Position;
        public int Radius;
        public int X;
        public int Y;
    }
    /**
     * Five String fields, each null unless set, so a reader must check every field on its own.
     */
    public static class CISNativeDeviceInfo
    {
        public String AdID;
        public String SSAID;
        public String IDFA;
        public String IDFV;
        public String IMEI;
    }
    /**
     * Holds an int, a float array, a String and a raw HashMap, all public and mutable, with null
     * array, string and map until assigned.
     */
    public static class ProtoVerifyStruct
    {
        public int fieldInt;
        public float[] vecary;
        public String fieldStr;
        /**
         * Raw HashMap: the compiler checks no key or value types, so entries come out as Object
         * and a wrong cast fails only at runtime with ClassCastException.
         */
        public HashMap tbl;
    }
    /**
     * Same four fields as ProtoVerifyStruct but an unrelated type, so an instance of one cannot be
     * assigned to the other; data must be copied field by field.
     */
    public static class ProtoVerifyClass
    {
        public int fieldInt;
        public float[] vecary;
        public String fieldStr;
        public HashMap tbl;
    }
}
