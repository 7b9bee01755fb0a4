/*
 * Deep copy by serializing the object to an in-memory byte array and reading it back. Every object
 * reachable from it must be Serializable or writeObject throws, and transient fields come back
 * with default values.
 */
package com.mellenor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通过序列化深拷贝对象
 */
public class CloneUtils {

	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T copy(T obj) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		// Closing flushes the stream, so the byte array is complete before it is read.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
		return (T) ois.readObject();
	}
}
