/*
 * Holds one step of a workout: the id of the workout it belongs to, its exercise type and length,
 * and two further text fields, objectId and updatedAt. It passes between components as a
 * Parcelable. Every value except the two ids is kept as a String, so any number inside it has to
 * be parsed by whoever reads it.
 */
package com.lansarex.free.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of a workout; trainingTime is its length in seconds, as text.
 */
public class Routine implements Parcelable {

    private int id;
    private int workoutId;
    private String exerciseType;
    private String trainingTime;
    private String objectId;
    private String updatedAt;

    public Routine() {
    }

    /**
     * Reads in the write order of writeToParcel, two ints then four strings. A null string written
     * to the parcel reads back as null, so unset text fields stay null after the round trip.
     */
    private Routine(Parcel in) {
        id = in.readInt();
        workoutId = in.readInt();
        exerciseType = in.readString();
        trainingTime = in.readString();
        objectId = in.readString();
        updatedAt = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(String trainingTime) {
        this.trainingTime = trainingTime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(workoutId);
        dest.writeString(exerciseType);
        dest.writeString(trainingTime);
        dest.writeString(objectId);
        dest.writeString(updatedAt);
    }

    /**
     * The platform uses this to rebuild Routine objects, and arrays of them, from a Parcel; it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Routine> CREATOR = new Parcelable.Creator<Routine>() {
        public Routine createFromParcel(Parcel in) {
            return new Routine(in);
        }

        public Routine[] newArray(int size) {
            return new Routine[size];
        }
    };
}
