/*
 * Turns org.json values into Java objects of a class named in a type spec, loading that class once
 * by name and filling instances from JSON keys. parse builds a JSONObject from text and hands it
 * to toJavaObject, which creates an instance through the no-arg constructor. For each key it
 * converts the value with the nested spec registered for that key, then assigns it through a
 * declared setter or through a field found up the superclass chain. Keys containing dashes or
 * underscores are tried as written and then in camel case, and getValueToSet converts numbers
 * between the boxed types a property declares.
 */
package com.ixbenia.util.json;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTypeSpecObject implements JsonTypeSpec<Object> {

	/**
	 * Resolved once in the constructor; every instance created and every setter or field lookup
	 * goes through this class.
	 */
	private Class clazz;
	/**
	 * Maps a JSON key to the spec used to convert that key's value; keys absent here are assigned
	 * as the raw org.json value.
	 */
	private Map<String, JsonTypeSpec> properties;
	

	public JsonTypeSpecObject(String clazz, Map<String, JsonTypeSpec> properties) {
		Trace.out("JsonTypeSpecObject: clazz = " + clazz);
		// Short names map to java.lang, e.g. "int" becomes "Integer" and then "java.lang.Integer";
		// any other name must already be fully qualified for Class.forName to load it.
		String fullClazz = getFullType(clazz);
        try {
			this.clazz = Class.forName(fullClazz);
		} catch (Exception e) {
			// Only the message text of the loading failure is kept; the cause is not attached.
			throw new JsonTypeSpecObjectException("Could not load class specified in JSON spec: " + fullClazz + ", exception was " + e.toString());
		}
		this.properties = properties;
	}
	
	public String getType() {
		return clazz.getName();
	}
	
	public int getPropertyCount() {
		return properties.size();
	}
	
	public JsonTypeSpec get(String prop) {
		return properties.get(prop);
	}
	
	@Override
	public Object parse(String json) {
		
		try {
			// The JSONObject constructor only accepts text whose top level is an object, so arrays
			// or bare values fail here.
			return toJavaObject(new JSONObject(json));
		} catch (JSONException e) {
			throw new JsonTypeSpecObjectException("Couldn't create JSONObject from json string: " + json + ", exception was " + e.toString());
		}
		
	}
	
	@Override
	public Object toJavaObject(Object jsonValue) {

        // A spec whose class is under java.lang accepts any java.lang value unchanged: spec "long"
        // given JSON 5 returns the Integer 5, not a Long, while a JSONObject value is rejected.
        if (isPrimitiveType()) {
            String valueType = jsonValue.getClass().getName();
            if (isPrimitiveType(valueType) == false) {
                throw new JsonTypeSpecObjectException("Object spec is for primitive type " + getType() + ", value is of type " + valueType + ", value is " + jsonValue.toString());
            }
            return jsonValue;
        }
        
		JSONObject jsonObject = asJsonObject(jsonValue);
		Object object = createObjectInstance();
		// getNames returns null for an empty object, so {} yields a fresh instance with only
		// constructor defaults.
		String[] properties = JSONObject.getNames(jsonObject);
        if (properties == null) {
            return object;
        }
		for (int i = 0; i < properties.length; i++) {
			String property = properties[i];
			// Keys that match no setter or field are skipped silently, because the boolean from
			// the final attempt is discarded.
			setObjectProperty(object, property, getPropertyValue(jsonObject, property));
		}

		return object;
	}
	
	protected JSONObject asJsonObject(Object jsonValue) {
		if (jsonValue == null) {
			throw new JsonTypeSpecObjectException("toJavaObject called with null jsonValue");
		}
		if (jsonValue instanceof JSONObject == false) {
			throw new JsonTypeSpecObjectException("toJavaObject() called with " + jsonValue.getClass().getName() + ", expecting JSONObject.");
		}
		return (JSONObject) jsonValue;
	}
	
	protected Object createObjectInstance() {
		try {
			// Needs an accessible no-arg constructor; any failure, including one thrown by the
			// constructor, is wrapped.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new JsonTypeSpecObjectException("couldn't instantiate object of type " + getType() + " due to exception " + e.toString());
		}
	}

	// looks the field up in the class and then in its superclasses
	protected Field getClassField(String property) {
		Field field = null;
        Class clazz = this.clazz;
        
        // Stops at the first class declaring the name, so a subclass field hides a same-named
        // superclass field; after Object the superclass is null and the result stays null.
        while (field == null && clazz != null) {
            try {
                field = clazz.getDeclaredField(property);
            }
            catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        
        if (field != null) {
		    // Lets field.set write private fields.
		    field.setAccessible(true);
        }
		return field;
	}
	
	protected Object getPropertyValue(JSONObject jsonObject, String property) {
		JsonTypeSpec propertySpec = get(property);
		Object value = getJsonObjectValue(jsonObject, property);
		
		// A missing key or JSON null skips conversion and sets the property to null; with no spec,
		// nested JSONObject or JSONArray values are assigned unconverted.
		return (propertySpec == null || value == null) ? value : propertySpec.toJavaObject(value);
	}

	
	protected Object getJsonObjectValue(JSONObject jsonObject, String property) {
        
		try {
			// isNull is true for both absent keys and JSONObject.NULL, so the NULL sentinel never
			// reaches a setter or field.
			if (jsonObject.isNull(property)) {
			    return null;
			}
			return jsonObject.get(property);
		} catch (JSONException e) {
			throw new JsonTypeSpecObjectException("couldn't get property " + property + " of JSONObject, threw exception " + e.toString());
		}
	}

	
	protected void setObjectProperty(Object object, String property, Object value) {
        
        // For "first-name" this gives "first_name", which is tried first (setter set_first_name or
        // field first_name); only if nothing matches is "firstName" tried.
        String adjusted = property.replace("-", "_");
        
        // Without an underscore the first attempt is skipped, and createCamelCasePropertyName
        // returns the name unchanged for the single attempt.
        if ((adjusted.indexOf("_") == -1) || (! setObjectPropertyWithName(object, adjusted, value))) {
		    setObjectPropertyWithName(object, createCamelCasePropertyName(adjusted), value);
        }
	}
	
	protected String createCamelCasePropertyName(String property) {
        
        if (property.indexOf("_") == -1) {
            return property;
        }

        StringBuffer camelcase = new StringBuffer();
        int length = property.length();
        boolean uppercase = false;

        // Trace for "first_name_2": the first '_' raises the flag so 'n' becomes 'N', and the
        // second '_' is followed by '2', which is not a letter and stays as is, giving
        // "firstName2"; "a__b" gives "aB".
        for (int i=0; i < length; i++) {
            char c = property.charAt(i);
            if (c == '_') {
                uppercase = true;
                continue;
            }
            camelcase.append((uppercase && Character.isLetter(c)) ? Character.toUpperCase(c) : c);
            uppercase = false;
        }
        
        return camelcase.toString();
    }
	
	protected boolean setObjectPropertyWithName(Object object, String property, Object value) {
		
		// Built on every call, including the value's toString, so it is ready for any of the
		// failure paths.
		String exceptionMessage = "JsonTypeSpecObject.setObjectPropertyWithName: object is of type " + object.getClass().getName() + ", setting property " + property + ", value=" + value + ", value is of type " + ((value == null) ? "null" : value.getClass().getName());
		
        String propertyType = "unknown";
        
        try {
            // Matches on name alone among the spec class's own declared methods, so inherited
            // setters are not found and the field path is used for them.
            Method method = getSetterMethod(property);    
            if (method != null) {
                Class[] parameterTypes = method.getParameterTypes();
    		    if (parameterTypes.length == 0) {
                    throw new JsonTypeSpecObjectException(exceptionMessage + ": setter method " + method.getName() + " does not take any arguments.");
    		    }
                // Only the first parameter drives conversion; a primitive parameter such as int
                // maps to java.lang.Integer, and invoke unboxes the converted value.
                propertyType = getFullType(method.getParameterTypes()[0].getName());
                
                // Exactly one argument is passed, so a setter expecting more raises
                // IllegalArgumentException, reported below with the property type.
                method.invoke(object, getValueToSet(exceptionMessage, value, propertyType));
                return true;
            }
    		else {
                Field field = getClassField(property);
                if (field == null) {
                    return false;
                }
                propertyType = getFullType(field.getType().getName());
                
                // Boxed values unbox into primitive fields; null into a primitive field raises
                // IllegalArgumentException, wrapped below.
                field.set(object, getValueToSet(exceptionMessage, value, propertyType));
                return true;
    		}
            
		} catch (IllegalAccessException e) {
			throw new JsonTypeSpecObjectException(exceptionMessage, e);
		} catch (IllegalArgumentException e) {
			throw new JsonTypeSpecObjectException(exceptionMessage + ", property type is " + propertyType, e);
		} catch (InvocationTargetException e) {
			throw new JsonTypeSpecObjectException(exceptionMessage + ", property type is " + propertyType, e);
		} catch (ExceptionInInitializerError e) {
			throw new JsonTypeSpecObjectException(exceptionMessage, e);
		}
	}
	
	/**
	 * Only String, Long, Integer, Float and Double targets are converted; any other target,
	 * including Boolean or a bean class, receives the value unchanged and reflection reports any
	 * mismatch.
	 */
	protected Object getValueToSet(String exceptionMessage, Object value, String propertyType) {
		if (value == null) {
			return null;
		}
		else if (propertyType.equals("java.lang.String")) {
            // Any java.lang value is turned into text, e.g. Integer 42 becomes "42" and Boolean
            // true becomes "true"; JSONObject and JSONArray values are refused.
            if (isPrimitiveType(value.getClass().getName()) == false) {
                throw new JsonTypeSpecObjectException(exceptionMessage + ", trying to convert non-primitive value to String");
            }
			return String.valueOf(value);
		}
		else if (propertyType.equals("java.lang.Long")) {
			if (value.getClass().getName().equals("java.lang.Long")) {
				return value;
			}
			else if (value.getClass().getName().equals("java.lang.Integer")) {
				// Widening Integer to Long loses nothing.
				return new Long(((Integer) value).longValue());
			}
			else {
				throw new JsonTypeSpecObjectException(exceptionMessage + ", trying to convert " + value.getClass().getName() + " value to Long: " + value);
			}
		}
		else if (propertyType.equals("java.lang.Integer")) {
			if (value.getClass().getName().equals("java.lang.Integer")) {
				return value;
			}
			else if (value.getClass().getName().equals("java.lang.Long")) {
				long longValue = ((Long) value).longValue();
				// The round-trip cast detects overflow: 3000000000L casts to -1294967296, which
				// differs, so it is rejected, while 42L passes.
				if (longValue != (int) longValue) {
					throw new JsonTypeSpecObjectException(exceptionMessage + ", value out of range for Integer: " + value);
				}
				return new Integer((int) longValue);
			}
			else {
				throw new JsonTypeSpecObjectException(exceptionMessage + ", trying to convert " + value.getClass().getName() + " value to Long: " + value);
			}
		}
		else if (propertyType.equals("java.lang.Float")) {
			if (value.getClass().getName().equals("java.lang.Float")) {
				return value;
			}
			else if (value.getClass().getName().equals("java.lang.Double")) {
				// Double is rounded to the nearest float; Long values fall through to the error
				// branch for both Float and Double.
				return new Float(((Double) value).floatValue());
			}
			else if (value.getClass().getName().equals("java.lang.Integer")) {
				return new Float(((Integer) value).floatValue());
			}
			else {
				throw new JsonTypeSpecObjectException(exceptionMessage + ", trying to convert " + value.getClass().getName() + " value to Float: " + value);
			}
		}
		else if (propertyType.equals("java.lang.Double")) {
			if (value.getClass().getName().equals("java.lang.Double")) {
				return value;
			}
			else if (value.getClass().getName().equals("java.lang.Float")) {
				return new Double(((Float) value).doubleValue());
			}
			else if (value.getClass().getName().equals("java.lang.Integer")) {
				return new Double(((Integer) value).doubleValue());
			}
			else {
				throw new JsonTypeSpecObjectException(exceptionMessage + ", trying to convert " + value.getClass().getName() + " value to Double: " + value);
			}
		}
		else {
			return value;
		}
	}
	
	/**
	 * getDeclaredMethods has no defined order, so with overloaded setters whichever appears first
	 * wins; a SecurityException gives null and the field path.
	 */
	protected Method getSetterMethod(String property) {
		try {
            String setter = getSetterMethodName(property);
            
            Method[] methods = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(setter)) {
                    return methods[i];
                }
            }
		} 
        catch (SecurityException e) {}

        return null;
	}

	protected String getSetterMethodName(String property) {
        
        // "name" becomes "setName"; underscore names keep their spelling behind a "set_" prefix,
        // e.g. "first_name" becomes "set_first_name".
        if (property.indexOf("_") == -1) {
            return "set" + property.substring(0,1).toUpperCase() + property.substring(1);
        }
        else {
            return "set_" + property;
        }
	}
	
    public static String getFullType(String type) {

        Map<String, String> primitives = new HashMap<String, String>();
        primitives.put("int", "Integer");
        primitives.put("long", "Long");
        primitives.put("float", "Float");
        primitives.put("double", "Double");
        primitives.put("boolean", "Boolean");
        
        // E.g. "boolean" becomes "Boolean" and then "java.lang.Boolean"; "java.util.Date" passes
        // through unchanged.
        String clazz = (primitives.containsKey(type)) ? primitives.get(type) : type;
        
        String[] primitiveClasses = new String[] { "String", "Integer", "Double", "Float", "Long", "Boolean" };
        return (Arrays.asList(primitiveClasses).contains(clazz)) ? ("java.lang." + clazz) : clazz;
    }
    
    /**
     * "Primitive" here means any class under java.lang, so String and Object specs count too.
     */
    public boolean isPrimitiveType() {
        return isPrimitiveType(getType());
    }
    
    protected boolean isPrimitiveType(String type) {
        return type.startsWith("java.lang.");
    }
    
    /**
     * Inner class so the message can name the spec's class; when Class.forName fails in the
     * constructor clazz is still null and "unknown" is shown.
     */
    public class JsonTypeSpecObjectException extends ParserException {
    	public JsonTypeSpecObjectException(String msg) {
    		super("JSONTypeSpecObject (type is " + ((clazz == null) ? "unknown" : clazz.getName()) + "): " + msg);
    	}
    	public JsonTypeSpecObjectException(String msg, Throwable t) {
    		super("JSONTypeSpecObject (type is " + ((clazz == null) ? "unknown" : clazz.getName()) + "): " + msg + ", exception is " + t.getMessage(), t);
    	}
    }
}
