/*
 * Base class for the Robolectric screen tests. Before each test, Host.start() supplies a Backend
 * that the tests read and change directly, and after each test it is stopped. Helpers build
 * intents from alternating key/value strings, run screens through their whole start-up lifecycle,
 * and open whatever screen the last one fired. Others read or type into TextViews and tap list
 * rows once Robolectric has laid them out. requestsAfterDestroy points HttpUtil.baseUrl at a local
 * socket that counts and drops connections, then measures how many still arrive after a screen is
 * destroyed and given time to settle.
 */
package com.brivilix.jyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;


import backend.Backend;
import host.Host;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: the host as it starts the phone, with a fresh backend stand-in, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Replaced before every test, so data one test changes never reaches the next; subclasses look
	 * up orders and masters on it.
	 */
	protected Backend backend;

	@Before
	public void startHost() {
		backend = Host.start();
	}

	@After
	public void stopHost() {
		backend.stop();
	}

	/** A base address where every request is refused, as with the network down. */
	protected static final String NETWORK_DOWN = "http://127.0.0.1:1/";

	/** The intent that starts a screen with the string extras its caller sends, as the app itself does. */
	protected static Intent intent(Class<? extends Activity> c, String... keysAndValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// Reads the arguments two at a time, so a trailing key without a value is skipped:
		// ("userid","1","orderNo") puts only userid.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		return intent;
	}

	/** Starts a screen with the string extras its caller sends. */
	protected static <T extends Activity> T start(Class<T> c, String... keysAndValues) {
		// setup() runs create, start, postCreate, resume and visible, so the views exist and the
		// requests sent on start are already under way.
		return Robolectric.buildActivity(c, intent(c, keysAndValues)).setup().get();
	}

	/** Starts the screen that the activity last asked for. */
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent can be followed only once.
		return open(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so T is only an unchecked cast; a caller
		// expecting the wrong type fails with ClassCastException where the result is assigned.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps a row of a list, as a finger does once the rows are laid out. */
	protected static void tap(AbsListView list, int position) {
		// Without populateItems the ListView has no child views and getChildAt returns null;
		// getChildAt counts from the first visible row, so position and child agree while the list
		// sits at its top.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Requests that a screen, opened while every request fails, still sends once it is destroyed. */
	protected static int requestsAfterDestroy(Class<? extends Activity> c, String... keysAndValues) throws Exception {
		// Port 0 lets the system pick a free port on loopback; closing the socket at the end of
		// the try makes accept throw, which ends the counting thread.
		try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			AtomicInteger requests = new AtomicInteger();
			Thread refuse = new Thread(() -> {
				try {
					while (true) {
						// Each connection is accepted and closed at once, so the app's request
						// fails quickly but is still counted.
						down.accept().close();
						requests.incrementAndGet();
					}
				} catch (IOException closed) {
				}
			});
			// Daemon, so a thread still blocked in accept cannot keep the test JVM alive.
			refuse.setDaemon(true);
			refuse.start();
			HttpUtil.baseUrl = "http://127.0.0.1:" + down.getLocalPort() + "/";
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent(c, keysAndValues)).setup();
			// Three seconds of looper time while the screen lives let it send its start-up
			// requests and any retries.
			runFor(3000);
			screen.pause().stop().destroy();
			// Another three seconds after destroy absorbs requests already in flight; only
			// connections after this point count. Example: 7 at the mark and 7 after five more
			// seconds gives 0.
			runFor(3000);
			int gone = requests.get();
			runFor(5000);
			return requests.get() - gone;
		}
	}

	private static void runFor(long millis) throws InterruptedException {
		// Steps of 250 ms, so 3000 ms is 12 steps; the 20 ms real sleep lets background threads
		// reach the socket and post back to the main looper.
		for (long t = 0; t < millis; t += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
	}

	protected static boolean toastShows(String text) {
		// Returns the result of Host.idleUntil rather than asserting, so callers wrap it in
		// assertTrue.
		return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
