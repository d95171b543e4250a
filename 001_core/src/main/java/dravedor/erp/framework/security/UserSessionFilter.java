/*
 * Servlet filter that turns a container-authenticated /login request into a UserSession stored in
 * the HTTP session. For every other request it copies that session object into the thread-local
 * properties before passing the request on. It clears those properties in all cases when the
 * request ends. Code behind the filter reads the binding through UserSession.current.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.ThreadConstants;
import dravedor.erp.framework.core.ThreadLocalManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 将HTTP会话中的用户会话绑定到请求线程，请求结束后清除线程属性。
 * 经容器认证的/login请求以参数sysDataArea登录该账套。
 */
public class UserSessionFilter implements Filter {

	/**
	 * Key of the UserSession in the HTTP session: the class's fully qualified name.
	 */
	public static final String USER_SESSION_ATTRIBUTE = UserSession.class.getName();

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		try {
			// A non-null remote user means the container has already authenticated this request.
			// Anonymous /login requests fall through to the normal chain.
			if ("/login".equals(request.getServletPath()) && request.getRemoteUser() != null) {
				String dataArea = request.getParameter("sysDataArea");
				if (dataArea == null) {
					// Without sysDataArea the login is refused with 400 and no session is created.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "sysDataArea");
					return;
				}
				// getSession(true) creates the HTTP session if needed. Logging in again replaces
				// the earlier UserSession, for example to switch to another data area.
				request.getSession(true).setAttribute(USER_SESSION_ATTRIBUTE, new UserSession(request.getRemoteUser(), dataArea));
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().println(String.format("%s登录账套%s", request.getRemoteUser(), dataArea));
				// The login request ends here with a plain-text confirmation and never reaches the
				// rest of the chain.
				return;
			}
			// getSession(false) avoids creating sessions for anonymous requests. The attribute may
			// still be null, which leaves current() returning null.
			HttpSession session = request.getSession(false);
			if (session != null) {
				ThreadLocalManager.setProperty(ThreadConstants.USER_SESSION, session.getAttribute(USER_SESSION_ATTRIBUTE));
			}
			chain.doFilter(req, resp);
		} finally {
			// Runs on every path, including the login response and exceptions, so a pooled thread
			// never carries one request's session into the next.
			ThreadLocalManager.clear();
		}
	}

	@Override
	public void destroy() {
	}
}
