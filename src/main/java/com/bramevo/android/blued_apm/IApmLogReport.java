package com.bramevo.android.blued_apm;

/**
 * Runs on the dispatcher's single worker thread, one call per flushed batch.
 */
public interface IApmLogReport{
    /**
     * @param jsonOrigin 非压缩版 json文本
     * @param jsonZipBytes 压缩后的 byte[], 不压缩时为 null
     */
    void report(String jsonOrigin, byte[] jsonZipBytes);
}
