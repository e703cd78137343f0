/*
 * Keeps one shared, ordered list of ChildImageInfo entries that callers replace, extend, read by
 * position or filter to photos. Every caller of getInstance gets the same list, so a setImages or
 * clear made in one place is seen by all.
 */
package com.bramevo.international.ui.feed.manager;

import com.bramevo.international.ui.feed.model.ChildImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChildPhotoManager {

    private static ChildPhotoManager instance;

    private List<ChildImageInfo> childImages = new ArrayList<ChildImageInfo>();

    private ChildPhotoManager() {
    }

    public static synchronized ChildPhotoManager getInstance() {
        if (instance == null) {
            instance = new ChildPhotoManager();
        }

        return instance;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so later
     * changes to mImages do not reach this manager.
     */
    public void setImages(List<ChildImageInfo> mImages) {
        childImages.clear();
        childImages.addAll(mImages);
    }

    public void insertImage(int index, ChildImageInfo info) {
        childImages.add(index, info);
    }

    public int getSize() {
        return childImages.size();
    }

    /**
     * An out-of-range index is caught and answered with a newly constructed ChildImageInfo, so the
     * caller gets a non-null entry that is not part of the list.
     */
    public ChildImageInfo getImage(int index) {
        ChildImageInfo info = null;
        try {
            info = childImages.get(index);
        } catch (Exception e) {
            info = new ChildImageInfo();
        }
        return info;
    }

    public List<ChildImageInfo> getImages() {
        return childImages;
    }

    public List<ChildImageInfo> getPhotoImages() {
        List<ChildImageInfo> photolists = new ArrayList<ChildImageInfo>();
        for (int i = 0; i < childImages.size(); i++) {
            // media_type 1 marks a photo
            if (childImages.get(i).media_type == 1) {
                // realIndex records the entry's position in the full list. With media_type values
                // [2, 1, 1], the result holds two entries with realIndex 1 and 2.
                childImages.get(i).realIndex = i;
                photolists.add(childImages.get(i));
            }
        }
        return photolists;
    }

    public void clear() {
        if (childImages.size() > 0) {
            childImages.clear();
        }
    }

}
