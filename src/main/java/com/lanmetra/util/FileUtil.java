/*
 * Reads text from app assets, files and input streams, downloads URLs into files in external or
 * private app storage, and derives file extensions. Both download methods open a FileOutputStream
 * and hand it to saveFileFromUrl, which copies the URL's bytes into it and reports success.
 * externalFileFromUrl first calls checkExternalStorageState, which refreshes the two static
 * storage flags it then reads. Reading and download failures are caught and logged, and the method
 * returns null or false instead of throwing; only the two inputStreamToString variants pass
 * IOException to their caller.
 */
package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil
{
	/**
	 * Only checkExternalStorageState writes these flags, so they hold the result of the most
	 * recent check and stay false until the first one.
	 */
	private static boolean externalStorageAvailable = false;
    private static boolean externalStorageWriteable = false;
    
	public static AssetManager getAssets()
	{
		return TheChurchApp.getContext().getAssets();
	}
	
	// relative path should look like:  "data.xml"
	public static String getAssetContents(String relativePath)
	{
		String ret = null;
		
		try
		{
			// The path is relative to the asset root of the context returned by
			// TheChurchApp.getContext().
			InputStream assetInStream = getAssets().open(relativePath);
			try
			{
				ret = inputStreamToString(assetInStream);
			}
			finally
			{
				// The finally block closes the stream even when reading fails; an IOException from
				// open or read is logged and null is returned.
				assetInStream.close();
			}
		}
		catch( IOException ioe )
		{
			Log.e("FileUtil", ioe.toString());
		}
		
		return ret;
	}
	
	public static void printAssets()
	{
		try
		{
			LogUtil.d("FileUtil", "assets:");
			String [] names = getAssets().list("/");
			for(String name : names)
				LogUtil.d("FileUtil", name);
		}
		catch( IOException ioe )
		{			
			Log.e("FileUtil", ioe.toString());
		}		
	}
	
	public static String getFileContents(File f)
	{
		String ret = null;
		
		try
		{
			InputStream instream = new FileInputStream( f );
			try
			{
				ret = inputStreamToString(instream);
			}
			finally
			{
				instream.close();
			}
		}
		catch( IOException ioe )
		{
			Log.e("FileUtil", ioe.toString());
		}
		
		return ret;
	}
	
	public static void printFiles(File d)
	{		
		LogUtil.d("FileUtil", "files:");
		String [] names = d.list();
		for(String name : names)
			LogUtil.d("FileUtil", name);
		
	}
	
	public static void testFile(String tag, File f)
	{
		String contents = getFileContents(f);

		if(contents == null)
			LogUtil.d(tag, "The file (" + f.toString() + ") was null");
		else
		{
			final int HOWMUCH = 50;
			int chars = contents.length();
			LogUtil.d(tag, "The file (" + f.toString() + ") begins: ");
			// Only a short prefix is logged: a 120-character file logs its first 50 characters
			// plus "...", while a 30-character file logs all 30 plus "...".
			LogUtil.d(tag, contents.substring(0, (chars >= HOWMUCH ? HOWMUCH : chars)) + "...");
		}
	}
	
	/* Checks if external storage is available for read and write */
	public static void checkExternalStorageState() 
	{
	    String state = Environment.getExternalStorageState();
	    // Mounted sets both flags true, read-only mounted sets only the availability flag, and any
	    // other state clears both.
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	        // We can read and write the media
	        externalStorageAvailable = externalStorageWriteable = true;
	    } 
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        // We can only read the media
	        externalStorageAvailable = true;
	        externalStorageWriteable = false;
	    } 
	    else 
	    {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        externalStorageAvailable = externalStorageWriteable = false;
	    }
	}
	
	/**
	 * returns the
	 * Android/data/<package_name>/files  folder of external storage
	 */
	public static File getExternalFileDirectory()
	{		
		File sdCard =  Environment.getExternalStorageDirectory();
		// Produces <external storage root>/Android/data/<package name>/files, using the package
		// name from AppUtil.
		return new File(sdCard, "/Android/data/" + AppUtil.getApplicationPackageName() + "/files");
	}
	
	public static boolean externalFileFromUrl(String urlString, String filename, ProgressBar pb)
	{
		boolean saved = false;
		
		// The state is refreshed here because the writable flag checked next is otherwise left
		// over from an earlier call.
		checkExternalStorageState();
		
		if(!externalStorageWriteable)
			Log.w("FileUtil", "Could not save file, external storage is not writable");
		else
		{
			File dirFile = getExternalFileDirectory();	
			// The mkdirs result is ignored; the exists check that follows decides whether to
			// continue.
			dirFile.mkdirs();
					
			if(!dirFile.exists())
				Log.w("FileUtil", dirFile.toString() + " does not exist");			
			else
			{
				File localFile = new File(dirFile, filename);
				
				try
				{
					localFile.createNewFile();
					// FileOutputStream truncates an existing file of the same name, so a repeated
					// download replaces it.
					FileOutputStream fos = new FileOutputStream(localFile);
					// The open stream is passed to saveFileFromUrl, which closes it only after a
					// complete copy.
					saved = saveFileFromUrl(urlString, fos, pb);
				}
				catch(IOException ioe)
				{
					Log.e("FileUtil", "[creating file in external storage] " + ioe.toString(), ioe);
				}
			}				
		}
		return saved;
	}

	public static boolean localFileFromUrl(String urlString, String filename, ProgressBar pb)
	{
		boolean saved = false;
		
		try
		{
			// MODE_PRIVATE writes into the app's private files directory, replacing any existing
			// file with this name.
			FileOutputStream fos = AppUtil.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			saved = saveFileFromUrl(urlString, fos, pb);
		}
		catch(FileNotFoundException fnfe)
		{
			Log.e("FileUtil", "[creating file in private storage] " + fnfe.toString(), fnfe);
		}
		
		return saved;
	}
	
	private static boolean saveFileFromUrl(String urlString, FileOutputStream fos, ProgressBar pb)
	{
		boolean success = false;
		
		try
		{
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			InputStream instream = conn.getInputStream();
			
			final int buffsize = 8192;
			byte buffer[] = new byte[buffsize];
			int loaded = -1;
			// Bytes are copied in chunks of up to 8192, and the loop stops as soon as read returns
			// 0 or -1.
			while((loaded = instream.read(buffer)) > 0)
			{
				fos.write(buffer,  0,  loaded);
			}
			instream.close();
			fos.close();
			// This is reached only after the whole body is copied and both streams are closed; a
			// malformed URL, connection error or write error is logged and leaves the result
			// false.
			success = true;
		}
		catch(IOException ioe)
		{
			Log.e("FileUtil", ioe.toString(), ioe);
		}

		return success;
	}
	
	public static String inputStreamToString(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		final int maxRead = 4096;
		byte [] bytesRead = new byte[maxRead];
		int numRead;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is drained in 4096-byte reads until -1, and bos.toString() decodes all
		// collected bytes with the platform default charset.
		while((numRead = is.read(bytesRead)) != -1)
		{
			bos.write(bytesRead, 0, numRead);
		}
		sb.append(bos.toString());
		
		String string = sb.toString();
		return string;
	}	
	
	public static String inputStreamToStringWithByteLimit(InputStream is, int bytesLimit) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		final int maxRead = 4096;
		byte [] bytesRead = new byte[maxRead];
		int numRead;
		int numTotal = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		while((numRead = is.read(bytesRead)) != -1)
		{
			bos.write(bytesRead, 0, numRead);
			
			numTotal += numRead;
			// The limit is checked after each chunk is written, so limit 5000 with full 4096-byte
			// reads stops after the second read with 8192 bytes kept.
			if(numTotal >= bytesLimit)
				break;
		}
		sb.append(bos.toString());
		
		String string = sb.toString();
		return string;
	}	
	
	public static String getFileExtension(String filename)
	{
		String ret = null;
		
		// A null name gives null, while a name without any dot gives the empty string.
		if(filename == null)
			return ret;
		
		ret = "";
		
		// The last dot wins, so "archive.tar.gz" yields "gz".
		int endPos = filename.lastIndexOf(".");
		
		if(endPos < 0)
			return ret;
		
		String baseName = filename.substring(0, endPos);
		
		String [] tokens = filename.substring(endPos + 1, filename.length()).split("\\W"); // just in case sth else follows after . (i.e. http://...../myimage.png?op=blah)		
		if(tokens != null)
			ret = tokens[0].toLowerCase();
		
		return ret;
	}
}
