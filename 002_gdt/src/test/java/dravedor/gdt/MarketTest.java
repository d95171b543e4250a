/*
 * Starts two MarketServer instances from one data template that differ only in the dev password,
 * points the plug-in at the first through g3.market.url, and saves the dev account in the file
 * named by gdt.preferences. The dialog tests open a version dialog through Launcher, with gdt.pick
 * naming the row to double-click, and read back the listed rows and the editor's value and data.
 * The last test swaps MarketUtil.baseUrl and the saved account to make loadDomainInfo succeed or
 * fail, then restores both.
 */
package dravedor.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import dravedor.gdt.market.MarketUtil;
import dravedor.gdt.stub.Launcher;
import dravedor.market.stub.MarketServer;

import java.io.File;
import java.util.List;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The market dialogs and the user's layers, against the market stand-in; the dialogs run in SWT (under Xvfb).
 */
public class MarketTest {

	/**
	 * %s is the dev account's password; layer versions are keyed by domain and domain id, obj/7,
	 * and each version's lines are the texts that the dialog joins.
	 */
	private static final String DATA = "{\"accounts\": {\"dev\": \"%s\"},"
			+ " \"domains\": {\"dev\": [{\"doMain\": \"obj\", \"doMainId\": \"7\"}]},"
			+ " \"layerVersions\": {\"obj/7\": {\"objdata\": ["
			+ "{\"version\": \"1.0\", \"date\": \"2026-01-05\", \"url\": \"u1\", \"versionLine\": [{\"content\": \"a\"}]},"
			+ "{\"version\": \"1.1\", \"date\": \"2026-03-09\", \"url\": \"u2\", \"versionLine\": [{\"content\": \"b\"}, {\"content\": \"c\"}]}]}},"
			+ " \"pluginVersions\": {\"p1\": [{\"versionId\": \"0.9\", \"date\": \"2026-04-01\", \"versionLines\": [{\"content\": \"d\"}]}]}}";

	/**
	 * Serves the password secret, which matches the saved account.
	 */
	private static HttpServer market;

	/**
	 * Serves the password changed, so the saved account fails against it until the preference is
	 * updated.
	 */
	private static HttpServer otherMarket;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 is passed, and the port actually used is read back from getAddress.
		market = MarketServer.start(0, GdtFixture.write("market.json", String.format(DATA, "secret")));
		otherMarket = MarketServer.start(0, GdtFixture.write("other.json", String.format(DATA, "changed")));
		System.setProperty("g3.market.url", "http://localhost:" + market.getAddress().getPort() + "/web");
		// Properties syntax escapes the colons, so the preference reads as
		// {"username":"dev","password":"secret"}.
		File preferences = GdtFixture.write("gdt.properties", "g3.market={\"username\"\\:\"dev\",\"password\"\\:\"secret\"}\n");
		System.setProperty("gdt.preferences", preferences.getPath());
	}

	@AfterClass
	public static void stop() {
		market.stop(0);
		otherMarket.stop(0);
	}

	private static List<String> pick(int row, String dialog, String... args) throws Exception {
		// Launcher.openDialog reads gdt.pick as the row to double-click; the property stays set
		// for later calls in this JVM.
		System.setProperty("gdt.pick", String.valueOf(row));
		return Launcher.openDialog(dialog, args);
	}

	@Test
	public void layerVersionDialogPutsThePickedVersionIntoTheEditor() throws Exception {
		// Row 1 is version 1.1, so the editor gets the value 1.1 and that version's url u2 as its
		// data; the two lines b and c are joined with " / ".
		assertEquals(List.of("1.0 | 2026-01-05 | a", "1.1 | 2026-03-09 | b / c", "value=1.1 data=u2"), pick(1, "dravedor.gdt.market.LayerVersion", "obj", "7", "obj"));
		// For layer name sys no rows are listed, so nothing is picked and the editor keeps an
		// empty value and null data.
		assertEquals(List.of("value= data=null"), pick(0, "dravedor.gdt.market.LayerVersion", "obj", "7", "sys"));
	}

	@Test
	public void pluginVersionDialogPutsThePickedVersionIntoTheEditor() throws Exception {
		// Plugin versions carry no url, so data stays null after the pick.
		assertEquals(List.of("0.9 | 2026-04-01 | d", "value=0.9 data=null"), pick(0, "dravedor.gdt.market.PluginVersion", "p1"));
	}

	@Test
	public void loadDomainInfoListsTheUsersLayersOrFails() throws Exception {
		// With the default URL and the saved account, the user's domains come back as a JSON
		// array.
		assertEquals("[{\"doMain\":\"obj\",\"doMainId\":\"7\"}]", MarketUtil.loadDomainInfo().toJSONString());
		// The URL and the saved account are changed below and put back in the finally block, so
		// later tests see the original setup.
		String url = MarketUtil.baseUrl;
		IPreferenceStore preferences = JavaPlugin.getDefault().getPreferenceStore();
		String account = preferences.getString("g3.market");
		try {
			MarketUtil.baseUrl = "http://localhost:" + otherMarket.getAddress().getPort() + "/web";
			// The other server's password differs from the saved one, so login fails.
			assertFails("账号校验错误：用户名或密码错误");
			// an account saved after the first login is used at the next one
			preferences.setValue("g3.market", account.replace("secret", "changed"));
			assertEquals("[{\"doMain\":\"obj\",\"doMainId\":\"7\"}]", MarketUtil.loadDomainInfo().toJSONString());
			// The path /none instead of /web makes the request fail with HTTP 404.
			MarketUtil.baseUrl = url.replace("/web", "/none");
			assertFails("http code=404");
		} finally {
			MarketUtil.baseUrl = url;
			preferences.setValue("g3.market", account);
		}
	}

	private static void assertFails(String message) {
		try {
			MarketUtil.loadDomainInfo();
			fail();
		} catch (RuntimeException e) {
			// The cause's message is checked and also shown as the assertion text, so
			// loadDomainInfo must wrap the underlying error as the cause of a RuntimeException.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(message));
		}
	}
}
