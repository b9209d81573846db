/*
 * Stores string pairs in a Hashtable and hands each value out only once. get removes the key it
 * reads, and getTable returns a shallow copy of all pairs and then empties the store, so a caller
 * drains the data as it reads it.
 */
package com.melvivio.nfilter;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataManager {
    	private Hashtable<String,String> hName  = null;
    	
    	public DataManager(){
    		hName = new Hashtable<String, String>();
    	}
    	
    	public void put(String key, String value)
    	{
    		hName.put(key, value);
    	}
    	
    	public String get(String key){
    		// The entry is removed right after it is read, so a second get for the same key finds
    		// nothing; a key that is absent gives null here, and toString then throws
    		// NullPointerException.
    		String result = hName.get(key).toString();
    		hName.remove(key);
    		if(hName.isEmpty())
    			hName.clear();
    		return result;
    	}
    	
    	public Hashtable<String,String> getTable(){
    		Hashtable<String,String> cloneTable;
    		cloneTable = (Hashtable<String,String>)this.hName.clone();
    		hName.clear();
    		return cloneTable;
    	}
    	
    	public Enumeration<String> keys(){
    		return hName.keys();
    	}
    	
    	public void clear(){
    		hName.clear();
    	}
    	
    	public boolean isEmpty(){
    		return hName.isEmpty();
    	}
    	
}
