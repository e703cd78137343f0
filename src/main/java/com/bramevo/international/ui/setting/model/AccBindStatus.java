package com.bramevo.international.ui.setting.model;

/**
 * The outcome of a third-party bind or unbind: bindStatusCode 0 success / 1 error, bindOpeCode
 * 0 bind / 1 unbind, and on error the backend's code (e.g. 40302001 can't unbind).
 */
public class AccBindStatus {
    public int bindStatusCode;
    public int bindOpeCode;
    public int bindServerErrorCode;

    public AccBindStatus(int bindStatusCode, int bindOpeCode, int bindServerErrorCode) {
        this.bindStatusCode = bindStatusCode;
        this.bindOpeCode = bindOpeCode;
        this.bindServerErrorCode = bindServerErrorCode;
    }
}
