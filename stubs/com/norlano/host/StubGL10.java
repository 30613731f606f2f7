/*
 * Stand-in for the device's OpenGL ES 1.0 renderer (the GL10 that GLSurfaceView/EGL hands the
 * renderer on a phone). Robolectric has no GPU, so this GL10 draws nothing: it records the name of
 * every call, hands out texture names for glGenTextures, and answers 0, false or null otherwise.
 */
package com.norlano.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class StubGL10 implements InvocationHandler {
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	int nextTexture = 1;

	private StubGL10() {
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new StubGL10());
	}

	/**
	 * The names of the calls made on gl (one made by create) so far, in order.
	 */
	public static List<String> calls(GL10 gl) {
		StubGL10 stub = (StubGL10) Proxy.getInvocationHandler(gl);
		synchronized (stub.calls) {
			return new ArrayList<String>(stub.calls);
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals"))
				return proxy == args[0];
			if (name.equals("hashCode"))
				return System.identityHashCode(proxy);
			return "StubGL10";
		}
		calls.add(name);
		if (name.equals("glGenTextures")) {
			int n = (Integer) args[0];
			int[] ids = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < n; i++)
				ids[offset + i] = nextTexture++;
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		return null;
	}
}
