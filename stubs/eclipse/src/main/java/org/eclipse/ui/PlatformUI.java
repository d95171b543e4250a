/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.ui;

import dravedor.gdt.stub.Workbench;

public class PlatformUI {

	public static IWorkbench getWorkbench() {
		return Workbench.INSTANCE;
	}
}
