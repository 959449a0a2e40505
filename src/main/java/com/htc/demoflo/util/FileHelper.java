/*
 * Static file utilities for copying files and streams, setting POSIX modes through the hidden
 * android.os.FileUtils class by reflection, checking free internal space and storage state, and
 * testing whether a package is installed. copyToFilesDir checks space, then runs a FileCopyTask on
 * a new thread, and that task calls copyFile and setPermissionsReflective. Mode bits are built by
 * OR-ing constants fetched with readFileUtilsConstant. copyFile and writeStreamToFile both finish
 * by applying setFullPermissions to their output.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FileHelper {


    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
	
    /**
     * Returns at once, and any copy runs on its own thread. Nothing is copied, and nothing is
     * reported, when the source is not a regular file or internal storage lacks room.
     */
    public static void copyToFilesDir(Context context, String path, String fileName)
	{
	    Log.d("DemoFLO.FileHelper", "copyFile " + path + fileName);
        File sourceFile = new File(path, fileName);
        File internalStorageDir = context.getFilesDir();
   
        if (sourceFile.isFile() && hasEnoughSpace(internalStorageDir, sourceFile)) 
        {
        	Thread copyThread = new Thread(new FileCopyTask(internalStorageDir, fileName, sourceFile));
        	copyThread.start();  
        } 
	}
	
	public static void setFullPermissions(String path) 
	{	
        // Combines to rwx for user and group and r-x for others; write access for others is left
        // out.
        int fp = 
        		readFileUtilsConstant("S_IRUSR") | readFileUtilsConstant("S_IWUSR")
        		| readFileUtilsConstant("S_IXUSR")
        		| readFileUtilsConstant("S_IRGRP") | readFileUtilsConstant("S_IWGRP")
        		| readFileUtilsConstant("S_IXGRP")
        		| readFileUtilsConstant("S_IROTH")
        		| readFileUtilsConstant("S_IXOTH");	        		
		setPermissionsReflective(path, fp);
	}
	
	/**
	 * Calls FileUtils.setPermissions(path, mode, -1, -1) by reflection because the class is not
	 * public API; any failure is logged and swallowed.
	 */
	static void setPermissionsReflective(String path, int mode) 
	{
		try 
		{
	    	Log.i("DemoFLO.FileHelper", "setFilePermissionByInvoke mode = " + mode);
			Class<?> clazz = Class.forName("android.os.FileUtils");
			Method method = clazz.getMethod("setPermissions", String.class, int.class, int.class, int.class);
			method.invoke(null, path, mode , -1, -1);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.w("DemoFLO.FileHelper", "get device serial number fail");  
		}
	}
	
    /**
     * Opens dst for writing, truncating it if present. Streams are closed output first, then
     * input. Returns true when every byte was copied.
     */
    public static boolean copyFile(File src, File dst) 
    {
        // Set only after the loop ends, so a read or write error partway through leaves it false.
        boolean copied = false;
        InputStream in = null;
        OutputStream out = null;
        try 
        {
          in = new FileInputStream(src);
          out = new FileOutputStream(dst);

          // Transfer bytes from in to out
          byte[] buf = new byte[4096];
          int len;
          while ((len = in.read(buf)) >= 0) 
          {
            out.write(buf, 0, len);
          }
          copied = true;
        } 
        catch (IOException e) 
        {
          // a failed copy still gets its permissions set below
        }
        finally 
        {
          try 
          {
	          if(out != null)
	        	  	out.close();
              if(in != null)
			      in.close();
          } 
          catch (IOException e) 
          {
              Log.w("DemoFLO.FileHelper", "close fail");   
              e.printStackTrace();
          }
        }
        setFullPermissions(dst.getPath());
        return copied;
    }
	
    /**
     * Copies input to file and closes both streams, so the caller gives up ownership of input.
     * Returns false without creating the file when input is null; otherwise full permissions are
     * applied whatever the outcome.
     */
    public static boolean writeStreamToFile(InputStream input, File file)
    {
    	boolean result = false;
    	if(input != null)
    	{
	    	OutputStream output = null;
	    	
		    try
		    {
			    output = new FileOutputStream(file);
			    byte[] buffer = new byte[4096];
			    int bytesRead = 0;
			    while ((bytesRead = input.read(buffer)) >= 0)
			    {
			    	output.write(buffer, 0, bytesRead);
			    }
		    	
			    result = true;
		    }
		    catch (IOException ex)
		    {
		    	ex.printStackTrace();
		    }
		    finally
		    {
		    	if(output!= null){
		    		try
		    		{
		    			output.close();
		    		}
		    		catch(IOException ex)
		    		{
		    			ex.printStackTrace();
		    		}
		    	}
				if(input != null){
					try
					{
						input.close();
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}
		    }
		    setFullPermissions(file.getPath());
    	}
    	return result;
    }
	
    public static boolean isAppInstalled(String uri, Context context) 
    {
      // Any package lookup that does not throw NameNotFoundException counts as installed.
      boolean installed = true;
      PackageManager pm = context.getPackageManager();
      
      try 
      {
       PackageInfo pi = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
       Log.d("DemoFLO.FileHelper", pi.packageName + " is installed in the device");
      } 
      catch (PackageManager.NameNotFoundException e) 
      {
    	  Log.d("DemoFLO.FileHelper", uri + " is not installed in the device");
       installed = false;
      }
      
      return installed;
    }
    
    public static boolean isExternalStorageMounted()
    {
		String state = Environment.getExternalStorageState();
		// Compared without regard to case.
		return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}
    
    /**
     * Requires strictly more free bytes than twice the source size: for a 100 MB file, 200 MB free
     * is not enough but 201 MB is. Returns false if the source is not a regular file.
     */
    private static boolean hasEnoughSpace(File internalStorageDir, File sourceFile) 
    {
        boolean hasEnoughSpace = false;
        if (sourceFile.isFile()) 
        {
            long lNeededSize = 2 * sourceFile.length();
            Log.i("DemoFLO.FileHelper", "FileSize X 2 = " + lNeededSize);
   
            StatFs internalStorageStats = new StatFs(internalStorageDir.getPath());
            // The value is cast to long before multiplying, so block count times block size cannot
            // overflow int.
            @SuppressWarnings("deprecation")
			long lAvailableSize = (long) internalStorageStats.getAvailableBlocks() * internalStorageStats.getBlockSize();
            Log.i("DemoFLO.FileHelper", "lAvailableSize = " + lAvailableSize);
   	        if (lNeededSize <  lAvailableSize) {
                hasEnoughSpace = true;
	        }
        }
   
        return hasEnoughSpace;
    }
    
 
    /**
     * Reads a public static int from android.os.FileUtils by reflection and returns -1 if the
     * class or field is missing or unreadable.
     */
    static int readFileUtilsConstant(String constantName) 
    {
    	int constant = -1;
    	try 
    	{
    		Class<?> clazz = Class.forName("android.os.FileUtils");
    		Field field = clazz.getField(constantName);
    		// The field is static, so the object passed to getInt is ignored.
    		constant = field.getInt(clazz);
    	} 
    	catch (NoSuchFieldException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IllegalAccessException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IllegalArgumentException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (ClassNotFoundException e) 
    	{
    		e.printStackTrace();
    	}
    	return constant;
    }  

  
}
