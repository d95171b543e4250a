/*
 * Test helpers that write UTF-8 files with their folders, compile Java sources into a jar using
 * the system compiler, and zip a folder's regular files with paths relative to that folder.
 */
package dravedor.erp.framework.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * Test helper: writes files, compiles Java sources into a jar, zips a folder.
 */
public class TestFiles {

	public static File write(File file, String text) throws IOException {
		// Creates missing parent folders, so callers can write deep paths such as
		// Plugins/x/Table/y.xml directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Compiles "name=source" pairs against the test class path (plus extra jars) into a jar. */
	public static File jar(File jar, String classPath, String... sources) throws IOException {
		File src = Files.createTempDirectory("src").toFile();
		File out = Files.createTempDirectory("classes").toFile();
		// Compiles against the running test class path plus the given extra entries. For example,
		// passing the app jar's path lets a plugin class extend acme.Base.
		List<String> args = new ArrayList<>(List.of("-d", out.getPath(), "-cp", System.getProperty("java.class.path") + File.pathSeparator + classPath));
		for (String source : sources) {
			// Each source is "qualified name=code". For example, "acme.Base=package acme; …" is
			// written to acme/Base.java with everything after the first '=' as its content.
			String name = source.substring(0, source.indexOf('='));
			args.add(write(new File(src, name.replace('.', '/') + ".java"), source.substring(name.length() + 1)).getPath());
		}
		// The system compiler returns 0 on success; any other result is reported as an
		// IOException.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IOException("compile failed");
		}
		// Jars are built with the same zip routine, so the compiled class tree's relative paths
		// become the entry names.
		zip(out, jar);
		return jar;
	}

	public static void zip(File dir, File zip) throws IOException {
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only regular files become entries, so empty folders are not kept in the archive.
			for (Path path : (Iterable<Path>) Files.walk(dir.toPath()).filter(Files::isRegularFile)::iterator) {
				// Separators are turned into '/', since zip entry names use forward slashes on
				// every platform.
				out.putNextEntry(new ZipEntry(dir.toPath().relativize(path).toString().replace('\\', '/')));
				Files.copy(path, out);
			}
		}
	}
}
