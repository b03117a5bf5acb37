package net.milerel.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utility class to provide a deep copy of an object.
 */
public class DeepCloner {

	/**
	 * Deep copy by serializing into a byte array and reading it back. The object and everything it
	 * references must be serializable, or a RuntimeException wrapping the cause is thrown.
	 */
	public static Object clone(Object obj2DeepCopy) {

		ObjectOutputStream out = null;
		ObjectInputStream in = null;

		try {
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   out = new ObjectOutputStream(bos);   
		   out.writeObject(obj2DeepCopy);
		   // Flush first so that the buffered object data is in bos before toByteArray() is
		   // called.
		   out.flush();

		   ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		   in = new ObjectInputStream(bis);
		   return in.readObject();

		  } 
		  catch (Exception e) {

		    System.out.println("Exception!! "+e.toString()); 

		    throw new RuntimeException(e);
		  } 
		  finally {
		    try {
		      // a stream may not exist yet if copying failed early
		      if (out != null) out.close();
		      if (in != null) in.close();
		    } 
		    catch (Exception e) 
		          { 
		            throw new RuntimeException(e);
		          }
		  }
		} // clone()

} // class DeepCloner
