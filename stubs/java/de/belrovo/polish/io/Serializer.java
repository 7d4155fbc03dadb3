/*
 * serialize and deserialize handle the tags in one shared order, so each value is read back by the
 * case that matches the tag it was written with. Object fields are matched by a key made of the
 * declaring class and the field name, so a field that is no longer declared is read and then
 * skipped.
 */
package de.belrovo.polish.io;

import de.belrovo.polish.android.lcdui.Image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.io.Serializer: writes an object graph
 * to a DataOutputStream and reads it back. Each value starts with a one-byte tag. Handled: null,
 * String, the boxed primitives, Vector (nested, mixed), Calendar (time zone and time), arrays (any
 * component type), Image (width, height and ARGB pixels), Externalizable objects (class name, then
 * their own write; read back through their public no-argument constructor and read), and other
 * objects that are de.belrovo.polish.io.Serializable or of an application class (not java.*,
 * javax.*, android.*, ...): class name, then each non-static, non-transient field by name with its
 * value, set back by reflection on an instance made without running a constructor when there is no
 * no-argument one. Any other type gives an IOException. Shared references are written once per use.
 */
public final class Serializer {

	private static final byte NULL = 0;
	private static final byte STRING = 1;
	private static final byte INTEGER = 2;
	private static final byte LONG = 3;
	private static final byte FLOAT = 4;
	private static final byte DOUBLE = 5;
	private static final byte BOOLEAN = 6;
	private static final byte BYTE = 7;
	private static final byte SHORT = 8;
	private static final byte CHARACTER = 9;
	private static final byte VECTOR = 10;
	private static final byte CALENDAR = 11;
	private static final byte BYTES = 12;
	private static final byte ARRAY = 13;
	private static final byte IMAGE = 14;
	private static final byte EXTERNALIZABLE = 15;
	private static final byte FIELDS = 16;

	private static final String[] SYSTEM_PACKAGES = { "java.", "javax.", "jdk.", "sun.", "android.",
			"androidx.", "dalvik.", "com.android.", "org.xmlpull." };
	private static final Class[] PRIMITIVES = { int.class, long.class, float.class, double.class,
			boolean.class, byte.class, short.class, char.class };

	private Serializer() {
	}

	public static void serialize(Object object, DataOutputStream out) throws IOException {
		if (object == null) {
			out.writeByte(NULL);
		} else if (object instanceof String) {
			out.writeByte(STRING);
			writeString((String) object, out);
		} else if (object instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt(((Integer) object).intValue());
		} else if (object instanceof Long) {
			out.writeByte(LONG);
			out.writeLong(((Long) object).longValue());
		} else if (object instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat(((Float) object).floatValue());
		} else if (object instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble(((Double) object).doubleValue());
		} else if (object instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean(((Boolean) object).booleanValue());
		} else if (object instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte(((Byte) object).byteValue());
		} else if (object instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort(((Short) object).shortValue());
		} else if (object instanceof Character) {
			out.writeByte(CHARACTER);
			out.writeChar(((Character) object).charValue());
		} else if (object instanceof Vector) {
			Vector vector = (Vector) object;
			out.writeByte(VECTOR);
			out.writeInt(vector.size());
			for (int i = 0; i < vector.size(); i++) {
				serialize(vector.elementAt(i), out);
			}
		} else if (object instanceof Calendar) {
			Calendar calendar = (Calendar) object;
			out.writeByte(CALENDAR);
			writeString(calendar.getTimeZone().getID(), out);
			out.writeLong(calendar.getTimeInMillis());
		} else if (object instanceof byte[]) {
			byte[] bytes = (byte[]) object;
			out.writeByte(BYTES);
			out.writeInt(bytes.length);
			out.write(bytes);
		} else if (object.getClass().isArray()) {
			int length = Array.getLength(object);
			out.writeByte(ARRAY);
			writeString(object.getClass().getComponentType().getName(), out);
			out.writeInt(length);
			for (int i = 0; i < length; i++) {
				serialize(Array.get(object, i), out);
			}
		} else if (object instanceof Image) {
			Image image = (Image) object;
			int width = image.getWidth();
			int height = image.getHeight();
			int[] argb = new int[width * height];
			image.getRGB(argb, 0, width, 0, 0, width, height);
			out.writeByte(IMAGE);
			out.writeInt(width);
			out.writeInt(height);
			for (int i = 0; i < argb.length; i++) {
				out.writeInt(argb[i]);
			}
		} else if (object instanceof Externalizable) {
			out.writeByte(EXTERNALIZABLE);
			writeString(object.getClass().getName(), out);
			((Externalizable) object).write(out);
		} else if (object instanceof Serializable || !isSystemClass(object.getClass())) {
			List fields = fieldsOf(object.getClass());
			out.writeByte(FIELDS);
			writeString(object.getClass().getName(), out);
			out.writeInt(fields.size());
			for (int i = 0; i < fields.size(); i++) {
				Field field = (Field) fields.get(i);
				writeString(key(field), out);
				try {
					serialize(field.get(object), out);
				} catch (IllegalAccessException e) {
					throw new IOException("cannot read field " + key(field) + ": " + e);
				}
			}
		} else {
			throw new IOException("cannot serialize " + object.getClass().getName());
		}
	}

	public static Object deserialize(DataInputStream in) throws IOException {
		byte tag = in.readByte();
		switch (tag) {
		case NULL:
			return null;
		case STRING:
			return readString(in);
		case INTEGER:
			return Integer.valueOf(in.readInt());
		case LONG:
			return Long.valueOf(in.readLong());
		case FLOAT:
			return Float.valueOf(in.readFloat());
		case DOUBLE:
			return Double.valueOf(in.readDouble());
		case BOOLEAN:
			return Boolean.valueOf(in.readBoolean());
		case BYTE:
			return Byte.valueOf(in.readByte());
		case SHORT:
			return Short.valueOf(in.readShort());
		case CHARACTER:
			return Character.valueOf(in.readChar());
		case VECTOR: {
			int size = in.readInt();
			Vector vector = new Vector(size);
			for (int i = 0; i < size; i++) {
				vector.addElement(deserialize(in));
			}
			return vector;
		}
		case CALENDAR: {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(readString(in)));
			calendar.setTimeInMillis(in.readLong());
			return calendar;
		}
		case BYTES: {
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		}
		case ARRAY: {
			Class component = classOf(readString(in));
			int length = in.readInt();
			Object array = Array.newInstance(component, length);
			for (int i = 0; i < length; i++) {
				try {
					Array.set(array, i, deserialize(in));
				} catch (IllegalArgumentException e) {
					throw new IOException("bad array element: " + e);
				}
			}
			return array;
		}
		case IMAGE: {
			int width = in.readInt();
			int height = in.readInt();
			int[] argb = new int[width * height];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = in.readInt();
			}
			return Image.createRGBImage(argb, width, height, true);
		}
		case EXTERNALIZABLE: {
			Class type = classOf(readString(in));
			if (!Externalizable.class.isAssignableFrom(type)) {
				throw new IOException(type.getName() + " is not Externalizable");
			}
			Externalizable object;
			try {
				object = (Externalizable) type.getConstructor().newInstance();
			} catch (Exception e) {
				throw new IOException("cannot create " + type.getName() + ": " + e);
			}
			object.read(in);
			return object;
		}
		case FIELDS: {
			Class type = classOf(readString(in));
			Object object = allocate(type);
			Map fields = new HashMap();
			List list = fieldsOf(type);
			for (int i = 0; i < list.size(); i++) {
				fields.put(key((Field) list.get(i)), list.get(i));
			}
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = readString(in);
				Object value = deserialize(in);
				Field field = (Field) fields.get(key);
				if (field != null) {
					try {
						field.set(object, value);
					} catch (Exception e) {
						throw new IOException("cannot set field " + key + ": " + e);
					}
				}
			}
			return object;
		}
		default:
			throw new IOException("unknown serialization tag " + tag);
		}
	}

	private static void writeString(String s, DataOutputStream out) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("bad string length " + length);
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static boolean isSystemClass(Class type) {
		String name = type.getName();
		for (int i = 0; i < SYSTEM_PACKAGES.length; i++) {
			if (name.startsWith(SYSTEM_PACKAGES[i])) {
				return true;
			}
		}
		return false;
	}

	/** The instance fields to store, from the class up to its topmost stored superclass, by name. */
	private static List fieldsOf(Class type) {
		List result = new ArrayList();
		for (Class c = type; c != null && c != Object.class && !isSystemClass(c); c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				int modifiers = declared[i].getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !declared[i].isSynthetic()) {
					declared[i].setAccessible(true);
					result.add(declared[i]);
				}
			}
		}
		result.sort(new Comparator() {
			public int compare(Object a, Object b) {
				return key((Field) a).compareTo(key((Field) b));
			}
		});
		return result;
	}

	private static String key(Field field) {
		return field.getDeclaringClass().getName() + "#" + field.getName();
	}

	private static Class classOf(String name) throws IOException {
		for (int i = 0; i < PRIMITIVES.length; i++) {
			if (PRIMITIVES[i].getName().equals(name)) {
				return PRIMITIVES[i];
			}
		}
		try {
			return Class.forName(name, true, Serializer.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IOException("unknown class " + name);
		}
	}

	/** A new instance through the no-argument constructor, or without any constructor if there is none. */
	private static Object allocate(Class type) throws IOException {
		try {
			Constructor constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException e) {
			// no such constructor: allocated below
		} catch (Exception e) {
			throw new IOException("cannot create " + type.getName() + ": " + e);
		}
		try {
			Class unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
			return allocateInstance.invoke(theUnsafe.get(null), type);
		} catch (Exception e) {
			throw new IOException("cannot create " + type.getName() + ": " + e);
		}
	}
}
