// Stand-in for the device's OpenGL ES 1.x (GL10 and GL11): it draws nothing and records each call.
package gles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * gl takes every call: glGenTextures and glGenBuffers hand out fresh names, glGetError answers
 * GL_NO_ERROR, other queries 0, false or "". Each call is kept in calls as
 * "glName(arg, arg)", numbers and strings as written, arrays and buffers as "*".
 */
public class FakeGL implements InvocationHandler {

	public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
			new Class<?>[] { GL11.class }, this);

	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private int names;

	/** How many calls of the named method were recorded. */
	public int count(String method) {
		int n = 0;
		synchronized (calls) {
			for (String c : calls) {
				if (c.startsWith(method + "(")) n++;
			}
		}
		return n;
	}

	public synchronized Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		if (m.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			return "FakeGL";
		}
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			Object a = args[i];
			if (i > 0) call.append(", ");
			call.append(a == null || a instanceof Number || a instanceof Boolean || a instanceof String ? String.valueOf(a) : "*");
		}
		calls.add(call.append(')').toString());

		if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				// One counter names both textures and buffers, so no name is ever repeated between
				// them, whereas GL keeps separate name spaces for the two.
				if (args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = ++names;
				else ((IntBuffer) args[1]).put(++names);
			}
		}
		// Output arrays, such as glGetIntegerv's, are left untouched here, whereas GL fills them.
		Class<?> r = m.getReturnType();
		if (r == int.class) return GL10.GL_NO_ERROR;
		if (r == boolean.class) return false;
		if (r == String.class) return "";
		return null;
	}
}
