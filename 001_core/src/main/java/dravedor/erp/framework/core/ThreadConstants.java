/*
 * Key strings for the per-thread properties, one for the session id and one for the user session.
 */
package dravedor.erp.framework.core;

/**
 * 线程属性名称
 */
public class ThreadConstants {

	public static final String DRAVEDOR_SESSION_ID = "DRAVEDOR_SESSION_ID";

	public static final String USER_SESSION = "USER_SESSION";
}
