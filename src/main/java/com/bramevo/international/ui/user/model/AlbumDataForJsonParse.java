/*
 * Receives album JSON: a feed, a type code, and an album whose picture list stays null and count 0
 * when absent.
 */
package com.bramevo.international.ui.user.model;

import com.bramevo.android.similarity.annotations.NotProguard;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.ui.feed.model.BluedIngSelfFeed;

import java.util.List;

@NotProguard
public class AlbumDataForJsonParse {
    public BluedIngSelfFeed feed = null;
    public int          type = 0;
    public _album album = null;

    public AlbumDataForJsonParse() {
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing AlbumDataForJsonParse.
     */
    @NotProguard
    public class _album{
        public int          pics_num = 0;
        public List<BluedAlbum> pics = null;
        public int status = 0;
    }
}
