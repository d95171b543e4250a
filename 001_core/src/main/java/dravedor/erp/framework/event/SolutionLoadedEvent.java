/*
 * Event whose source is the loaded solution's name; getSolutionName casts the source back to
 * String.
 */
package dravedor.erp.framework.event;

import org.springframework.context.ApplicationEvent;

/**
 * 应用加载完成事件，事件源为应用名称
 */
public class SolutionLoadedEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public SolutionLoadedEvent(String solutionName) {
		super(solutionName);
	}

	public String getSolutionName() {
		return (String) getSource();
	}
}
