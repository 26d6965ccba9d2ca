/*
 * Unpacks a zip archive into a target folder. The instance method makes the folder path end in a
 * separator, creates the folder and opens the zip. The static method then streams the entries,
 * skips any whose canonical path falls outside the folder, and writes the rest. Errors are
 * printed, not thrown, so a caller notices a failure only by missing files.
 */
package com.talrolio.android.moboapp.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder, which it creates.
 */
public class ZipUtil {

	/**
	 * A missing zip leaves the folder as it is.
	 */
	public void unZip(String zipPath, String dir) {
		// The static unZip joins paths by plain concatenation, so the folder must end in a
		// separator: "a/b" + "c.txt" would give "a/bc.txt".
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		if (!new File(zipPath).exists()) {
			return;
		}
		new File(dir).mkdirs();
		try {
			unZip(new FileInputStream(zipPath), dir);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

 /**
  * Each entry is read fully into memory before its type is checked; this also moves the stream
  * past the entry before the next getNextEntry.
  */
 public static void unZip(InputStream is,String targePath){
  ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
        try {
                ZipEntry ze;
                while((ze = zin.getNextEntry()) != null){
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();        
                   byte[] buffer = new byte[1024];
                   int count = 0;
                   while ((count = zin.read(buffer)) != -1) {
                       baos.write(buffer, 0, count);
                   }
                   byte[] bytes = baos.toByteArray();
                   
                String filename = ze.getName();
                if(ze.isDirectory()){
                 File fmd = new File(targePath+ze.getName());
                 if(!isWithin(targePath, fmd)){
                  continue;
                 }
                 fmd.mkdirs();
                 continue;
                }
                   System.out.println(filename); 
                   File outFile = new File(targePath+filename);
                   if(!isWithin(targePath, outFile)){
                    continue;
                   }
                   File parentDir = outFile.getParentFile();
                   if(parentDir != null){
                    parentDir.mkdirs();
                   }
                   FileOutputStream fileoutputstream = new FileOutputStream(outFile);
                   fileoutputstream.write(bytes);
                   fileoutputstream.close();
                }
        } catch (Exception e) {
         e.printStackTrace();
        } finally{
               try {
                 zin.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
        }
 }

 /**
  * Compares canonical paths, so "..", "." and symbolic links are resolved first. With a trailing
  * separator, the file must equal the folder or start with the folder plus a separator; for
  * example /x/out/../../etc resolves to /etc, which is outside /x/out/, so it is rejected.
  */
 private static boolean isWithin(String targePath, File file) throws IOException {
  String base = new File(targePath.length() == 0 ? "." : targePath).getCanonicalPath();
  String path = file.getCanonicalPath();
  if (targePath.length() == 0 || targePath.endsWith("/") || targePath.endsWith(File.separator)) {
   String prefix = base.endsWith(File.separator) ? base : base + File.separator;
   return path.equals(base) || path.startsWith(prefix);
  }
  return path.startsWith(base);
 }
}
