/*
 * Supplies the calendar's English texts. Week titles start at Sunday, and getMonthName indexes the
 * twelve full month names.
 */
package com.raltero.view.calendar.bizs.languages;

/**
 * English
 */
public class EN extends DPLManager {

    /**
     * month: 1 to 12.
     */
    @Override
    public String getMonthName(int month) {
        // Month 1 gives "January"; 0 or 13 throws ArrayIndexOutOfBoundsException, and each call
        // builds a new array.
        return titleMonth()[month - 1];
    }

    @Override
    public String thisMonth() {
        return "This Month";
    }

    @Override
    public String titleToday() {
        return "Today";
    }

    @Override
    public String[] titleWeek() {
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    }

    @Override
    public String[] titleMonth() {
        return new String[]{"January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"};
    }

    @Override
    public String titleBC() {
        return "B.C.";
    }

    @Override
    public String titleEnsure() {
        return "OK";
    }
}
