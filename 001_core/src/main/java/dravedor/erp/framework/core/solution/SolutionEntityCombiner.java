/*
 * Merges a plugin increment into an application entity in place, adding copies so the plugin
 * element stays unchanged.
 */
package dravedor.erp.framework.core.solution;

import org.dom4j.Element;

/**
 * 将插件的增量合并到应用的实体中
 */
public class SolutionEntityCombiner {

	/**
	 * 两者都有的容器元素（如TableFields）追加其子元素，其他子元素直接加入
	 */
	public void combineEntity(Element solutionEntity, Element pluginEntity) {
		for (Element pluginChild : pluginEntity.elements()) {
			Element solutionChild = solutionEntity.element(pluginChild.getName());
			// A plugin child without sub-elements is added as a further sibling even when the
			// entity already has a child of that name.
			if (solutionChild != null && !pluginChild.elements().isEmpty()) {
				pluginChild.elements().forEach(element -> solutionChild.add(element.createCopy()));
			} else {
				solutionEntity.add(pluginChild.createCopy());
			}
		}
	}
}
