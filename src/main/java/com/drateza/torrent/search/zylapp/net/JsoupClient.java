/*
 * Scrapes one search site's pages into app data: a list of hot keywords, a page of search results,
 * or the magnet link on a detail page. Each method sends a GET through OkHttpUtils and parses the
 * body with Jsoup selectors inside parseNetworkResponse. From onResponse it passes the result to
 * the caller's NetCallback.onSuccess, and from onError it passes the error to onFail. None of
 * these methods call onProgress or onFinish. The parsing depends on the pages' element ids and
 * column order.
 */
package com.drateza.torrent.search.zylapp.net;

import android.net.Uri;

import com.drateza.torrent.search.zylapp.bean.AcgBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class JsoupClient {
    /**
     * 获取热词
     *
     * @param callback
     */
    public static void getKeywordList(final NetCallback<List<String>> callback) {

        String url = "http://www.acgsou.com/1.html";

        OkHttpUtils
                .get().url(url)
                .build()
                .execute(new Callback<List<String>>() {
                    @Override
                    public List<String> parseNetworkResponse(Response response, int i) throws Exception {
                        String html = response.body().string();
                        // Each link inside the element with id searchkeybody becomes one keyword,
                        // with its text trimmed.
                        Elements tagElements = Jsoup
                                .parse(html)
                                .select("div#searchkeybody")
                                .select("a");

                        List<String> list = new ArrayList<>();

                        // Jsoup's select gives back an empty Elements, not null, when nothing
                        // matches, so a page without the block gives an empty list.
                        if (tagElements != null && tagElements.size() > 0) {
                            for (int j = 0; j < tagElements.size(); j++) {
                                // Only indexes below 30 are kept, though the loop still goes over
                                // every link; with 45 links the list ends up with 30 entries,
                                // indexes 0 to 29.
                                if (j<30) {
                                    list.add(tagElements.get(j).text().trim());
                                }
                            }
                        }

                        return list;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<String> list, int i) {
                        callback.onSuccess(list);
                    }
                });
    }

    /**
     * 搜索
     *
     * @param pageNo
     * @param keyword
     * @param callback
     */
    public static void getSearchList(int pageNo, final String keyword, final NetCallback<List<AcgBean>> callback) {
        // Uri.encode percent-escapes the keyword, so a space becomes %20 and non-ASCII text is
        // sent as UTF-8 escapes; pageNo is put in the URL as given.
        String url = "http://www.acgsou.com/search.php?keyword=" + Uri.encode(keyword) + "&page=" + pageNo;

        OkHttpUtils
                .get().url(url)
                .build()
                .execute(new Callback<List<AcgBean>>() {
                    @Override
                    public List<AcgBean> parseNetworkResponse(Response response, int i) throws Exception {
                        String html = response.body().string();
                        // Each table row becomes one AcgBean, with its cells read by position: 0
                        // is time, 1 is category, 2 is the title link and 3 is size. A row with
                        // fewer than four td cells makes get(3) throw.
                        Elements trElements = Jsoup
                                .parse(html)
                                .select("tbody#data_list")
                                .select("tr");

                        List<AcgBean> list = new ArrayList<>();

                        if (trElements != null && trElements.size() > 0) {
                            for (int j = 0; j < trElements.size(); j++) {
                                String title = trElements.get(j).select("td").get(2).select("a").text();
                                String tag = trElements.get(j).select("td").get(1).select("a").text();
                                String time = trElements.get(j).select("td").get(0).text();
                                String size = trElements.get(j).select("td").get(3).text();
                                String link = trElements.get(j).select("td").get(2).select("a").attr("href");

                                AcgBean acgBean = new AcgBean();
                                // Wraps each exact, case-sensitive match of the keyword in a green
                                // font tag for Html.fromHtml to draw; for the keyword "naruto", a
                                // title containing "Naruto" stays unmarked.
                                acgBean.setName(title.replace(keyword,"<font color=#25AF82>"+keyword+"</font>"));
                                acgBean.setType(tag);
                                acgBean.setTime(time);
                                acgBean.setSize(size);
                                // The site root is put in front of the href to make the full
                                // detail link.
                                acgBean.setLink("http://www.acgsou.com/"+link);
                                // The category text is turned into an English label by the first
                                // substring that matches, in this order, so a cell holding both
                                // "动画" and "新番" becomes Animation. Anything that matches nothing
                                // ends up as Other, the same as the "其他" branch.
                                if(acgBean.getType().contains("动画")){
                                    acgBean.setType("Animation");
                                }else if(acgBean.getType().contains("新番")){
                                    acgBean.setType("NewFan");
                                }else if(acgBean.getType().contains("RAW")){
                                    acgBean.setType("RAW");
                                }else if(acgBean.getType().contains("漫画")){
                                    acgBean.setType("Comic");
                                }else if(acgBean.getType().contains("特摄片")){
                                    acgBean.setType("film");
                                }else if(acgBean.getType().contains("游戏")){
                                    acgBean.setType("Game");
                                }else if(acgBean.getType().contains("音乐")){
                                    acgBean.setType("Music");
                                }else if(acgBean.getType().contains("其他")){
                                    acgBean.setType("Other");
                                }else {
                                    acgBean.setType("Other");
                                }
                                list.add(acgBean);
                            }
                        }

                        return list;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<AcgBean> list, int i) {
                        callback.onSuccess(list);
                    }
                });
    }

    /**
     * 获取详情页中的磁力链接
     *
     * @param url
     * @param callback
     */
    public static void getDetail(String url, final NetCallback<String> callback) {

        OkHttpUtils.get().url(url).build().execute(new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response, int i) throws Exception {
                String html = response.body().string();

                // Takes the href of the element with id magnet; when the page has no such element,
                // attr gives an empty result rather than an error, and onSuccess still runs.
                return Jsoup
                        .parse(html)
                        .select("a#magnet")
                        .attr("href");
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(String s, int i) {
                callback.onSuccess(s);
            }
        });
    }
}
