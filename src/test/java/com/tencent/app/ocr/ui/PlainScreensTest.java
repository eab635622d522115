/*
 * Robolectric tests for four simple screens: a file fragment hosted in a plain activity, the web
 * page screen driven by its intent extras, the about screen and the contact screen. The tests on
 * the about and contact screens find their texts with shows. shows walks the whole view tree, so a
 * test needs no view ids, only the exact string.
 */
package com.tencent.app.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.app.ocr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {


    @Test
    public void fileFragmentShowsItsPage() {
        // setupActivity drives the host through create, start and resume, so the fragment added
        // next is brought straight to the resumed state.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FileFragment fragment = new FileFragment();
        // commitNow runs the transaction at once, so getView and isResumed can be checked with no
        // looper step in between.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView());
        assertTrue(fragment.isResumed());
    }

    @Test
    public void webViewShowsTheNamedPage() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.privacy_policy);
        String url = RuntimeEnvironment.getApplication().getString(R.string.privacy_url);
        // WebViewActivity reads the "title" and "url" extras: the assertions below expect the
        // title shown in R.id.title and the URL loaded into the web view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", title).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Robolectric's WebView shadow records the last URL given to loadUrl and fetches nothing,
        // so this checks only which page was asked for.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsNameVersionAndMaker() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(activity.getString(R.string.about), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The expected version is a fixed literal, so it has to change whenever the version that
        // the screen shows changes.
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // The name and company are checked anywhere under the content root, since the test does
        // not know which views hold them.
        assertTrue(shows(activity.findViewById(android.R.id.content), activity.getString(R.string.app_name)));
        assertTrue(shows(activity.findViewById(android.R.id.content), activity.getString(R.string.company)));
    }

    @Test
    public void contactShowsTheMakersAddresses() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        android.view.View root = activity.findViewById(android.R.id.content);
        assertTrue(shows(root, activity.getString(R.string.contact_name)));
        assertTrue(shows(root, activity.getString(R.string.contact_email)));
        assertTrue(shows(root, activity.getString(R.string.contact_qq)));
    }

    /**
     * Searches depth-first for a TextView whose text equals text exactly. contentEquals also
     * compares styled or spanned text by its characters. A match returns isShown, which is false
     * if the view or any ancestor is hidden. The parent loop then keeps looking, so a hidden "X"
     * followed by a visible "X" still gives true.
     */
    static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // A TextView that did not match is not a ViewGroup, so it falls through to false.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
