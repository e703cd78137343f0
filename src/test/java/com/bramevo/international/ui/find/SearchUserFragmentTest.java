/*
 * Tests searching users by name or ID through the find tab. openSearch goes from the title menu's
 * popup to the "Search by ID" screen and then to the search screen, and stores that screen, its
 * input box and its result list in fields. type puts text in the box and waits for results, so
 * each test must call openSearch before type. The tests check which names match, where the match
 * highlight falls, lookup by uid, clearing the box, and paging of many matches.
 */
package com.bramevo.international.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import static com.bramevo.international.ui.find.FindTestData.rowCount;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.view.pulltorefresh.RenrenPullToRefreshListView;
import com.bramevo.international.R;
import com.bramevo.international.ui.find.fragment.D_FindFragment;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer;

/** Searching users by name or ID: RecommendUsersFragment (from where 1), SearchUserFragment, SearchListAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SearchUserFragmentTest {

    /**
     * These three fields are null until openSearch has run.
     */
    private BackendServer server;
    private Activity search;
    private EditText box;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(FindTestData.me(server), "secret1");
        BluedPreferences.setUnitSystem(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the find tab's title menu: "Search users", then the search bar. */
    private void openSearch() throws Exception {
        D_FindFragment find = FindTestData.openFind();
        // The title's right button opens a popup window. Its search entry is reached through
        // Robolectric's latest popup.
        find.getView().findViewById(R.id.title_img_right_root).performClick();
        TestSupport.idleFor(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.search_layout).performClick();
        Activity searchById = TestSupport.followStartedActivities(find.getActivity());
        TestSupport.idleFor(200);
        assertEquals("Search by ID", ((TextView) searchById.findViewById(R.id.title_common_center)).getText().toString());
        // ll_search on the "Search by ID" screen starts the actual search activity.
        searchById.findViewById(R.id.ll_search).performClick();
        search = TestSupport.followStartedActivities(searchById);
        box = (EditText) search.findViewById(R.id.et_search);
        results = ((RenrenPullToRefreshListView) search.findViewById(R.id.list_view)).getRefreshableView();
    }

    /**
     * Sets the whole text at once and then idles for 600 ms, so the search request and its list
     * update complete before any assertion.
     */
    private void type(String text) {
        box.setText(text);
        TestSupport.idleFor(600);
    }

    @Test
    public void namesContainingTheKeywordAreFoundAndMarked() throws Exception {
        FindTestData.neighbour(server, "Anna", 1);
        FindTestData.neighbour(server, "Joanne", 2);
        FindTestData.neighbour(server, "Bob", 3);
        openSearch();

        type("ann");

        List<String> texts = TestSupport.visibleTexts(results);
        // The match ignores case: "ann" finds "Anna" with a capital A, and also finds Joanne, but
        // not Bob.
        assertTrue(texts.toString(), texts.contains("Anna") && texts.contains("Joanne") && !texts.contains("Bob"));
        Spanned joanne = (Spanned) TestSupport.find(results, TextView.class, "Joanne").getText();
        ForegroundColorSpan mark = joanne.getSpans(0, joanne.length(), ForegroundColorSpan.class)[0];
        // In "Joanne" the characters "ann" sit at indices 2, 3 and 4, so the colour span runs from
        // 2 to an exclusive end of 5.
        assertEquals(2, joanne.getSpanStart(mark));
        assertEquals(5, joanne.getSpanEnd(mark));
    }

    @Test
    public void aNameThatGrowsWhenLowercasedIsMarkedInPlace() throws Exception {
        // "İ" lowercases to two characters, so marks taken from a lowercased copy would run
        // past the name's end.
        FindTestData.neighbour(server, "İlker", 1);
        openSearch();

        type("er");

        Spanned ilker = (Spanned) TestSupport.find(results, TextView.class, "İlker").getText();
        ForegroundColorSpan mark = ilker.getSpans(0, ilker.length(), ForegroundColorSpan.class)[0];
        // In "İlker" the characters "er" sit at indices 3 and 4 of the name as shown. The span
        // must therefore be 3 to 5, not offsets taken from a longer lowercased copy.
        assertEquals(3, ilker.getSpanStart(mark));
        assertEquals(5, ilker.getSpanEnd(mark));
    }

    @Test
    public void anIdFindsItsUserAndAClearedBoxEmptiesTheList() throws Exception {
        BackendServer.User bob = FindTestData.neighbour(server, "Bob", 3);
        FindTestData.neighbour(server, "Bobby", 4);
        openSearch();

        // Searching by Bob's uid gives exactly one row, even though "Bobby" also contains "Bob".
        type(bob.uid);
        assertEquals(1, rowCount(results));
        assertTrue(TestSupport.visibleTexts(results).contains("Bob"));

        type("nobody");
        // No match: what was shown stays, only the footer goes.
        assertTrue(TestSupport.visibleTexts(results).contains("Bob"));

        // Tapping the clear icon must empty the list and hide the icon itself.
        search.findViewById(R.id.iv_clear_edit).performClick();
        TestSupport.idleFor(600);
        assertEquals(0, rowCount(results));
        assertEquals(View.GONE, search.findViewById(R.id.iv_clear_edit).getVisibility());
    }

    @Test
    public void manyMatchesComeInPagesOfTen() throws Exception {
        // Twelve matches, which is more than one page of ten.
        for (int i = 1; i <= 12; i++) {
            FindTestData.neighbour(server, "Sam" + i, i);
        }
        openSearch();

        type("sam");
        // Scrolling to the end loads the second page, giving 12 rows.
        FindTestData.scrollToEnd(results);

        assertEquals(12, rowCount(results));
    }
}
