/*
 * Starts an embedded Tomcat on a free port, with a temporary Dravedor directory containing Temp
 * files for two data areas and a single-user tomcat-users.xml. Requests under temp/ are then
 * checked for status and body. Anonymous requests may only read the public folder of a valid data
 * area, named by sysDataArea. A logged-in user reads within the data area chosen at /login. A
 * separate test starts a second server whose Temp is a plain file and expects server errors.
 */
package dravedor.erp.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TemporaryResourceServletTest {

	/**
	 * The web application folder, taken relative to the working directory the tests are run from.
	 */
	private static final File WEBAPP = new File("src/main/webapp");

	private static Tomcat tomcat;

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("dravedor").toFile();
		System.setProperty("dravedor.dir", dir.getPath());
		// Temp/<data area>/public and Temp/<data area>/private, for the data areas DAT and OTHER.
		TestFiles.write(new File(dir, "Temp/DAT/public/a.txt"), "public");
		TestFiles.write(new File(dir, "Temp/DAT/private/b.txt"), "private");
		TestFiles.write(new File(dir, "Temp/OTHER/private/b.txt"), "other");
		// Defines the only user the Basic authentication tests can log in as.
		TestFiles.write(new File(dir, "tomcat-users.xml"), "<tomcat-users><user username=\"alice\" password=\"pw\" roles=\"user\"/></tomcat-users>");
		// Port 0 lets the operating system pick a free port; the port actually bound is read back
		// from the connector.
		tomcat = DravedorServer.start(0, WEBAPP);
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/DravedorERP/";
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** Returns "status body". */
	private static String get(String path, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie != null) {
			// Values starting with "Basic" are sent as the Authorization header and anything else
			// as a Cookie header, so one parameter serves both login and later requests.
			connection.setRequestProperty(cookie.startsWith("Basic") ? "Authorization" : "Cookie", cookie);
		}
		int status = connection.getResponseCode();
		String body = "";
		// The body is read only for 200, because getInputStream throws on error statuses; error
		// results look like "403 " with an empty body.
		if (status == 200) {
			try (InputStream in = connection.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		// When the response sets a cookie, its name=value part is returned instead of the body.
		// For example, a login gives "200 JSESSIONID=…", which the login test splits on the space.
		return status + " " + (setCookie != null ? setCookie.split(";")[0] : body);
	}

	private static int head(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// HEAD must give the same status decisions as GET.
		connection.setRequestMethod("HEAD");
		return connection.getResponseCode();
	}

	@Test
	public void anonymousGetsOnlyIgnoredPathsOfAValidDataArea() throws IOException {
		assertEquals("200 public", get("temp/public/a.txt?sysDataArea=DAT", null));
		assertEquals("403 ", get("temp/private/b.txt?sysDataArea=DAT", null));
		assertEquals(200, head("temp/public/a.txt?sysDataArea=DAT"));
		assertEquals(403, head("temp/private/b.txt?sysDataArea=DAT"));
		// Without sysDataArea, an anonymous request is refused with 403 even for a public file.
		assertEquals("403 ", get("temp/public/a.txt", null));
		// Values that are not a single plain folder name, such as "..", ".", empty or containing a
		// slash, are expected to give 404.
		for (String dataArea : new String[] { "..", ".", "", "a/b", "a%2Fb" }) {
			assertEquals(dataArea, "404 ", get("temp/public/a.txt?sysDataArea=" + dataArea, null));
		}
		assertEquals("404 ", get("temp/public/none.txt?sysDataArea=DAT", null));
	}

	@Test
	public void loggedInUserReadsOwnDataAreaOnly() throws IOException {
		String basic = "Basic " + Base64.getEncoder().encodeToString("alice:pw".getBytes(StandardCharsets.UTF_8));
		// A wrong password is rejected with 401 before /login is reached.
		assertEquals(401, Integer.parseInt(get("login?sysDataArea=DAT", "Basic " + Base64.getEncoder().encodeToString("alice:no".getBytes())).split(" ")[0]));
		// Element 1 is the JSESSIONID cookie set by the successful login to DAT.
		String cookie = get("login?sysDataArea=DAT", basic).split(" ")[1];
		assertTrue(cookie, cookie.startsWith("JSESSIONID="));
		// Without the parameter, the data area comes from the session, and private files become
		// readable.
		assertEquals("200 private", get("temp/private/b.txt", cookie));
		assertEquals("200 private", get("temp/private/b.txt?sysDataArea=DAT", cookie));
		// A logged-in user asking for another data area gets 404, not that area's file.
		assertEquals("404 ", get("temp/private/b.txt?sysDataArea=OTHER", cookie));
	}

	@Test
	public void tempAsFileStopsTheServlet() throws Exception {
		File dir = Files.createTempDirectory("dravedor").toFile();
		// A file named Temp stands where the folder is expected.
		TestFiles.write(new File(dir, "Temp"), "not a folder");
		TestFiles.write(new File(dir, "tomcat-users.xml"), "<tomcat-users/>");
		String old = System.getProperty("dravedor.dir");
		System.setProperty("dravedor.dir", dir.getPath());
		Tomcat broken = DravedorServer.start(0, WEBAPP);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + broken.getConnector().getLocalPort()
					+ "/DravedorERP/temp/a.txt?sysDataArea=DAT").openConnection();
			// Any request to the servlet is expected to fail with a 5xx status.
			assertTrue(connection.getResponseCode() >= 500);
		} finally {
			broken.stop();
			broken.destroy();
			// Restores the directory used by the other tests of this class.
			System.setProperty("dravedor.dir", old);
		}
	}
}
