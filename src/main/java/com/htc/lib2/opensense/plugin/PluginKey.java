/*
 * Identifies a plugin by uid, pid, package name and class name, with value equality over all four
 * fields.
 */
package com.htc.lib2.opensense.plugin;

public class PluginKey {	
	private int uid;
	private int pid;
	private String packageName;
	private String className;
     	
	public PluginKey() {
	}
	
	public PluginKey (int uid, int pid, String packageName, String className){
		this.uid = uid;
		this.pid = pid;		
		this.packageName = packageName;
		this.className = className;
	}
	
	/**
	 * Two nulls count as equal, and null against a string counts as unequal, so keys with missing
	 * names can still be compared.
	 */
	private static boolean equalsNullSafe(String string, String other) {
        return string == null ? other == null : string.equals(other);
    }
	
	public int getUid() {
		return uid;
	}

	public int getPid() {
		return pid;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof PluginKey)) {
	      return false;
	    }
	    PluginKey other = (PluginKey) obj;
	    return	(other.getUid() == getUid())
	    		&&(other.getPid() == getPid())
	    		&&equalsNullSafe(other.getPackageName(), getPackageName())
	    		&&equalsNullSafe(other.getClassName(), getClassName());   		
	  }

	  /**
	   * Hashes the same four fields that equals compares, so equal keys give equal hashes.
	   * Objects.hash accepts null names.
	   */
	  @Override
	  public int hashCode() {
	    return java.util.Objects.hash(uid, pid, packageName, className);
	  }
}
