package eu.veltanix.xltp.DeviceCommunication.Services;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;

/**
 * Stand-ins for the services of parts outside this module (project preferences, device status files, info
 * status controllers...): each answers only the methods given, by name; the others return null, 0 or false.
 */
public final class Stubs {

	private Stubs() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, Map<String, Function<Object[], Object>> answers) {
		return (T) Proxy.newProxyInstance(Stubs.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Matched by method name only, so overloads share one answer. A given answer also
			// overrides hashCode, equals and toString.
			Function<Object[], Object> answer = answers.get(method.getName());
			if (answer != null) {
				// args is null for methods without parameters.
				return answer.apply(args);
			}
			switch (method.getName()) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return type.getSimpleName() + answers.keySet();
			default:
				Class<?> result = method.getReturnType();
				// A one-element array of the primitive type yields its default, e.g. 0 for int or
				// false for boolean. Void and object returns give null.
				return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
			}
		});
	}

	/**
	 * A data object: each setXxx keeps its value, getXxx gives it back.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T bean(Class<T> type) {
		Map<String, Object> values = new HashMap<>();
		return (T) Proxy.newProxyInstance(Stubs.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			// The key drops the prefix: setFriendlyName stores "FriendlyName", which
			// getFriendlyName reads back.
			if (name.startsWith("set") && args != null && args.length == 1) {
				values.put(name.substring(3), args[0]);
				return null;
			}
			// A getter that was never set returns null.
			return name.startsWith("get") ? values.get(name.substring(3)) : null;
		});
	}

	/**
	 * A project that only has a name.
	 */
	public static IProject project(String name) {
		Map<String, Function<Object[], Object>> answers = new HashMap<>();
		answers.put("getName", a -> name);
		return of(IProject.class, answers);
	}
}
