package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.chengdu.eenterprise.R;

import host.Host;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherIntentStartsIndexWithTheLoginForm() throws Exception {
		Activity activity = Host.launch();
		assertEquals(Index.class, activity.getClass());
		assertNotNull(activity.findViewById(R.id.username));
		assertNotNull(activity.findViewById(R.id.password));
		assertNotNull(activity.findViewById(R.id.login));
	}
}
