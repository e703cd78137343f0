/*
 * Extra data on a text message: an optional secureNotify whose text sits in a default contents
 * field and in variants suffixed zh, ja, ko, th, zh_tw and en.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

@NotProguard
public class MsgExtraForTextTypeEntity {
    public SecureNotify secureNotify;

    @NotProguard
    public class SecureNotify {
        public String contents;
        public String contents_zh;
        public String contents_ja;
        public String contents_ko;
        public String contents_th;
        public String contents_zh_tw;
        public String contents_en;
    }
}
