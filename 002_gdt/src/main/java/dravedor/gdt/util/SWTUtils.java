/*
 * Scales a 96-DPI size to the default display's horizontal DPI, e.g. 10 at 144 DPI gives 15.
 */
package dravedor.gdt.util;

import org.eclipse.swt.widgets.Display;

/**
 * SWT工具
 */
public class SWTUtils {

	/**
	 * 按屏幕DPI缩放以96 DPI为准的尺寸
	 */
	public static int zoom(int size) {
		return size * Display.getDefault().getDPI().x / 96;
	}
}
