package com.kripto.future;

import com.appyet.context.ApplicationContext;
import com.facebook.soloader.SoLoader;

/** The app under Robolectric (robolectric.properties): Fresco finds no native libraries on the JVM. */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
