/*
 * Helpers for the host tests. They read the stored DeviceInformation from DeviceInfoPreferences
 * and tell whether the link button shows the green icon. They also start MainActivity and the UDP
 * service and wait until the host is known, and check the frames the inherited host object
 * received. The rest build key JSON with the stored mode and find the latest popup or a live
 * fragment.
 */
package com.cyneza.danao.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.cyneza.danao.AppTestBase;
import com.cyneza.danao.R;
import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.model.DeviceInformation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app started as a user starts it, with the host stand-in found over UDP. */
abstract class HostTestBase extends AppTestBase {

    static DeviceInformation info() {
        return DeviceInfoPreferences.getInstance().getDeviceInfo();
    }

    static boolean green(MainActivity activity) {
        Button link = activity.findViewById(R.id.LButton);
        // Green means the button's left compound drawable was created from link_green.
        return shadowOf(link.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.link_green;
    }

    /** MainActivity and the UDP service, until the host's versions and mode are stored. */
    static MainActivity startWithHost() throws Exception {
        host.setAnswering(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startServices();
        // Waits up to 8 s for all three together: a green link, a stored HWType and a stored mode
        // equal to the host's.
        assertTrue(waitFor(() -> green(activity) && !info().HWType.isEmpty() && info().mode == host.mode(), 8000));
        return activity;
    }

    /** Whether the stand-in gets the frame id with exactly this JSON within 5 s. */
    static boolean sent(int id, String json) throws InterruptedException {
        // The JSON is compared as an exact string, so field order and spacing must match what the
        // app writes.
        return waitFor(() -> host.received().stream().anyMatch(f -> f.id == id && f.json.equals(json)), 5000);
    }

    static String key(int key) {
        // Uses the mode stored at call time; mode 3 and key 73 give {"mode":3,"key":73}.
        return "{\"mode\":" + info().mode + ",\"key\":" + key + "}";
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(MainActivity activity, Class<T> cls) {
        // Returns the first fragment of the given class in the activity's fragment manager;
        // finding none gives an AssertionError.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not alive");
    }
}
