/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.jdt.ui.text.java;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * Computes proposals for the Java editor's content assist (extension point javaCompletionProposalComputer).
 */
public interface IJavaCompletionProposalComputer {

	void sessionStarted();

	List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor);

	List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor);

	String getErrorMessage();

	void sessionEnded();
}
