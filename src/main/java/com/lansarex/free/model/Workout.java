/*
 * Holds one plan day: its week, day, description and completion flag, plus the text fields
 * objectId and updatedAt. It passes between components as a Parcelable. Only id is numeric; every
 * other field is text.
 */
package com.lansarex.free.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the plan; complete is "YES" or "NO".
 */
public class Workout implements Parcelable {

    private int id;
    private String week;
    private String day;
    private String description;
    /**
     * A text flag rather than a boolean, so compare it with equals, since == on strings only tests
     * identity.
     */
    private String complete;
    private String updatedAt;
    private String objectId;

    public Workout() {
    }

    /**
     * Mirrors writeToParcel, reading one int followed by six strings in the same order. A Parcel
     * holds no field names, so the two methods must always change together.
     */
    private Workout(Parcel in) {
        id = in.readInt();
        week = in.readString();
        day = in.readString();
        description = in.readString();
        complete = in.readString();
        updatedAt = in.readString();
        objectId = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(week);
        dest.writeString(day);
        dest.writeString(description);
        dest.writeString(complete);
        dest.writeString(updatedAt);
        dest.writeString(objectId);
    }

    /**
     * The platform uses this to rebuild Workout objects, and arrays of them, from a Parcel; it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {
        public Workout createFromParcel(Parcel in) {
            return new Workout(in);
        }

        public Workout[] newArray(int size) {
            return new Workout[size];
        }
    };
}
