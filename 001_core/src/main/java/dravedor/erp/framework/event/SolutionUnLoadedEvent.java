/*
 * Event whose source is the unloaded solution's name, plus the names of the plugins unloaded with
 * it.
 */
package dravedor.erp.framework.event;

import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * 应用卸载完成事件，事件源为应用名称，带有已卸载插件的名称
 */
public class SolutionUnLoadedEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept exactly as passed in, so readers see the same list object the publisher built.
	 */
	private final List<String> solutionPluginNames;

	public SolutionUnLoadedEvent(String solutionName, List<String> solutionPluginNames) {
		super(solutionName);
		this.solutionPluginNames = solutionPluginNames;
	}

	public String getSolutionName() {
		return (String) getSource();
	}

	public List<String> getSolutionPluginNames() {
		return solutionPluginNames;
	}
}
