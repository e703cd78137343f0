/*
 * Handles incoming FCM messages. The data payload is converted to JSON with Gson and read into
 * FcmDataImgTextModel, whose extra string is parsed again as FcmImgTextExtraModel. Only a payload
 * with session type 1 and session id 16, arriving while the app is in the background, leads to
 * action. A ChattingModel carrying the extra's fields is built, and ChatHelperV4 shows a
 * notification for it on the UI thread. Notification payloads are only logged.
 */
package com.bramevo.international.ui.fcm;

import android.util.Log;

import com.bramevo.android.chat.model.ChattingModel;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.utils.CommonTools;
import com.bramevo.international.ui.fcm.model.FcmDataImgTextModel;
import com.bramevo.international.ui.fcm.model.FcmImgTextExtraModel;
import com.bramevo.international.ui.msg.controller.tools.ChatHelperV4;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 *  收到FCM消息回调后动作
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            Log.d("MyFirebaseMsgService", "FCM From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Log.d("MyFirebaseMsgService", "FCM Message data payload: " + remoteMessage.getData());
                try {
                    Map<String, String> dataModel = remoteMessage.getData();

                    Gson gson = new Gson();
                    // Converting the string map back to JSON lets Gson map the payload keys onto
                    // the model's fields by name; the values stay strings, so numbers are parsed
                    // below.
                    String jsonData = gson.toJson(dataModel);
                    LogUtils.logDefault("FCM 服务器返回解析成json:" + jsonData);
                    FcmDataImgTextModel fcmDataImgTextModel = gson.fromJson(jsonData, FcmDataImgTextModel.class);
                    if (fcmDataImgTextModel == null){
                        return;
                    }
                    // The extra value is itself a JSON string. Gson returns null when it is
                    // absent, and a malformed one throws into the catch below, where the trace is
                    // only printed.
                    FcmImgTextExtraModel fcmImgTextExtraModel = gson.fromJson(fcmDataImgTextModel.extra, FcmImgTextExtraModel.class);
                    // Non-numeric values fall back to 0 and so do not match; e.g. session_type "1"
                    // with session_id "16" matches, while "abc" does not.
                    if (fcmDataImgTextModel != null && (fcmImgTextExtraModel!= null) && StringDealwith.parseShortOrDefault(fcmImgTextExtraModel.session_type, (short) 0) == 1
                            && StringDealwith.parseIntOrDefault(fcmImgTextExtraModel.session_id, 0) == 16) {
                        // While the app is in the foreground no notification is shown for this
                        // session.
                        if (CommonTools.isAppForeground(this)) {
                            return;
                        }
                        final ChattingModel chattingModel = new ChattingModel();
                        // The model reuses the same session type and id that were just matched.
                        chattingModel.sessionType = 1;
                        chattingModel.sessionId = 16L;
                        // The five extra fields are copied under fixed keys; absent fields are
                        // stored as null values.
                        Map<String, Object> msgMapExtra = new HashMap<>();
                        msgMapExtra.put("version", fcmImgTextExtraModel.version);
                        msgMapExtra.put("title", fcmImgTextExtraModel.title);
                        msgMapExtra.put("content", fcmImgTextExtraModel.content);
                        msgMapExtra.put("image", fcmImgTextExtraModel.image);
                        msgMapExtra.put("link", fcmImgTextExtraModel.link);
                        chattingModel.msgMapExtra = msgMapExtra;
                        // onMessageReceived runs off the main thread, so showing the notification
                        // is posted to the UI handler.
                        AppInfo.getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ChatHelperV4.getInstance().showNotification(MyFirebaseMessagingService.this, null, chattingModel);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("MyFirebaseMsgService", "FCM Message Notification: " + remoteMessage.getNotification());
                Log.d("MyFirebaseMsgService", "FCM Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }else{
            Log.d("MyFirebaseMsgService", "FCM remoteMessage==null");
        }


    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
