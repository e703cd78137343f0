/*
 * Serializable data holder for a call channel and its remote party (uid, head, name, badge), with
 * callType and callerStatus codes.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class ChannelModel implements Serializable {
    public String channelId;
    public int remoteUid;
    public String remoteUserHead;
    public String remoteUserName;
    public int callType;
    public int callerStatus;
    public int remoteBadge;
}
