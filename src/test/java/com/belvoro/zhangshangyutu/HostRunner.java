package com.belvoro.zhangshangyutu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

import stub.MediaApi;
import stub.ShelfApi;
import stub.StubServer;

/**
 * Robolectric with the stand-in server up and the SD card mounted before the app's Application starts; the
 * server's classes are shared with the test (not loaded again inside Robolectric's sandbox), so a test can read
 * what the server was sent.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.start();
	}

	/** A phone's SD card is mounted before the app's Application starts (it unpacks its resources there). */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// The sandbox's own copy of ShadowEnvironment must be set, because the app reads that copy
		// and not the test's.
		sandbox.bootstrappedClass(ShadowEnvironment.class).getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
		// a slow network set by an earlier test ends with it
		ShelfApi.pieceDelay = 0;
		MediaApi.listDelayMillis = 0;
		// This is last because the Application is created in super.beforeTest, after the card is
		// mounted and the delays are reset.
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes under "stub." are not acquired by the sandbox, so the test and the app share one
		// server and its statics.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stub.").build();
	}
}
