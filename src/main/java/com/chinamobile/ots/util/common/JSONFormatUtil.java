/*
 * Pretty-prints a JSON string. nextToken splits the text into quoted strings, bare values and
 * structural characters. formatJson trims each token and measures the longest key, then rebuilds
 * the text with a newline and tabSpace indent after each opening bracket and comma and before each
 * closing bracket. Keys are padded so every " : " separator lines up. The tokenizer only reacts to
 * the characters it sees and does not validate the input.
 */
package com.chinamobile.ots.util.common;

import java.util.ArrayList;
import java.util.List;

/**
 * UTIL : JSONFormatUtil
 * 
 * JSON格式化工具
 */
public class JSONFormatUtil {

	
	   public static String formatJson(String jsonStr, String tabSpace) { 
		  

	        // Null or blank input returns null rather than an empty string.
	        if (null == jsonStr || "".equals(jsonStr.trim())) 
	            return null; 

	        List<String> tokens = new ArrayList<String>();
	        // The caller advances by the returned token's length. So nextToken must return every
	        // character it consumed, except a structural character it declines, which stays at the
	        // front of jsonStr for the next call.
	        while (jsonStr.length() > 0) { 
	            String tmpStr = nextToken(jsonStr); 
	            jsonStr = jsonStr.substring(tmpStr.length()); 
	            tokens.add(tmpStr.trim());  // 去掉头尾空格
	        } 
	        
	        //找出最大Key ;
	        int maxKeyLength = 0; 
	        // A key is any token directly followed by ":". Its length is counted in bytes of the
	        // platform default charset, so non-ASCII keys count more than their characters. Keys
	        // "id" (4 bytes with quotes) and "name" (6) give maxKeyLength 6.
	        for (int i = 0; i < tokens.size(); i++) {
	        	if (tokens.get(i).getBytes().length > maxKeyLength) {
	        		String temp = (String) tokens.get(i).toString();
	        		int k = temp.getBytes().length;
	        		if (k > maxKeyLength) {
	        			if (i < tokens.size() - 1) {
		                    String value = null; 
		                    value = tokens.get(i + 1);
		                    if (value.equals(":")) {
		                    	maxKeyLength = k;
		                	}
		        		}
	        		}
	        	}    	
	 
		    	
		    }

	        StringBuilder formatStr = new StringBuilder(); 
	        int level = 0; 
	        // level counts the braces and brackets currently open, and each level adds one copy of
	        // tabSpace to the indent.
	        for (int i = 0; i < tokens.size(); i++) { 
	            String token = (String) tokens.get(i); 
	            
	            if (token.equals(",")) 
	            { 
	                 formatStr.append(token); 
	                 // A comma ends the line, and the next element starts at the current depth.
	                 appendIndent(formatStr, level, tabSpace); 
	            } 
	            else if(token.equals(":"))
	            {
	            	formatStr.append(" ").append(token).append(" "); 
	            }
	            else if (token.equals("{")) 
	            { 
	                // An empty object is collapsed to "{ }" and both tokens are consumed, leaving
	                // level unchanged.
	                if (((String)tokens.get(i+1)).equals("}")) 
	                { 
	                    i++;  // 跳过紧随其后的“}”
	                    formatStr.append("{ }"); 
	                } 
	                else 
	                { 
	                    level++; 
	                    formatStr.append(token); 
	                    appendIndent(formatStr, level, tabSpace); 
	                } 
	            } 
	            else if (token.equals("}")) 
	            { 
	                // Depth drops before the newline so the closing brace lines up with the line
	                // that opened its block.
	                level--; 
	                appendIndent(formatStr, level, tabSpace); 
	                formatStr.append(token); 
	            } 
	            else if (token.equals("[")) 
	            { 
	                if (((String)tokens.get(i+1)).equals("]")) 
	                { 
	                    i++; 
	                    formatStr.append("[ ]"); 
	                } 
	                else 
	                { 
	                    level++; 
	                    formatStr.append(token); 
	                    appendIndent(formatStr, level, tabSpace); 
	                } 
	            } 
	            else if (token.equals("]")) 
	            {
	                level--; 
	                appendIndent(formatStr, level, tabSpace); 
	                formatStr.append(token); 
	            } 
	            
	            else  
	            { 
	            	formatStr.append(token);
	                // 添加空格，使Key : Value位置正确;
		 	    	if (i < tokens.size() - 1) {
		                    String value = null; 
		                    value = tokens.get(i + 1);
		                    
		                    if (value.equals(":")) {
		                    	// Padding goes between the key and " : ". With maxKeyLength 6, the
		                    	// key "id" (4 bytes) gets 2 spaces.
		                    	int space = maxKeyLength - token.getBytes().length ;
		                    	
		                    	if (space > 0) {
		                    		for(int j = 0;j<space;j++) {
		                    			formatStr.append(" ");
		                    		}
		                    	}
		                    }
		                    
		        	}	
	            } 
	            
	          }
	        
	        return formatStr.toString(); 
	    } 
	    // 获取标记（用引号引起来的整体）、关键值、左右大括号、左右中括号、逗号。
	    private static String  nextToken(String jsStr ) { 
	        StringBuilder result = new StringBuilder(); 

	        // Acts as an in-quotes flag: 0 outside a string, 1 after an opening quote.
	        int nextOpenMarkIndex = 0; 
	        while (jsStr.length() > 0) { 
	            String token = jsStr.substring(0, 1); 
	            jsStr = jsStr.substring(1); 

	            if (nextOpenMarkIndex == 0 && 
	            		(token.equals(":")||token.equals("{") || 
	            		token.equals("}") || token.equals("[") || 
	            		token.equals("]") || token.equals(","))) {     // 不在引号内的关键字符
	                // Leading whitespace is kept in result. A structural character becomes its own
	                // token only when nothing else was read, so " ," yields " ," (trimmed to ","
	                // by the caller), while "12," yields "12" and leaves the comma.
	                if (result.toString().trim().length() == 0) {              
	                    result.append(token); 
	                } 
	                break; 
	            } else if (token.equals("\\")) { 
	                result.append(token); 
	                result.append(jsStr.substring(0, 1)); 
	                jsStr = jsStr.substring(1); 
	            } else if (token.equals("\"")) { 
	                result.append(token); 
	                // The second quote closes the string and ends the token, with the quote
	                // included.
	                if (nextOpenMarkIndex == 1) { 
	                    break; 
	                } 
	                nextOpenMarkIndex = 1; 
	            } else { 
	                result.append(token); 
	            } 
	        } 

	        return result.toString(); 
	    } 

	    /**
	     * Starts a new line and repeats tabSpace level times; at level 0 only the newline is
	     * added.
	     */
	    private static void appendIndent(StringBuilder str, int level, String tabSpace) { 
	        str.append("\n"); 

	        for (int i = 0; i < level; i++) { 
	            str.append(tabSpace); 
	        } 
	    } 

}
