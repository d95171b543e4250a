package dravedor.erp.framework.core;

/**
 * 应用加载管理器接口
 */
public interface SolutionLoaderManager {

	/**
	 * 加载Solutions目录下的所有应用
	 */
	void loadSolutions();

	/**
	 * 加载一个应用及其插件和扩展
	 */
	void loadSolution(String solutionName);

	/**
	 * 卸载一个应用及其插件和扩展
	 */
	void unloadSolution(String solutionName);
}
