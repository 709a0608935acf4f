/*
 * Checks UnitConverter against fixed numbers: 5000 m as 5 km or 3.107 miles and back, 125 s split
 * into 2 min and 5 s, calories, and rounding.
 */
package com.lansarex.free.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The unit rules that the history, training and edit screens rest on.
 */
public class UnitConverterTest {

    @Test
    public void distancesSpeedsAndTheirInverse() {
        assertEquals(5.0, UnitConverter.getDistance(5000, true), 1e-9);
        assertEquals(3.107, UnitConverter.getDistance(5000, false), 1e-3);
        assertEquals(5000, UnitConverter.getDistanceInMeters(UnitConverter.getDistance(5000, false), false), 1e-6);
        // The speed argument is in m/s: 2.5 m/s is 9 km/h (×3.6) with true, and 5.592 mph with
        // false.
        assertEquals(9.0, UnitConverter.getAveragePace(2.5, true), 1e-9);
        assertEquals(5.592, UnitConverter.getAveragePace(2.5, false), 1e-3);
    }

    @Test
    public void timeSplitsCaloriesAndRounding() {
        assertEquals(2, UnitConverter.getTimeInMinutes(125));
        assertEquals(5, UnitConverter.getTimeInSeconds(125));
        assertEquals(1260.0f, UnitConverter.getCalories(1800, 10, 70), 0f);
        assertEquals(0.1f, UnitConverter.roundToDecimalPlaces(0.15, 1), 0f);
        assertEquals(111.25f, UnitConverter.roundToDecimalPlaces(111.2549, 2), 0f);
    }

}
