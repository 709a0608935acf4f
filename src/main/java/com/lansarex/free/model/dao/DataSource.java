/*
 * Subclasses turn the cursor's current row into their model object. The base turns a table name
 * and selection string into a list of those objects, and passes inserts, updates and deletes
 * unchanged to one SQLiteDatabase fetched when the object is built.
 */
package com.lansarex.free.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import com.lansarex.free.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table helpers: reads rows through cursorToParcelable and writes through the shared
 * database that TrainerApplication opened.
 */
public abstract class DataSource {

    private final SQLiteDatabase mDatabase;

    public DataSource(final Context context) {
        mDatabase = DatabaseHelper.getInstance(context).getDatabase();
    }

    protected abstract Parcelable cursorToParcelable(Cursor cursor);

    /**
     * The first row of the table that meets the condition, or null when none does.
     */
    protected <T extends Parcelable> T getRow(final String table, final String condition) {
        // Reads every matching row and then keeps the first, so a condition that matches many rows
        // costs as much as a full getRows.
        final List<T> rows = getRows(table, condition);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Every row of the table that meets the condition; a null condition reads them all.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> List<T> getRows(final String table, final String condition) {
        // The condition goes in as a raw WHERE clause with no arguments, and no ordering is
        // requested, so rows come back in whatever order SQLite returns them.
        final Cursor cursor = mDatabase.query(table, null, condition, null, null, null, null);
        final List<T> rows = new ArrayList<T>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                // Because of this unchecked cast, T must match the type the subclass's
                // cursorToParcelable builds; a mismatch only shows up where the caller reads an
                // element.
                rows.add((T) cursorToParcelable(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    protected long insert(final String table, final String nullColumnHack, final ContentValues values) {
        // Returns the new row id, or -1 when the insert fails; update and delete below return the
        // number of rows affected.
        return mDatabase.insert(table, nullColumnHack, values);
    }

    protected int update(final String table, final ContentValues values, final String whereClause,
                         final String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    protected int delete(final String table, final String whereClause, final String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }
}
