/*
 * Album sharing state between two users: me and target each carry is_sharing and has_photo as int
 * values.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

// 和ta的相册
@NotProguard
public class MsgSettingPrivatePhotoModel {

  public Me me;
  public Target target;

  @NotProguard
  public class Me {
    public int is_sharing;
    public int has_photo;
  }
  @NotProguard
  public class Target {
    public int is_sharing;
    public int has_photo;
  }
}
