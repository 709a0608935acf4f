/*
 * Converts distances, speeds and times between the meter and second values the app stores and the
 * values shown to the user, and supplies matching unit labels. A boolean picks metric (kilometers,
 * km/h, kg) or imperial (miles, mph, lbs) in every method. Calories are derived from duration,
 * average pace and weight and rounded to one decimal.
 */
package com.lansarex.free.util;

import android.content.Context;

import com.lansarex.free.R;

import java.math.BigDecimal;

public class UnitConverter {

    private static final double TO_KM_PER_HOUR = 3.6;
    private static final double TO_MILES_PER_HOUR = 2.23694;
    private static final double TO_KM = 1.0 / 1000.0;
    private static final double TO_MILES = 0.000621371;

    public static String getUnitOfLength(Context context, boolean isMetricSystem) {
        return isMetricSystem
                ? context.getString(R.string.km_string)
                : context.getString(R.string.miles_string);
    }

    public static String getUnitOfWeight(Context context, boolean isMetricSystem) {
        return isMetricSystem
                ? context.getString(R.string.settings_profile_weight_popup_title2)
                : context.getString(R.string.settings_profile_weight_popup_title1);
    }

    public static String getUnitOfSpeed(Context context, boolean isMetricSystem){
        return isMetricSystem
                ? context.getString(R.string.km_h_string)
                : context.getString(R.string.miles_h_string);
    }

    /**
     * Meters to km or miles; for example 5000 m gives 5.0 km or about 3.107 miles.
     */
    public static double getDistance(double distanceInMeters, boolean isMetricSystem) {
        return isMetricSystem ? TO_KM * distanceInMeters : TO_MILES * distanceInMeters;
    }

    /**
     * Inverse of getDistance: 5.0 km gives 5000 m.
     */
    public static double getDistanceInMeters(double distance, boolean isMetricSystem) {
        return isMetricSystem ? distance / TO_KM : distance / TO_MILES;
    }

    public static int getWeight(TrainerSettings trainerSettings, boolean isMetricSystem) {
        return isMetricSystem
                ? trainerSettings.getInt("weight_in_kg", 0)
                : trainerSettings.getInt("weight_in_lbs", 0);
    }

    /**
     * Whole minutes, truncated: 125 s gives 2.
     */
    public static int getTimeInMinutes(int timeInSeconds) {
        return timeInSeconds / 60;
    }

    /**
     * Seconds left over after whole minutes: 125 s gives 5.
     */
    public static int getTimeInSeconds(int timeInSeconds) {
        return timeInSeconds % 60;
    }

    public static float getCalories(float timeInSeconds, double averagePace, int weight) {
        // For example, 1800 s at pace 9.0 and weight 70 gives 1800 × 9.0 × 70 / 1000 = 1134.0.
        return roundToDecimalPlaces(timeInSeconds * averagePace * weight / 1000.0, 1);
    }

    public static float roundToDecimalPlaces(double value, int newScale) {
        // BigDecimal(double) keeps the double's exact binary value, and ROUND_HALF_UP rounds
        // halves away from zero, so 2.25 to one place gives 2.3.
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Meters per second to km/h or mph; for example 2.5 m/s gives 9.0 km/h.
     */
    public static double getAveragePace(double averagePaceInMeterPerSecs, boolean isMetricSystem) {
        return isMetricSystem
                ? TO_KM_PER_HOUR  * averagePaceInMeterPerSecs
                : TO_MILES_PER_HOUR * averagePaceInMeterPerSecs ;
    }

}
