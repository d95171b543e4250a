/*
 * Stand-in for the Eclipse IDE, which cannot run here: plays the running workbench for GDT.
 */
package dravedor.gdt.stub;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.ui.IEditorPart;

/**
 * A Java file open in an editor, as a real jdt CompilationUnit that answers without a workspace.
 */
public class EditorCompilationUnit extends CompilationUnit implements IEditorPart {

	private final String source;

	private final String packageName;

	private final IResource resource;

	public EditorCompilationUnit(String packageName, String typeName, String source, IResource resource) {
		super(new PackageFragment(null, packageName.split("\\.")) {
			@Override
			protected boolean internalIsValidPackageName() {
				return true;
			}
		}, typeName + ".java", DefaultWorkingCopyOwner.PRIMARY);
		this.packageName = packageName;
		this.source = source;
		this.resource = resource;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public IResource getResource() {
		return resource;
	}

	@Override
	public IPackageDeclaration[] getPackageDeclarations() {
		// jdt parses package declarations from the source, but this one answers only
		// getElementName and returns null from every other method.
		return new IPackageDeclaration[] { (IPackageDeclaration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPackageDeclaration.class }, (proxy, method, args) -> "getElementName".equals(method.getName()) ? packageName : null) };
	}

	@Override
	public IType findPrimaryType() {
		// This always returns a type, whereas jdt returns null when the primary type does not
		// exist.
		return new SourceType(this, getElementName().replace(".java", "")) {
		};
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IJavaElement.class ? adapter.cast(this) : super.getAdapter(adapter);
	}
}
