/*
 * Hands out prefixed numbered ids, reusing released ids first, the most recently released one
 * first.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.List;

public class IdFactory {
    List<String> available = new ArrayList<String>();
    int max;
    String prefix;

    public IdFactory(String prefix) {
    	// Starts at -1 so the first new id is prefix followed by 0.
    	max = -1;
    	this.prefix = prefix;
    }

    public String newId() {
    	if (available.isEmpty()) {
    		max++;
    		return prefix + max;
    	} else {
    		int n = available.size();
    		String s = available.get(n-1);
    		available.remove(n-1);
    		return s;
    	}	    
    }

    public void releaseId(String id) {
    	available.add(id);
    }
}
