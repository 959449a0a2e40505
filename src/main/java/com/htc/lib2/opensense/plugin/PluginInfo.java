/*
 * Holds a plugin's version, key, component, weight, summary and label. Only the label can be read
 * back.
 */
package com.htc.lib2.opensense.plugin;

import android.content.ComponentName;

public class PluginInfo {

	private ComponentName component;
	private int version;
	private int weight;
	private String summary;
	private String label = null;
	private PluginKey key;		
	
	/**
	 * Defaults to version -1 and weight 0, with every reference field null.
	 */
	public PluginInfo () {
		this (-1, null, null, 0, null, null);
	}
	
	public PluginInfo (int version, PluginKey key, ComponentName component, 
			int weight, String summary, String label) {
		this.version = version;
		this.key = key;
		this.component = component;
		this.weight = weight;
		this.summary = summary;
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

}
