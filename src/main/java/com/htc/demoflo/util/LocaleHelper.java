/*
 * Reads the default locale's language and country and builds a tag from the language code. The
 * country is added only for Chinese, so zh with TW gives zh_TW while fr stays fr.
 */
package com.htc.demoflo.util;

public class LocaleHelper {


    public static String getLanguage() {
		
		String language = java.util.Locale.getDefault().getLanguage();
		DebugLog.info("current language:"+language);
		return language;
		
    }

    public static String getCountry() {
        
		String country = java.util.Locale.getDefault().getCountry();
		DebugLog.info("current country:"+country);
		return country;
    }
    
    
	public static String getLocaleTag(){
		
		String tag =  java.util.Locale.getDefault().getLanguage();
		if( tag.equalsIgnoreCase("zh") ){

			tag += "_" + java.util.Locale.getDefault().getCountry();
			return tag;
		}
		return tag;
	}
}
