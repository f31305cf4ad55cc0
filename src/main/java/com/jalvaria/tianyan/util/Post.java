/*
 * Adds a time-based authentication pair to POST parameters: producePostField takes the current
 * time in milliseconds as a string, sends it as "time", and sends Md5.getMD5String of that time
 * followed by KEY as "authKey". getPostField either returns these two fields alone or copies them
 * into the caller's map, replacing any entries with the same keys, and returns that same map.
 */
package com.jalvaria.tianyan.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Post {

	private static final String KEY = "YOUR_AUTH_KEY";
	
	/**
     * @return 带有认证字段的HashMap
     */
    private static HashMap<String, String> producePostField () {
        HashMap<String, String> postField = new HashMap<String, String>();
        String unixTime = Long.toString(System.currentTimeMillis());
        postField.put("authKey", Md5.getMD5String(unixTime + KEY));
        postField.put("time", unixTime);
        return postField;
    }
    
    /**
     * @param hm 需要传递的参数
     * @return 带有认字段的HashMap
     */
    public static HashMap<String, String> getPostField (HashMap<String, String> hm) {
        HashMap<String, String> postField = producePostField();
        Iterator<Map.Entry<String, String>> i = postField.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            hm.put(entry.getKey(), entry.getValue());
        }
        return hm;
    }
    
    /**
     * @return 带有认字段的HashMap
     */
    public static HashMap<String, String> getPostField () {
    	return producePostField();
    }
}
