/*
 * Stand-in for the Eclipse IDE, which cannot run here: plays the running workbench for GDT.
 */
package dravedor.gdt.stub;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The workbench with one window and one page; the page's active editor is the one opened last.
 */
public class Workbench implements IWorkbench, IWorkbenchWindow, IWorkbenchPage {

	public static final Workbench INSTANCE = new Workbench();

	private IEditorPart activeEditor;

	public void setActiveEditor(IEditorPart activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return this;
	}

	@Override
	public IWorkbenchPage getActivePage() {
		return this;
	}

	@Override
	public IEditorPart getActiveEditor() {
		return activeEditor;
	}
}
