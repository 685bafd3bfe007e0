/*
 * Detects whether an object changed since it was last saved by hashing its declared fields through
 * reflection into an int version. updateVersion stores that version. isNeedUpdate then returns
 * true if the forced flag is set here or on any nested DataVersionSupport field, or if the
 * recomputed version differs from the stored one. Nested objects are followed recursively through
 * one shared identity set, so each is visited once and cycles end.
 */
package jif.persist;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Unsafe
 */
public abstract class DataVersionSupport {

	/**
	 * Starts at 0, so an object that was never saved reports a needed update unless its current
	 * version is also 0.
	 */
	private int lastUpdateVersion;

	private boolean foreUpdate = false;

	/**
	 * Unsafe! <br/>
	 * 是否强制更新说明<br/>
	 * 
	 * @return
	 */
	public boolean isForeUpdate() {
		return foreUpdate;
	}

	/**
	 * 强制更新对象<br/>
	 * 
	 * @param foreUpdate
	 */
	public void setForeUpdate(boolean foreUpdate) {
		this.foreUpdate = foreUpdate;
	}

	/**
	 * Unsafe! <br/>
	 * 是否需要更新的标识，可以防止进行无谓的数据填充操作<br/>
	 * 
	 * @return
	 */
	public final boolean isNeedUpdate() {
		if (foreUpdate) {
			return true;
		}
		if(checkFieldForceUpdate()) {
			return true;
		}
		if (getCurVersion() != lastUpdateVersion) {
			return true;
		}
		return false;
	}
	
	//如果对象中存在数据强制要更新为true则值为true
	private boolean checkFieldForceUpdate(Object...objs) {
		try {
			Set<Object> values;
			// With no argument, a fresh identity set seeded with this object is made; recursive
			// calls pass the same set as the first vararg.
			if(objs == null || objs.length == 0) {
				values = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
				values.add(this);
			} else {
				values = (Set<Object>) objs[0];
			}
			// Only fields declared by the runtime class are read, not inherited ones, so this
			// class's own two fields are left out for subclasses.
			for (Field field : getClass().getDeclaredFields()) {
				field.setAccessible(true);
				Object v = field.get(this);
				if(v instanceof DataVersionSupport && !values.contains(v)) {
					if(((DataVersionSupport)v).isForeUpdate()) {
						return true;
					} else {
						values.add(v);
						if(((DataVersionSupport)v).checkFieldForceUpdate(values)) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * 说明: 更新版本,一般用于数据存储前<br/>
	 */
	public final void updateVersion() {
		// Also clears the forced flag, so isNeedUpdate stays false until a field changes.
		lastUpdateVersion = getCurVersion();
		foreUpdate = false;
	}

	/**
	 * Unsafe!<br/>
	 * 返回当前对象的内容版本<br/>
	 * 
	 * @return
	 */
	public final int getCurVersion(Object...objs) {
		try {
			Set<Object> values;
			if(objs == null || objs.length == 0) {
				values = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
				values.add(this);
			} else {
				values = (Set<Object>) objs[0];
			}
			// Each field is folded in as version = 31 * version + fieldHash, with int overflow
			// wrapping. For example, starting from 1 with no special fields, a single int field
			// holding 5 gives 36.
			int prime = 31;
			int version = getSpecialFieldsVersion();
			for (Field field : getClass().getDeclaredFields()) {
				field.setAccessible(true);
				// Primitive fields are recognised by type name. Booleans add 1231 or 1237, and
				// double, float and long are folded the way their wrapper hashCode methods fold
				// them.
				if ("byte".equals(field.getType().getName())) {
					version = prime * version + field.getByte(this);
				} else if ("boolean".equals(field.getType().getName())) {
					version = prime * version
							+ (field.getBoolean(this) ? 1231 : 1237);
				} else if ("char".equals(field.getType().getName())) {
					version = prime * version + (int) field.getChar(this);
				} else if ("double".equals(field.getType().getName())) {
					long temp = Double.doubleToLongBits(field.getDouble(this));
					version = prime * version + (int) (temp ^ (temp >>> 32));
				} else if ("float".equals(field.getType().getName())) {
					version = prime * version + Float.floatToIntBits(field.getFloat(this));
				} else if ("int".equals(field.getType().getName())) {
					version = prime * version + field.getInt(this);
				} else if ("long".equals(field.getType().getName())) {
					version = prime * version + (int) (field.getLong(this) ^ (field.getLong(this) >>> 32));
				} else if ("short".equals(field.getType().getName())) {
					version = prime * version + (int) field.getShort(this);
				} else {
					Object v = field.get(this);
					if(v == null) {
						version = prime * version + 0;
					} else if(v instanceof DataVersionSupport) {
						// An object already visited adds nothing, not even the multiply by 31.
						if(!values.contains(v)) {
							values.add(v);
							version = prime * version + ((DataVersionSupport) v).getCurVersion(values);
						}
					} else {
						version = prime * version + v.hashCode(); 
					}
				}
			}
			return version;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// 根据getSpecialFields()返回的值计算附加的版本值
	public int getSpecialFieldsVersion() {
		int prime = 31;
		int version = 1;
		// Null yields 1; {2, 3} gives 31 * (31 * 1 + 2) + 3 = 1026.
		int[] specialFields = getSpecialFields();
		if (specialFields != null) {
			for (int v : specialFields) {
				version = prime * version + v ;
			}
		}
		return version;
	}
	
	public int[] getSpecialFields() {
		return null;
	}
	
}
