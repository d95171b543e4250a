/*
 * Returns the data area of the user session bound to the current thread, or null when no session
 * is bound.
 */
package dravedor.erp.framework.data;

import dravedor.erp.framework.security.UserSession;

/**
 * 账套管理
 */
public class DataAreaManager {

	/**
	 * 当前会话的账套
	 */
	public String getCurrentDataArea() {
		UserSession userSession = UserSession.current();
		return userSession == null ? null : userSession.getDataArea();
	}
}
