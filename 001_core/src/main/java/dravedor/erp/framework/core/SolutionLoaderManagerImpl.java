package dravedor.erp.framework.core;

import edu.emory.mathcs.backport.java.util.Collections;

import dravedor.erp.framework.core.extension.SolutionExtensionDefinition;
import dravedor.erp.framework.core.extension.SolutionExtensionDefinitionManager;
import dravedor.erp.framework.core.extension.SolutionExtensionDeploymentMode;
import dravedor.erp.framework.core.extension.SolutionExtensionLibraryLoader;
import dravedor.erp.framework.core.extension.SolutionExtensionLocator;
import dravedor.erp.framework.core.extension.SolutionExtensionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinition;
import dravedor.erp.framework.core.plugin.SolutionPluginDefinitionManager;
import dravedor.erp.framework.core.plugin.SolutionPluginDeploymentMode;
import dravedor.erp.framework.core.plugin.SolutionPluginLibraryLoader;
import dravedor.erp.framework.core.plugin.SolutionPluginLocator;
import dravedor.erp.framework.core.plugin.SolutionPluginManager;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionDefinitionManager;
import dravedor.erp.framework.core.solution.SolutionDeploymentMode;
import dravedor.erp.framework.core.solution.SolutionLibraryLoader;
import dravedor.erp.framework.core.solution.SolutionLocator;
import dravedor.erp.framework.core.solution.SolutionManager;
import dravedor.erp.framework.core.solution.SolutionResolver;
import dravedor.erp.framework.event.ApplicationEventHelper;
import dravedor.erp.framework.event.ApplicationEventManager;
import dravedor.erp.framework.event.SolutionLoadedEvent;
import dravedor.erp.framework.event.SolutionUnLoadedEvent;
import dravedor.erp.framework.event.SolutionUnLoadingEvent;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.util.ClassUtils;
import dravedor.erp.framework.util.ReflectUtils;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOT_Entity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.CachedIntrospectionResults;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 应用加载管理器接口实现类
 */
public class SolutionLoaderManagerImpl implements SolutionLoaderManager {

	/**
	 * 日志记录器
	 */
	private static Logger log = Logger.getLogger(SolutionLoaderManagerImpl.class);

	/**
	 * Each entry in the solutions root that the resolver accepts is loaded as one solution. In
	 * debug mode the first failure aborts the loop, so later solutions are not loaded. Otherwise
	 * each failure is logged and the loop continues.
	 */
	@Override
	public void loadSolutions() {

		/*Get the root directory of the solutions */
		File solutionsRootDir = ObjectContainer.getInstance(SolutionLocator.class)
		                .getSolutionsRoot();

		/* List the files/folders in the solutions root directory that the solution resolver accepts */
		File[] files = solutionsRootDir.listFiles(new FileFilter() {
		// Entries that are neither a regular file nor a directory are always rejected.
		@Override public boolean accept(File file) {
		SolutionResolver solutionResolver = ObjectContainer.getInstance(SolutionResolver.class);
		/* If it is a file, ask the solution resolver whether it is a solution file */
		if (file.isFile()) {
		return solutionResolver.isSolutionFile(file);
		}
		/* If it is a folder, ask the solution resolver whether it is a solution directory */
		else if (file.isDirectory()){
		return solutionResolver.isSolutionDir(file);
		}
		/* Other cases return false */ return false; }
		});
		/*If the listing failed, return directly*/
		if (files == null) { return;
		}
		/*Second screening: a folder is excluded when another file in the same directory has a base name equal to the folder name (ignoring case)*/		
		Arrays.stream(files).filter(solutionFile -> {
		/* Files are always kept; a folder is kept only if no file shares its name */                
		if (solutionFile.isFile()) {
		return true;
		}
		else {
		// A folder is dropped when a file's base name matches the folder name, ignoring case. For
		// example, with "sales.zip" and folder "Sales", only the file is loaded, as "sales". The
		// base name strips only the last extension, so "a.b.zip" yields "a.b".
		for(File file : files) {                    	
		if(solutionFile != file && file.isFile() && FilenameUtils.getBaseName(file.getName()).equalsIgnoreCase(solutionFile.getName())) {
		return false;
		}
		}
		return true;
		}
		}).map(solutionFile -> { /*The solution name is the base name of a file or the name of a folder */ if (solutionFile.isFile()) {
		return FilenameUtils.getBaseName(solutionFile.getName());
		}else {
		return solutionFile.getName();
		}
		}).forEach(solutionName -> {
		// Throwable is caught so that Errors such as linkage failures also reach the debug/log
		// decision below.
		try {
		loadSolution(solutionName);
		}catch(Throwable e) {
		/* In debug mode a loading error stops execution and is rethrown; otherwise it is logged and the next solution is loaded */
		if(FrameworkEnvironment.isDebug()) {
		throw new ERPException(String.format("加载【%s】应用错误", solutionName), e);
		}
		else {
		log.warn(String.format("加载【%s】应用错误", solutionName), e);
		}
		} });

	} @Override
	public void loadSolution(String solutionName) {
		log.info(String.format("加载%s应用...", solutionName));
		try {
			/* Get the solution definition file */
			File solutionFile = ObjectContainer.getInstance(SolutionLocator.class).getSolutionFile(solutionName);
			// This throw also goes through the catch below, so unloadSolution runs even when
			// nothing was resolved.
			if (solutionFile == null || !solutionFile.exists()) {
				throw new ERPException(String.format("方案%s文件不存在", solutionName));
			}
			/*Resolve the definition of the solution*/
			ObjectContainer.getInstance(SolutionDefinitionManager.class).resolveSolution(solutionFile);
			/*Get a collection of solution plug-in definition files*/
			Collection<File> solutionPluginFiles = ObjectContainer.getInstance(SolutionPluginLocator.class).getSolutionPluginFiles(solutionName);
			for (File solutionPluginFile : solutionPluginFiles) {
				/*Resolve the definition of the solution plugin*/
				ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).resolveSolutionPlugin(solutionPluginFile);
			}

			/*Get the solution extension definition file*/
			File solutionExtensionFile = ObjectContainer.getInstance(SolutionExtensionLocator.class).getSolutionExtensionFile(solutionName);
			/*Solution Extension File Exists*/
			if (solutionExtensionFile != null && solutionExtensionFile.exists()) {
				// Without an extension file no extension definition is resolved; every later step
				// checks for one before handling the extension layer.
				ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).resolveSolutionExtension(solutionExtensionFile);
			}
			/*Loading library*/
			loadLibrary(solutionName);
			/*Loading GOT model*/
			loadGOTModel(solutionName);
			/*Deployment front-end resources*/
			deployerSolutionFrontend(solutionName);
			/*registered object*/
			registerObjects(solutionName);
			/*Object initialization*/
			initialize(solutionName);
		}catch(Exception e) {
			// Unload errors are dropped so the exception thrown below carries the load failure as
			// its cause.
			try {
				unloadSolution(solutionName);
			}catch(Exception ex) {        		
			}
			throw new ERPException(ERPExceptionType.ERROR, String.format("应用加载错误：%s", solutionName), e);
		}
		/*Application loading complete event*/
		ApplicationEventHelper.publishApplicationEvent(new SolutionLoadedEvent(solutionName));

	}
	/**
	 * Deployment application related front-end resources
	 */
    private void deployerSolutionFrontend(String solutionName) {
    	SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
    	// The solution, each plugin and the extension are deployed independently; each is deployed
    	// only when its own deployment mode is Package.
    	if (solutionDefinition.getDeploymentMode() == SolutionDeploymentMode.Package) {
	    	ObjectContainer.getInstance(FrontendDeployer.class).deployerSolution(solutionName);
    	}
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		/*Deploy the front-end resources of plugins in Package mode*/
		solutionPlugins.stream().filter(pluginDefinition -> pluginDefinition.getDeploymentMode() == SolutionPluginDeploymentMode.Package).forEach(pluginDefinition -> {        	
			ObjectContainer.getInstance(FrontendDeployer.class).deployerSolutionPlugin(solutionName, pluginDefinition.getName());
		});
		if (ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).solutionExtensionExists(solutionName)) {
			SolutionExtensionDefinition extensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
	    	if (extensionDefinition.getDeploymentMode() == SolutionExtensionDeploymentMode.Package) {
	    		ObjectContainer.getInstance(FrontendDeployer.class).deployerSolutionExtension(solutionName);
	    	}
		}
	}

	/**
	 * Load the libraries of the solution, its plugins and its extension
	 */
	private void loadLibrary(String solutionName) {
		/*Load the libraries of the solution*/
		ObjectContainer.getInstance(SolutionLibraryLoader.class).loadSolutionJARs(solutionName);
		/*Get all plugins of this solution*/
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		// Plugin libraries are loaded by plugin name, while extension libraries are loaded by
		// solution name.
		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
			/*Load plugin libraries by plugin name*/
			ObjectContainer.getInstance(SolutionPluginLibraryLoader.class).loadSolutionPluginJARs(solutionPluginDefinition.getName());
		}

		/*Solution extension*/
		SolutionExtensionDefinition solutionExtension = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
		if (solutionExtension != null) {
			/*Load the extension libraries*/
			ObjectContainer.getInstance(SolutionExtensionLibraryLoader.class).loadSolutionExtensionJARs(solutionName);
		}
	}

	/**
	 * Documents are layered per entity type by key, so a later putAll replaces an earlier document
	 * with the same key. The order is application, then plugin increments merged in, then plugin
	 * documents, then extension. For example, a Table key defined by both the application and the
	 * extension ends up with the extension's XML.
	 */
	private void loadGOTModel(String solutionName) {
		Map<EntityType, Map<String, String>> entityDocuments = new HashMap<>();
		/*initialization*/
		EntityType.stream().forEach(entityType -> entityDocuments.put(entityType, new HashMap<>()));
		/*Get the definition of this solution*/
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
		/*Get all the entity definitions of the application*/
		EntityType.stream().forEach(entityType -> entityDocuments.get(entityType).putAll(solutionDefinition.getEntityDocumentMap(entityType)));
		/*Obtain the plug-in definitions under the solution*/
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		/*loop plugin*/
		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
			/*Merge the plugin increments into the application definitions*/
			EntityType.stream().forEach(entityType -> solutionDefinition.mergeSolutionPluginIncrement(entityDocuments.get(entityType), solutionPluginDefinition));
		}
		/*loop plugin*/
		solutionPlugins.stream().forEach(pluginDefinition -> {
			// Plugin documents are added only after every plugin increment has been merged into
			// the application documents. Keys are kept per entity type, so the same key under two
			// types does not collide.
			EntityType.stream().forEach(entityType -> {
				entityDocuments.get(entityType).putAll(pluginDefinition.getEntityDocumentMap(entityType));
			});
		});
		/*Obtain the extension definition of the solution*/
		SolutionExtensionDefinition solutionExtension = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
		if (solutionExtension != null) {
			/*Add the extension definitions*/
			EntityType.stream().forEach(entityType -> {
				entityDocuments.get(entityType).putAll(solutionExtension.getEntityDocumentMap(entityType));
			});
		}
		// The types are read from a HashMap, so the order of XMLs across and within types is not
		// defined. Everything goes to the GOT manager in one call.
		List<String> entityXmls = new ArrayList<>();
		/*The definitions of the application, plugin and extension layers are loaded into the GOT model together*/
		entityDocuments.entrySet().forEach(entry -> {
			entityXmls.addAll(entry.getValue().values());
		});

		ObjectContainer.getInstance(GOTManager.class).loadEntitys(entityXmls);
	}

	/**
	 * Register the objects of the solution, then of its plugins, then of its extension
	 */
    private void registerObjects(String solutionName) {
		/*Get the definition of this solution*/
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
    	/*Register solution objects*/
    	ObjectContainer.getInstance(SolutionManager.class).registerObjects(solutionDefinition.getSolutionName());
    	/*Obtain the plug-in definitions under the solution*/
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		/*loop plugin*/
		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
			/*Register plugin objects*/
			ObjectContainer.getInstance(SolutionPluginManager.class).registerObjects(solutionPluginDefinition.getName());
		}
		/*Obtain the extension definition of the solution*/
		SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
		// The extension is registered after all plugins; initialize keeps the same order.
		if (solutionExtensionDefinition != null){
			/*Register the extension objects*/
			ObjectContainer.getInstance(SolutionExtensionManager.class).registerObjects(solutionName);
		}
    }

    /**
     * Class object initialization
     */
    private void initialize(String solutionName) {
		/*Get the definition of this solution*/
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
		/*Application initialization*/
		ObjectContainer.getInstance(SolutionManager.class).initialize(solutionDefinition.getSolutionName());
    	/*Obtain the plug-in definitions under the solution*/
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		/*loop plugin*/
		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
			/*Plugin initialization, after the application initialization*/
			ObjectContainer.getInstance(SolutionPluginManager.class).initialize(solutionPluginDefinition.getName());
		}
		/*Obtain the extension definition of the solution*/
		SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
		if (solutionExtensionDefinition != null) {
			/*Extension initialization, after the application initialization*/
			ObjectContainer.getInstance(SolutionExtensionManager.class).initialize(solutionName);
		}

    }

    /**
     * Steps run in order: unloading event, destroy objects, unload the model, unload libraries.
     * Metadata is removed in a finally block because the earlier steps still look up definitions.
     * If any step throws, the metadata is still removed, but the unloaded event is not published.
     * GC and the 1-second sleep run on every call, so each unload blocks the caller for at least a
     * second.
     */
    @Override
    public void unloadSolution(String solutionName) {
	    	try {
		    	/*Publish the application unloading event; errors are only logged*/
		    	try {
		    		ApplicationEventHelper.publishApplicationEvent(new SolutionUnLoadingEvent(solutionName));
		    	}catch(Exception ex) {
		    		log.warn("SolutionUnLoadingEvent事件执行错误", ex);
		    	}
		    	// This initial value lets the variable be read after the finally block; the
		    	// finally block replaces it.
		    	Collection<SolutionPluginDefinition> solutionPlugins = Collections.emptyList();
			    try {
			    	/*Clean up all object instances of the application, its plugins and its extension*/
			    	destroy(solutionName);
			    	/*Clear the GOT model of the application, its plugins and its extension*/                    
			    	unloadGOTModel(solutionName);
			    	/*Unload the JAR resources of the application, its plugins and its extension*/                    
			    	unloadLibrary(solutionName);
			    }
				finally {
			    	/*Delete the metadata of the application, its plugins and its extension*/
			    	ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).removeSolutionExtension(solutionName);
			    	// The removed plugin definitions are kept because their names are sent in the
			    	// unloaded event, and they can no longer be looked up afterwards.
			    	solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).removeSolutionPlugins(solutionName);
			    	
			    	ObjectContainer.getInstance(SolutionDefinitionManager.class).removeSolution(solutionName);
			    }
			    // Plugin names are passed in the event because listeners can no longer look up the
			    // plugin definitions.
			    List<String> solutionPluginNames = solutionPlugins.stream().map(plugin -> plugin.getName()).collect(Collectors.toList());
		    	/*Publish application uninstallation events*/
				ApplicationEventHelper.publishApplicationEvent(new SolutionUnLoadedEvent(solutionName, solutionPluginNames));
	    	}
	    	finally {
	    		/*Run the GC*/
	    		System.gc();
	    		try {
	    			/*Sleep for 1 second*/
	    			TimeUnit.SECONDS.sleep(1);
	    		}catch(InterruptedException ex) {
	    			Thread.currentThread().interrupt();
	    		}
	    	}
    }
    /**
     * Application, plugin and extension object cleanup
     */
    private void destroy(String solutionName) {
		/*Get the definition of this solution*/
		SolutionDefinition solutionDefinition = ObjectContainer.getInstance(SolutionDefinitionManager.class).getSolution(solutionName);
		/*Application cleanup*/
		ObjectContainer.getInstance(SolutionManager.class).destroy(solutionName);
    	/*Obtain the plug-in definitions under the solution*/
		List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
		/*loop plugin*/
		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
			/*Plugin cleanup*/
			ObjectContainer.getInstance(SolutionPluginManager.class).destroy(solutionPluginDefinition.getName());
		}
		/*Obtain the extension definition of the solution*/
		SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
		if (solutionExtensionDefinition != null) {
			/*Extension cleanup*/
			ObjectContainer.getInstance(SolutionExtensionManager.class).destroy(solutionName);
		}
    }

    /**
     * Clean up all entities under this solutionName
     */
    private void unloadGOTModel(String solutionName) {
    	
		// Only these eight entity types are collected. Collection must happen before plugin
		// definitions are removed, since plugin-layer entities are matched through them.
		Map<EntityType, Set<String>> unloadEntitys = new HashMap<>();
		unloadEntitys.put(EntityType.Enum, getSolutionEntitys(solutionName, EntityType.Enum));
		unloadEntitys.put(EntityType.DataType, getSolutionEntitys(solutionName, EntityType.DataType));
		unloadEntitys.put(EntityType.Table, getSolutionEntitys(solutionName, EntityType.Table));
		unloadEntitys.put(EntityType.Form, getSolutionEntitys(solutionName, EntityType.Form));
		unloadEntitys.put(EntityType.MenuItem, getSolutionEntitys(solutionName, EntityType.MenuItem));
		unloadEntitys.put(EntityType.Menu, getSolutionEntitys(solutionName, EntityType.Menu));
		
		unloadEntitys.put(EntityType.Class, getSolutionEntitys(solutionName, EntityType.Class));
		
		unloadEntitys.put(EntityType.Report, getSolutionEntitys(solutionName, EntityType.Report));
		
        /*Clear all entities*/
        ObjectContainer.getInstance(GOTManager.class).unloadEntitys(unloadEntitys);
    }
    /**
     * Get the ids of all entities of the given type that belong to the solution
     * 1. app/ext: the id part before the last "." equals the solutionName
     * 2. plg: the id part before the last "." names a plugin whose solutionName equals the solutionName
     */
    private Set<String> getSolutionEntitys(String solutionName, EntityType entityType) {
        // An entity id is taken to be "<owner>.<name>", and the owner is the part before the last
        // ".". For example, "sales.Customer" gives "sales". An id with no "." has the empty owner,
        // so it belongs to no solution or plugin.
        Set<String> entityIds = new HashSet<>();
        /*Get all entities of the given type*/
        Collection<GOT_Entity> entitys = ObjectContainer.getInstance(GOTManager.class).getEntitys(entityType);
        for(GOT_Entity entity : entitys) {
            String entityId = entity.getId();
            // Comparing the literals first means a null created layer fails both tests, so the
            // entity is skipped.
            if("app".equals(entity.getCreatedLayer()) || "ext".equals(entity.getCreatedLayer())) {
            	String entitySolutionName = entityId.substring(0, Math.max(0, entityId.lastIndexOf(".")));            	
            	if (solutionName.equals(entitySolutionName)) {
    	    		entityIds.add(entityId);
    	    	}
            }
            else if("plg".equals(entity.getCreatedLayer())) {                
            	String entitySolutionPluginName = entityId.substring(0, Math.max(0, entityId.lastIndexOf(".")));
    			// A plugin-layer entity whose owner is not a known plugin is skipped.
    			SolutionPluginDefinition solutionPluginDefinition = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugin(entitySolutionPluginName);
            	if(solutionPluginDefinition != null && solutionPluginDefinition.getSolutionName().equals(solutionName)) {
            		entityIds.add(entityId);
            	}
            } 
           
        }
        return entityIds;
    }

    /**
     * Remove the class loaders of the extension, the plugins and the solution and clear their caches
     */
    private void unloadLibrary(String solutionName) {   	
    	// Loaders are removed in reverse of load order: extension, plugins, application. Each
    	// removed loader has its container entries, its event listeners and the reflection caches
    	// cleared.
    	SolutionExtensionDefinition solutionExtensionDefinition = ObjectContainer.getInstance(SolutionExtensionDefinitionManager.class).getSolutionExtension(solutionName);
    	if (solutionExtensionDefinition != null) {
    		LayerClassLoader solutionExtensionLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("ext");    		
    		LayerAppClassLoader extensionAppClassLoader = solutionExtensionLayerClassLoader.removeAppClassLoader(solutionName);            
    		ObjectContainer.clear(extensionAppClassLoader, ObjectContainer.CLEAR_KEY);
    		ObjectContainer.getInstance(ApplicationEventManager.class).removeApplicationListeners(extensionAppClassLoader);
    		this.clearCaches(extensionAppClassLoader);
    	}
    	/*Obtain the plug-in definitions under the solution*/
    	List<SolutionPluginDefinition> solutionPlugins = ObjectContainer.getInstance(SolutionPluginDefinitionManager.class).getSolutionPlugins(solutionName);
    	/*Non-empty*/
    	if (solutionPlugins != null && !solutionPlugins.isEmpty()) {
    		/*plugin classloader的父classload*/
    		LayerClassLoader  solutionPluginLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("plg");
    		for (SolutionPluginDefinition solutionPluginDefinition : solutionPlugins) {
    			/*Delete a plug-in classloader under solutionName*/
    			LayerAppClassLoader solutionPluginAppClassLoader = solutionPluginLayerClassLoader.removeAppClassLoader(solutionPluginDefinition.getName());
    			ObjectContainer.clear(solutionPluginAppClassLoader, ObjectContainer.CLEAR_KEY);
    			ObjectContainer.getInstance(ApplicationEventManager.class).removeApplicationListeners(solutionPluginAppClassLoader);
    			this.clearCaches(solutionPluginAppClassLoader);
    		}
    	}
    	LayerClassLoader solutionLayerClassLoader = ObjectContainer.getInstance(ClassLoaderManager.class).getLayerClassLoader("app");
        LayerAppClassLoader appClassLoader = solutionLayerClassLoader.removeAppClassLoader(solutionName);
        ObjectContainer.clear(appClassLoader, ObjectContainer.CLEAR_KEY);
        ObjectContainer.getInstance(ApplicationEventManager.class).removeApplicationListeners(appClassLoader);
        this.clearCaches(appClassLoader);
        // A thread whose context loader is still the removed loader would keep it reachable, so
        // that thread is pointed back at the current layer loader.
        if(Thread.currentThread().getContextClassLoader() == appClassLoader) {
        	Thread.currentThread().setContextClassLoader(ClassUtils.getCurrentLayerClassLoader());
        }

    }

	/**
	 * The first four calls clear whole caches, not per-loader entries, so they repeat for every
	 * removed loader. The last call drops Spring's introspection results for classes under the
	 * given loader.
	 */
	private void clearCaches(LayerAppClassLoader classLoader) {
		/*Clear the reflection and annotation caches*/
		ReflectUtils.clearCache();
		ReflectionUtils.clearCache();
		AnnotationUtils.clearCache();
		ResolvableType.clearCache();
		/*Release the cache information of this classLoader in the spring framework*/
		CachedIntrospectionResults.clearClassLoader(classLoader);
	}
}
