/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.jdt.ui.text.java;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.Document;

/**
 * Content assist in a Java editor: the document is the compilation unit's source.
 */
public class JavaContentAssistInvocationContext extends ContentAssistInvocationContext {

	private final ICompilationUnit compilationUnit;

	public JavaContentAssistInvocationContext(ICompilationUnit compilationUnit, int offset) throws JavaModelException {
		super(new Document(compilationUnit.getSource()), offset);
		this.compilationUnit = compilationUnit;
	}

	public ICompilationUnit getCompilationUnit() {
		return compilationUnit;
	}
}
