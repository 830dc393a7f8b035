package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

/**
 * Stand-in for LitePal's base bean: save inserts a new row or updates the row it was read from;
 * delete removes that row.
 */
public class LitePalSupport {
    private transient long baseObjId;

    public boolean save() {
        Class<?> modelClass = getClass();
        ContentValues values = LitePal.values(this);
        if (baseObjId > 0) {
            LitePal.db(modelClass).update(LitePal.table(modelClass), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)});
        } else {
            baseObjId = LitePal.db(modelClass).insert(LitePal.table(modelClass), null, values);
        }
        return baseObjId > 0;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        Class<?> modelClass = getClass();
        int rows = LitePal.db(modelClass).delete(LitePal.table(modelClass), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public void assignId(long id) {
        baseObjId = id;
    }
}
