package com.lansarex.free.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import com.lansarex.free.model.History;

import java.util.List;

/**
 * The {@link HistoryDataSource} class provides the necessary methods for
 * managing the History table in the database
 */
public class HistoryDataSource extends DataSource {

    public HistoryDataSource(final Context context) {
        super(context);
    }

    /**
     * Gets all the histories from the History table
     *
     * @return the histories
     */
    public List<History> getHistories() {
        // A null condition adds no filter, so every History row is read.
        return getRows("History", null);
    }

    /**
     * Inserts the history passed as parameter in the database and returns the rowId of the inserted item
     *
     * @param history the passed History
     * @return the rowId of the inserted item
     */
    public long addHistory(final History history) {

        final ContentValues initialValues = new ContentValues();
        // Only these three columns are written; Calories, read back at index 4, is never set by
        // this insert.
        initialValues.put("WorkoutID", history.getWorkoutId());
        initialValues.put("Distance", history.getDistance());
        initialValues.put("Time", history.getTime());

        return insert("History", null, initialValues);
    }

    /**
     * Clear all the data from the History table
     *
     * @return the number of affected rows, if any
     */
    public int clearHistory() {

        // The condition "1" is true for every row, so the whole table is emptied and the count of
        // removed rows is returned.
        return delete("History", "1", null);
    }

    /**
     * Update the Distance and Time value from the passed history in the database
     *
     * @param history the passed History
     * @return the number of affected rows, if any
     */
    public int updateHistory(final History history) {

        final ContentValues initialValues = new ContentValues(2);

        initialValues.put("Distance", history.getDistance());
        initialValues.put("Time", history.getTime());

        // Rows are matched by the local id; WorkoutID and Calories keep their stored values.
        return update("History", initialValues, "id = " + history.getId(), null);
    }

    /**
     * Transform the given Cursor into a Parcelable - in this case a History
     *
     * @param cursor the cursor from which we populate the History object for the Parcelable
     * @return the Parcelable from the cursor
     */
    @Override
    protected Parcelable cursorToParcelable(Cursor cursor) {

        // Indexes follow the table's column order: id, WorkoutID, Distance, Time, Calories.
        // Reordering the columns breaks this mapping.
        final History history = new History();
        history.setId(cursor.getInt(0));
        history.setWorkoutId(cursor.getInt(1));
        history.setDistance(cursor.getFloat(2));
        history.setTime(cursor.getInt(3));
        history.setCalories(cursor.getFloat(4));

        return history;
    }
}
