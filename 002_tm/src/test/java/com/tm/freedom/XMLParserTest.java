package com.tm.freedom;

import com.tm.tmutils.FileUtils;
import com.tm.tmutils.StringUtils;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class XMLParserTest extends TestCase {

	private static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!-- top -->\n<list name='n'><item id=\"1\" on=\"no\"/>"
		+ "<item id=\"2\">a &lt;b&gt; &amp;amp; c</item><!--note--><last>x</last></list>\n";

	/**
	 * Job: parse a document into nodes and serialize it back; elements keep their order and
	 * their own attributes, comments keep their place before the next element.
	 */
	public void testParseAndSerialize() throws Exception {
		Document doc = new XMLParser().parse(DOC);
		Element root = doc.getRootElement();

		assertEquals("list", root.getName());
		Node[] items = root.getChildElements("item");
		assertEquals(2, items.length);
		assertEquals(2, items[0].getChildren().length);
		assertEquals("on", items[0].getChildren()[0].getName());
		assertEquals("a <b> &amp; c", items[1].getChildText());
		assertEquals(0, root.getChildElement("last").getChildElements("item").length);

		String expected = "<?xml  version=\"1.0\" encoding=\"UTF-8\"?>\n<!--  top  -->\n"
			+ "<list name=\"n\"><!-- note -->\n<item id=\"1\" on=\"no\"></item>\n"
			+ "<item id=\"2\">a &lt;b&gt; &amp;amp; c</item>\n<last>x</last>\n</list>\n";
		assertEquals(expected, doc.serialize());
	}

	/**
	 * The declaration may carry version, encoding and standalone.
	 */
	public void testDeclarationWithThreeAttributes() throws Exception {
		Document doc = new XMLParser().parse("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<a>x</a>");
		assertEquals("x", doc.getRootElement().getChildText());
		assertEquals("<?xml  version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<a>x</a>\n", doc.serialize());
	}

	/**
	 * A comment may be the last thing in the input.
	 */
	public void testCommentAtEnd() throws Exception {
		Document doc = new XMLParser().parse("<?xml version=\"1.0\"?><a/><!-- end -->");
		assertEquals("a", doc.getRootElement().getName());
	}

	/**
	 * Text that follows a comment is read as text.
	 */
	public void testTextAfterComment() throws Exception {
		Document doc = new XMLParser().parse("<?xml version=\"1.0\"?><a><!-- c -->some text, here.</a>");
		assertEquals("some text, here.", doc.getRootElement().getChildText());
	}

	/**
	 * A text block is decoded once when read and encoded once when written; a decoded '&'
	 * does not start a second entity.
	 */
	public void testEntities() {
		assertEquals("&lt;a href=&quot;x&quot;&gt;&apos;&amp;&apos;&lt;/a&gt;",
			StringUtils.encodeEntities("<a href=\"x\">'&'</a>"));
		assertEquals("<\"'&lt;>&", StringUtils.decodeEntities("&lt;&quot;&apos;&amp;lt;&gt;&amp;"));
		assertEquals("1 &lt; 2", new Text("1 < 2").serialize());
	}

	/**
	 * A file is read whole, in the platform charset, into as many chars as it holds; the
	 * build's "utf-8" run reads it where a character takes more than one byte.
	 */
	public void testReadFile() throws Exception {
		File file = File.createTempFile("read", ".txt");
		file.deleteOnExit();
		byte[] bytes = "J\u00fcrgen \u20ac\n".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		assertEquals(new String(bytes), new String(FileUtils.readFile(file.getPath())));
	}

	/**
	 * An unclosed tag, a missing declaration and input ending inside a tag are refused.
	 */
	public void testParseErrors() {
		String[] bad = { "<?xml version=\"1.0\"?><a><b></a>", "<a>x</a>", "<?xml version=\"1.0\"?><a" };

		for (int i = 0; i < bad.length; i++) {
			try {
				new XMLParser().parse(bad[i]);
				fail("parsed " + bad[i]);
			} catch (Exception e) {
				// expected
			}
		}
	}
}
