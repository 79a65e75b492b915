/*
 * Extracts a ZIP archive into a directory, calling an optional listener with a caller-set tag when
 * extraction starts and after it finishes. The listener and tag should be set before unzipFile is
 * called. Each entry name is checked against the output directory's canonical path, and the first
 * entry that fails the check ends extraction. The stream is closed on both normal and IOException
 * exits.
 */
package com.calterio.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/***
 * ZIP解压工具
 */
public final class ZipFileHandler {

	public enum ZipType {
		Zip, Unzip
	}

	public interface ZipFileListener {
		public void onStart(ZipType type, String filePath, String outputPah,
				Object tag);

		public void onFinished(ZipType type, String filePath,
				String outputPah, Object tag);

		public void onException(Object tag);
	}

	private Object mTag;
	private ZipFileListener listener;

	public void setTag(Object object) {
		this.mTag = object;
	}

	public Object getTag() {
		return this.mTag;
	}

	public void setZipFileListener(ZipFileListener listener) {
		this.listener = listener;
	}

	public void unzipFile(String inputPath, String outputPath)
			throws FileNotFoundException, IOException {

		if (listener != null) {
			listener.onStart(ZipType.Unzip, inputPath, outputPath, mTag);
		}

		ZipInputStream inZip = new ZipInputStream(new FileInputStream(inputPath));

		ZipEntry zipEntry;
		String fileName;
		byte[] buffer = new byte[2048];
		int length;
		try {
			// The canonical form is computed once and serves as the reference for every entry.
			String outputCanonicalPath = new File(outputPath + "/").getCanonicalPath();
			while ((zipEntry = inZip.getNextEntry()) != null) {
				fileName = zipEntry.getName();
				// 防止条目路径跳出输出目录
				if (fileName.contains("../")) {
					// This ends the whole loop, not just this entry; later entries are skipped and
					// onFinished still fires.
					break;
				}

				File file = new File(outputPath + "/" + fileName);
				// This also catches names without "../" that resolve outside, such as an entry
				// named "..", whose canonical path is the parent of the output directory.
				if (!isInsideDirectory(outputCanonicalPath, file)) {
					break;
				}
				File parentFile = file.getParentFile();
				if (!zipEntry.isDirectory()) {
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}

					FileOutputStream output = new FileOutputStream(file);
					try {
						// Reads stop at -1 when the current entry's data ends, not at the end of
						// the archive.
						while ((length = inZip.read(buffer)) != -1) {
							output.write(buffer, 0, length);
						}
					} finally {
						inZip.closeEntry();
						output.close();
					}
				} else {
					if (!file.exists()) {
						file.mkdirs();
					}
					inZip.closeEntry();
				}
			}
		} catch (IOException e) {
			// The stream is closed before the exception is rethrown; failures from opening output
			// files are IOExceptions and take this path too.
			inZip.close();
			throw e;
		}
		inZip.close();

		if (listener != null) {
			listener.onFinished(ZipType.Unzip, inputPath, outputPath, mTag);
		}
	}

	private static boolean isInsideDirectory(String dirCanonicalPath, File file)
			throws IOException {
		String path = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/out2" from passing as inside
		// "/data/out".
		String prefix = dirCanonicalPath.endsWith(File.separator)
				? dirCanonicalPath : dirCanonicalPath + File.separator;
		return path.equals(dirCanonicalPath) || path.startsWith(prefix);
	}
}
