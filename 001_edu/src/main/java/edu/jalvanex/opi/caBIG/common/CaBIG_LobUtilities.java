/*
 * Turns Java objects into text for character LOB columns and XML, and back again. An object is
 * serialized, gzip-compressed unless the Uncompressed methods are used, Base64-encoded and wrapped
 * in <![CDATA[...]]>. Each decode method undoes those steps in reverse order. Other helpers read
 * CLOBs into strings, strip characters that XML 1.0 forbids and make Hibernate CLOBs. The class
 * keeps no state, and most failures are printed and give null instead of throwing.
 */
package edu.jalvanex.opi.caBIG.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import java.util.Base64;

public class CaBIG_LobUtilities {

	public String stripNonValidXMLCharacters(String in) {
		StringBuffer out = new StringBuffer(); // Used to hold the output.
		char current; // Used to reference the current character.

		if (in == null || ("".equals(in)))
			return ""; // vacancy test.
		for (int i = 0; i < in.length(); i++) {
			current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught
									// here; it should not happen.
			if ((current == 0x9) || (current == 0xA) || (current == 0xD)
					|| ((current >= 0x20) && (current <= 0xD7FF))
					|| ((current >= 0xE000) && (current <= 0xFFFD)))
				out.append(current);
			else if (Character.isHighSurrogate(current) && (i + 1 < in.length())
					&& Character.isLowSurrogate(in.charAt(i + 1)))
				out.append(current).append(in.charAt(++i));
		}
		return out.toString();
	}

	/**
	 * Reads 1024-char chunks until read returns -1; any exception, including one from a null
	 * reader, is printed to standard output and gives null.
	 */
	public static String convertReader2String(Reader cReader) {
		String result = null;
		try {
			char[] buffer = new char[1024];
			StringBuffer accumulator = new StringBuffer();
			int charactersRead = 0;

			while ((charactersRead = cReader.read(buffer)) != -1) {
				accumulator.append(buffer, 0, charactersRead);
			}
			for (int bdx = 0; bdx < charactersRead; bdx++) {
				accumulator.append(buffer[bdx]);
			}
			result = accumulator.toString();

		} catch (Exception e) {
			System.out.println(e);
		}
		return result;
	}

	public static String convertClob2String(java.sql.Clob clobInData) {
		String stringClob = null;
		try {
			stringClob = convertReader2String(clobInData.getCharacterStream());

		} catch (SQLException e) {
			e.printStackTrace();
			stringClob = null;
		}
		return stringClob;
	}

	public static String convertClob2StringOriginal(
			java.sql.Clob clobInData) {
		String stringClob = null;
		try {
			long i = 1;
			// Clob positions start at 1, so position 1 with the full length returns the whole
			// value; the long length is narrowed to int for getSubString.
			int clobLength = (int) clobInData.length();
			stringClob = clobInData.getSubString(i, clobLength);

		} catch (Exception e) {
			System.out.println(e);
		}
		return stringClob;
	}

	/**
	 * Reads with no class filter, so any class on the classpath can be deserialized.
	 */
	public static Object decodeLob(byte[] bytes) {
		return decodeLob(bytes, null);
	}

	/**
	 * As decodeLob, reading only the classes whose names (of their elements, for arrays)
	 * allowedClasses matches, and primitives; null lets every class through. A refused class is
	 * printed and gives null.
	 */
	public static Object decodeLob(byte[] bytes, final Pattern allowedClasses) {
		Object objectValue = null;
		try {
			String packedValue = new String(bytes);

			// Accepts the output of encodeLob with or without its CDATA wrapper; the text between
			// the prefix and the last ]]> is the Base64 part.
			if (packedValue.startsWith("<![CDATA[")) {
				int cDataEndIdx = packedValue.lastIndexOf("]]>");
				packedValue = packedValue.substring("<![CDATA[".length(),
						cDataEndIdx);
			}
			bytes = org.apache.axis.encoding.Base64.decode(packedValue);

			ByteArrayInputStream reader = new ByteArrayInputStream(bytes);
			GZIPInputStream gzipReader = new GZIPInputStream(reader);
			ObjectInputStream objectReader = new ObjectInputStream(gzipReader) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> type = super.resolveClass(desc);
					Class<?> elementType = type;
					while (elementType.isArray())
						elementType = elementType.getComponentType();
					// matches() must match the whole name, so the pattern java\.lang\..* admits
					// java.lang.Integer or Integer[][] but refuses java.util.Date.
					if (allowedClasses != null && !elementType.isPrimitive() && !allowedClasses.matcher(elementType.getName()).matches())
						throw new InvalidClassException(desc.getName(), "not allowed here");
					return type;
				}
			};
			objectValue = objectReader.readObject();
		} catch (IOException e) {

			// A refused class arrives here too, since InvalidClassException is an IOException, as
			// does input that is not gzip data.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos);
			e.printStackTrace(ps);
			ps.flush();
			System.err.print(bos.toString());
			objectValue = null;

		} catch (ClassNotFoundException e) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bos);
			e.printStackTrace(ps);
			ps.flush();
			System.err.print(bos.toString());
			objectValue = null;
		}
		return objectValue;
	}

	public static String encodeLob(Object value) {
		// Null, or a value whose toString is blank, is not serialized and gives null, so a blank
		// string is stored as null.
		if (value == null || value.toString().trim().length() == 0)
			return null;
		String result = null;
		try {

			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			GZIPOutputStream gzipWriter = new GZIPOutputStream(writer);
			ObjectOutputStream objectWriter = new ObjectOutputStream(gzipWriter);

			objectWriter.writeObject(value);
			objectWriter.flush();
			// Closing the object stream also closes the gzip stream, which writes its trailer; the
			// bytes must be taken after this or they would not decompress.
			objectWriter.close();

			result = wrapWithCData(writer.toByteArray());

			gzipWriter.close();
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inverse of encodeUncompressedLob, with no gzip step. Input that is not serialized data
	 * throws an IOException and comes back as a String of the raw bytes; a missing class gives
	 * null.
	 */
	public static Object decodeUncompressedLob(byte[] bytes) {
		Object objectValue = null;
		try {
			String packedValue = unWrapCData(bytes);
			byte[] objectBytes = packedValue.getBytes();
			String wrappedValue = new String(bytes);
			if (wrappedValue.startsWith("<![CDATA[")) {
				objectBytes = org.apache.axis.encoding.Base64.decode(wrappedValue
						.substring("<![CDATA[".length(), wrappedValue.lastIndexOf("]]>")));
			}

			ByteArrayInputStream reader = new ByteArrayInputStream(objectBytes);

			ObjectInputStream objectReader = new ObjectInputStream(reader);
			objectValue = objectReader.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			objectValue = new String(bytes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return objectValue;
	}

	public static String encodeUncompressedLob(Object value) {
		String result = null;
		try {

			ByteArrayOutputStream writer = new ByteArrayOutputStream();

			ObjectOutputStream objectWriter = new ObjectOutputStream(writer);

			objectWriter.writeObject(value);
			objectWriter.flush();
			objectWriter.close();

			result = wrapWithCData(writer.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Base64 text never contains ]]>, so it cannot end the CDATA section early.
	 */
	public static String wrapWithCData(byte[] x) {
		String bytesAsString = org.apache.axis.encoding.Base64.encode(x);

		bytesAsString = "<![CDATA[" + bytesAsString + "]]>";
		return bytesAsString;
	}

	/**
	 * Input without the wrapper comes back unchanged; wrapped input is Base64-decoded and read as
	 * text in the platform charset.
	 */
	public static String unWrapCData(byte[] x) {
		String packedValue = new String(x);
		if (packedValue.startsWith("<![CDATA[")) {
			int cDataEndIdx = packedValue.lastIndexOf("]]>");
			packedValue = packedValue.substring("<![CDATA[".length(), cDataEndIdx);
			packedValue = new String(org.apache.axis.encoding.Base64
					.decode(packedValue));
		}

		return packedValue;
	}

	public static String wrapWithSunCData(byte[] x) {
		// The MIME encoder breaks output into 76-character lines separated by '\n'; the MIME
		// decoder in unWrapSunCData skips those breaks.
		String bytesAsString = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(x);

		bytesAsString = "<![CDATA[" + bytesAsString + "]]>";
		return bytesAsString;
	}

	public static String unWrapSunCData(byte[] x) {

		String packedValue = new String(x);
		try {
			if (packedValue.startsWith("<![CDATA[")) {
				int cDataEndIdx = packedValue.lastIndexOf("]]>");
				packedValue = packedValue.substring("<![CDATA[".length(),
						cDataEndIdx);

				byte[] buf = Base64.getMimeDecoder().decode(packedValue);
				packedValue = new String(buf);
			}
		} catch (IllegalArgumentException e) {

			// Bad Base64 inside the wrapper gives null instead of an exception.
			e.printStackTrace();
			packedValue = null;
		}
		return packedValue;
	}

	public static Clob convertStringToHibernateClob(String s,
			Session lHibernateSession) {

		return Hibernate.getLobCreator(lHibernateSession).createClob(s);
	}

}
