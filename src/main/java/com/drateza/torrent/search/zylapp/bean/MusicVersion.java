package com.drateza.torrent.search.zylapp.bean;

import cn.bmob.v3.BmobObject;

/**
 * A row of the cloud "MusicVersion" table: the newest version of the app published under pageName.
 */
public class MusicVersion extends BmobObject {

    private String pageName;
    private int version_code;
    private String version_desc;
    private boolean is_force;
    // 新包名，有值时更新跳转到该应用
    private String newPageName;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public boolean is_force() {
        return is_force;
    }

    public String getNewPageName() {
        return newPageName;
    }
}
