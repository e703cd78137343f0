/*
 * Keeps the shared rows list grouped into rows of columnCount cells and copies feed fields into
 * AlbumFlow objects. The rows list is the same object the adapter holds. regroupRows clears it and
 * refills it in order through addFlowToRows. currentRowIndex tracks the row that still has room,
 * and -1 means the next flow starts a new row.
 */
package com.bramevo.international.ui.user.adapter;

import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;
import com.bramevo.international.ui.user.model.AlbumFlow;
import com.bramevo.international.ui.user.model.AlbumRow;

import java.util.ArrayList;
import java.util.List;

public class AlbumDataManager {

    private List<AlbumRow> rows = new ArrayList<AlbumRow>();
    private AlbumAdapter adapter;
    private int columnCount;
    private int currentRowIndex;

    public AlbumDataManager(List<AlbumRow> rows, AlbumAdapter adapter, int columnCount) {
        // The list is kept by reference, not copied, so regrouping changes what the adapter
        // displays.
        this.rows = rows;
        this.adapter = adapter;
        this.columnCount = columnCount;
    }

    /**
     * Only the feed fields are copied. Album fields such as pid, album_pic and album_status are
     * left for the caller to set.
     */
    public static void copyFeedToFlow(BluedIngSelfFeed feed, AlbumFlow flow) {
        flow.feed_id = feed.feed_id;
        flow.feed_uid = feed.feed_uid;
        flow.feed_status = feed.feed_status;
        flow.feed_timestamp = feed.feed_timestamp;
        flow.feed_content = feed.feed_content;
        flow.feed_pics = feed.feed_pics;
        flow.feed_pics_width = feed.feed_pics_width;
        flow.feed_pics_height = feed.feed_pics_height;
        flow.feed_videos_width = feed.feed_videos_width;
        flow.feed_videos_height = feed.feed_videos_height;
        flow.feed_comment = feed.feed_comment;
        flow.feed_dig = feed.feed_dig;
        flow.user_name = feed.user_name;
        flow.user_avatar = feed.user_avatar;
        flow.distance = feed.distance;
        flow.feed_time = feed.feed_time;
        flow.feed_format_timestamp = feed.feed_format_timestamp;
        flow.iliked = feed.iliked;
        flow.comments = feed.comments;
        flow.note = feed.note;
        flow.vbadge = feed.vbadge;
        flow.feed_date = feed.feed_date;
        flow.feed_month = feed.feed_month;
        flow.feed_year = feed.feed_year;
        flow.point_state = feed.point_state;
        flow.date_visible = feed.date_visible;
        flow.oldest_feed = feed.oldest_feed;
        flow.is_videos = feed.is_videos;
        flow.feed_videos = feed.feed_videos;
        flow.relationship = feed.relationship;
        flow.isJump = feed.isJump;
        flow.location = feed.location;
        flow.location_lat = feed.location_lat;
        flow.location_lot = feed.location_lot;
    }
    
    private void addFlowToRows(AlbumFlow flow) {
        if(rows == null){
            rows = new ArrayList<AlbumRow>();
        }
        // A negative index starts a new row. After adding, the index points to that row, or
        // becomes -1 as soon as the row holds columnCount flows.
        if(currentRowIndex < 0){
            AlbumRow row = new AlbumRow();
            if(row.albumRow == null){
                row.albumRow = new ArrayList<AlbumFlow>();
            }
            row.albumRow.add(flow);
            rows.add(row);
            currentRowIndex = row.albumRow.size() >= columnCount ? -1 : rows.size() - 1;
        } else {
            if(currentRowIndex < rows.size()){
                AlbumRow row = rows.get(currentRowIndex);
                row.albumRow.add(flow);
                if(row.albumRow.size() >= columnCount){
                    currentRowIndex=-1;
                }
            } else {
                currentRowIndex = -1;
                addFlowToRows(flow);
            }
        }
    }

    
    public void regroupRows(){
        currentRowIndex = -1;
        // The old rows are copied before clearing because the shared list is refilled in place.
        // For example, with columnCount 3, rows [a,b], [c] and [d,e] become [a,b,c] and [d,e].
        List<AlbumRow> oldRows = new ArrayList<AlbumRow>(rows);
        rows.clear();
        int i = 0, j = 0;
        for (i=0; i< oldRows.size(); i++){
            for (j=0; j<oldRows.get(i).albumRow.size(); j++){
                addFlowToRows(oldRows.get(i).albumRow.get(j));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    interface AlbumFlowType{
    }
}
