/*
 * Runnable that copies one file into a target directory under a given name, then sets its mode to
 * read-write for user and group and read-only for others.
 */
package com.htc.demoflo.util;

import java.io.File;

final class FileCopyTask implements Runnable
{
	final File dir;
	final String fileName;
	final File sourceFile;
	
	FileCopyTask(File dir, String fileName, File sourceFile)
	{
		this.dir = dir;
		this.fileName = fileName;
		this.sourceFile = sourceFile;
	}
	
	@Override
	public void run()
	{
        File destinationFile = new File(dir, fileName);
        FileHelper.copyFile(sourceFile, destinationFile);
        int fp = 
        		FileHelper.readFileUtilsConstant("S_IRUSR") | FileHelper.readFileUtilsConstant("S_IWUSR") 
        		| FileHelper.readFileUtilsConstant("S_IRGRP") | FileHelper.readFileUtilsConstant("S_IWGRP") 
        		| FileHelper.readFileUtilsConstant("S_IROTH");
        // Runs after copyFile, which has already applied full permissions, so this narrower mode
        // is the one left on the file.
        FileHelper.setPermissionsReflective(destinationFile.getPath(), fp);
	}

}
