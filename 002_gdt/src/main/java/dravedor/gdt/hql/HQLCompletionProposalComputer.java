/*
 * Supplies content-assist proposals while the cursor sits inside an HQL string literal in a Java
 * editor. It finds the HQL node under the cursor, builds an HQLStatement from the invocation
 * context, initializes it and returns its proposals. Outside HQL, for non-Java contexts, or on any
 * exception, it returns an empty list. It offers no context information and no error message.
 */
package dravedor.gdt.hql;

import dravedor.gdt.util.ASTHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * HQL字符串常量中的内容提示
 */
public class HQLCompletionProposalComputer implements IJavaCompletionProposalComputer {

	@Override
	public void sessionStarted() {
	}

	@Override
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
		if (!(context instanceof JavaContentAssistInvocationContext)) {
			return Collections.emptyList();
		}
		ICompilationUnit unit = ((JavaContentAssistInvocationContext) context).getCompilationUnit();
		try {
			// Checking first avoids building a statement when the cursor is in ordinary Java or in
			// a string that is not HQL.
			if (ASTHelper.getHqlNode(context, unit) == null) {
				return Collections.emptyList();
			}
			HQLStatement statement = new HQLStatement(context, unit);
			statement.initialize();
			// The proposals are copied into a new list, so callers get a mutable list that is
			// separate from the statement.
			return new ArrayList<>(statement.getContentAssistList(context));
		} catch (Exception e) {
			// Exceptions are logged rather than thrown, so a broken query only loses its
			// proposals.
			JavaPlugin.log(e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context, IProgressMonitor monitor) {
		return Collections.emptyList();
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void sessionEnded() {
	}
}
