/*
 * Keeps one lazy binding to a remote service and hands its interface to callers. connect() binds
 * on first use under the object's lock. It then waits up to ten seconds on a latch that
 * onServiceConnected releases, and finally calls onConnected or onTimeout on the caller's thread.
 * A disconnect and closeConnection both reset the state, so the next connect waits or binds again.
 */
package com.solsalor.sdk.test.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds to a service of another app once and keeps the binding for later calls. connect() blocks
 * until the service is connected, so it must run on a background thread (the connection arrives
 * on the main thread).
 */
abstract class AbsRemoteServiceConnection<T> implements ServiceConnection {

	interface IRemoteConnection<T> {
		void onConnected(T service);

		void onTimeout();
	}

	private static final long TIMEOUT_MS = 10000;

	final Context context;
	private volatile T service;
	private CountDownLatch connected;
	private boolean bound;

	AbsRemoteServiceConnection(Context context) {
		this.context = context;
	}

	abstract Intent getServiceIntent();

	abstract T asInterface(IBinder binder);

	void connect(IRemoteConnection<T> remoteConnection) {
		CountDownLatch latch;
		synchronized (this) {
			if (!bound) {
				connected = new CountDownLatch(1);
				// A failed bind leaves bound false. The caller then gets onTimeout at once, and
				// the next connect tries to bind again.
				bound = context.bindService(getServiceIntent(), this, Context.BIND_AUTO_CREATE);
				if (!bound) {
					FSdkTestLog.warn("Can't bind to " + getServiceIntent() + ": is the test data app installed?");
				}
			}
			// The latch is read under the lock because onServiceDisconnected replaces it.
			latch = bound ? connected : null;
		}
		try {
			if (latch != null && service == null) {
				latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag, then still checks whether the service arrived.
			Thread.currentThread().interrupt();
		}
		T s = service;
		if (s != null) {
			remoteConnection.onConnected(s);
		} else {
			remoteConnection.onTimeout();
		}
	}

	synchronized void closeConnection() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		service = null;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = asInterface(binder);
		connected.countDown();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// the binding stays: the system connects again once the service is back
		service = null;
		// A fresh latch makes later connect calls wait for the reconnection. Otherwise they would
		// pass straight through the spent latch.
		connected = new CountDownLatch(1);
	}
}
