/*
 * Robolectric tests of the results screen against pages served by the Site rule. page builds a
 * results table for one keyword and page number. search goes through the home screen, so the
 * screen starts from the intent MainActivity really sends. text renders one row through the
 * adapter and reads a field as shown to the user.
 */
package com.drateza.torrent.search.zylapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drateza.torrent.search.zylapp.R;
import com.drateza.torrent.search.zylapp.Site;
import com.drateza.torrent.search.zylapp.bean.AcgBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchACGActivityTest {

    @Rule
    public Site site = new Site();

    /** A results page: each row is category, title and detail link; time and size follow from them. */
    private void page(String keyword, int pageNo, String... rows) {
        StringBuilder html = new StringBuilder("<table><tbody id='data_list'>");
        // rows is read in threes (category, title, link), so its length must be a multiple of
        // three.
        for (int i = 0; i < rows.length; i += 3) {
            // The time cell is 2018-0 plus the page number, and the size cell is the row's index
            // into rows plus MB. E.g. the eighth row of page 1 sits at index 21 and shows 21 MB,
            // and the row of page 2 shows 2018-02.
            html.append("<tr><td>2018-0").append(pageNo).append("</td><td><a>").append(rows[i])
                    .append("</a></td><td><a href='").append(rows[i + 2]).append("'>").append(rows[i + 1])
                    .append("</a></td><td>").append(i).append(" MB</td></tr>");
        }
        // The key must match the app's request path exactly, keyword and page included.
        site.pages.put("/search.php?keyword=" + keyword + "&page=" + pageNo, html + "</tbody></table>");
    }

    /** Searches from the home screen and opens the results screen from the intent it sends. */
    private SearchACGActivity search(String keyword) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_text)).setText(keyword);
        main.findViewById(R.id.btn_search).performClick();
        return Robolectric.buildActivity(SearchACGActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListView list(SearchACGActivity activity) {
        return activity.findViewById(R.id.lv_list);
    }

    private static String text(ListView list, int row, int id) {
        // A null convertView makes the adapter build a fresh row view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void resultsLoadPageByPageUntilAnEmptyOne() throws Exception {
        // The eight rows of page 1 use eight category names, each shown as the English label in
        // the assertion below; page 2's category is none of them and shows as Other.
        page("One", 1, "动画新番", "One one One", "a", "新番", "x", "b", "RAW", "x", "c", "漫画", "x", "d",
                "特摄片", "x", "e", "游戏", "x", "f", "音乐", "x", "g", "其他", "x", "h");
        page("One", 2, "剧集", "x", "i");
        page("One", 3);
        ListView list = list(search("One"));
        // Scrolls to the end of the list, as a reader does, until page 3 has come back empty.
        Site.await(() -> {
            // Selecting the last row triggers the end-of-list load, on every round until page 3's
            // empty reply ends paging.
            list.setSelection(list.getCount() - 1);
            // Four requests are the home screen's /1.html, which has no page here, plus result
            // pages 1 to 3; the nine rows are 8 + 1.
            return site.server.getRequestCount() == 4 && list.getCount() == 9;
        });
        list.setSelection(8);
        // The pause gives a stray page 4 request time to reach the server before the count is
        // checked.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(4, site.server.getRequestCount());
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            types.append(text(list, i, R.id.tv_type)).append(' ');
        }
        assertEquals("Animation NewFan RAW Comic film Game Music Other Other ", types.toString());
        AcgBean first = (AcgBean) list.getItemAtPosition(0);
        // Each case-sensitive match of the keyword is wrapped in a font tag, so One is marked
        // twice and one is not.
        assertEquals("<font color=#25AF82>One</font> one <font color=#25AF82>One</font>", first.getName());
        assertEquals("http://www.acgsou.com/a", first.getLink());
        // The row's text holds only the title, with no tag markup.
        assertEquals("One one One", text(list, 0, R.id.tv_title));
        assertEquals("21 MB", text(list, 7, R.id.tv_size));
        assertEquals("2018-02", text(list, 8, R.id.tv_time));
    }

    @Test
    public void failedSearchSaysSo() throws Exception {
        // No page exists for this keyword, so page 1 gets 404 and the failure toast appears.
        search("None");
        Site.await(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newSearchReplacesResultsAndEmptyBoxDoesNothing() throws Exception {
        page("One", 1, "动画", "One Piece 01", "show-1.html");
        page("Two", 1, "音乐", "Two Songs", "show-2.html", "RAW", "Two RAW", "show-3.html");
        SearchACGActivity activity = search("One");
        ListView list = list(activity);
        // Three requests: the home keyword page, page 1, and page 2, which is asked for because
        // the single row already reaches the end of the list; page 2 gets 404.
        Site.await(() -> site.server.getRequestCount() == 3);
        EditText etText = activity.findViewById(R.id.et_text);
        assertEquals("One", etText.getText().toString());

        etText.setText("");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(1, list.getCount());

        etText.setText("Two");
        activity.findViewById(R.id.btn_search).performClick();
        // The old rows go at once, before the new reply arrives.
        assertEquals(0, list.getCount());
        Site.await(() -> list.getCount() == 2);
        assertEquals("Two Songs", text(list, 0, R.id.tv_title));
    }

    @Test
    public void tappingRowCopiesMagnetLinkOrSaysThereIsNone() throws Exception {
        page("One", 1, "动画", "One Piece 01", "show-1.html", "漫画", "One Punch", "show-2.html");
        site.pages.put("/show-1.html", "<a id='magnet' href='magnet:?xt=urn:btih:abc'>magnet</a>");
        site.pages.put("/show-2.html", "<p>no link</p>");
        SearchACGActivity activity = search("One");
        ListView list = list(activity);
        Site.await(() -> list.getCount() == 2);

        list.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Site.await(clipboard::hasPrimaryClip);
        assertEquals("magnet:?xt=urn:btih:abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Magnet link copied", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 1);
        // The second detail page has no magnet anchor, so this tap ends in the no-link toast.
        Site.await(() -> "No magnet link found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
