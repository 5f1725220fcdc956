/*
 * Shows a paged keyword search from JsoupClient in an AcgListAdapter. onCreate loads the first
 * page, the scroll listener loads the next one whenever the last row is in view, and the search
 * button restarts with a new keyword. The loading and noMore flags, shared by these three paths,
 * keep one page request open at a time and stop paging after an empty page. isCurrent drops
 * replies that no longer match the list.
 */
package com.drateza.torrent.search.zylapp.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.drateza.torrent.search.zylapp.R;
import com.drateza.torrent.search.zylapp.adapter.AcgListAdapter;
import com.drateza.torrent.search.zylapp.bean.AcgBean;
import com.drateza.torrent.search.zylapp.net.JsoupClient;
import com.drateza.torrent.search.zylapp.net.NetCallback;

import java.util.List;

/**
 * Search results for the "keyword" extra, loaded page by page as the list scrolls to its end.
 * Tapping a row copies its magnet link.
 */
public class SearchACGActivity extends AppCompatActivity {

    private EditText etText;
    private AcgListAdapter adapter;
    /**
     * Keyword of the search now shown; each reply is compared with it in isCurrent.
     */
    private String keyword;
    // 正在加载 / 已无更多页
    private boolean loading, noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_acg);

        keyword = getIntent().getStringExtra("keyword");
        etText = findViewById(R.id.et_text);
        etText.setText(keyword);

        adapter = new AcgListAdapter(this);
        ListView lvList = findViewById(R.id.lv_list);
        lvList.setAdapter(adapter);
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll fires on every scroll event at the end (e.g. first 5 + visible 4 >=
                    // total 9), and the loading flag turns those repeats into one request. The
                    // total > 0 test leaves an empty list to the explicit loadPage calls.
                    loadPage();
                }
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                getMagnet(adapter.getItem(i).getLink());
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = etText.getText().toString();
                // An empty box keeps the current results and starts nothing.
                if (!TextUtils.isEmpty(text)) {
                    keyword = text;
                    adapter.clear();
                    // Both flags are reset so that a request still open, or an empty page, from
                    // the old keyword cannot block the new search; the old reply is then dropped
                    // by isCurrent.
                    loading = false;
                    noMore = false;
                    loadPage();
                }
            }
        });

        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        // Page number and keyword are captured at request time so the callback can tell whether
        // the list has moved on meanwhile.
        final int pageNo = adapter.getPageNo();
        final String searched = keyword;
        JsoupClient.getSearchList(pageNo, searched, new NetCallback<List<AcgBean>>() {
            @Override
            public void onSuccess(List<AcgBean> list) {
                if (isCurrent(pageNo, searched)) {
                    loading = false;
                    // An empty page ends paging until the next search; e.g. pages 1 and 2 with
                    // rows and an empty page 3 give no request for page 4.
                    noMore = list.isEmpty();
                    adapter.addPage(list);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (isCurrent(pageNo, searched)) {
                    // noMore stays false and the adapter gets no page, so the next scroll to the
                    // end asks again.
                    loading = false;
                    Toast.makeText(SearchACGActivity.this, "Request failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A reply to an older search or page no longer matches and is dropped.
     */
    private boolean isCurrent(int pageNo, String searched) {
        return pageNo == adapter.getPageNo() && searched.equals(keyword);
    }

    private void getMagnet(String link) {
        JsoupClient.getDetail(link, new NetCallback<String>() {
            @Override
            public void onSuccess(String magnet) {
                // A null or empty magnet goes through the failure path, so the user sees the same
                // toast as for a failed request.
                if (TextUtils.isEmpty(magnet)) {
                    onFail(null);
                    return;
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("magnet", magnet));
                Toast.makeText(SearchACGActivity.this, "Magnet link copied", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(SearchACGActivity.this, "No magnet link found", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
