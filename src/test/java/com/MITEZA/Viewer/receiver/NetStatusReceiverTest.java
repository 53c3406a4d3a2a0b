/*
 * Sends a connectivity-change broadcast and runs the main looper. The test passes if the receiver
 * logged, under its tag, a message starting with isNetWork(), which shows the broadcast reached
 * it.
 */
package com.MITEZA.Viewer.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetStatusReceiverTest {
	@Test
	public void connectivityChangeReachesTheReceiver() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("NetStatusReceiver").stream().anyMatch(l -> l.msg.startsWith("isNetWork()")));
	}
}
