package com.bramevo.android.share;

/**
 * Platform names reported through ShareProvider and compared by the share screens, and the
 * Twitter consumer key pair (placeholders: the real keys are not part of this code).
 */
public class Constants {
    public static final String FacebookNAME = "Facebook";
    public static final String FacebookLiteNAME = "FacebookLite";
    public static final String MessengerNAME = "Messenger";
    public static final String TwitterNAME = "Twitter";
    public static final String WhatsappNAME = "WhatsApp";
    public static final String LineNAME = "Line";
    public static final String WechatNAME = "Wechat";
    public static final String WechatMomentsNAME = "WechatMoments";

    public static final String KEY_KEY_TT = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String KEY_SECRETY_TT = "YOUR_TWITTER_CONSUMER_SECRET";
}
