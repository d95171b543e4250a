/*
 * Serves files from a "Temp" folder under the Dravedor directory, with each request path placed
 * under a subfolder named after a data area. init points the inherited DefaultServlet resources at
 * that folder. doGet, also used for HEAD, serves any logged-in user from the current data area;
 * without a session it serves only paths that carry a sysDataArea parameter and match one of the
 * ignorePaths patterns. getRelativePath builds the data-area-prefixed path that the resource
 * lookup uses.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.data.DataAreaManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.security.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.servlets.DefaultServlet;
import org.apache.naming.resources.FileDirContext;
import org.apache.naming.resources.ProxyDirContext;

/**
 * 根据账套名称查找资源文件
 */
public class TemporaryResourceServlet extends DefaultServlet {
	/**
	 * 忽略检查是否登录路径列表，正则表达式
	 */
	public static List<String> ignorePaths = new ArrayList<>();

	@Override
	public void init() throws ServletException {
		super.init();		
		File tempDir = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Temp");
		// An existing plain file named Temp stops startup; a missing folder is created.
		if (tempDir.exists()) {
			if (tempDir.isFile()) {
				throw new ERPException(String.format("Temp基准路劲必须为文件夹：%s", tempDir.getAbsolutePath()));
			}
		}
		else
		{
			tempDir.mkdirs();
		}
		// Replacing resources makes serveResource read from tempDir instead of the web application
		// root.
		FileDirContext dirContext = new FileDirContext();
		dirContext.setDocBase(tempDir.getAbsolutePath());
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("context", "/DravedorERP");
		env.put("host","localhost");        
		this.resources = new ProxyDirContext(env, dirContext);        
	}

	/**
	 * 获取文件
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			/*在线情况*/
			if (isOnline(request)) {
				/*产生一个新的DravedorSessionId*/
				ThreadLocalManager.setProperty(ThreadConstants.DRAVEDOR_SESSION_ID, UUID.randomUUID().toString());
				serveResource(request, response, true);
				return;
			}
			else {
				/*获取URL参数中传入的账套*/
				String dataArea = request.getParameter("sysDataArea");
				// Without a session the request must name a data area, or it gets 403.
				if(dataArea == null) {
					response.sendError(HttpServletResponse.SC_FORBIDDEN, request.getRequestURI());
					return;
				}
				// The path already holds the data area, so for pathInfo "/r.pdf" and
				// sysDataArea=demo the patterns see "/demo/r.pdf".
				String path = getRelativePath(request);
				/*如果该路径忽略登录检查，则直接返回资源*/
				if (ignoreCheckOnline(path)) {
					serveResource(request, response, true);
					return;
				}
				response.sendError(HttpServletResponse.SC_FORBIDDEN, request.getRequestURI());
				return;
			}

		} catch (Exception ex) {
			// Any exception, including a rejected data area from getRelativePath, becomes 404 with
			// its message.
			response.sendError(HttpServletResponse.SC_NOT_FOUND, ex.getLocalizedMessage());
		}
	}	
	
	/**
	 * HEAD takes the same login and ignore-path checks as GET; the connector sends no body for it.
	 */
	@Override
	protected void doHead(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doGet(request, response);
	}
	
	@Override
	protected String getRelativePath(HttpServletRequest request, boolean allowEmptyPath) {
		String pathInfo = request.getPathInfo();
		/*获取URL参数中传入的账套*/
		String dataArea = request.getParameter("sysDataArea");
		/*非登录状态下*/
		if (!isOnline(request)) {
			// Offline, a data area such as "demo" passes, while "../x" or "a/b" throws.
			if (dataArea != null && !isDataAreaName(dataArea)) {
				throw new RuntimeException(String.format("URL参数中传入的账套%s无效", dataArea));
			}
			return String.format("/%s%s", dataArea, pathInfo);
		}
		// Online, the URL parameter is optional, but if given it must equal the user's data area.
		String currentDataArea = ObjectContainer.getInstance(DataAreaManager.class).getCurrentDataArea();		
		/*如果URL参数中传入的账套和当前登录用户的账套不一致，则抛出异常*/
		if (dataArea != null && !dataArea.equals(currentDataArea)) {			
			throw new RuntimeException(String.format("URL参数中传入的账套%s与当前登录用户的账套%s不一致", dataArea, currentDataArea));		 
		}
		return String.format("/%s%s", currentDataArea, pathInfo);		
	}
	
	
	/**
	 * 账套名称只能是单个路径段
	 */
	private static boolean isDataAreaName(String dataArea) {
		return !dataArea.isEmpty() && !".".equals(dataArea) && !"..".equals(dataArea)
				&& dataArea.indexOf('/') < 0 && dataArea.indexOf('\\') < 0 && dataArea.indexOf('\0') < 0;
	}
	
	/**
	 * 忽略登录检查的路经
	 */
	protected boolean ignoreCheckOnline(String path) {
		if (ignorePaths == null || path == null) {
			return false;
		}
		for(String ignorePath : ignorePaths) {
			// String.matches requires the whole path to match the pattern, not just a part of it.
			if (path.matches(ignorePath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断用户是否已经登录
	 */
	protected boolean isOnline(HttpServletRequest request) {
		if(UserSession.current() != null) {
			return true;
		}
		return false;
	}
}
