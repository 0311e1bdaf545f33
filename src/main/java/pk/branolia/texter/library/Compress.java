/*
 * The caller gives the paths and the target in the constructor, then calls zip once. Files are
 * copied in array order, 2048 bytes at a time, each into its own entry; an IOException is printed
 * and ends the run.
 */
package pk.branolia.texter.library;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files into one zip file. Each entry is named by the file's own name, without
 * its folders.
 */
public class Compress {
	private static final int BUFFER = 2048;

	private String[] _files;
	private String _zipFile;

	public Compress(String[] files, String zipFile) {
		_files = files;
		_zipFile = zipFile;
	}

	public void zip() {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(_zipFile));
			byte data[] = new byte[BUFFER];
			for (int i = 0; i < _files.length; i++) {
				BufferedInputStream origin = new BufferedInputStream(new FileInputStream(_files[i]), BUFFER);
				// Entries use only the base name, so two paths with the same file name give the
				// same entry name, and putNextEntry throws into the catch.
				out.putNextEntry(new ZipEntry(new File(_files[i]).getName()));
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
