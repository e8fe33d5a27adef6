/*
 * Checks the My Info screen's rows and the company-name editor. The settings row opens a password
 * popup whose entry decides whether More starts, the info row starts About, and the help and
 * protocol rows only toast. The company editor stores the trimmed name in DeviceInfoPreferences,
 * and MainActivity reads it for its title when it is built. For that reason, the save must happen
 * before the main screen is built.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyneza.danao.activity.AboutActivity;
import com.cyneza.danao.activity.CompanyActivity;
import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.activity.MoreActivity;
import com.cyneza.danao.activity.MyInfoActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyInfoCompanyTest extends AppTestBase {

    /** Enters a password in the settings row's popup and confirms it. */
    private static void enterPassword(MyInfoActivity activity, String pwd) {
        activity.findViewById(R.id.rl_setting).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.describe)).setText(pwd);
        pop.findViewById(R.id.cannal).performClick();
    }

    /** Job 9: 1123 opens More, another password shows 密码错误; about, help and protocol rows. */
    @Test
    public void myInfoRows() {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();

        enterPassword(activity, "1123");
        assertEquals(MoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        enterPassword(activity, "1124");
        // getNextStartedActivity removes what it returns, so after More was taken above, null
        // means the wrong password started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_info).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_help).performClick();
        assertEquals("帮助页面开发中...", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_protocol).performClick();
        assertEquals("用户协议页面开发中...", ShadowToast.getTextOfLatestToast());
    }

    private static void saveCompany(String name) {
        CompanyActivity activity = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_company)).setText(name);
        // The name is read and saved when RButton is clicked.
        activity.findViewById(R.id.RButton).performClick();
    }

    /** Job 11: the company name is saved trimmed and becomes the main screen's title. */
    @Test
    public void companyNameBecomesTitle() {
        // The leading and trailing spaces must be stripped before the name is stored.
        saveCompany("  星光影院 ");
        assertEquals("星光影院", DeviceInfoPreferences.getInstance().getDeviceInfo().company);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("星光影院", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    /** Blank input saves nothing: the stored name stays. */
    @Test
    public void blankCompanyNameSavesNothing() {
        saveCompany("星光影院");
        // A name of spaces only trims to empty, and the editor refuses it rather than overwriting
        // the earlier name.
        saveCompany("   ");
        assertEquals("星光影院", DeviceInfoPreferences.getInstance().getDeviceInfo().company);
    }
}
