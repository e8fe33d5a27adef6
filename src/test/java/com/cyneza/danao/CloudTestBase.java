package com.cyneza.danao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.activity.MoreActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the cloud tests share: a found host (job 2), a synced brand library (job 12), a row tap. */
public abstract class CloudTestBase extends AppTestBase {

    /** The app starts (storage allowed) and its UDP service finds the host stand-in and stores its versions and serial number. */
    protected static void findHost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Robolectric.buildActivity(MainActivity.class).setup();
        startServices();
        assertTrue(waitFor(() -> !DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber.isEmpty(), 10000));
    }

    /** Finds the host, then syncs the brand library from MoreActivity. */
    protected static void syncBrands() throws Exception {
        findHost();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_updata).performClick();
        assertTrue(waitFor(() -> "更新品牌库成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        more.finish();
    }

    protected static ShareUtils prefs() {
        return new ShareUtils(RuntimeEnvironment.getApplication());
    }

    /** A finger tap on the row at position, a second after what came before (not a double tap). */
    protected static void tap(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
