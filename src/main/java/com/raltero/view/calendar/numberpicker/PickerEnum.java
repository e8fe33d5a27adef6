package com.raltero.view.calendar.numberpicker;

/**
 * Which pickers CustomNumPickerDialog shows; value() is the int pickType it takes.
 */
public enum PickerEnum {
    YYYYMMDD(0), YYYYMM(1), YYYY(2), DD(3);

    private final int value;

    PickerEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
