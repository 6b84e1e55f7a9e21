package com.zentelio.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.sun.net.httpserver.HttpServer;
import com.zentelio.ros.google.Main;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Does the engine's part: starts Main, creates extensions and calls them, launches what they start. */
public class Engine {
	/** Clears a static field of an app or stand-in class, which lives on between tests. */
	public static void reset(String className, String field) throws Exception {
		Object value = ReflectionHelpers.getStaticField(Class.forName(className), field);
		if (value instanceof List)
			((List<?>) value).clear();
		else
			ReflectionHelpers.setStaticField(Class.forName(className), field, null);
	}

	public static Main start() throws Exception {
		Native.calls.clear();
		reset("com.ideaworks3d.marmalade.LoaderAPI", "s_ActivityResultListeners");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Android grants the manifest's permissions at install.
		shadowOf(main.getApplication()).grantPermissions(main.getPackageManager()
				.getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return main;
	}

	/** Creates the extension with its no-argument constructor, as the engine does. */
	public static Object create(String className) throws Exception {
		return ReflectionHelpers.callConstructor(Class.forName(className));
	}

	public static Object call(Object extension, String method, Object... args) throws Exception {
		for (Method m : extension.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(extension, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The manifest's meta-data as the installed app has it. */
	public static Bundle metaData() {
		return shadowOf(LoaderActivity.m_Activity.getPackageManager())
				.getInternalMutablePackageInfo(LoaderActivity.m_Activity.getPackageName()).applicationInfo.metaData;
	}

	/** Launches the activity that the engine activity last started, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity launchNext() throws Exception {
		Intent next = shadowOf(LoaderActivity.m_Activity).getNextStartedActivity();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Waits, running the main looper, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out; native calls " + Native.calls);
	}

	/** Waits for a native callback starting with prefix, and takes it from the list. */
	public static String await(String prefix) throws InterruptedException {
		String[] found = new String[1];
		until(() -> {
			synchronized (Native.calls) {
				for (String call : Native.calls)
					if (call.startsWith(prefix))
						found[0] = call;
			}
			return found[0] != null;
		});
		Native.calls.remove(found[0]);
		return found[0];
	}

	/** The values of the keys in the JSON object, space-separated. */
	public static String fields(JSONObject object, String... keys) {
		StringBuilder values = new StringBuilder();
		for (String key : keys)
			values.append(values.length() > 0 ? " " : "").append(object.opt(key));
		return values.toString();
	}

	/** A local HTTP server that answers each path with its body and keeps each request as "METHOD path body". */
	public static class Server implements AutoCloseable {
		public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		private final HttpServer http;

		public Server(Map<String, String> bodies) throws Exception {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				byte[] body = bodies.getOrDefault(path, "").getBytes("UTF-8");
				exchange.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + http.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			http.stop(0);
		}
	}
}
