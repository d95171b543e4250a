/*
 * Stand-in for the Eclipse IDE, which cannot run here: plays the IDE for GDT.
 */
package dravedor.gdt.stub;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jdt.core.compiler.CompilationParticipant;
import org.eclipse.jdt.core.compiler.ReconcileContext;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.BundleActivator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays the IDE for the GDT plug-in: reads its plugin.xml and manifest, starts its activator, opens a Java
 * file in an editor, reconciles it through the compilation participants, asks the proposal computers for
 * proposals, and opens the market dialogs over a StringEditor.
 *
 * <pre>
 * check FILE.java                     prints the HQL markers: start-end [text] message
 * assist FILE.java OFFSET|TEXT        prints the proposals at the offset, or right after the first TEXT
 * layer DOMAIN DOMAINID LAYERNAME     opens the layer version dialog, prints its rows and the value picked
 * plugin PLUGINID                     opens the plugin version dialog, prints its rows and the value picked
 * domains                             prints the user's layers from the market
 * </pre>
 *
 * The system property gdt.pick is the row that the user double-clicks in a dialog; without it the dialog is
 * closed after its rows are printed.
 */
public class Launcher {

	private static List<Object> participants;

	private static List<Object> computers;

	public static void main(String[] args) throws Exception {
		List<String> lines;
		switch (args[0]) {
		case "check":
			lines = check(new File(args[1]));
			break;
		case "assist":
			lines = assist(new File(args[1]), args[2]);
			break;
		case "layer":
			lines = openDialog("dravedor.gdt.market.LayerVersion", args[1], args[2], args[3]);
			break;
		case "plugin":
			lines = openDialog("dravedor.gdt.market.PluginVersion", args[1]);
			break;
		case "domains":
			lines = List.of(String.valueOf(Class.forName("dravedor.gdt.market.MarketUtil").getMethod("loadDomainInfo").invoke(null)));
			break;
		default:
			throw new IllegalArgumentException(args[0]);
		}
		lines.forEach(System.out::println);
		System.exit(0);
	}

	/**
	 * Starts the plug-in once: its activator, its compilation participants and proposal computers.
	 */
	public static synchronized void start() throws Exception {
		if (participants != null) {
			return;
		}
		for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			try (InputStream in = url.openStream()) {
				Manifest manifest = new Manifest(in);
				String name = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
				if (name != null && name.startsWith("dravedor.gdt")) {
					((BundleActivator) newInstance(manifest.getMainAttributes().getValue("Bundle-Activator"))).start(null);
				}
			}
		}
		org.w3c.dom.Document plugin;
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("plugin.xml")) {
			plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		participants = classes(plugin, "compilationParticipant");
		computers = classes(plugin, "javaCompletionProposalComputer");
	}

	private static List<Object> classes(org.w3c.dom.Document plugin, String element) throws Exception {
		List<Object> objects = new ArrayList<>();
		NodeList nodes = plugin.getElementsByTagName(element);
		for (int i = 0; i < nodes.getLength(); i++) {
			objects.add(newInstance(((Element) nodes.item(i)).getAttribute("class")));
		}
		return objects;
	}

	private static Object newInstance(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/**
	 * Opens the Java file in an editor, which becomes the active one.
	 */
	public static EditorCompilationUnit open(File javaFile) throws Exception {
		start();
		String source = new String(Files.readAllBytes(javaFile.toPath()), StandardCharsets.UTF_8);
		Matcher matcher = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE).matcher(source);
		EditorCompilationUnit unit = new EditorCompilationUnit(matcher.find() ? matcher.group(1) : "", javaFile.getName().replaceAll("\\.java$", ""),
				source, MarkerFile.create(javaFile.getName()));
		Workbench.INSTANCE.setActiveEditor(unit);
		return unit;
	}

	/**
	 * Reconciles the file through the compilation participants and lists its markers by position.
	 */
	public static List<String> check(File javaFile) throws Exception {
		EditorCompilationUnit unit = open(javaFile);
		for (Object participant : participants) {
			((CompilationParticipant) participant).reconcile(new ReconcileContext(null, unit));
		}
		IMarker[] markers = ((IFile) unit.getResource()).findMarkers(null, true, 0);
		List<String> lines = new ArrayList<>();
		for (IMarker marker : markers) {
			int start = marker.getAttribute(IMarker.CHAR_START, -1);
			int end = marker.getAttribute(IMarker.CHAR_END, -1);
			String text = start >= 0 && end >= start && end <= unit.getSource().length() ? unit.getSource().substring(start, end) : "";
			lines.add(String.format("%d-%d [%s] %s", start, end, text, marker.getAttribute(IMarker.MESSAGE, "")));
		}
		lines.sort(Comparator.comparingInt(line -> Integer.parseInt(line.substring(0, line.indexOf('-')))));
		return lines;
	}

	/**
	 * Asks the proposal computers at the offset, given as a number or as the text that the cursor follows.
	 */
	public static List<String> assist(File javaFile, String offset) throws Exception {
		CompilationUnit unit = open(javaFile);
		int invocationOffset = offset.matches("\\d+") ? Integer.parseInt(offset) : unit.getSource().indexOf(offset) + offset.length();
		JavaContentAssistInvocationContext context = new JavaContentAssistInvocationContext(unit, invocationOffset);
		List<String> lines = new ArrayList<>();
		for (Object computer : computers) {
			for (ICompletionProposal proposal : ((IJavaCompletionProposalComputer) computer).computeCompletionProposals(context, null)) {
				JavaCompletionProposal javaProposal = (JavaCompletionProposal) proposal;
				lines.add(String.format("%s @%d+%d", javaProposal.getDisplayString(), javaProposal.getReplacementOffset(), javaProposal.getReplacementLength()));
			}
		}
		return lines;
	}

	/**
	 * Opens a market dialog over a StringEditor, lists its rows, double-clicks the row that gdt.pick names
	 * and gives the editor's value and data.
	 */
	public static List<String> openDialog(String dialogClass, String... args) throws Exception {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Class<?> editorClass = Class.forName("dravedor.gdt.ui.widgets.StringEditor");
		Composite editor = (Composite) editorClass.getConstructor(Composite.class, int.class).newInstance(shell, SWT.NONE);
		shell.open();
		List<String> lines = new ArrayList<>();
		display.asyncExec(() -> {
			for (Shell dialog : display.getShells()) {
				for (Control control : dialog.getChildren()) {
					if (control instanceof Table) {
						Table table = (Table) control;
						for (TableItem item : table.getItems()) {
							lines.add(String.join(" | ", item.getText(0), item.getText(1), item.getText(2).replace("\n", " / ")));
						}
						Integer pick = Integer.getInteger("gdt.pick");
						if (pick != null && pick < table.getItemCount()) {
							table.setSelection(pick);
							table.notifyListeners(SWT.MouseDoubleClick, new Event());
						}
						if (!dialog.isDisposed()) {
							dialog.close();
						}
					}
				}
			}
		});
		Class<?>[] types = new Class<?>[args.length + 1];
		Object[] values = new Object[args.length + 1];
		types[0] = editorClass;
		values[0] = editor;
		for (int i = 0; i < args.length; i++) {
			types[i + 1] = String.class;
			values[i + 1] = args[i];
		}
		Object dialog = Class.forName(dialogClass).getConstructor(types).newInstance(values);
		dialog.getClass().getMethod("open").invoke(dialog);
		lines.add("value=" + editorClass.getMethod("getValue").invoke(editor) + " data=" + editor.getData());
		shell.dispose();
		return lines;
	}
}
