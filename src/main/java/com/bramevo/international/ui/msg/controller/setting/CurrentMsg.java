/*
 * Holds a photo list and a user info object in static fields, so every caller in the process
 * shares them and can replace them.
 */
package com.bramevo.international.ui.msg.controller.setting;

import com.bramevo.international.ui.msg.model.Photo;
import com.bramevo.international.ui.msg.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class CurrentMsg {
    public static List<Photo> photoList = new ArrayList<>();
    public static UserInfoModel userInfo = new UserInfoModel();

}
