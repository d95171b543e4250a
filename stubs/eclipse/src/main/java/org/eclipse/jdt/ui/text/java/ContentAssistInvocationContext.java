/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.jdt.ui.text.java;

import org.eclipse.jface.text.IDocument;

/**
 * Where content assist was asked for: a document and the offset of the cursor in it.
 */
public class ContentAssistInvocationContext {

	private final IDocument document;

	private final int offset;

	public ContentAssistInvocationContext(IDocument document, int offset) {
		this.document = document;
		this.offset = offset;
	}

	public IDocument getDocument() {
		return document;
	}

	public int getInvocationOffset() {
		return offset;
	}
}
