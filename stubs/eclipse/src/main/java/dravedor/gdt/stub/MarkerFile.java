/*
 * Stand-in for the Eclipse IDE, which cannot run here: plays the running workbench for GDT.
 */
package dravedor.gdt.stub;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;

/**
 * A workspace file that keeps its markers in memory (createMarker, findMarkers, deleteMarkers).
 */
public class MarkerFile {

	public static IFile create(String name) {
		List<IMarker> markers = new ArrayList<>();
		return (IFile) Proxy.newProxyInstance(MarkerFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "createMarker":
				IMarker marker = marker((String) args[0]);
				markers.add(marker);
				return marker;
			case "findMarkers":
				// includeSubtypes and depth are ignored and types must match exactly, unlike
				// Eclipse, which also finds markers of subtypes when asked.
				return markers.stream().filter(m -> args[0] == null || m.getAttribute("type", "").equals(args[0])).toArray(IMarker[]::new);
			case "deleteMarkers":
				markers.removeIf(m -> args[0] == null || m.getAttribute("type", "").equals(args[0]));
				return null;
			case "getName":
			case "toString":
				return name;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return null;
			}
		});
	}

	private static IMarker marker(String type) {
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("type", type);
		return (IMarker) Proxy.newProxyInstance(MarkerFile.class.getClassLoader(), new Class<?>[] { IMarker.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "setAttribute":
				attributes.put((String) args[0], args[1]);
				return null;
			case "getAttribute":
				Object value = attributes.get(args[0]);
				return value != null || args.length == 1 ? value : args[1];
			case "getType":
				return type;
			case "exists":
				// True even after deleteMarkers, unlike Eclipse, where a deleted marker no longer
				// exists.
				return true;
			case "toString":
				return attributes.toString();
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return null;
			}
		});
	}
}
