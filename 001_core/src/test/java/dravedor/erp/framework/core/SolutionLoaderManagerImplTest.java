/*
 * Exercises SolutionLoaderManager end to end against a fresh temporary Dravedor directory per
 * test. It writes solution folders and zips, and compiles small Java classes into jars. It then
 * checks the entities in GOTManager, the registered solution, plugin and extension definitions,
 * and the layer class loaders. It also checks the ApplicationEvents received. Beans record their
 * start and stop calls and listener calls in the "order" system property, so the tests can check
 * the exact sequence of lifecycle steps.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.event.ApplicationEventManager;
import dravedor.erp.framework.event.SolutionUnLoadedEvent;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Entity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class SolutionLoaderManagerImplTest {

	/**
	 * Spring beans document template; the %s is replaced by the bean definitions.
	 */
	private static final String BEANS = "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">%s</beans>";

	private File dir;

	private final List<ApplicationEvent> events = new ArrayList<>();

	/**
	 * Records every event multicast by ApplicationEventManager while a test runs, in delivery
	 * order.
	 */
	private final ApplicationListener<ApplicationEvent> listener = events::add;

	/**
	 * Taken from the shared object container, so all tests use the same loader and the same model
	 * state.
	 */
	private final SolutionLoaderManager loader = ObjectContainer.getInstance(SolutionLoaderManager.class);

	@Before
	public void setUp() throws IOException {
		dir = Files.createTempDirectory("dravedor").toFile();
		// Points the framework at the new temporary folder, which must happen before the loader
		// resolves any path.
		System.setProperty("dravedor.dir", dir.getPath());
		// Starts the lifecycle log empty. The beans append to it, so the expected strings below
		// begin from "".
		System.setProperty("order", "");
		ObjectContainer.getInstance(ApplicationEventManager.class).addApplicationListener(listener);
	}

	@After
	public void tearDown() {
		System.clearProperty("dravedor.debug");
		ObjectContainer.getInstance(ApplicationEventManager.class).removeApplicationListener(listener);
		// Unloads every solution still registered, so entities, class loaders and definitions do
		// not leak into the next test through the shared singletons.
		ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions().forEach(s -> loader.unloadSolution(s.getSolutionName()));
	}

	/**
	 * Builds a Table entity document. For example, table("acme.Order", "app", "code") gives a
	 * Table named acme.Order with createdLayer "app" and one TableField named code.
	 */
	private static String table(String name, String layer, String... fields) {
		return String.format("<Table name=\"%s\" createdLayer=\"%s\"><TableFields>%s</TableFields></Table>", name, layer,
				List.of(fields).stream().map(f -> "<TableField name=\"" + f + "\"/>").collect(Collectors.joining()));
	}

	private static String bean(String cls, String name) {
		// One bean whose constructor gets the name and whose start and stop methods are the init
		// and destroy methods, so loading and unloading show up in "order".
		return String.format(BEANS, String.format("<bean class=\"%s\" init-method=\"start\" destroy-method=\"stop\"><constructor-arg value=\"%s\"/></bean>", cls, name));
	}

	private static Map<String, String> tables() {
		// Maps each loaded Table entity's name to its XML, so assertions can check which fields
		// the merged text contains.
		return ObjectContainer.getInstance(GOTManager.class).getEntitys(EntityType.Table).stream().collect(Collectors.toMap(GOT_Entity::getId, GOT_Entity::getXml));
	}

	/** A Package-mode solution with a plugin (increment and own table) and an extension, each with classes and beans. */
	private File makeAcme() throws IOException {
		// The solution sources go to dir/src and are then zipped into dir/Solutions/acme.zip, so
		// acme is loaded from its archive.
		File src = new File(dir, "src");
		TestFiles.write(new File(src, "solution.xml"), "<Solution/>");
		TestFiles.write(new File(src, "Table/acme.Order.xml"), table("acme.Order", "app", "code"));
		TestFiles.write(new File(src, "Table/acme.Item.xml"), table("acme.Item", "app", "qty"));
		TestFiles.write(new File(src, "Table/Bare.xml"), table("Bare", "app"));
		TestFiles.write(new File(src, "frontend/index.html"), "acme");
		// acme.Base appends its name plus "+" to "order" on start and its name plus "-" on stop.
		File appJar = TestFiles.jar(new File(src, "lib/app.jar"), "",
				"acme.Base=package acme; public class Base { String name; public Base(String name) { this.name = name; }"
						+ " public void start() { System.setProperty(\"order\", System.getProperty(\"order\") + name + \"+\"); }"
						+ " public void stop() { System.setProperty(\"order\", System.getProperty(\"order\") + name + \"-\"); } }");
		TestFiles.write(new File(src, "objects.xml"), bean("acme.Base", "app"));
		TestFiles.write(new File(src, "Plugins/acmeplus/plugin.xml"), "<Plugin/>");
		// The plugin redefines acme.Order with the field extra and adds its own table,
		// acmeplus.Note.
		TestFiles.write(new File(src, "Plugins/acmeplus/Table/acme.Order.xml"), table("acme.Order", "plg", "extra"));
		TestFiles.write(new File(src, "Plugins/acmeplus/Table/acmeplus.Note.xml"), table("acmeplus.Note", "plg", "text"));
		// The app jar is added to the compile class path, so Plus can extend acme.Base.
		TestFiles.jar(new File(src, "Plugins/acmeplus/lib/plg.jar"), appJar.getPath(),
				"acmeplus.Plus=package acmeplus; public class Plus extends acme.Base { public Plus(String name) { super(name); } }");
		TestFiles.write(new File(src, "Plugins/acmeplus/objects.xml"), bean("acmeplus.Plus", "plg"));
		TestFiles.write(new File(src, "Extension/extension.xml"), "<Extension/>");
		// The extension redefines acme.Item with an added field, price.
		TestFiles.write(new File(src, "Extension/Table/acme.Item.xml"), table("acme.Item", "ext", "qty", "price"));
		// Ext also listens for SolutionLoadedEvent and appends "loaded" to "order" when it
		// arrives.
		TestFiles.jar(new File(src, "Extension/lib/ext.jar"), appJar.getPath(),
				"acmeext.Ext=package acmeext; public class Ext extends acme.Base implements org.springframework.context.ApplicationListener<dravedor.erp.framework.event.SolutionLoadedEvent> {"
						+ " public Ext(String name) { super(name); }"
						+ " public void onApplicationEvent(dravedor.erp.framework.event.SolutionLoadedEvent e) { System.setProperty(\"order\", System.getProperty(\"order\") + \"loaded\"); } }");
		TestFiles.write(new File(src, "Extension/objects.xml"), bean("acmeext.Ext", "ext"));
		File zip = new File(dir, "Solutions/acme.zip");
		TestFiles.zip(src, zip);
		return zip;
	}

	@Test
	public void loadSolutionsLoadsEveryResolvedSolutionAndSkipsFailures() throws IOException {
		// Sets up five candidates: a valid folder (good), a folder whose bean class does not exist
		// (bad), a folder named Sales, an archive named sales.zip, and a folder without
		// solution.xml (notes).
		TestFiles.write(new File(dir, "Solutions/good/solution.xml"), "<Solution/>");
		TestFiles.write(new File(dir, "Solutions/good/Table/good.A.xml"), table("good.A", "app", "a"));
		TestFiles.write(new File(dir, "Solutions/bad/solution.xml"), "<Solution/>");
		TestFiles.write(new File(dir, "Solutions/bad/objects.xml"), String.format(BEANS, "<bean class=\"no.Such\"/>"));
		TestFiles.write(new File(dir, "Solutions/Sales/solution.xml"), "<Solution/>");
		TestFiles.write(new File(dir, "Solutions/Sales/Table/Sales.Folder.xml"), table("Sales.Folder", "app"));
		File salesSrc = new File(dir, "salesSrc");
		TestFiles.write(new File(salesSrc, "Table/sales.Zip.xml"), table("sales.Zip", "app"));
		TestFiles.zip(salesSrc, new File(dir, "Solutions/sales.zip"));
		TestFiles.write(new File(dir, "Solutions/notes/readme.txt"), "not a solution");

		loader.loadSolutions();

		List<String> loaded = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions().stream()
				.map(s -> s.getSolutionName()).sorted().collect(Collectors.toList());
		// Expects bad to be skipped after its failure and notes to be ignored. Of the Sales folder
		// and sales.zip, only the archive's solution is expected.
		assertEquals(List.of("good", "sales"), loaded);
		assertTrue(tables().containsKey("sales.Zip"));
		// The Sales folder's table must not be loaded, while the one from sales.zip must be.
		assertFalse(tables().containsKey("Sales.Folder"));

		// With dravedor.debug set to true, loading is expected to stop with an ERPException at the
		// first failing solution instead of skipping it.
		System.setProperty("dravedor.debug", "true");
		try {
			loader.loadSolutions();
			fail("debug mode stops at the first failure");
		} catch (ERPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("应用错误"));
		}
	}

	@Test
	public void loadSolutionLoadsPluginsAndExtension() throws Exception {
		makeAcme();
		loader.loadSolution("acme");

		Map<String, String> tables = tables();
		// The app defines acme.Order with code and the plugin adds extra. The stored XML must
		// contain both fields, so the plugin's definition is merged with the app's rather than
		// replacing it.
		assertTrue(tables.get("acme.Order"), tables.get("acme.Order").contains("extra") && tables.get("acme.Order").contains("code"));
		assertTrue(tables.containsKey("acmeplus.Note"));
		assertTrue(tables.get("acme.Item").contains("price"));
		// The solution's frontend folder is expected to be copied to Frontend/app/<solution name>.
		assertEquals("acme", new String(Files.readAllBytes(new File(dir, "Frontend/app/acme/index.html").toPath())));
		// The trace is "" then "app+" (app bean start), "plg+" (plugin bean start), "ext+"
		// (extension bean start) and "loaded" (Ext receiving SolutionLoadedEvent). Any other order
		// of layers or of the event fails the test.
		assertEquals("app+plg+ext+loaded", System.getProperty("order"));
		// The last event received must be the SolutionLoadedEvent.
		assertEquals("SolutionLoadedEvent", events.get(events.size() - 1).getClass().getSimpleName());
	}

	@Test
	public void loadSolutionUnloadsAgainOnFailure() throws Exception {
		try {
			// A solution that does not exist must fail with a message naming it.
			loader.loadSolution("missing");
			fail();
		} catch (ERPException e) {
			assertTrue(e.getMessage().contains("missing"));
		}
		TestFiles.write(new File(dir, "Solutions/half/solution.xml"), "<Solution/>");
		TestFiles.write(new File(dir, "Solutions/half/Table/half.T.xml"), table("half.T", "app"));
		TestFiles.write(new File(dir, "Solutions/half/Plugins/halfplus/plugin.xml"), "<Plugin/>");
		// The plugin's bean class cannot be found, so loading half fails after its app table has
		// been read.
		TestFiles.write(new File(dir, "Solutions/half/Plugins/halfplus/objects.xml"), String.format(BEANS, "<bean class=\"no.Such\"/>"));
		try {
			loader.loadSolution("half");
			fail();
		} catch (ERPException e) {
			assertTrue(e.getMessage().contains("half"));
		}
		// After the failure, the solution, its plugin and its table must all be gone again.
		assertNull(ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution("half"));
		assertNull(ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin("halfplus"));
		assertFalse(tables().containsKey("half.T"));
	}

	@Test
	public void unloadSolutionRemovesEverything() throws Exception {
		makeAcme();
		loader.loadSolution("acme");
		// Before unloading, the plugin's own class loader in the plg layer must be able to load
		// its class.
		ClassLoader pluginLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("plg").getAppClassLoader("acmeplus");
		assertEquals("acmeplus.Plus", pluginLoader.loadClass("acmeplus.Plus").getName());
		// Clears the load events, so index 0 below is the first event of the unload.
		events.clear();

		loader.unloadSolution("acme");

		// Unloading appends "app-", "plg-" and "ext-" after the load trace, so beans are stopped
		// in the same layer order they were started.
		assertEquals("app+plg+ext+loadedapp-plg-ext-", System.getProperty("order"));
		assertEquals("SolutionUnLoadingEvent", events.get(0).getClass().getSimpleName());
		// The final SolutionUnLoadedEvent must list exactly the plugin that was unloaded.
		assertEquals(List.of("acmeplus"), ((SolutionUnLoadedEvent) events.get(events.size() - 1)).getSolutionPluginNames());
		Map<String, String> tables = tables();
		assertFalse(tables.containsKey("acme.Order") || tables.containsKey("acmeplus.Note") || tables.containsKey("acme.Item"));
		for (String layer : List.of("app", "plg", "ext")) {
			// Per layer, the app class loader under the name used there ("acmeplus" in plg, "acme"
			// in the others) must have been removed.
			assertTrue(ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader(layer).getAppClassLoader(layer.equals("plg") ? "acmeplus" : "acme") == null);
		}
		assertNull(ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution("acme"));
		assertNull(ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin("acmeplus"));
		assertFalse(ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).solutionExtensionExists("acme"));
	}
}
