package com.bramevo.android.similarity.http.parser;

import com.bramevo.android.similarity.annotations.NotProguard;

import java.util.List;

/**
 * A backend reply: {"code":200,"message":"","data":[...],"extra":{...}}.
 *
 * @param <T> the type of the data items
 * @param <E> the type of extra
 */
@NotProguard
public class BluedEntity<T, E extends BluedEntityBaseExtra> {
    public int code;
    public String message;
    public List<T> data;
    public E extra;

    public boolean hasData() {
        return data != null && !data.isEmpty();
    }

    public boolean hasMore() {
        return extra != null && extra.hasmore == 1;
    }

    /**
     * The first data item, or null when there is none.
     */
    public T getSingleData() {
        return hasData() ? data.get(0) : null;
    }
}
