/*
 * Pulls start and end tags from a ManifestReader, one per next() call, walking the chunk list and
 * skipping other chunk types. The string pool is loaded when next() passes it; names, namespaces
 * and values stay pool indices resolved through string(). A start tag's attributes are decoded
 * into the flat attributes array, which the attribute getters read.
 */
package com.rs.autorun.manifest;

import android.util.TypedValue;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlPullParser over compiled Android XML as aapt writes an APK's AndroidManifest.xml: the string
 * pool (UTF-8 or UTF-16), start and end tags with typed attributes. Set reader, then call next();
 * close() makes it ready for another reader.
 */
public final class BinaryManifestParser implements XmlPullParser {
	/**
	 * Values of the 16-bit type field that opens every chunk header; the whole file must be one
	 * CHUNK_XML chunk.
	 */
	private static final int CHUNK_XML = 0x0003, CHUNK_STRING_POOL = 0x0001,
			CHUNK_START_TAG = 0x0102, CHUNK_END_TAG = 0x0103;
	/**
	 * Bit in the string pool's flags word that marks UTF-8 strings; when clear they are UTF-16.
	 */
	private static final int UTF8_FLAG = 1 << 8;
	private static final int ATTRIBUTE_LENGTH = 5;

	/**
	 * Must be set before next(), which otherwise throws; close() clears it.
	 */
	public ManifestReader reader;
	/**
	 * The start tag's attributes, ATTRIBUTE_LENGTH ints each: namespace, name and raw value (string
	 * indices, -1 for none), the value's type (TypedValue.TYPE_*) and its data.
	 */
	public int[] attributes = new int[0];

	private String[] strings;
	/**
	 * position is the offset of the next chunk, with 0 meaning the header is unread; name is the
	 * current tag's name as a string index.
	 */
	private int position, end, event, name;

	public BinaryManifestParser() {
		close();
	}

	public void close() {
		reader = null;
		strings = null;
		attributes = new int[0];
		position = end = 0;
		event = START_DOCUMENT;
	}

	@Override
	public int next() throws XmlPullParserException {
		if (reader == null) {
			throw new XmlPullParserException("no input");
		}
		try {
			// On the first call only, checks the header type, skips the header by its own size and
			// caps end at the data present: a declared 2000 bytes over 1500 gives end 1500.
			if (position == 0) {
				if (reader.getShort(0) != CHUNK_XML) {
					throw new XmlPullParserException("not a binary XML file");
				}
				position = reader.getShort(2);
				end = Math.min(reader.getInt(4), reader.size());
			}
			// Drops the previous tag's attributes so they never carry over to a later event.
			attributes = new int[0];
			while (position < end) {
				int chunk = position, type = reader.getShort(chunk);
				// Chunk header: type at offset 0, header size at 2, total size at 4; ext is where
				// the chunk's body starts after the header.
				int ext = chunk + reader.getShort(chunk + 2), size = reader.getInt(chunk + 4);
				// A size of zero or less would leave position unchanged and repeat the same chunk
				// forever.
				if (size <= 0) {
					throw new XmlPullParserException("bad chunk size at " + chunk);
				}
				// Advanced before the chunk is handled, so the next call resumes after a tag that
				// returns here.
				position += size;
				if (type == CHUNK_STRING_POOL) {
					readStrings(chunk);
				} else if (type == CHUNK_START_TAG || type == CHUNK_END_TAG) {
					name = reader.getInt(ext + 4);
					if (type == CHUNK_END_TAG) {
						return event = END_TAG;
					}
					readAttributes(ext);
					return event = START_TAG;
				}
				// other chunks (namespaces, text, the resource map) hold nothing a caller reads
			}
			return event = END_DOCUMENT;
		} catch (IndexOutOfBoundsException e) {
			throw new XmlPullParserException("truncated binary XML");
		}
	}

	private void readStrings(int chunk) {
		// Pool header: string count at 8, flags at 16, strings start at 20; each offset table
		// entry is relative to that start.
		int count = reader.getInt(chunk + 8);
		boolean utf8 = (reader.getInt(chunk + 16) & UTF8_FLAG) != 0;
		int offsets = chunk + reader.getShort(chunk + 2), data = chunk + reader.getInt(chunk + 20);
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int p = data + reader.getInt(offsets + 4 * i);
			if (utf8) {
				// the length in UTF-16 units comes first and is skipped, then the length in bytes
				p += (reader.getByte(p) & 0x80) != 0 ? 2 : 1;
				int length = reader.getByte(p++);
				// A length with its high bit set takes a second byte: 0x81 then 0x05 gives 0x105,
				// 261 bytes.
				if ((length & 0x80) != 0) {
					length = (length & 0x7f) << 8 | reader.getByte(p++);
				}
				strings[i] = reader.getString(p, length, StandardCharsets.UTF_8);
			} else {
				int length = reader.getShort(p);
				p += 2;
				// Likewise a UTF-16 length with bit 15 set takes a second 16-bit unit: 0x8001 then
				// 0x0002 gives 65538 units, read as twice that many bytes.
				if ((length & 0x8000) != 0) {
					length = (length & 0x7fff) << 16 | reader.getShort(p);
					p += 2;
				}
				strings[i] = reader.getString(p, length * 2, StandardCharsets.UTF_16LE);
			}
		}
	}

	private void readAttributes(int ext) {
		// Tag body: records start at ext plus the short at 8, each is the short at 10 bytes long,
		// and the short at 12 counts them; records are stepped by that declared size, so slot 10
		// is record 2 at start + 2 * size.
		int start = ext + reader.getShort(ext + 8), size = reader.getShort(ext + 10);
		attributes = new int[reader.getShort(ext + 12) * ATTRIBUTE_LENGTH];
		for (int i = 0; i < attributes.length; i += ATTRIBUTE_LENGTH) {
			int p = start + i / ATTRIBUTE_LENGTH * size;
			attributes[i] = reader.getInt(p);
			attributes[i + 1] = reader.getInt(p + 4);
			attributes[i + 2] = reader.getInt(p + 8);
			attributes[i + 3] = reader.getByte(p + 15); // Res_value: size, res0, dataType
			attributes[i + 4] = reader.getInt(p + 16);
		}
	}

	private String string(int index) {
		// Null for -1, for any index outside the pool, or before a pool was read; callers take
		// null as no value.
		return strings != null && index >= 0 && index < strings.length ? strings[index] : null;
	}

	/** Index of the attribute with this namespace (null for any) and name, or -1. */
	public int findAttribute(String namespace, String name) {
		// Outside a start tag the count is -1, so nothing matches; a namespace of "" matches
		// attributes without one, since getAttributeNamespace reports those as "".
		for (int i = 0; i < getAttributeCount(); i++) {
			if (name.equals(getAttributeName(i))
					&& (namespace == null || namespace.equals(getAttributeNamespace(i)))) {
				return i;
			}
		}
		return -1;
	}

	public int getAttributeOffset(int index) {
		if (index < 0 || index >= getAttributeCount()) {
			throw new IndexOutOfBoundsException("attribute " + index);
		}
		return index * ATTRIBUTE_LENGTH;
	}

	@Override
	public int getAttributeCount() {
		return event == START_TAG ? attributes.length / ATTRIBUTE_LENGTH : -1;
	}

	@Override
	public String getAttributeNamespace(int index) {
		String uri = string(attributes[getAttributeOffset(index)]);
		return uri == null ? "" : uri;
	}

	@Override
	public String getAttributeName(int index) {
		return string(attributes[getAttributeOffset(index) + 1]);
	}

	/** The raw string when aapt kept one, else the typed value as TypedValue.coerceToString gives it. */
	@Override
	public String getAttributeValue(int index) {
		int offset = getAttributeOffset(index);
		int type = attributes[offset + 3], data = attributes[offset + 4];
		String raw = string(attributes[offset + 2]);
		if (raw != null) {
			return raw;
		}
		// By type: a reference with data 5 reads "@5", a hex int 255 reads "0xff", a boolean is
		// "true" for any nonzero data, and TYPE_STRING data is itself a pool index.
		switch (type) {
		case TypedValue.TYPE_REFERENCE:
			return "@" + data;
		case TypedValue.TYPE_ATTRIBUTE:
			return "?" + data;
		case TypedValue.TYPE_STRING:
			return string(data);
		case TypedValue.TYPE_FLOAT:
			return Float.toString(Float.intBitsToFloat(data));
		case TypedValue.TYPE_INT_HEX:
			return "0x" + Integer.toHexString(data);
		case TypedValue.TYPE_INT_BOOLEAN:
			return data != 0 ? "true" : "false";
		default:
			// Color types print as # and hex; any other type, such as a decimal int 8, prints in
			// decimal as "8".
			return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT
					? "#" + Integer.toHexString(data) : Integer.toString(data);
		}
	}

	@Override
	public String getAttributeValue(String namespace, String name) {
		int index = findAttribute(namespace, name);
		return index == -1 ? null : getAttributeValue(index);
	}

	@Override
	public int getEventType() {
		return event;
	}

	@Override
	public String getName() {
		return event == START_TAG || event == END_TAG ? string(name) : null;
	}

	@Override
	public String getAttributeType(int index) {
		return "CDATA";
	}

	@Override
	public boolean isAttributeDefault(int index) {
		return false;
	}

	@Override
	public int nextToken() throws XmlPullParserException {
		return next();
	}

	@Override
	public boolean isEmptyElementTag() {
		return false;
	}

	@Override
	public int getColumnNumber() {
		return -1;
	}

	@Override
	public boolean getFeature(String name) {
		// Only namespace processing reports as on, since every attribute carries its namespace and
		// name apart.
		return FEATURE_PROCESS_NAMESPACES.equals(name);
	}

	@Override
	public Object getProperty(String name) {
		return null;
	}

	@Override
	public String getInputEncoding() {
		return null;
	}

	// Not used here: input comes through reader, and no caller needs the rest.
	@Override
	public void setFeature(String name, boolean state) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setProperty(String name, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setInput(Reader in) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setInput(InputStream inputStream, String inputEncoding) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void defineEntityReplacementText(String entityName, String replacementText) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNamespaceCount(int depth) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNamespacePrefix(int pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNamespaceUri(int pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void require(int type, String namespace, String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String nextText() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int nextTag() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAttributePrefix(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNamespace() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPrefix() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNamespace(String prefix) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getText() {
		throw new UnsupportedOperationException();
	}

	@Override
	public char[] getTextCharacters(int[] holderForStartAndLength) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isWhitespace() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDepth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLineNumber() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPositionDescription() {
		throw new UnsupportedOperationException();
	}
}
