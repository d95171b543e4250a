/*
 * Event whose source is the name of the solution about to be unloaded; getSolutionName casts it
 * back to String.
 */
package dravedor.erp.framework.event;

import org.springframework.context.ApplicationEvent;

/**
 * 应用卸载开始事件，事件源为应用名称
 */
public class SolutionUnLoadingEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public SolutionUnLoadingEvent(String solutionName) {
		super(solutionName);
	}

	public String getSolutionName() {
		return (String) getSource();
	}
}
