/*
 * Base for the media view contracts, giving each a Context.
 */
package com.bramevo.android.foundation.media.contract;

import android.content.Context;

public interface IBaseView<T> {

    public Context getContext();
}
