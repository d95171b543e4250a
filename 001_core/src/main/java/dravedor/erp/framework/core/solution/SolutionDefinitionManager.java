/*
 * Registers applications found as zip packages or source folders and keeps them in registration
 * order. resolveSolution picks the form with SolutionResolver. A zip is unpacked into Work/<name>
 * under the root directory before the definition is built, and the definition reads its entity
 * documents from the chosen directory.
 */
package dravedor.erp.framework.core.solution;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * 应用定义管理
 */
public class SolutionDefinitionManager {

	private final Map<String, SolutionDefinition> solutions = Collections.synchronizedMap(new LinkedHashMap<>());

	/**
	 * 解析应用：zip包解压到Work/<名称>为Package模式，solution.xml所在文件夹为Source模式
	 */
	public void resolveSolution(File solutionFile) {
		if (ObjectContainer.getInstance(SolutionResolver.class).isSolutionFile(solutionFile)) {
			// The base name drops the extension, so Sales.zip gives Sales and unpacks into
			// Work/Sales.
			String solutionName = FilenameUtils.getBaseName(solutionFile.getName());
			File workDir = new File(ObjectContainer.getInstance(DravedorEnvironment.class).getDravedorDir(), "Work" + File.separator + solutionName);
			FileUtils.unzip(solutionFile, workDir);
			solutions.put(solutionName, new SolutionDefinition(solutionName, workDir, SolutionDeploymentMode.Package));
		} else {
			// Any other file is taken as solution.xml, and the application is named after the
			// folder that holds it.
			File solutionDir = solutionFile.getParentFile();
			solutions.put(solutionDir.getName(), new SolutionDefinition(solutionDir.getName(), solutionDir, SolutionDeploymentMode.Source));
		}
	}

	public SolutionDefinition getSolution(String solutionName) {
		return solutions.get(solutionName);
	}

	public List<SolutionDefinition> getSolutions() {
		synchronized (solutions) {
			// Copied under the map's lock, so callers can loop while applications are registered
			// or removed.
			return new ArrayList<>(solutions.values());
		}
	}

	public void removeSolution(String solutionName) {
		solutions.remove(solutionName);
	}
}
