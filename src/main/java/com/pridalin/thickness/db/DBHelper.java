/*
 * Opens the thickness.db database at DaoMaster's schema version, creating both tables on first
 * open.
 */
package com.pridalin.thickness.db;

import android.content.Context;

import com.pridalin.thickness.db.dao.DaoMaster;

/**
 * 数据库打开帮助类
 */
public class DBHelper extends DaoMaster.OpenHelper {

    /** 数据库文件名 */
    private static final String DB_NAME = "thickness.db";

    public DBHelper(Context context) {
        super(context, DB_NAME);
    }
}
