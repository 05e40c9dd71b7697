/*
 * Static helpers: a log-friendly class name, and a pair of calls that store and load one object
 * with Java serialization in a private file. Both calls lock on the class, so a read through them
 * never overlaps a write through them.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class Utils {

	private Utils() {
	}

	/** The class name without its package, e.g. "FlexionPayImpl$3", for the logs. */
	static String className(Object o) {
		if (o == null) {
			return "null";
		}
		String name = o.getClass().getName();
		// For "a.b.FlexionPayImpl$3", lastIndexOf gives 3 and the result is "FlexionPayImpl$3". A
		// class in the default package gives -1, so adding one keeps the whole name.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** Writes the object with Java serialization to a file of the app's internal storage. */
	static synchronized void persistObject(Context context, String fileName, Object data) throws IOException {
		// MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}

	/**
	 * @throws java.io.FileNotFoundException when nothing was written to the file yet
	 */
	static synchronized Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
