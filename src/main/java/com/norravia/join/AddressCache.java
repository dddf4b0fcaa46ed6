/*
 * Builds a province-to-city list from a bundled SQLite address table, reusing a cached copy when
 * one exists. loadHomeTown asks JoinCacheProxy first; on a miss it calls loadHomeTownFromDb and
 * stores the result under the "hometown" key. loadHomeTownFromDb copies the raw database into the
 * app files directory when it is absent, then opens it read-only. Rows with parent_id 0 become
 * provinces, and each province's child rows become its cities; rows below that second level are
 * never read.
 */
package com.norravia.join;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norravia.cache.EasyCacheManager;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.R;
import com.norravia.join.bean.HomeCityBean;
import com.norravia.join.bean.HomeProvinceBean;
import com.norravia.join.bean.HomeTown;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddressCache {

    public static HomeTown loadHomeTownFromDb() {
        HomeTown homeTown = new HomeTown();

        int BUFFER_SIZE = 8192;
        // The copied file lives at <filesDir>/address.db; once it exists it is reused as is.
        String DATABASE_PATH = AppProxy.getAppProxy().getContext().getFilesDir().getPath();
        String DATABASE_FILENAME = "address.db";
        String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;

        try {
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Copy the bundled address database out of raw resources on first use
            if (!(new File(databaseFilename)).exists()) {
                InputStream is = AppProxy.getAppProxy().getContext().getResources().openRawResource(R.raw.address);
                FileOutputStream fos = new FileOutputStream(databaseFilename);

                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;

                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // count bytes actually read.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                fos.close();
                is.close();
            }
        } catch (IOException e) {
            // A failed copy is logged and its partial file removed, so a later load copies again;
            // the open below then fails.
            e.printStackTrace();
            new File(databaseFilename).delete();
        }

        SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READONLY);

        ArrayList<HomeProvinceBean> homeProvinceBeans = new ArrayList<>();
        HomeProvinceBean provinceBean;
        HomeCityBean cityBean;

        // Top-level rows, those whose parent_id is 0, are taken as provinces.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_helper_locations WHERE parent_id = 0", null);
        while (cursor.moveToNext()) {
            provinceBean = new HomeProvinceBean();
            provinceBean.name = cursor.getString(cursor.getColumnIndex("name"));
            provinceBean.id = cursor.getLong(cursor.getColumnIndex("id"));


            // A second query runs for each province; its long id is appended as a numeric literal,
            // so id 11 gives "WHERE parent_id = 11".
            Cursor cursor2 = database.rawQuery("SELECT * FROM tbl_helper_locations WHERE parent_id = " + provinceBean.id, null);
            ArrayList<HomeCityBean> homeCityBeans = new ArrayList<>();
            while (cursor2.moveToNext()) {

                cityBean = new HomeCityBean();
                // Each city also carries its province id, so it can be matched to its province
                // without the parent object.
                cityBean.province_id = provinceBean.id;
                cityBean.name = cursor2.getString(cursor2.getColumnIndex("name"));
                cityBean.id = cursor2.getLong(cursor2.getColumnIndex("id"));

                homeCityBeans.add(cityBean);
            }
            cursor2.close();

            // A province with no child rows gets an empty list, never null.
            provinceBean.cities = homeCityBeans;
            homeProvinceBeans.add(provinceBean);
        }

        // Both cursors and the database are closed before returning; the beans keep plain copies
        // of the values.
        cursor.close();
        database.close();

        homeTown.homeProvinces = homeProvinceBeans;
        return homeTown;
    }

    /**
     * Cache-first lookup: the database is read only when the cache has nothing stored under
     * "hometown".
     */
    public static HomeTown loadHomeTown() {

        JoinCacheProxy cacheProxy = EasyCacheManager.getInstance().create(JoinCacheProxy.class);

        HomeTown homeTown = cacheProxy.loadHomeTownCache();
        if (null == homeTown) {
            homeTown = loadHomeTownFromDb();

            // The built HomeTown is never null, even with zero provinces, so an empty result is
            // cached too and later calls skip the database.
            cacheProxy.cacheHomeTown(homeTown);
        }

        return homeTown;
    }
}
