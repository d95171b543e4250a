/*
 * Servlet lifecycle hook. On start it refills TemporaryResourceServlet's ignorePaths from the
 * ignorePaths init parameter and loads all applications. On stop it unloads each application that
 * SolutionDefinitionManager lists.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;

import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 启动时填写忽略登录检查的路径并加载所有应用，停止时卸载每个已加载的应用
 */
public class SolutionLoaderListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String ignorePaths = event.getServletContext().getInitParameter("ignorePaths");
		// Cleared first, so a restarted context does not keep paths from an earlier start.
		TemporaryResourceServlet.ignorePaths.clear();
		if (ignorePaths != null && !ignorePaths.isBlank()) {
			// Splits on runs of whitespace, so " /a  /b /c " gives /a, /b and /c; trimming first
			// prevents an empty first entry.
			TemporaryResourceServlet.ignorePaths.addAll(Arrays.asList(ignorePaths.trim().split("\\s+")));
		}
		ObjectContainer.getInstance(SolutionLoaderManager.class).loadSolutions();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// The loop runs over a copied list, so it is unaffected if unloading changes the
		// registered applications.
		for (SolutionDefinition solution : ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolutions()) {
			ObjectContainer.getInstance(SolutionLoaderManager.class).unloadSolution(solution.getSolutionName());
		}
	}
}
