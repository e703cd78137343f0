package com.bramevo.android.similarity.operation_provider;

/**
 * App-side texts that the shared code shows to the user.
 */
public interface IStringResourceProvider {

    String getFileUploadText();

    String getCertificateFailText();

    /** The message for a failed request with this HTTP or server code. */
    String getErrorMessage(int code);
}
