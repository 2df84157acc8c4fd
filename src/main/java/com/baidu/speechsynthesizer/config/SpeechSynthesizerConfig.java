/*
 * Holds text-to-speech parameters as string pairs, seeded with lan=ZH and aue=3. Changes are
 * accepted only for keys in a fixed set and only for values one or two characters long. getConfig
 * hands out the live map, which the synthesis thread iterates.
 */
package com.baidu.speechsynthesizer.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.baidu.speechsynthesizer.utility.SpeechConstants;

public class SpeechSynthesizerConfig {
	private HashMap<String, String> config = new HashMap<String, String>();
	 Set<String> validKeys = new HashSet<String>();
	public SpeechSynthesizerConfig() {
		validKeys.add("lan");
		validKeys.add("spd");
		validKeys.add("pit");
		validKeys.add("vol");
		validKeys.add("aue"); 
		validKeys.add("rate"); 
		validKeys.add("per"); 
		validKeys.add("num"); 
		validKeys.add("en"); 
		validKeys.add("sty"); 
		validKeys.add("bcg"); 
		validKeys.add("ter"); 
		validKeys.add("puc"); 
		
		config.put("lan", "ZH");
		config.put("aue", "3");
		
	}
	
	/**
	 * Returns 0 once the value is stored, otherwise an error code from SpeechConstants, with the
	 * key checked before the value. A null value throws.
	 */
	public int setParam(String key, String value) {
		if(!isKeyValid(key)) {
			return SpeechConstants.PARAM_KEY_INVALID;
		}
		if(!isValueValid(value)) {
			return SpeechConstants.PARAM_VALUE_INVALID;
		}
		config.put(key, value);
		return 0;
	}
	
	
	public Map<String, String> getConfig() {
		return this.config;
	}
	
	
    private boolean isKeyValid(String key) {
		return validKeys.contains(key);
	}
    private boolean isValueValid(String value) {
    	// Checks length only, so "5" and "15" pass while "" and "100" are rejected.
    	return value.length() > 0 && value.length() <= 2;
    }
}
