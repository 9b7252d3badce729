/*
 * Checks that the network task, when the device reports no active network, calls only the
 * listener's no-network callback with its own id. It never calls the before-task or task
 * callbacks. The listener records which callbacks ran in boolean flags, and the test reads them
 * after the task has had time to finish.
 */
package com.ixroria.chebangtong.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixroria.chebangtong.base.task.AsyncTaskListener;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {

	static class Listener implements AsyncTaskListener {
		boolean noNetwork, ran, before;

		public void onBeforeTask(Context c, int id) { before = true; }
		public Object onTask(Context c, int id, Object... p) { ran = true; return null; }
		public void onAfterTask(Context c, int id, Object o) { }
		public void onAfterTaskError(Context c, int id, Exception e) { }
		public void onTaskError(Context c, int id, Exception e) { }
		/**
		 * Also checks that the id passed back is the 7 given to the task's constructor.
		 */
		public void noNetworkError(Context c, int id) { noNetwork = true; assertEquals(7, id); }
	}

	@Test
	public void withoutNetworkTheTaskReportsNoNetworkAndSendsNothing() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A null active network info is how the shadowed connectivity service reports that there
		// is no connection.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Listener l = new Listener();
		new EBetterNetAsyncTask(c, l, 7, 0).execute();
		// The sleep gives the task's background work time to run. Idling the main looper then
		// delivers any callbacks posted back to it.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(l.noNetwork);
		assertFalse(l.before);
		assertFalse(l.ran);
	}
}
