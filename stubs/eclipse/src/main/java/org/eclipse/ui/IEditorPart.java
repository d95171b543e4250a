/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An editor; adapts to the Java element it shows.
 */
public interface IEditorPart extends IAdaptable {
}
