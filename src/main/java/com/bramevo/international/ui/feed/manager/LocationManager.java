package com.bramevo.international.ui.feed.manager;

import com.bramevo.international.ui.msg.model.PositionPOIModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The places known while writing a post: the geocoded current place first, then the nearby
 * places loaded page by page, the next-page token and the place the user picked.
 */
public class LocationManager {

    private static final LocationManager instance = new LocationManager();

    /** Shared with the adapters that show it, so it is never replaced. */
    private final List<PositionPOIModel> positions = new ArrayList<PositionPOIModel>();
    private PositionPOIModel currentPosition;
    private PositionPOIModel selectedPosition;
    private String nextPageToken = "";

    public static LocationManager getInstance() {
        return instance;
    }

    public synchronized List<PositionPOIModel> getPositions() {
        return positions;
    }

    /** More than one means the place and its neighbourhood have been looked up already. */
    public synchronized int getPositionCount() {
        return positions.size();
    }

    public synchronized void addPosition(PositionPOIModel position) {
        positions.add(position);
    }

    public synchronized PositionPOIModel getCurrentPosition() {
        return currentPosition;
    }

    /** The current place heads the list. */
    public synchronized void setCurrentPosition(PositionPOIModel position) {
        if (currentPosition != null) {
            positions.remove(currentPosition);
        }
        currentPosition = position;
        positions.add(0, position);
    }

    public synchronized PositionPOIModel getSelectedPosition() {
        return selectedPosition;
    }

    public synchronized void setSelectedPosition(PositionPOIModel position) {
        selectedPosition = position;
    }

    public synchronized String getNextPageToken() {
        return nextPageToken;
    }

    public synchronized void setNextPageToken(String token) {
        nextPageToken = token;
    }

    /** Forgets everything, when the post being written is closed. */
    public synchronized void clear() {
        positions.clear();
        currentPosition = null;
        selectedPosition = null;
        nextPageToken = "";
    }
}
