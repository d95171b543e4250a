/*
 * Immutable, serializable pair of the logged-in user and the chosen data area. UserSessionFilter
 * stores it in the HTTP session and binds it to the request thread, where current reads it back.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.ThreadConstants;
import dravedor.erp.framework.core.ThreadLocalManager;

import java.io.Serializable;

/**
 * 用户会话：登录的用户和账套
 */
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;

	private final String dataArea;

	public UserSession(String user, String dataArea) {
		this.user = user;
		this.dataArea = dataArea;
	}

	/**
	 * 绑定到当前请求线程的会话，未登录时为null
	 */
	public static UserSession current() {
		// Reads the thread property that UserSessionFilter fills from the HTTP session. It is null
		// when no HTTP session exists or the session holds no login.
		return (UserSession) ThreadLocalManager.getProperty(ThreadConstants.USER_SESSION);
	}

	public String getUser() {
		return user;
	}

	public String getDataArea() {
		return dataArea;
	}
}
