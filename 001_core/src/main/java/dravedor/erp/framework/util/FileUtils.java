/*
 * XML and file helpers that turn checked IO and dom4j errors into ERPException with the file path
 * in the message. readEntityDocuments reads one subfolder per EntityType into a map of raw XML
 * texts. unzip replaces a target folder with a zip archive's content.
 */
package dravedor.erp.framework.util;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;

/**
 * 文件工具
 */
public class FileUtils {

	public static Document readFileToDocument(File file) {
		try {
			return new SAXReader().read(file);
		} catch (DocumentException e) {
			// The absolute path is put in the message so a broken file can be found from the log.
			throw new ERPException(String.format("读取XML文件%s错误", file.getAbsolutePath()), e);
		}
	}

	public static Document parseStringToDocument(String xml) {
		try {
			return DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			throw new ERPException("解析XML错误", e);
		}
	}

	/**
	 * 读取目录下各实体类型文件夹中的实体文档，键为文件的基本名
	 */
	public static Map<EntityType, Map<String, String>> readEntityDocuments(File dir) {
		Map<EntityType, Map<String, String>> entityDocuments = new EnumMap<>(EntityType.class);
		// Every entity type gets an entry, even when its folder is missing or empty. Callers can
		// therefore look up any type without a null check.
		EntityType.stream().forEach(entityType -> {
			Map<String, String> documents = new HashMap<>();
			// The folder name is the enum constant's name, for example dir/Table. Only regular
			// files ending in .xml are taken.
			File[] files = new File(dir, entityType.name()).listFiles(file -> file.isFile() && file.getName().endsWith(".xml"));
			// listFiles returns null when the folder does not exist, which is treated as no files.
			for (File file : files == null ? new File[0] : files) {
				try {
					// The key is the file name without extension, so Table/acme.Order.xml is
					// stored under "acme.Order". The content is decoded as UTF-8.
					documents.put(FilenameUtils.getBaseName(file.getName()), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				} catch (IOException e) {
					// Any unreadable file aborts the whole read; no partial map is returned.
					throw new ERPException(String.format("读取实体文件%s错误", file.getAbsolutePath()), e);
				}
			}
			entityDocuments.put(entityType, documents);
		});
		return entityDocuments;
	}

	/**
	 * 将zip文件解压到目录，目录原有内容被删除
	 */
	public static void unzip(File zip, File dir) {
		// The target folder is deleted only after the archive opens. An archive that cannot be
		// opened therefore leaves the folder untouched.
		try (ZipFile zipFile = new ZipFile(zip)) {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
			for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
				// Entry names are resolved relative to the target folder, keeping the archive's
				// folder structure.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					// Directory entries only create folders. File entries below also create their
					// parents through copyInputStreamToFile, so archives without directory entries
					// still unpack.
					target.mkdirs();
					continue;
				}
				try (InputStream in = zipFile.getInputStream(entry)) {
					org.apache.commons.io.FileUtils.copyInputStreamToFile(in, target);
				}
			}
		} catch (IOException e) {
			throw new ERPException(String.format("解压%s错误", zip.getAbsolutePath()), e);
		}
	}
}
