/*
 * Tests BinaryManifestParser on compiled Android XML: a real AndroidManifest.xml read from a test
 * APK, a UTF-8 compiled resource, and input that is not valid binary XML. Each test builds the
 * parser through open and then walks events with next; receivers turns that walk into receiver
 * lines, each followed by its indented action names. Bad input must surface as
 * XmlPullParserException.
 */
package com.rs.autorun.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Test data: manifest/boot.apk is `aapt package -M AndroidManifest.xml -I framework-res.apk -F
 * boot.apk` (UTF-16 string pool) of a manifest for package com.example.boot, label "Bööt", an
 * activity .Main with action MAIN, receivers .Boot (enabled="false"; BOOT_COMPLETED,
 * USER_PRESENT), Plain, and org.other.Full (CONNECTIVITY_CHANGE). manifest/utf8.axml is aapt2's
 * compiled res/xml (UTF-8 string pool) of a receiver "Bööt" (enabled="true") with one action whose
 * name is 139 characters long.
 */
public class BinaryManifestParserTest {
	/**
	 * Namespace for the android: attributes; an attribute without a prefix, such as package, is
	 * looked up with null instead.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/** Set up as ReceiverScanner.openJarManifest does. */
	private static BinaryManifestParser open(InputStream stream) throws IOException {
		BinaryManifestParser parser = new BinaryManifestParser();
		// close runs while the parser has no reader yet, and only then is the reader field set, in
		// the same order as the scanner.
		parser.close();
		parser.reader = new ManifestReader(stream);
		return parser;
	}

	/** The receivers, their enabled flags and actions, read the way ReceiverScanner reads them. */
	private static List<String> receivers(BinaryManifestParser parser) throws Exception {
		List<String> found = new ArrayList<String>();
		// True between a receiver's start and end tags, so action tags under activities, such as
		// .Main's MAIN, are not listed.
		boolean inReceiver = false;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("receiver")) {
				inReceiver = true;
				boolean enabled = true;
				int index = parser.findAttribute(ANDROID, "enabled");
				if (index != -1) {
					int offset = parser.getAttributeOffset(index);
					// getAttributeOffset gives where one attribute starts in attributes; only when
					// the word at offset + 3 lies in 16..31 does the word at offset + 4 decide,
					// zero meaning false, so .Boot's enabled="false" yields false while any other
					// type keeps the default true.
					if (parser.attributes[offset + 3] >= 16 && parser.attributes[offset + 3] <= 31) {
						enabled = parser.attributes[offset + 4] != 0;
					}
				}
				found.add(parser.getAttributeValue(ANDROID, "name") + " enabled=" + enabled);
			} else if (event == XmlPullParser.START_TAG && parser.getName().equals("action")
					&& inReceiver) {
				found.add("  " + parser.getAttributeValue(ANDROID, "name"));
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("receiver")) {
				inReceiver = false;
			}
		}
		return found;
	}

	@Test
	public void readsReceiversAndActionsFromAaptApk() throws Exception {
		File apk = new File(getClass().getResource("/manifest/boot.apk").toURI());
		try (JarFile jar = new JarFile(apk);
				InputStream stream = jar.getInputStream(jar.getEntry("AndroidManifest.xml"))) {
			BinaryManifestParser parser = open(stream);
			assertEquals(XmlPullParser.START_TAG, parser.next());
			assertEquals("manifest", parser.getName());
			assertEquals("com.example.boot", parser.getAttributeValue(null, "package"));
			assertEquals("3", parser.getAttributeValue(ANDROID, "versionCode"));
			// A name looked up under a namespace it does not carry gives null: package has no
			// namespace.
			assertEquals(null, parser.getAttributeValue(ANDROID, "package"));
			assertEquals(XmlPullParser.START_TAG, parser.next());
			// The next start tag carries the label; its ö characters test non-ASCII decoding from
			// the UTF-16 pool.
			assertEquals("Bööt", parser.getAttributeValue(ANDROID, "label"));

			// .Main's MAIN action is an activity's, so it is not listed.
			assertEquals(Arrays.asList(".Boot enabled=false",
					"  android.intent.action.BOOT_COMPLETED",
					"  android.intent.action.USER_PRESENT",
					"Plain enabled=true",
					"org.other.Full enabled=true",
					"  android.net.conn.CONNECTIVITY_CHANGE"), receivers(parser));
			assertEquals(XmlPullParser.END_DOCUMENT, parser.next());
		}
	}

	@Test
	public void decodesUtf8StringPool() throws Exception {
		BinaryManifestParser parser = open(getClass().getResourceAsStream("/manifest/utf8.axml"));
		StringBuilder action = new StringBuilder("com.example.action.");
		// 19 characters of prefix plus 30 times LONG gives 139 characters, more than 127, so the
		// length needs the UTF-8 pool's two-byte length form.
		for (int i = 0; i < 30; i++) {
			action.append("LONG");
		}
		assertEquals(Arrays.asList("Bööt enabled=true", "  " + action), receivers(parser));
	}

	@Test
	public void rejectsTextAndTruncatedXml() throws Exception {
		byte[] text = "<manifest package=\"a.b\"/>".getBytes("UTF-8");
		byte[] truncated;
		try (JarFile jar = new JarFile(new File(getClass().getResource("/manifest/boot.apk").toURI()))) {
			// Only the first 1000 bytes of the real manifest, so its chunks run past the end of
			// the data.
			truncated = Arrays.copyOf(jar.getInputStream(jar.getEntry("AndroidManifest.xml"))
					.readAllBytes(), 1000);
		}
		for (byte[] data : Arrays.asList(text, truncated)) {
			try {
				receivers(open(new ByteArrayInputStream(data)));
				// The length tells the inputs apart: 25 for the text, 1000 for the truncated copy.
				fail("parsed " + data.length + " bytes");
			} catch (XmlPullParserException expected) {
				// Both must fail as XmlPullParserException, not as IOException or a runtime
				// exception.
				assertTrue(expected.getMessage().contains("binary XML"));
			}
		}
		try {
			// A parser with no reader must throw XmlPullParserException too; its message is not
			// checked.
			new BinaryManifestParser().next();
			fail("parsed without a reader");
		} catch (XmlPullParserException expected) {
		}
	}
}
