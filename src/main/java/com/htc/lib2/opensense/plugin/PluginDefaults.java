/*
 * Exposes one constant, set from DefaultValues.getDefaultValue() when the interface is
 * initialised.
 */
package com.htc.lib2.opensense.plugin;

import com.htc.lib2.opensense.common.DefaultValues;

public interface PluginDefaults {

	public final static String defaultValue = DefaultValues.getDefaultValue();
}
