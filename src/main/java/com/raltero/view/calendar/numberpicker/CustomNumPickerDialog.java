/*
 * Shows a dialog of up to three number pickers for year, month and day. The pick type, compared
 * against PickerEnum values, decides which pickers are visible and what ranges they get. onCreate
 * binds the layout's buttons and pickers, then initPickerView hides unused pickers and seeds the
 * rest from the current date. Pressing OK dismisses the dialog and passes the chosen values as
 * strings to the optional listener. getPickerValue and the setters read or move the pickers
 * directly once onCreate has run.
 */
package com.raltero.view.calendar.numberpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raltero.view.R;

import java.util.Calendar;

public class CustomNumPickerDialog extends Dialog implements View.OnClickListener {

    private CustomNumberPickerView yearPickerView;
    private CustomNumberPickerView monthPickerView;
    private CustomNumberPickerView dayPickerView;

    /**
     * Used when a constructor is given no pick type.
     */
    private int pickType = PickerEnum.YYYYMM.value();

    /**
     * May stay null, in which case OK only dismisses the dialog.
     */
    private NumPickerListener mNumPickerListener;

    public CustomNumPickerDialog(Context context) {
        super(context);
    }

    public CustomNumPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomNumPickerDialog(Context context, int themeResId, int pickType) {
        super(context, themeResId);
        this.pickType = pickType;
    }

    /**
     * 设置选值类型
     *
     * @param mNumPickerListener 选值监听
     */
    public CustomNumPickerDialog(Context context, int themeResId, int pickType, NumPickerListener mNumPickerListener) {
        super(context, themeResId);
        this.pickType = pickType;
        this.mNumPickerListener = mNumPickerListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_num_picker);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        yearPickerView = findViewById(R.id.num_picker_year);
        monthPickerView = findViewById(R.id.num_picker_month);
        dayPickerView = findViewById(R.id.num_picker_day);

        // Must follow the findViewById calls, because initPickerView dereferences all three picker
        // fields.
        initPickerView();
    }

    /**
     * 初始化视图
     */
    private void initPickerView() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so it is shifted by one for the 1 to 12 picker. For
        // example, March yields 2 and is shown as 3.
        int month = calendar.get(Calendar.MONTH);
        // The DD branch only hides year and month and sets no range on the day picker. The day
        // range is whatever the view itself starts with.
        if (PickerEnum.DD.value() == pickType) {
            yearPickerView.setVisibility(View.GONE);
            monthPickerView.setVisibility(View.GONE);
        } else if (PickerEnum.YYYYMM.value() == pickType) {
            dayPickerView.setVisibility(View.GONE);
            //设置年
            yearPickerView.setMinValue(2013);
            yearPickerView.setMaxValue(calendar.get(Calendar.YEAR));
            yearPickerView.setValue(calendar.get(Calendar.YEAR));
            //设置月
            monthPickerView.setMinValue(1);
            monthPickerView.setMaxValue(12);
            monthPickerView.setValue(month + 1);
        } else if (PickerEnum.YYYYMMDD.value() == pickType) {
        } else if (PickerEnum.YYYY.value() == pickType) {
            monthPickerView.setVisibility(View.GONE);
            dayPickerView.setVisibility(View.GONE);
            //设置年
            yearPickerView.setMinValue(2013);
            yearPickerView.setMaxValue(calendar.get(Calendar.YEAR));
            yearPickerView.setValue(calendar.get(Calendar.YEAR));
        } else {
            // Any unrecognised pick type collapses the year range to the current year alone (min
            // equals max), with months 1 to 12 as in YYYYMM.
            dayPickerView.setVisibility(View.GONE);
            //设置年
            yearPickerView.setMinValue(calendar.get(Calendar.YEAR));
            yearPickerView.setMaxValue(calendar.get(Calendar.YEAR));
            yearPickerView.setValue(calendar.get(Calendar.YEAR));
            //设置月
            monthPickerView.setMinValue(1);
            monthPickerView.setMaxValue(12);
            monthPickerView.setValue(month + 1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (view.getId() == R.id.ok_btn) {
            // The pickers still hold their values after dismiss, so reading them in the callback
            // below still works.
            dismiss();
            if (mNumPickerListener != null) {
                // Parts the type does not use are sent as empty strings, so YYYY gives (year, "",
                // ""). A pick type matching none of the four constants calls no callback.
                if (PickerEnum.DD.value() == pickType) {
                    //使用回调对象返回当前的值
                    mNumPickerListener.sBtnCallBack("", "", dayPickerView.getContentByCurrValue());
                } else if (PickerEnum.YYYYMM.value() == pickType) {
                    mNumPickerListener.sBtnCallBack(yearPickerView.getContentByCurrValue(),
                            monthPickerView.getContentByCurrValue(), "");
                } else if (PickerEnum.YYYYMMDD.value() == pickType) {
                    mNumPickerListener.sBtnCallBack(yearPickerView.getContentByCurrValue(),
                            monthPickerView.getContentByCurrValue(), dayPickerView.getContentByCurrValue());
                } else if (PickerEnum.YYYY.value() == pickType) {
                    //使用回调对象返回当前的值
                    mNumPickerListener.sBtnCallBack(yearPickerView.getContentByCurrValue(), "", "");
                }
            }
        }
    }


    /**
     * Uses the argument rather than the dialog's own pick type, and joins the picker contents with
     * no separator. It needs onCreate to have bound the views first.
     */
    public String getPickerValue(int pickType) {
        if (PickerEnum.DD.value() == pickType) {
            return dayPickerView.getContentByCurrValue();
        } else if (PickerEnum.YYYYMM.value() == pickType) {
            return yearPickerView.getContentByCurrValue() + monthPickerView.getContentByCurrValue();
        } else if (PickerEnum.YYYYMMDD.value() == pickType) {
            return yearPickerView.getContentByCurrValue() + monthPickerView.getContentByCurrValue() + dayPickerView.getContentByCurrValue();
        } else if (PickerEnum.YYYY.value() == pickType) {
            return yearPickerView.getContentByCurrValue();
        } else {
            return "";
        }
    }

    /**
     * The null check turns calls made before onCreate into no-ops. The value should lie within the
     * range initPickerView set.
     */
    public void setYear(int year) {
        if (yearPickerView != null) yearPickerView.setValue(year);
    }

    /**
     * Takes the 1-based month that the picker range uses, not a zero-based Calendar.MONTH value.
     */
    public void setMonth(int month) {
        if (monthPickerView != null) monthPickerView.setValue(month);
    }

    public void setDay(int day) {
        if (dayPickerView != null) dayPickerView.setValue(day);
    }

    /**
     * 回调一个回调对象出去
     */
    public interface NumPickerListener {
        /**
         * Receives the picker contents as strings. Parts that the pick type leaves out arrive as
         * empty strings.
         */
        public void sBtnCallBack(String year, String month, String day);
    }
}
