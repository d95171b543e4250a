/*
 * Clears and recomputes HQL problem markers each time the editor reconciles a Java working copy,
 * in every project. Each HQL literal found in the source is parsed, initialized and
 * syntax-checked. Any exception turns into one error marker spanning that literal's node.
 */
package dravedor.gdt.hql;

import dravedor.gdt.util.ASTHelper;
import dravedor.gdt.util.Dravedor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.compiler.CompilationParticipant;
import org.eclipse.jdt.core.compiler.ReconcileContext;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * 编辑器协调Java文件时检查其中的每个HQL
 */
public class HQLCompilationParticipant extends CompilationParticipant {

	@Override
	public boolean isActive(IJavaProject project) {
		return true;
	}

	@Override
	public void reconcile(ReconcileContext context) {
		ICompilationUnit unit = context.getWorkingCopy();
		IResource resource = unit.getResource();
		try {
			if (resource != null) {
				// Old markers are removed first so that corrected HQL leaves no stale error.
				// DEPTH_ZERO limits removal to this file. A null resource skips both removal and
				// marking, but the checks still run.
				resource.deleteMarkers(Dravedor.HQL_MARKER_ID, true, IResource.DEPTH_ZERO);
			}
			for (ASTNode node : ASTHelper.getHqlNodes(unit)) {
				try {
					HQLStatement statement = new HQLStatement(unit, node);
					statement.initialize();
					statement.syntaxCheck();
				} catch (Exception e) {
					// The end passed is the node's last character; createMarker adds one for the
					// exclusive CHAR_END.
					Dravedor.createMarker(resource, Dravedor.HQL_MARKER_ID, node.getStartPosition(),
							node.getStartPosition() + node.getLength() - 1, "HQL语法错误");
				}
			}
		} catch (CoreException e) {
			// A failure while removing markers or reading the source stops checking the remaining
			// HQL for this reconcile.
			JavaPlugin.log(e);
		}
	}
}
