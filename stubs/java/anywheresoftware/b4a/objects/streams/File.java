// Stand-in for B4A's File, written for this project: not the original.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class File {
	private static final String ASSETS = "AssetsDir";

	/** The app's assets, read through the AssetManager. */
	public static String getDirAssets() {
		return ASSETS;
	}

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).toString();
	}

	/**
	 * Unlike B4A's File.Exists, which also finds files in File.DirAssets, this stub only looks on
	 * disk, so an asset gives false.
	 */
	public static boolean Exists(String dir, String fileName) {
		return new java.io.File(dir, fileName).exists();
	}

	public static long Size(String dir, String fileName) {
		return new java.io.File(dir, fileName).length();
	}

	public static AbsObjectWrapper<InputStream> OpenInput(String dir, String fileName) throws IOException {
		InputStream in = dir.equals(ASSETS) ? BA.applicationContext.getAssets().open(fileName)
				: new FileInputStream(new java.io.File(dir, fileName));
		return AbsObjectWrapper.ConvertToWrapper(new AbsObjectWrapper<InputStream>() {}, in);
	}

	public static AbsObjectWrapper<OutputStream> OpenOutput(String dir, String fileName, boolean append)
			throws IOException {
		OutputStream out = new FileOutputStream(new java.io.File(dir, fileName), append);
		return AbsObjectWrapper.ConvertToWrapper(new AbsObjectWrapper<OutputStream>() {}, out);
	}

	/** One item a line. */
	public static List ReadList(String dir, String fileName) throws IOException {
		List list = new List();
		list.Initialize();
		// Unlike B4A's ReadList, this stub reads only from disk, so a file in File.DirAssets is
		// not found here; only OpenInput reads assets.
		for (String line : Files.readAllLines(Paths.get(dir, fileName)))
			list.Add(line);
		return list;
	}

	public static void WriteList(String dir, String fileName, List list) throws IOException {
		StringBuilder text = new StringBuilder();
		for (Object item : list.getObject())
			text.append(item).append('\n');
		Files.write(Paths.get(dir, fileName), text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
