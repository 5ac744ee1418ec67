/*
 * Builds file system paths for cached ad media, putting them on external storage when it is
 * writable and in the app cache directory otherwise. Download file names come from a hash of the
 * decoded source URL plus a suffix and the URL's extension, and a leading dot hides them. Also
 * holds helpers that delete, copy and list files, and fixed folder names under ".Tellalin" keyed
 * by offer or campaign id.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.os.Environment;

import com.app.pokktsdk.exceptions.PokktException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	/**
	 * Returns the base directory joined with path using "/", with no check that the result exists.
	 */
	public static String getStoragePath(Context mContext, String path) throws PokktException {
		String filePath;
		try {
			if (AndroidDeviceInfo.isExternalStorageWritable(mContext)) {
				filePath = Environment.getExternalStorageDirectory().getPath() + "/" + path;
			} else {
				filePath = mContext.getCacheDir() + "/" + path;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException("Exception in getting file path !");
		}
		return filePath;
	}

	public static String getDownloadFilePath(Context mContext, String filePath, String folderName, boolean forceClear, String suffix) throws PokktException {
		String fileName = "";
		String dirPath = "";
		try {
			if (TellalinAdManager.isValidString(filePath)) {
				try {
					filePath = URLDecoder.decode(filePath, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.printStackTrace(e);
				}
				String extension = "";
				if (filePath.contains(".")) {
					extension = filePath.substring(filePath.lastIndexOf(".")).trim();
					if (TellalinAdManager.isValidString(extension)) {
						extension = extension.split("[?&$]")[0];
					}
					if (extension.contains("/")) {
						extension = "";
					}
				}

				String hashedFileName = HashUtils.md5(filePath);

				// Any suffix containing TELLALIN collapses to exactly "TELLALIN".
				if (suffix.contains("TELLALIN")) {
					suffix = "TELLALIN";
				}

				fileName = "." + hashedFileName + "_" + suffix + extension;
			}
			dirPath = FileUtils.getStoragePath(mContext, folderName);
			File dir = new File(dirPath);
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					Logger.e("Folder Created !!");
				} else if (forceClear) {
					deleteRecursively(dir);
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException("Exception in getting file name !");
		}
		// When filePath is not a valid string, fileName stays empty and the result is the
		// directory path followed by "/".
		return dirPath + "/" + fileName;
	}


	/**
	 * For a directory, each direct child is deleted with File.delete and the directory itself is
	 * left in place; a plain file is deleted if it exists.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (String child : fileOrDirectory.list()) {
				File file = new File(fileOrDirectory, child);
				Logger.e("Delete :: " + child + " :: " + file.delete());
			}
		} else if (fileOrDirectory.exists()) {
			if (!fileOrDirectory.delete()) {
				Logger.e("Could not delete file " + fileOrDirectory);
			}
		}
	}


	/**
	 * Copies through a 4 KB buffer, replacing the contents of dst. Returns false on any
	 * IOException, and each stream is closed separately so that one failed close does not prevent
	 * the other.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {

			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	public static String getVideoTempPath(String offerId) {
		return ".Tellalin/PVP_" + offerId;
	}

	public static String getVideoFolderPath(String offerId) {
		return ".Tellalin/PV_" + offerId;
	}

	public static String getImagePath(String offerId) {
		return ".Tellalin/PI_" + offerId;
	}

	public static String getImageTempPath(String offerId) {
		return ".Tellalin/PIP_" + offerId;
	}

	public static String getNativeImageTempPath(String campaignId) {
		return ".Tellalin/PNIP_" + campaignId;
	}

	public static String getNativeImagePath(String campaignId) {
		return ".Tellalin/PNI_" + campaignId;
	}

	/**
	 * Lists entry names in path under the same base directory as getStoragePath, creating the
	 * folder first. A non-empty result is a fixed-size list view over the array; otherwise a new
	 * empty ArrayList is returned.
	 */
	public static List<String> listFileNames(Context mContext, String path) throws PokktException {
		try {
			File dir;
			if(AndroidDeviceInfo.isExternalStorageWritable(mContext)){
				String dirPath = Environment.getExternalStorageDirectory().getPath()+"/"+path;
				dir = new File(dirPath);
			} else {
				String dirPath = mContext.getCacheDir().getPath()+"/"+path;
				dir = new File(dirPath);
			} 
			if (!dir.exists()) {
				if(!dir.mkdirs()) {
					throw new PokktException("Could not create the videos folder!!.");
				}
			}
			if (dir.isDirectory()) {
				String[] files = dir.list();
				if (files.length > 0) {
					return Arrays.asList(files);
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException("Exception in getting files !");
		}

		return new ArrayList<String>();
	}


	/**
	 * Keeps only the last "/" segment of path and places it in the public Pictures directory,
	 * which is created if needed.
	 */
	public static String getPicturesPath(String path) throws Exception {
		String[] pathParts = path.split("/");
		String imageName = pathParts[pathParts.length-1];
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir.getPath() + "/" + imageName;
	}
}
