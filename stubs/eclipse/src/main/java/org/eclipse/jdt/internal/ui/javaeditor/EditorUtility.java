/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.jdt.internal.ui.javaeditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorPart;

public class EditorUtility {

	/**
	 * The Java element that the editor shows.
	 */
	public static IJavaElement getEditorInputJavaElement(IEditorPart editor, boolean primaryOnly) {
		return editor == null ? null : editor.getAdapter(IJavaElement.class);
	}
}
