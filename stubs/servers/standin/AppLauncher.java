// Starts the app in its host, Robolectric, with the host box and cloud stand-ins on this machine:
// the application, its services and MainActivity, the main looper turning for some seconds, then a
// printout of the main screen (and a screenshot PNG where native graphics runs). Run by stubs/start.sh.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.R;
import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.base.BaseUdpProcessor;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.ModelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HostStandIn host = new HostStandIn(port, 21);
        CloudStandIn cloud = new CloudStandIn();
        host.start();
        cloud.start();
        System.setProperty(BaseUdpProcessor.UDP_TARGET, "127.0.0.1:" + port);
        try {
            // the user allows storage when the app asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            print(activity);
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: target/main-screen.png");
            }
        } finally {
            cloud.stop();
            host.stop();
        }
    }

    private static void print(MainActivity activity) {
        Button link = activity.findViewById(R.id.LButton);
        boolean green = shadowOf(link.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.link_green;
        DeviceInformation info = DeviceInfoPreferences.getInstance().getDeviceInfo();
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("link: " + (green ? "green (host " + info.host + ":" + info.port + ")" : "red"));
        System.out.println("host: " + info.HWType + " hardware " + info.HWversion + " software " + info.SWversion
                + " serial " + info.serialnumber + " mode " + info.mode);

        RecyclerView scenes = activity.findViewById(R.id.rv_scene);
        RecyclerView.Adapter adapter = scenes.getAdapter();
        List<CharSequence> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(scenes, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.btnScene)).getText());
        }
        System.out.println("scenes: " + names);

        TextView mode = activity.findViewById(R.id.spaner);
        mode.performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        List<String> modes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            modes.add(((ModelInfo) list.getAdapter().getItem(i)).value);
        }
        System.out.println("mode: " + mode.getText() + " of " + modes);
    }
}
