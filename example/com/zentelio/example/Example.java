package com.zentelio.example;

import android.provider.Settings;

import com.zentelio.test.Engine;
import com.zentelio.test.Native;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part under Robolectric and no more. It launches Main, creates an
 * extension with its no-argument constructor, calls it and prints what the native callbacks get.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		// A device has an ANDROID_ID; Robolectric's has none until it is set.
		Settings.Secure.putString(Engine.start().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		Object crossShock = Engine.create("com.melmerel.crossshock.CrossShockEDK");
		Engine.call(crossShock, "CrossShockEDK_Init", "", "example-app");
		Engine.call(crossShock, "CrossShockEDK_GameStart");
		Engine.call(crossShock, "CrossShockEDK_Click", "example://game");
		for (String call : Native.calls)
			System.out.println("native callback " + call);
	}
}
