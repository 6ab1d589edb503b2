// The host's part, a stand-in for the phone: under Robolectric it starts the backend stand-in on a free
// loopback port and points HttpUtil.baseUrl at it, grants the location permission and gives one fix,
// registers the phone's media provider, and sends the manifest's MAIN/LAUNCHER intent. main() is the README's start command: it prints the first screen.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import com.brivilix.jyt.HttpUtil;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Host {

	public static final double LAT = 30.6416, LON = 104.0435;

	/** The phone as each run starts it: a fresh backend stand-in, one location fix and the media provider. */
	public static Backend start() {
		Backend backend = Backend.start(0);
		HttpUtil.baseUrl = backend.baseUrl();
		giveLocation(LAT, LON);
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		return backend;
	}

	/** The phone's media provider, missing under Robolectric: its scan of the camera's output file keeps the file's uri. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every call with a file uri built from arg, whatever the method, and the query,
		 * insert, update and delete below do nothing and return null or zero, unlike the
		 * platform's media provider, which stores and returns media rows.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The device's part: the manifest's location permission and one fix, delivered to the app. */
	public static void giveLocation(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Gives a single fix with a fixed 25 m accuracy at the given point, where a real device
		// keeps sending fixes to the app's location updates.
		location.setAccuracy(25f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** The intent a launcher sends, resolved through the manifest. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	@SuppressWarnings("unchecked")
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = launcherIntent();
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock going on 100 ms a round so that delayed posts run too, until the
	 * condition holds or 10 seconds pass; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > deadline) return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	static void printTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), out);
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() throws Exception {
			Backend backend = Host.start();
			Activity activity = launch();
			idle();
			StringBuilder out = new StringBuilder();
			printTexts(activity.getWindow().getDecorView(), out);
			System.out.println("Backend stand-in: " + backend.baseUrl());
			System.out.println("Started " + activity.getClass().getName() + "; the screen shows:");
			System.out.print(out);
			backend.stop();
		}
	}
}
