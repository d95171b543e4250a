/*
 * Holds the HQL marker type and creates error markers of that type on workspace resources.
 */
package dravedor.gdt.util;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * GDT的常量和问题标记
 */
public class Dravedor {

	/**
	 * HQL问题标记的类型
	 */
	public static final String HQL_MARKER_ID = "dravedor.gdt.hqlproblem";

	/**
	 * 在资源上创建一个错误标记，end为最后一个字符的位置；资源为null时不创建
	 */
	public static void createMarker(IResource resource, String type, int start, int end, String message) {
		if (resource == null) {
			return;
		}
		try {
			IMarker marker = resource.createMarker(type);
			marker.setAttribute(IMarker.CHAR_START, start);
			// CHAR_END is exclusive, so start 40 and end 49 give CHAR_END 50, covering ten
			// characters.
			marker.setAttribute(IMarker.CHAR_END, end + 1);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		} catch (CoreException e) {
			// Failures are logged, not thrown, so one failed marker does not stop the caller's
			// checks.
			JavaPlugin.log(e);
		}
	}
}
