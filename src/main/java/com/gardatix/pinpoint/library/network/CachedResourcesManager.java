/*
 * Stores three resources (user, configuration and beacon config) as files in the app's private
 * internal storage and reads them back. User and configuration objects are turned into JSON with
 * Gson before writing, while beacons are written as whatever string the caller passes in. Each
 * getter reads its file through readFromFile and parses it with Gson. A getter returns null when
 * the file is missing, empty or malformed, so callers treat all three cases as no cache. Every
 * write replaces the whole file, and clearAllCachedResources deletes all three files.
 */
package com.gardatix.pinpoint.library.network;

import android.content.Context;

import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIConfiguration;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CachedResourcesManager {
	/**
	 * These names are relative to the context's private files directory and are shared by the
	 * read, write and clear paths.
	 */
	final String beaconsFilename = "beacons.txt";
	final String userFilename = "user.txt";
	final String configurationFilename = "configuration.txt";
	
	private static final String TAG = CachedResourcesManager.class.getSimpleName();
	Context mContext;
	
	public CachedResourcesManager(Context context) {
		mContext = context;
	}
	
	public APIUser getCachedUserResource(){
		FileLog.d(TAG, "Getting cached user");
		APIUser user = null;
		String jsonObjectString = readFromFile(userFilename);
		// An empty string covers a file that was never written, because readFromFile returns ""
		// when opening it throws.
		if(jsonObjectString.length() > 0){	
			final Gson gson = new Gson();
			try{
				user = gson.fromJson(jsonObjectString, APIUser.class);
			}
			catch (JsonSyntaxException e){
				// A malformed file leaves user null, so the caller gets the same result as having
				// no cache.
				FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
			}
			if (user != null) {
				FileLog.d(TAG, "Returning cached user: " + user.toString());
			}
		}
		return user;
	}
	
	public void cacheUserResource(APIUser user){
		// A null user writes nothing, and any earlier cached user stays on disk.
		if(user != null){
			Gson gson = new Gson();
			String userJson = gson.toJson(user, APIUser.class);
			FileLog.d(TAG, "Caching user resource: " + userJson);
			writeToFile(userFilename, userJson);
		}
	}

	public APIConfiguration getCachedConfigurationResource(){
		FileLog.d(TAG, "Getting cached configuration");
		APIConfiguration configuration = null;
		String jsonObjectString = readFromFile(configurationFilename);
		if(jsonObjectString.length() > 0){	
			final Gson gson = new Gson();
			try{
				configuration = gson.fromJson(jsonObjectString, APIConfiguration.class);
			}
			catch (JsonSyntaxException e){
				FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
			}
			if (configuration != null) {
				FileLog.d(TAG, "Returning cached configuration: " + configuration.toString());
			}
		}
		return configuration;
	}

	public void cacheConfigurationResource(APIConfiguration configuration){
		if(configuration != null){
			Gson gson = new Gson();
			String userJson = gson.toJson(configuration, APIConfiguration.class);
			FileLog.d(TAG, "Caching configuration resource: " + userJson);
			writeToFile(configurationFilename, userJson);
		}
	}
	public BeaconConfig getCachedBeaconsResource(){
		FileLog.d(TAG, "Getting cached beacons");
		BeaconConfig beacons = null;
		String jsonObjectString = readFromFile(beaconsFilename);
		
		if(jsonObjectString.length() > 0){	
			final Gson gson = new Gson();
			try{
				beacons = gson.fromJson(jsonObjectString, BeaconConfig.class);
			}
			catch (JsonSyntaxException e){
				FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
			}
			if (beacons != null) {
				FileLog.d(TAG, "Returning cached beacons: " + beacons.toString());
			}
		}
		return beacons;
	}
	
	/**
	 * The string is written without checks; getCachedBeaconsResource later parses it as
	 * BeaconConfig JSON, so it must have that shape to be read back.
	 */
	public void cacheBeaconsResource(String beacons){
		FileLog.d(TAG, "Caching beacons resource: " + beacons);
		writeToFile(beaconsFilename, beacons);
	}
	
	public void clearAllCachedResources(){
		// Context.deleteFile returns false for a file that does not exist rather than throwing, so
		// this is safe to call on an empty cache.
		this.mContext.deleteFile(beaconsFilename);
		this.mContext.deleteFile(userFilename);
		this.mContext.deleteFile(configurationFilename);
	}

	private void writeToFile(String filename, String data) {
		try {
			// The existing file is deleted first, so each write replaces the previous content
			// instead of adding to it.
			mContext.deleteFile(filename);
			FileOutputStream outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which is the same charset the
			// InputStreamReader in readFromFile uses when decoding.
			outputStream.write(data.getBytes());
			outputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String readFromFile(String filename) {
	    StringBuilder ret = new StringBuilder();
	    BufferedReader bufferedReader = null;
	    try {
	        FileInputStream inputStream = mContext.openFileInput(filename);
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	        bufferedReader = new BufferedReader(inputStreamReader);
	        String receiveString = "";
	        // readLine drops line terminators, so a file with several lines comes back as one
	        // joined string.
	        while ( (receiveString = bufferedReader.readLine()) != null ) {
	            ret.append(receiveString);
	        }
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    finally {
	        if (bufferedReader != null) {
	            try {
	                bufferedReader.close();
	            }
	            catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    return ret.toString();
	}
}
