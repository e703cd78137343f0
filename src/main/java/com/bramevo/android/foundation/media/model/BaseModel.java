/*
 * Base for models that keep the callback of type T given at construction; after release the field
 * is null, so later subclass code sees null.
 */
package com.bramevo.android.foundation.media.model;

import com.bramevo.android.foundation.media.contract.IBaseCallback;

/**
 * 基类
 * 持有泛型的IBaseCallback
 */
public abstract class BaseModel<T extends IBaseCallback> {
    protected T callback;

    public BaseModel(T iCallback) {
        this.callback = iCallback;
    }

    /**
     * 释放持有的callback
     */
    public void release() {
        callback = null;
    }
}
