package jp.co.bratetor.location.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies objects by serialization, so the copy shares no state with the original.
 */
public class CopyUtil {

	/**
	 * Writes the object out and reads it back; transient fields come back empty.
	 * @param object a Serializable object
	 * @return the deep copy
	 */
	public static Object deepCopy(Object object) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// Everything reachable from the object must be Serializable, or writeObject throws
		// NotSerializableException.
		oos.writeObject(object);
		// Closing flushes the buffered object stream, so toByteArray below holds the whole object.
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		return ois.readObject();
	}
}
