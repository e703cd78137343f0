/*
 * Callback contract for a file download: called at start, on each progress update with the current
 * and total counts, and once finished with the saved file's path.
 */
package com.bramevo.android.similarity.download;

import com.bramevo.android.similarity.download.model.DownloadBaseInfo;

public interface OnFileDownloadListener {
    void onDownloadStart(DownloadBaseInfo downloadBaseInfo);

    void onDownloadProgress(DownloadBaseInfo downloadBaseInfo, int current, int total);

    void onDownloadFinished(DownloadBaseInfo downloadBaseInfo, String filePath);
}
