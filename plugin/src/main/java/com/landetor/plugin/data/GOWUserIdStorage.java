/*
 * Keeps a generated id in a file named by USER_UDID_NAME in the parent of the public Downloads
 * directory on external storage. getUserId reads the file's first line. If the file does not
 * exist, getUserId writes a random UUID through setUserId and calls itself to read it back. The
 * callback is invoked synchronously and receives null when the file can't be read or created.
 */
package com.landetor.plugin.data;

import android.os.Environment;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class GOWUserIdStorage {
	private static final String TAG = "GOWUserIdStorage";
    private static String USER_UDID_NAME = "com.gow.common.udid";

    public static void getUserId(ActionT1<String> callback) {
    	File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
    	File file = new File(parent, USER_UDID_NAME);
    	if(file.exists() && file.canRead()) {
    		FileInputStream fin = null;
    		BufferedReader reader = null;
	    	try {
	    		fin = new FileInputStream(file);
	    		reader = new BufferedReader(new InputStreamReader(fin));
	    		// An empty file makes readLine return null, which is passed to the callback as the
	    		// id.
	    		String id = reader.readLine();

	    		LogUtils.d(TAG, "OTHER USER ID: " + id);
	    		reader.close(); fin.close();
	    		callback.doAction(id);
	    	} catch(Exception e) {
	    		LogUtils.e(TAG, e);
	    		callback.doAction(null);
	        } finally {
	        	try {
	        		if(fin != null) { fin.close(); }
	        		if(fin != null) { reader.close(); }
	        	} catch(IOException ex) {
	        		LogUtils.e(TAG, ex);
	        	}
	        }
    	} else if(!file.exists()) {
    		// The recursion is bounded: a true result means the file now exists, so the next call
    		// takes the read branch or the unreadable branch.
    		if(setUserId(UUID.randomUUID().toString())) {
    			getUserId(callback);
    		} else {
    			LogUtils.e(TAG, "Cant create file");
    			// can't create
    			callback.doAction(null);
    		}
    	} else {
    		// Reached when the file exists but can't be read.
    		LogUtils.e(TAG, "Cant read file");
    		callback.doAction(null);
    	}
    }
    
    /**
     * Creates the file if absent and overwrites any content with udid, with no trailing newline;
     * returns true only when the write and close succeed.
     */
    public static boolean setUserId(String udid) {
    	try {
    		File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
    		File file = new File(parent, USER_UDID_NAME);
    		if(!file.exists()) {
    			try {
    				file.createNewFile();
    			} catch (IOException ex) {
    				LogUtils.e(TAG, ex);
    				return false;
    			}
		    }

    		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
    		outputStreamWriter.write(udid);
    		outputStreamWriter.close();
            return true;
    	} catch (IOException ex) {
            LogUtils.e(TAG, ex);
        }
        return false;
    }
}
