/*
 * Copies the live database file to a ykx folder on external storage, overwriting any earlier copy.
 * The source path comes from SQLiteOpenHelper.getDb, which opens the database if needed and
 * requires init first.
 */
package ue.core.common.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ue.core.common.constant.CommonAttributes;

/**
 * 把本地数据库文件复制到SD卡，供排查问题时取用。
 */
public final class DbExporter {

	private DbExporter() {
	}

	/**
	 * 复制到 SD卡/ykx/ 下，文件名与数据库相同；失败时抛出异常。
	 */
	public static void export() throws IOException {
		File source = new File(SQLiteOpenHelper.getDb().getPath());
		File directory = new File(CommonAttributes.SD_CARD_DIRECTORY, "ykx");
		// If the directory is missing and mkdirs fails, export stops before opening either file.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("Cannot create directory " + directory + ".");
		}
		InputStream in = new FileInputStream(source);
		try {
			// Opened inside the outer try, so the input stream is still closed if creating the
			// target fails.
			OutputStream out = new FileOutputStream(new File(directory, source.getName()));
			try {
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at end of file; only count bytes are written per pass, so a
				// short last chunk is not padded.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
