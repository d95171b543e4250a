/*
 * Publishes an application event through the ApplicationEventManager taken from the object
 * container, so listeners registered on that manager receive it.
 */
package dravedor.erp.framework.event;

import dravedor.erp.framework.core.ObjectContainer;

import org.springframework.context.ApplicationEvent;

/**
 * 发布应用事件
 */
public class ApplicationEventHelper {

	public static void publishApplicationEvent(ApplicationEvent event) {
		ObjectContainer.getInstance(ApplicationEventManager.class).multicastEvent(event);
	}
}
