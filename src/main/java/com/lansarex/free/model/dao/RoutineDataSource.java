package com.lansarex.free.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;

import com.lansarex.free.model.Routine;

import java.util.List;

/**
 * The {@link RoutineDataSource} class holds and handles all the necessary methods
 * for managing the Routines table in the database
 */
public class RoutineDataSource extends DataSource {

    public RoutineDataSource(final Context context) {
        super(context);
    }

    /**
     * Gets the routine with the given objectId from the database
     *
     * @param objectId the objectId of the routine
     * @return the routine with the passed objectId
     */
    public Routine getRoutineByObjectId(final String objectId) {

        // single quotes are doubled so the value stays inside the SQL string literal
        final String condition = String.format("%s = '%s'", "objectId",
                objectId == null ? null : objectId.replace("'", "''"));

        // A null objectId formats as the text 'null', so it matches only a row holding that
        // string, never a NULL column.
        return getRow("Routines", condition);
    }

    /**
     * Gets the routines from the database that have the workoutId passed as parameter
     *
     * @param workoutId the workoutId
     * @return the routines with the given workoutId
     */
    public List<Routine> getRoutinesByWorkoutId(final int workoutId) {

        // workoutId is an int, so concatenating it cannot change the shape of the clause.
        final String condition = "WorkoutID = " + workoutId;

        return getRows("Routines", condition);
    }

    /**
     * Update the ExerciseType, TrainingTime, WorkoutID and the updatedAt value in the database, from the given routine
     *
     * @param routine the routine for which we update the data
     * @return the number of affected rows, if any
     */
    public int updateRoutine(final Routine routine) {

        // objectId is left out, so updating a routine never changes its objectId. Rows are matched
        // by the local id.
        final ContentValues initialValues = new ContentValues(4);

        initialValues.put("ExerciseType", routine.getExerciseType());
        initialValues.put("TrainingTime", routine.getTrainingTime());
        initialValues.put("WorkoutID", routine.getWorkoutId());
        initialValues.put("updatedAt", routine.getUpdatedAt());

        return update("Routines", initialValues, "id = " + routine.getId(), null);
    }

    /**
     * Transform the given Cursor into a Parcelable - in this case a Routine
     *
     * @param cursor the cursor from which we populate the routine object for the Parcelable
     * @return the Parcelable from the cursor
     */
    @Override
    protected Parcelable cursorToParcelable(Cursor cursor) {

        // Indexes follow the table's column order (id, WorkoutID, ExerciseType, updatedAt,
        // objectId, TrainingTime), not the order used in updateRoutine. Both must change if the
        // table changes.
        final Routine routine = new Routine();
        routine.setId(cursor.getInt(0));
        routine.setWorkoutId(cursor.getInt(1));
        routine.setExerciseType(cursor.getString(2));
        routine.setUpdatedAt(cursor.getString(3));
        routine.setObjectId(cursor.getString(4));
        routine.setTrainingTime(cursor.getString(5));

        return routine;
    }
}
