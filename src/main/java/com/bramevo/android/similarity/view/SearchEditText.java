/*
 * Feeds typed text into a SearchTaskTool: each edit schedules a trimmed keyword, and the keyboard
 * search action runs a search at once. The delay is stored on the view, so it applies whether it
 * is set before or after the listener. Nothing is searched until setTaskListener has been called.
 */
package com.bramevo.android.similarity.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bramevo.android.similarity.utils.SearchTaskTool;

/**
 * A search field: what is typed goes to the TaskListener as a keyword, once typing pauses;
 * with setEditorActionListener(true) the keyboard's search key searches at once.
 */
public class SearchEditText extends EditText {

    private SearchTaskTool searchTask;
    /**
     * -1 means no delay has been set, and SearchTaskTool keeps its own default.
     */
    private long delayMillis = -1;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchTask != null) {
                    // Trimmed, so "cat " and "cat" give the same keyword; each edit restarts the
                    // wait.
                    searchTask.schedule(s.toString().trim());
                }
            }
        });
    }

    public void setTaskListener(SearchTaskTool.TaskListener listener) {
        // Each call builds a new tool, then applies any delay set earlier.
        searchTask = new SearchTaskTool(listener);
        if (delayMillis >= 0) {
            searchTask.setDelayMillis(delayMillis);
        }
    }

    /** How long typing must pause before the search runs. */
    public void setDelaymillis(long delayMillis) {
        this.delayMillis = delayMillis;
        if (searchTask != null) {
            searchTask.setDelayMillis(delayMillis);
        }
    }

    public void setEditorActionListener(boolean searchOnAction) {
        if (!searchOnAction) {
            setOnEditorActionListener(null);
            return;
        }
        // Makes the keyboard show a search action key, which the listener below handles.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchTask != null && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTask.searchNow(getText().toString().trim());
                    return true;
                }
                // Other actions return false and keep their default handling.
                return false;
            }
        });
    }
}
