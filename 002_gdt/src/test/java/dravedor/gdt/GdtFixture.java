/*
 * The static initializer builds, once per JVM, a temporary Dravedor directory that all test
 * classes share and points dravedor.dir at it. It fills the directory with a layer chain, system
 * tables, three solutions, plugins of two of them, an extension and a zipped pkg solution. The
 * helper methods write a Dao class whose String fields hold the given expressions and pass it to
 * Launcher, which either reconciles it for markers or asks for proposals at a cursor offset.
 */
package dravedor.gdt;

import dravedor.gdt.stub.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: one Dravedor directory for the JVM (the plug-in resolves it once at start), and Java files
 * run through the Eclipse stand-in.
 */
public class GdtFixture {

	/**
	 * Never deleted during the run, so files that one test writes here, such as MarketTest's
	 * market.json, stay for later tests.
	 */
	public static final File DIR;

	static {
		try {
			DIR = Files.createTempDirectory("gdt").toFile();
			// This must be set before the plug-in starts; tests reach Launcher only through this
			// class, so the static block has run by then.
			System.setProperty("dravedor.dir", DIR.getPath());
			// From the bottom, the layers chain sys, obj, iny, app, plg, ext; sys and iny are
			// Package mode, obj is Source mode, and the rest name no mode.
			write("Layers.xml", "<Layers><Layer name=\"sys\" lowerLayer=\"Dravedor_ERP_No_More_Layer\" deploymentMode=\"Package\"/>"
					+ "<Layer name=\"obj\" lowerLayer=\"sys\" deploymentMode=\"Source\"/><Layer name=\"iny\" lowerLayer=\"obj\" deploymentMode=\"Package\"/>"
					+ "<Layer name=\"app\" lowerLayer=\"iny\"/><Layer name=\"plg\" lowerLayer=\"app\"/><Layer name=\"ext\" lowerLayer=\"plg\"/></Layers>");
			write("GOT/Table/sys_Currency.xml", table("sys.Currency", "sys", "rate"));
			write("GOT/Table/obj_Unit.xml", table("obj.Unit", "obj", "symbol"));
			write("Solutions/acme/solution.xml", "<Solution/>");
			// The last field name carries a closing quote, so table() emits addr with
			// type="acme.Address" and addr becomes a DataType field.
			write("Solutions/acme/Table/acme.Order.xml", table("acme.Order", "app", "code", "amount", "addr\" type=\"acme.Address"));
			write("Solutions/acme/Table/acme.Item.xml", table("acme.Item", "app", "qty", "orderCode"));
			write("Solutions/acme/Table/acme.OrderLine.xml", table("acme.OrderLine", "app", "line"));
			write("Solutions/acme/DataType/acme.Address.xml", "<DataType name=\"acme.Address\" createdLayer=\"app\"><TableFields>"
					+ "<TableField name=\"city\"/><TableField name=\"street\"/></TableFields></DataType>");
			write("Solutions/acme/Plugins/acmeplus/plugin.xml", "<Plugin/>");
			// The plugin reuses the table name acme.Order with extra fields; plg-layer code sees
			// these alongside the solution's fields.
			write("Solutions/acme/Plugins/acmeplus/Table/acme.Order.xml", table("acme.Order", "plg", "extra", "home\" type=\"acme.Address"));
			write("Solutions/acme/Plugins/acmeplus/Table/acmeplus.Note.xml", table("acmeplus.Note", "plg", "text"));
			write("Solutions/hr.core/solution.xml", "<Solution/>");
			write("Solutions/hr.core/Table/hr.core.Staff.xml", table("hr.core.Staff", "app", "pay"));
			write("Solutions/shop/solution.xml", "<Solution/>");
			write("Solutions/shop/Table/shop.Cart.xml", table("shop.Cart", "app", "total"));
			write("Solutions/shop/Plugins/shopplus/plugin.xml", "<Plugin/>");
			write("Solutions/shop/Plugins/shopplus/Table/shopplus.Tag.xml", table("shopplus.Tag", "plg", "label"));
			// shop gets an Extension folder; HQLCheckTest expects this to refuse shop's tables to
			// code below ext.
			write("Solutions/shop/Extension/extension.xml", "<Extension/>");
			write("Solutions/shop/Extension/Table/shop.Promo.xml", table("shop.Promo", "ext", "rate"));
			// pkg is written as loose files only so that it can be zipped into Solutions/pkg.zip;
			// the loose copy sits outside Solutions.
			File pkg = new File(DIR, "pkg");
			write("pkg/Table/pkg.Box.xml", table("pkg.Box", "app", "size"));
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(DIR, "Solutions/pkg.zip")))) {
				for (Path path : (Iterable<Path>) Files.walk(pkg.toPath()).filter(Files::isRegularFile)::iterator) {
					// Entry names are relative to pkg, e.g. Table/pkg.Box.xml.
					zip.putNextEntry(new ZipEntry(pkg.toPath().relativize(path).toString()));
					Files.copy(path, zip);
				}
			}
		} catch (IOException e) {
			// After this error, every later use of the class fails with NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * e.g. table("x.T", "app", "a") gives <Table name="x.T"
	 * createdLayer="app"><TableFields><TableField name="a"/></TableFields></Table>; names are
	 * inserted unescaped.
	 */
	public static String table(String name, String layer, String... fields) {
		return String.format("<Table name=\"%s\" createdLayer=\"%s\"><TableFields>%s</TableFields></Table>", name, layer,
				List.of(fields).stream().map(f -> "<TableField name=\"" + f + "\"/>").collect(Collectors.joining()));
	}

	public static File write(String path, String text) throws IOException {
		File file = new File(DIR, path);
		// mkdirs lets callers name nested paths without creating the folders first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A class in the package whose fields are the given Java expressions. */
	public static File java(String packageName, String... expressions) throws IOException {
		// The fields are named h0, h1 and so on, so a later expression can refer to h0, as
		// HQLCheckTest's run-time HQL does.
		StringBuilder source = new StringBuilder("package " + packageName + ";\n\npublic class Dao {\n");
		for (int i = 0; i < expressions.length; i++) {
			source.append("\tString h").append(i).append(" = ").append(expressions[i]).append(";\n");
		}
		// Overwrites any earlier Dao of the package; dots stay in the folder name, e.g.
		// src/acme.layers.app.service/Dao.java.
		return write("src/" + packageName + "/Dao.java", source.append("}\n").toString());
	}

	/** The markers of the file, each as "[text] message". */
	public static List<String> check(String packageName, String... expressions) throws Exception {
		// Launcher lines read "start-end [text] message"; cutting at the first space drops the
		// positions.
		return Launcher.check(java(packageName, expressions)).stream().map(line -> line.substring(line.indexOf(' ') + 1)).collect(Collectors.toList());
	}

	/** The proposals right after the first "|" of the single HQL, without the "|". */
	public static List<String> assist(String packageName, String hql) throws Exception {
		// The HQL goes in without its bar, as the single field h0.
		File file = java(packageName, "\"" + hql.replace("|", "") + "\"");
		String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// indexOf finds the first occurrence, so the text before the bar must not appear earlier
		// in the generated file; the bar's index is then added to it.
		int offset = source.indexOf(hql.substring(0, hql.indexOf('|'))) + hql.indexOf('|');
		return Launcher.assist(file, String.valueOf(offset));
	}
}
