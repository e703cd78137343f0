/*
 * Keeps the latest splash reply in a process-wide singleton and caches its today and tomorrow
 * images on disk. The files go in a "splash" folder under the cache dir, named by the MD5 of each
 * image URL. requestAdsAndDownloadImages fetches the reply and starts the downloads. getTodayImage
 * and getShowSeconds read what the last reply left, so before any reply they return null and 3.
 * Each finished download notifies ADDownloadObserver.
 */
package com.bramevo.international.ui.home.manager;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.net.FileHttpResponseHandler;
import com.bramevo.android.core.net.http.FileDownloader;
import com.bramevo.android.core.utils.Md5;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.welcome.model.SplashEntity;
import com.bramevo.international.ui.welcome.model.SplashExtraEntity;
import com.bramevo.international.ui.welcome.observer.ADDownloadObserver;

import java.io.File;

/**
 * Fetches the splash ads at start and downloads their images, so the welcome page can show
 * today's without waiting.
 */
public class WelcomeADManager {

    private static final WelcomeADManager instance = new WelcomeADManager();

    private SplashEntity splash;
    private SplashExtraEntity splashExtra;

    public static WelcomeADManager getInstance() {
        return instance;
    }

    public void requestAdsAndDownloadImages() {
        // The previous reply's ID is sent as the id to exclude; it is empty before any reply.
        String excludeId = splashExtra != null ? splashExtra.ID : "";
        CommonHttpUtils.getSplash(AppInfo.getAppContext(), excludeId,
                new BluedUIHttpResponse<BluedEntity<SplashEntity, SplashExtraEntity>>() {
                    @Override
                    protected void onUIUpdate(BluedEntity<SplashEntity, SplashExtraEntity> entity) {
                        splash = entity.getSingleData();
                        splashExtra = entity.extra;
                        if (splash != null) {
                            download(splash.today);
                            download(splash.tomorrow);
                        }
                    }
                }, null);
    }

    private void download(SplashEntity.ShowEntity show) {
        // The file name depends only on the URL, so an image already on disk is not fetched again,
        // even when a later reply repeats it.
        if (show == null || show.image == null || imageFile(show).exists()) {
            return;
        }
        FileDownloader.download(show.image, imageFile(show).getPath(), new FileHttpResponseHandler() {
            @Override
            public void onSuccess(File file) {
                ADDownloadObserver.getInstance().notifyObservers();
            }
        }, null);
    }

    private static File imageFile(SplashEntity.ShowEntity show) {
        // Same URL, same file: both the download and getTodayImage find the image through this
        // path.
        return new File(new File(AppInfo.getAppContext().getCacheDir(), "splash"), Md5.encode(show.image));
    }

    /**
     * Today's splash image when it has been downloaded, else null.
     */
    public File getTodayImage() {
        if (splash == null || splash.today == null || splash.today.image == null) {
            return null;
        }
        File file = imageFile(splash.today);
        // The file can still be missing while its download runs or after it failed; null then
        // tells the caller there is no image.
        return file.exists() ? file : null;
    }

    /**
     * How long the splash stays, in seconds.
     */
    public int getShowSeconds() {
        // A missing extra or a TIMEOUT of zero or less falls back to 3 seconds.
        return splashExtra != null && splashExtra.TIMEOUT > 0 ? splashExtra.TIMEOUT : 3;
    }
}
