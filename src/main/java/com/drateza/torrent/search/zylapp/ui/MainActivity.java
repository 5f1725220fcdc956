/*
 * Runs the start screen, which has a search box and a flow of hot-keyword labels. At startup it
 * also shows an interstitial ad, checks the cloud for a newer app version, and asks for storage
 * permissions. Searching from the box or tapping a label opens SearchACGActivity with the text in
 * the "keyword" extra. onCreate starts the ad load, the version query and the keyword fetch
 * without waiting for any of them, and each one answers later through its own listener. The
 * progress dialog and the ad listener are shared by the ad callbacks and onDestroy.
 */
package com.drateza.torrent.search.zylapp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.drateza.torrent.search.zylapp.R;
import com.drateza.torrent.search.zylapp.app.Config;
import com.drateza.torrent.search.zylapp.bean.MusicVersion;
import com.drateza.torrent.search.zylapp.net.JsoupClient;
import com.drateza.torrent.search.zylapp.net.NetCallback;
import com.drateza.torrent.search.zylapp.utils.AppUtils;
import com.drateza.torrent.search.zylapp.view.FlowLayout;
import com.drateza.torrent.search.zylapp.view.UpdateDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private InterstitialAd mInterstitialAd;
    private ProgressDialog dialog;

    private EditText etText;
    private Button btn_search;
    private FlowLayout tag;
    /**
     * Holds the text last sent with the search button; tapping a label skips this field and reads
     * etText instead.
     */
    private String keyword;
    private LayoutInflater mInflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_acg);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tag = findViewById(R.id.tag);

        mInflater = LayoutInflater.from(this);

        etText = findViewById(R.id.et_text);
        btn_search = findViewById(R.id.btn_search);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyword =etText.getText().toString();
                // TextUtils.isEmpty only rejects null or zero length, so blank input does nothing,
                // but text of only spaces is still searched as it is.
                if (!TextUtils.isEmpty(keyword)) {
                    hideSoftInput(btn_search.getWindowToken());

                    Intent intent = new Intent(MainActivity.this, SearchACGActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        });

        //进度对话框
        dialog = new ProgressDialog(this);
        // The dialog stays up until the ad either loads or fails, or the screen is destroyed.
        dialog.setMessage("loading AD...");
        dialog.show();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // 设置目标的Interstitial广告单元ID。该ID用于在应用中向用户显示插页式广告。
        mInterstitialAd.setAdUnitId(Config.POPUP_ID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // 广告加载完成后立即展示，并关闭进度对话框
                super.onAdLoaded();
                mInterstitialAd.show();
                dialog.dismiss();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load also closes the dialog, so the screen can still be used without an
                // ad.
                dialog.dismiss();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The version check and the keyword fetch run alongside the ad load; neither waits for the
        // ad to finish.
        checkVersion();
        getKeywords();

        // checkSelfPermission and requestPermissions exist on Activity only from API 23, which is
        // why this guard and @TargetApi are there; on lower levels this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
    }

    /**
     * 获取搜索词
     */
    private void getKeywords() {
        JsoupClient.getKeywordList(new NetCallback<List<String>>() {
            @Override
            public void onSuccess(final List<String> list) {
                // A list with entries makes one label per keyword; a null or empty list, or a
                // failed fetch, hides the whole label area.
                if (list != null && list.size() > 0) {
                    tag.setVisibility(View.VISIBLE);

                    for (int i = 0; i < list.size(); i++) {
                        // Inflates with attachToRoot false so the label gets the layout params of
                        // the flow layout, and is then added once by addView below.
                        TextView tv = (TextView) mInflater.inflate(R.layout.search_label_tv_ll_acg, tag, false);
                        tv.setText(list.get(i));
                        // The index is copied into a final local because the anonymous listener
                        // can only capture final locals; tapping the fourth label searches
                        // list.get(3).
                        final int finalI = i;
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The chosen keyword is written into the search box first, so the
                                // extra holds the same text the user now sees there.
                                etText.setText(list.get(finalI));
                                Intent intent=new Intent(MainActivity.this,SearchACGActivity.class);
                                intent.putExtra("keyword",etText.getText().toString());
                                startActivity(intent);
                            }
                        });
                        tag.addView(tv);
                    }
                } else {
                    tag.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception e) {
                tag.setVisibility(View.GONE);
            }
        });
    }

    private void hideSoftInput(IBinder binder) {
        // Does nothing when the button has no window token; HIDE_NOT_ALWAYS leaves open a keyboard
        // that was shown with the forced flag.
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled items return true so the event stops here, and any other item goes to the
        // superclass.
        if (id == R.id.action_info) {
            new AlertDialog.Builder(this).setTitle("The instructions：")
                    .setMessage("The application only provides the retrieval function of the magnetic link, and the download file needs to be combined with the third-party downloader.")
                    .setPositiveButton("Yes, I know", null).create().show();
            return true;
        } else if (id == R.id.action_score) {
            new AlertDialog.Builder(this).setTitle("Willing to give us a five-star rating?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳转
                            AppUtils.launchAppDetail(MainActivity.this, MainActivity.this.getPackageName());
                        }
                    })
                    .setNegativeButton("No", null)
                    .create().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Navigation items are marked as handled but nothing else happens.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume report to MobclickAgent is matched by the pause report in onPause, marking
        // the time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A late ad answer no longer reaches this screen, and its dialog window does not leak.
        mInterstitialAd.setAdListener(null);
        dialog.dismiss();
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the storage permissions not yet granted; when both are already granted, no
        // request is made.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() != 0) {
            // 请求所缺少的权限，在onRequestPermissionsResult中检查授权结果
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Code 1024 is the value onRequestPermissionsResult checks for before it keeps the
            // screen open.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Returns false on the first PERMISSION_DENIED; an empty array has no denials and so
        // counts as fully granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // android 6.0以上动态授权的回调，未获得全部权限则关闭页面
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code also closes the screen, and so does a single denial: granting
        // write but denying read still ends in finish.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            finish();
        }
    }

    private void checkVersion() {
        // 查询云端，拉去版本号，直接跟本地版本号比较
        BmobQuery<MusicVersion> bmobQuery = new BmobQuery<>();
        bmobQuery.order("-version_code");
        bmobQuery.addWhereEqualTo("pageName", getPackageName());
        bmobQuery.findObjects(new FindListener<MusicVersion>() {
            @Override
            public void done(List<MusicVersion> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    final MusicVersion version = list.get(0);
                    int versionCode = AppUtils.getVersionCode(MainActivity.this);
                    // A cloud version that is equal or lower shows nothing; only a strictly higher
                    // one, such as 12 against an installed 11, opens the update dialog with its
                    // force flag and description.
                    if (version.getVersion_code() > versionCode) {
                        // This local dialog hides the progress dialog field, so the dismiss in
                        // dismissDialog below closes the update dialog, not the ad dialog.
                        final UpdateDialog dialog = UpdateDialog.newInstance(version.is_force(), version.getVersion_desc());
                        dialog.show(getSupportFragmentManager(), "update");

                        dialog.setDismissCallback(new UpdateDialog.DismissCallback() {
                            @Override
                            public void dismissDialog() {
                                // 判断是否强制更新，如果强制更新，关闭应用程序
                                dialog.dismiss();
                                if (version.is_force()) {
                                    MainActivity.this.finish();
                                }
                            }

                            @Override
                            public void nextDialog() {
                                // 如果有新包名，则跳转至该应用的市场详情页
                                if (!TextUtils.isEmpty(version.getNewPageName())) {
                                    AppUtils.launchAppDetail(MainActivity.this, version.getNewPageName());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

}
