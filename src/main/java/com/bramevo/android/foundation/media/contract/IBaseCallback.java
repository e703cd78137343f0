/*
 * Declares an empty callback interface; it has no methods.
 */
package com.bramevo.android.foundation.media.contract;

public interface IBaseCallback {

}
