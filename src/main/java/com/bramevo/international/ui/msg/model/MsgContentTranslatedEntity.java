/*
 * Translation reply holder: from and to values plus trans_result, a list of TranslateResult pairs
 * of source and translated text.
 */
package com.bramevo.international.ui.msg.model;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

@NotProguard
public class MsgContentTranslatedEntity {
    public String from;
    public String to;
    public List<TranslateResult> trans_result;

    @NotProguard
    public class TranslateResult {
        public String src;//before translation
        public String dst;// after translation
    }
}
