/*
 * Stand-in for the Eclipse IDE (jdt.ui / ui.workbench), which cannot run here: only the members GDT calls.
 */
package org.eclipse.jdt.internal.ui;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The JDT UI plug-in. Its preference store is read from the file that the system property
 * "gdt.preferences" names (a Java properties file).
 */
public class JavaPlugin {

	private static final JavaPlugin plugin = new JavaPlugin();

	private PreferenceStore preferenceStore;

	public static JavaPlugin getDefault() {
		return plugin;
	}

	public synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			String file = System.getProperty("gdt.preferences");
			preferenceStore = file == null ? new PreferenceStore() : new PreferenceStore(file);
			if (file != null) {
				try {
					preferenceStore.load();
				} catch (IOException e) {
					log(e);
				}
			}
		}
		return preferenceStore;
	}

	public static void log(Throwable e) {
		System.err.println("JavaPlugin: " + e);
		e.printStackTrace();
	}
}
