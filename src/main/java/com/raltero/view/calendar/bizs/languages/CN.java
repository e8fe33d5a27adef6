/*
 * Supplies the calendar's Chinese texts. Week titles start at Sunday, and getMonthName indexes the
 * twelve month titles.
 */
package com.raltero.view.calendar.bizs.languages;

/**
 * 中文
 */
public class CN extends DPLManager {

    /**
     * month: 1 to 12.
     */
    @Override
    public String getMonthName(int month) {
        // Month 1 gives "一月"; 0 or 13 throws ArrayIndexOutOfBoundsException, and each call builds
        // a new array.
        return titleMonth()[month - 1];
    }

    @Override
    public String thisMonth() {
        return "本月";
    }

    @Override
    public String titleToday() {
        return "今天";
    }

    @Override
    public String[] titleWeek() {
        return new String[]{"日", "一", "二", "三", "四", "五", "六"};
    }

    @Override
    public String[] titleMonth() {
        return new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
                "七月", "八月", "九月", "十月", "十一月", "十二月"};
    }

    @Override
    public String titleBC() {
        return "公元前";
    }

    @Override
    public String titleEnsure() {
        return "确定";
    }
}
