/*
 * Plain holder of one saved workout result: an id, the id of the workout it belongs to, distance,
 * time and calories burnt. It can travel between components as a Parcelable.
 */
package com.lansarex.free.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One finished workout: distance in metres, time in seconds.
 */
public class History implements Parcelable {

    private int id;
    private int workoutId;
    private float distance;
    private int time;
    private float calories;

    public History() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, int, float, int,
     * float). Adding or reordering a field means changing both methods together, or values land in
     * the wrong fields.
     */
    private History(Parcel in) {
        id = in.readInt();
        workoutId = in.readInt();
        distance = in.readFloat();
        time = in.readInt();
        calories = in.readFloat();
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

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(workoutId);
        dest.writeFloat(distance);
        dest.writeInt(time);
        dest.writeFloat(calories);
    }

    /**
     * The platform uses this to rebuild History objects, and arrays of them, from a Parcel; it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        public History[] newArray(int size) {
            return new History[size];
        }
    };
}
