package com.norlano.lw.clockdown.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.norlano.host.StubGL10;
import com.norlano.host.StubServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): runs the app in its host, Robolectric. It does the host's part and
 * no more: the stand-in server behind the proxy settings, a last known network location, the launcher
 * screen, the wallpaper service with its engine on a surface drawn through the GL10 stand-in; then it
 * prints what the clock shows and saves screenshots of the screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(40.4168);
			here.setLongitude(-3.7038);
			here.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> main.getSharedPreferences("com.norlano.lw.clockdown.gle", Context.MODE_PRIVATE)
					.getString("key_coordinates_address", "").length() > 0);
			shot(main, "main");

			ClockDownWS ws = Robolectric.setupService(ClockDownWS.class);
			ClockDownEngine engine = (ClockDownEngine) ws.onCreateEngine();
			engine.onCreate(engine.getSurfaceHolder());
			ClockRenderer renderer = engine.renderer;
			GL10 gl = StubGL10.create();
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, 1080, 1920);
			for (int frame = 0; frame < 150; frame++) {
				renderer.onDrawFrame(gl);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Object clock = field(renderer.scene, "clock");
			System.out.println("clock time:    " + field(clock, "timeText"));
			System.out.println("clock date:    " + field(clock, "dateText"));
			System.out.println("weather lines: " + field(clock, "line1") + " | " + field(clock, "line2") + " | " + field(clock, "line3"));
			System.out.println("GL calls in the last frames: " + StubGL10.calls(gl).size());
			engine.onDestroy();

			shot(Robolectric.buildActivity(Settings.class).setup().get(), "settings");
			shot(Robolectric.buildActivity(LocationActivity.class).setup().get(), "location");
			shot(Robolectric.buildActivity(MoreActivity.class).setup().get(), "more");
			shot(Robolectric.buildActivity(OneActivity.class).setup().get(), "one");
		} finally {
			server.stop();
		}
	}

	interface Condition {
		boolean met();
	}

	/** Lets background tasks finish and their results reach the main thread. */
	static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.met(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	static void shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		String file = "target/screen-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot:    " + file);
	}
}
