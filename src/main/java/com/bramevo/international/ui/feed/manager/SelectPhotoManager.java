/*
 * Keeps one shared, ordered selection of ChildImageInfo entries for all callers of getInstance,
 * with removal by object or by mImagePath.
 */
package com.bramevo.international.ui.feed.manager;

import com.bramevo.international.ui.feed.model.ChildImageInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoManager {

	private static SelectPhotoManager instance;
	
	private List<ChildImageInfo> selectedImages = new ArrayList<ChildImageInfo>();
	
	private SelectPhotoManager() {}
	
	public static synchronized SelectPhotoManager getInstance() {
		if (instance == null) {
			instance = new SelectPhotoManager();
		}
		return instance;
	}
	
	public void addImage(ChildImageInfo imageInfo) {
		selectedImages.add(imageInfo);
	}
	
	/**
	 * Tries removal by equals first. If nothing matched, it removes the first entry with the same
	 * mImagePath, so a different object for the same path still leaves the selection.
	 */
	public void removeImage(ChildImageInfo imageInfo) {
		if (!selectedImages.remove(imageInfo)) {
			for (int i = 0; i < selectedImages.size(); i++) {
				if (imageInfo.mImagePath.equals(selectedImages.get(i).mImagePath)) {
					selectedImages.remove(i);
					return;
				}
			}
		}
	}
	
	/**
	 * Removes only the first match, so a path added twice stays selected once.
	 */
	public void removeImageByPath(String imagePath) {
		for (int i = 0; i < selectedImages.size(); i++) {
			if (imagePath.equals(selectedImages.get(i).mImagePath)) {
				selectedImages.remove(i);
				return;
			}
		}
	}

	public int getSize() {
		return selectedImages.size();
	}
	
	public ChildImageInfo getImage(int index) {
		return selectedImages.get(index);
	}
	
	/**
	 * Returns the live list, so any change the caller makes alters the selection itself.
	 */
	public List<ChildImageInfo> getImages() {
		return selectedImages;
	}
	
	public void clear() {
		if (selectedImages.size() > 0) {
			selectedImages.clear();
		}
	}
}
