/*
 * Implements PropertyBinding by calling a property's getter and setter by name through reflection.
 * Unless names are given explicitly, they are built from the capitalized property name and a
 * prefix from STRINGS. Boolean getters, other getters and setters each use their own prefix.
 * Lookups use Class.getMethod, so only public methods, inherited ones included, are found. Lookup
 * and invocation failures are logged and swallowed, and getValue then returns null.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveAccessor<T,V> implements PropertyBinding<T, V> {


    /**
     * Shared across instances; when set, each constructor call increments Log.counter.
     */
    public static boolean debugFlag = false;
	
	
	
	private Class<V> viewClass;
	private Class<T> valueType;
	private String propertyName;
	private String getterName;
	private String setterName;
	private static final String[] STRINGS;
	
	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
	}
	
	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 14;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Empty input is returned unchanged; otherwise only the first character is upper-cased, so
	 * width becomes Width.
	 */
	private static String capitalize(String in){
		if (in.equals("")){
			return in;
		} else {
			return in.substring(0,1).toUpperCase()+in.substring(1);
		}
	}
	
	private static <T> String toGetterName(Class<T> type, String base){
		// Both boxed and primitive boolean take the STRINGS[7] prefix, and every other type takes
		// STRINGS[8]. For example, boolean.class with enabled gives STRINGS[7] plus Enabled.
		if ( (type == Boolean.class) || (type == boolean.class) ){
			return STRINGS[7] + capitalize(base);
		} else {
			return STRINGS[8] + capitalize(base);
		}
	}
	
	private static <T> String toSetterName(String base){
		return STRINGS[3] + capitalize(base);
	}
	

	
	public ReflectiveAccessor(Class<V> viewClass,Class<T> valueType, String property) {
	  
	 
        // Derives the accessor names from the property and delegates to the five-argument
        // constructor.
        this(viewClass,valueType, property, ReflectiveAccessor.toGetterName(valueType,property), toSetterName(property));
	 
    }
	
	public ReflectiveAccessor(Class<V> viewClass,Class<T> valueType, String property, String getter, String setter) {
	  
	  boolean flag = ReflectiveAccessor.debugFlag;
    
        this.viewClass = viewClass;
        this.valueType = valueType;
        propertyName = property;
        getterName = getter;
        setterName = setter;
        if(flag) Log.counter++;
     
  }
	
	
	public static <T,V> ReflectiveAccessor<T,V> create(Class<V> viewClass,Class<T> valueType, String property, String getter, String setter){
	  
	  return new ReflectiveAccessor<T,V>(viewClass,valueType, property, getter, setter);
	  
	}
	
	public static <T,V> ReflectiveAccessor<T,V> create(Class<V> viewClass,Class<T> valueType, String property){
      
      return new ReflectiveAccessor<T,V>(viewClass,valueType, property);
      
    }
	
	
	
    /**
     * Returns viewClass, which getMethod searches for the setter.
     */
    @Override
    public Class<V> getValueType() {      
       return this.viewClass;
	}

    @Override
    public Method getMethod() throws NoSuchMethodException {
          return findSetter( this.getValueType() );         
    }
    
    @Override
	public void setValue(V instance, T value) {
       
      boolean flag = ReflectiveAccessor.debugFlag;
		try {
			// Looked up on the instance's runtime class, with an exact parameter-type match. A
			// setter taking Integer is not found when valueType is int.class. A null instance
			// throws NullPointerException here, which is not caught.
			Method bestMethod = findSetter( instance.getClass() );
		    bestMethod.invoke(instance, value);
		} catch (NoSuchMethodException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[0] , this.propertyName, instance.toString() ), e);
		} catch (IllegalAccessException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[1] , this.propertyName, instance.toString() ), e);
		} catch (InvocationTargetException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[2] , this.propertyName, instance.toString() ), e);
		}    
		// Resets debugFlag to the value read on entry, but only when Log.counter is non-zero.
		if(Log.counter != 0) ReflectiveAccessor.debugFlag = flag;
	}

	@Override
	public T getValue(V instance) {
		try {
			Method reader = findGetter( instance.getClass() );
			// Erasure leaves this cast unchecked, so a mismatched return type only fails later at
			// the caller.
			@SuppressWarnings("unchecked")
			T x = (T) reader.invoke(instance);
			return x;
		} catch (NoSuchMethodException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[5] , this.propertyName, instance.toString() ), e);
		} catch (IllegalAccessException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[6] , this.propertyName, instance.toString() ), e);
		} catch (InvocationTargetException e) {
			Log.infoWithCause(PropertyRegistry.TAG, String.format(STRINGS[4] , this.propertyName, instance.toString() ), e);
		}
		// Reached after any of the three logged failures, so this null cannot be told apart from a
		// getter that returns null.
		return null;
	}
    
	private Method findGetter(Class<?> type) throws NoSuchMethodException {
		
		return type.getMethod(this.getterName);
		
	}

	private Method findSetter( Class<?> type ) throws NoSuchMethodException {
		return type.getMethod(this.setterName,valueType);
	}
	
}
