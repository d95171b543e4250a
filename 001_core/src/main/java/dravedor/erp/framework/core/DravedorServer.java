/*
 * Starts an embedded Tomcat serving one web application at /DravedorERP. Tomcat's work files go
 * under Work/tomcat, and users are read from tomcat-users.xml in the root directory. main reads
 * the port and the web app directory from system properties, registers a shutdown hook that stops
 * Tomcat, then blocks the main thread.
 */
package dravedor.erp.framework.core;

import java.io.File;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Constants;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;

/**
 * ERP服务器的启动：嵌入式Tomcat以/DravedorERP运行Web应用。
 * 系统属性：dravedor.dir（Dravedor目录）、dravedor.port（端口，默认8080）、dravedor.webapp（Web应用目录）
 */
public class DravedorServer {

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = start(Integer.getInteger("dravedor.port", 8080), new File(System.getProperty("dravedor.webapp", "001_core/src/main/webapp")));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				tomcat.stop();
			} catch (LifecycleException e) {
				e.printStackTrace();
			}
		}));
		// A port of -1 disables the shutdown command socket, so await blocks until the server is
		// stopped, such as by the hook on process exit.
		tomcat.getServer().setPort(-1);
		tomcat.getServer().await();
	}

	/**
	 * 启动Tomcat，只读取Web应用的web.xml；用户文件为Dravedor目录下的tomcat-users.xml
	 */
	public static Tomcat start(int port, File webappDir) throws Exception {
		File dravedorDir = ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir();
		Tomcat tomcat = new Tomcat();
		tomcat.setPort(port);
		tomcat.setBaseDir(new File(dravedorDir, "Work" + File.separator + "tomcat").getAbsolutePath());
		StandardContext context = new StandardContext();
		context.setName("/DravedorERP");
		context.setPath("/DravedorERP");
		context.setDocBase(webappDir.getAbsolutePath());
		// Web application classes fall back to the loader that loaded this server class.
		context.setParentClassLoader(DravedorServer.class.getClassLoader());
		ContextConfig contextConfig = new ContextConfig();
		// NoDefaultWebXml skips the global default web.xml, so only the application's own web.xml
		// configures it.
		contextConfig.setDefaultWebXml(Constants.NoDefaultWebXml);
		context.addLifecycleListener(contextConfig);
		MemoryRealm realm = new MemoryRealm();
		realm.setPathname(new File(dravedorDir, "tomcat-users.xml").getAbsolutePath());
		context.setRealm(realm);
		tomcat.getHost().addChild(context);
		tomcat.start();
		return tomcat;
	}
}
