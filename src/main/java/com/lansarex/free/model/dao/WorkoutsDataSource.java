package com.lansarex.free.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import com.lansarex.free.model.Workout;

import java.util.List;

/**
 * The {@link WorkoutsDataSource} class handles and provides all the necessary methods for
 * managing the Workouts table in the database
 */
public class WorkoutsDataSource extends DataSource {

    public WorkoutsDataSource(final Context context) {
        super(context);
    }

    /**
     * Gets a workout from the database that have the given id
     *
     * @param id the id of the workout
     * @return the workout with the given id
     */
    public Workout getWorkoutById(final int id) {

        // The id is an int, so the clause is always a plain numeric comparison.
        final String condition = "id = " + id;

        return getRow("Workouts", condition);
    }

    /**
     * Gets all the workouts from the Workout table in the database
     *
     * @return all the workouts from the database
     */
    public List<Workout> getWorkouts() {
        return getRows("Workouts", null);
    }

    /**
     * Updates the completeness of a workout
     *
     * @param workout the given workout
     * @return the number of affected rows, if any
     */
    public int updateWorkoutCompleteness(final Workout workout) {

        // Only Complete is written, so the workout's content columns stay as stored.
        final ContentValues initialValues = new ContentValues(1);
        initialValues.put("Complete", workout.getComplete());

        return update(initialValues, workout);
    }

    /**
     * Updates the values of the given workout
     *
     * @param workout the given workout
     * @return the number of affected rows, if any
     */
    public int updateWorkout(final Workout workout) {

        // Complete is not included, so refreshing a workout's content keeps its completion state.
        final ContentValues initialValues = new ContentValues(5);

        initialValues.put("Description", workout.getDescription());
        initialValues.put("Day", workout.getDay());
        initialValues.put("Week", workout.getWeek());
        initialValues.put("objectId", workout.getObjectId());
        initialValues.put("updatedAt", workout.getUpdatedAt());

        return update(initialValues, workout);
    }

    /**
     * Both updates match on the local id column, not on objectId, so the workout passed in must
     * carry its database id.
     */
    private int update(final ContentValues initialValues, final Workout workout) {
        return update("Workouts", initialValues, "id = " + workout.getId(), null);
    }

    @Override
    protected Parcelable cursorToParcelable(Cursor cursor) {

        // Indexes follow the table's column order: id, Week, Day, Description, Complete,
        // updatedAt, objectId.
        final Workout workout = new Workout();
        workout.setId(cursor.getInt(0));
        workout.setWeek(cursor.getString(1));
        workout.setDay(cursor.getString(2));
        workout.setDescription(cursor.getString(3));
        workout.setComplete(cursor.getString(4));
        workout.setUpdatedAt(cursor.getString(5));
        workout.setObjectId(cursor.getString(6));

        return workout;
    }
}
