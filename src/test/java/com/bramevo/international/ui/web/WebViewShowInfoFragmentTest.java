/*
 * Opens WebViewShowInfoFragment through its static open method, follows the started screen and
 * keeps its activity, root view and WebView in fields. Those fields are set only by open, so each
 * test calls it first. Tests then call the WebChromeClient and WebViewClient that the Robolectric
 * shadow holds, as a loading page would, and check the title bar, progress bar, error panel and
 * started screens.
 */
package com.bramevo.international.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app web screen: it loads the page it was opened with, shows the page's title and
 * progress, offers a retry when loading fails, and opens the app's own links itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewShowInfoFragmentTest {

    /**
     * Assigned by open; null until a test calls it.
     */
    private FragmentActivity screen;
    private View root;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Follows whatever screen open started, so the fragment must start exactly the web screen.
     */
    private void open(String url) throws Exception {
        WebViewShowInfoFragment.open(RuntimeEnvironment.getApplication(), url);
        screen = (FragmentActivity) TestSupport.followStartedActivities(null);
        root = TestSupport.page(screen).getView();
        webView = (WebView) root.findViewById(R.id.wv);
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.ctt_center)).getText().toString();
    }

    @Test
    public void opensThePageAndShowsItsTitle() throws Exception {
        open("events.example.org/summer");
        // An address without a scheme is opened as http.
        assertEquals("http://events.example.org/summer", shadowOf(webView).getLastLoadedUrl());
        // While the page loads, the centre title shows the app's loading string instead of a page
        // title.
        assertEquals(screen.getString(R.string.biao_web_pageing), title());

        // Progress below 100 keeps the progress bar visible.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading_progress).getVisibility());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Summer events");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://events.example.org/summer");
        assertEquals("Summer events", title());
        // At 100 the bar hides, and once the page finishes the right title button appears.
        assertEquals(View.GONE, root.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ctt_right).getVisibility());
    }

    @Test
    public void aPageThatFailsShowsRetryWhichReloads() throws Exception {
        open("http://events.example.org/summer");
        // A load error hides the web view and shows the not-found panel in its place.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "http://events.example.org/summer");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_page_not_found).getVisibility());

        root.findViewById(R.id.ll_page_not_found).performClick();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_page_not_found).getVisibility());
        // Tapping the panel swaps the views back and reloads once, without loading a new URL.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void appLinksInThePageOpenTheirScreenAndIncompleteOnesNothing() throws Exception {
        open("http://events.example.org/summer");
        // The weburl parameter is URL-encoded; the app decodes it and opens a new web screen on
        // the decoded address.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "blued://webbrowse?weburl=http%3A%2F%2Fevents.example.org%2Fwinter"));
        Activity next = TestSupport.followStartedActivities(screen);
        WebView nextWebView = (WebView) next.findViewById(R.id.wv);
        assertEquals("http://events.example.org/winter", shadowOf(nextWebView).getLastLoadedUrl());

        // The link lacks the page to open: the app keeps it from the web view and opens nothing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "blued://webbrowse"));
        TestSupport.idle();
        // Overriding returns true but no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Ordinary links stay in the web view.
        assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://events.example.org/autumn"));
    }

    @Test
    public void aRemovedEmoticonIsReportedToThePageWithItsCodeIntact() throws Exception {
        open("http://events.example.org/summer");
        // The code parameter decodes to "Bob's pack", and fun names the page function to call
        // back.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "blued://remove_emotion?code=Bob%27s%20pack&fun=onRemoved"));
        // The web view decodes a javascript: address before it runs it.
        assertEquals("javascript:onRemoved('1',\"Bob's pack\")", Uri.decode(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void backWithoutHistoryClosesTheScreen() throws Exception {
        open("http://events.example.org/summer");
        // With no history to go back through, the left title button finishes the screen.
        root.findViewById(R.id.ctt_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
