/*
 * Supplies calendar label strings for the device language through one lazily created shared
 * instance. Callers use getInstance and then read month names, week titles and button captions
 * from it.
 */
package com.raltero.view.calendar.bizs.languages;

import java.util.Locale;

public abstract class DPLManager {
    private static DPLManager sLanguage;


    public static DPLManager getInstance() {
        // The subclass is chosen only on the first call, so a later change of default locale keeps
        // the cached one. For example, "zh" gives CN, while "en" or "fr" gives EN.
        if (sLanguage == null) {
            String language = Locale.getDefault().getLanguage().toLowerCase();
            if (language.equals("zh")) {
                sLanguage = new CN();
            } else {
                sLanguage = new EN();
            }
        }
        return sLanguage;
    }


    /**
     * 返回月份 一月 二月
     */
    public abstract String getMonthName(int month);

    public abstract String thisMonth();

    public abstract String titleToday();

    /**
     * 一周各天的标题
     */
    public abstract String[] titleWeek();

    /**
     * 一月到十二月
     */
    public abstract String[] titleMonth();

    public abstract String titleBC();

    public abstract String titleEnsure();


}
