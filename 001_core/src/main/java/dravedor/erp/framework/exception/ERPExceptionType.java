/*
 * Kind of an ERPException; ERROR is its only constant and the type the short constructors use.
 */
package dravedor.erp.framework.exception;

/**
 * 异常类型
 */
public enum ERPExceptionType {
	ERROR
}
