package PrineTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import JPICSDK.PrineTroOwnerInterface;
import ListingSite.SiteServer;

public class PerformanceShowDriverTest {
	private static Validator validator_;

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the system choose a free port, so the base URL can only be built after
		// construction, from getPort.
		SiteServer site = new SiteServer(0);
		Thread thread = new Thread(site);
		// run accepts connections in an endless loop, so a daemon thread keeps the server from
		// holding the JVM open once the tests end.
		thread.setDaemon(true);
		thread.start();
		System.setProperty("PerformanceShowDriver.baseUrl", "http://127.0.0.1:" + site.getPort() + "/performNexhibit/exhibit");
		validator_ = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(PerformanceShowDriverTest.class.getResource("/PerformanceShowDriver.xsd")).newValidator();
	}

	/**
	 * The driver calls onResponse on its own thread; countDown comes after both fields are
	 * written, and a successful await makes those writes visible to the waiting test.
	 */
	static class Owner implements PrineTroOwnerInterface {
		CountDownLatch done = new CountDownLatch(1);
		String uri;
		Document document;

		public void onResponse(String uri, Document document) {
			this.uri = uri;
			this.document = document;
			done.countDown();
		}
	}

	// Requests uri as the host does and returns the document, checked against the schema it names.
	private static Document fetch(String uri) throws Exception {
		PerformanceShowDriver driver = new PerformanceShowDriver();
		Owner owner = new Owner();
		driver.setOwner(owner);
		assertTrue(driver.request(uri));
		// The bounded wait makes a driver that never calls back fail the assertion instead of
		// hanging the run.
		assertTrue(owner.done.await(30, TimeUnit.SECONDS));
		assertEquals(uri, owner.uri);
		StringWriter xml = new StringWriter();
		// The document is written out as text and read back, so the schema check sees the same XML
		// a serializer would produce.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(owner.document), new StreamResult(xml));
		validator_.validate(new StreamSource(new StringReader(xml.toString())));
		return owner.document;
	}

	// Each element named name as one line: its type, then each child's name, src and text.
	private static List<String> fields(Document document, String name) {
		List<String> fields = new ArrayList<String>();
		NodeList elements = document.getElementsByTagName(name);
		for(int i = 0; i < elements.getLength(); i++) {
			// getAttribute gives an empty string when type is absent, so info lines start with
			// "|". An info_detail with no type and no children gives "", as the
			// missing-performance case expects.
			String line = ((Element) elements.item(i)).getAttribute("type");
			for(Node child = elements.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
				// Each child must be an element; a text node between children, such as whitespace,
				// would make this cast throw.
				Element field = (Element) child;
				// An img child with src /upload/poster/햄릿.jpg and text 햄릿 becomes
				// "|img[/upload/poster/햄릿.jpg]=햄릿"; children without src get no brackets.
				line += "|" + field.getNodeName() + (field.hasAttribute("src") ? "[" + field.getAttribute("src") + "]" : "")
						+ "=" + field.getTextContent();
			}
			fields.add(line);
		}
		return fields;
	}

	@Test
	public void listGivesEachPerformanceOfTheSearch() throws Exception {
		assertEquals(Arrays.asList(
				"|detail_uri=/A000/101|img[/upload/poster/햄릿.jpg]=햄릿|depart=연극|title=햄릿"
						+ "|term=2026.12.01 ~ 2026.12.31|place=대학로 예술극장|contents=셰익스피어의 비극을 새롭게 만나는 무대",
				"|detail_uri=/A000/102|img[/upload/poster/햄릿_리턴즈.jpg]=햄릿 리턴즈|depart=연극|title=햄릿 리턴즈"
						+ "|term=2026.12.10 ~ 2027.01.10|place=아르코 소극장|contents=복수극 그 뒤의 이야기를 그린 창작극"),
				fields(fetch("/목록/20261201/31/연극/서울/전체/제목/햄릿/1"), "info"));
	}

	// 전체 leaves the category open, 내용 searches the contents, and the last segment picks the page.
	@Test
	public void listSearchesEveryCategoryByContentsPageByPage() throws Exception {
		List<String> found = fields(fetch("/목록/20261201/31/전체/전체/전체/내용/햄릿/2"), "info");
		assertEquals(1, found.size());
		assertTrue(found.get(0).startsWith("|detail_uri=/C000/301|"));
	}

	@Test
	public void detailGivesEveryFieldWithoutScript() throws Exception {
		assertEquals(Arrays.asList(
				"|title=햄릿 리턴즈|img[/upload/poster/햄릿_리턴즈.jpg]=햄릿 리턴즈|depart=연극|place=아르코 소극장"
						+ "|term=2026.12.10 ~ 2027.01.10|ticket=25,000원|telephone=02-741-1002|contents=복수극 그 뒤의 이야기를 그린 창작극"),
				fields(fetch("/세부사항/A000/102"), "info_detail"));
		// A performance that the site lacks still gets an answer, with an empty info_detail.
		assertEquals(Arrays.asList(""), fields(fetch("/세부사항/A000/999"), "info_detail"));
	}

	@Test
	public void optionsGiveTheSearchFormsChoices() throws Exception {
		assertEquals(Arrays.asList("분야|option=전체|option=연극|option=음악|option=무용"), fields(fetch("/항목/분야"), "info"));
		assertEquals(Arrays.asList("지역|option=전체|option=서울|option=부산"), fields(fetch("/항목/지역"), "info"));
		assertEquals(Arrays.asList("부산|option=전체|option=해운대구|option=중구"), fields(fetch("/항목/부산"), "info"));
	}

	@Test
	public void requestTakesOneRequestAtATimeAndAnswersAnUnknownKindWithNull() throws Exception {
		final PerformanceShowDriver driver = new PerformanceShowDriver();
		// No owner is set yet, and request is expected to refuse.
		assertFalse(driver.request("/항목/분야"));

		final List<Boolean> again = new ArrayList<Boolean>();
		Owner owner = new Owner() {
			public void onResponse(String uri, Document document) {
				// The first request is still running while its owner is called.
				again.add(driver.request("/항목/분야"));
				super.onResponse(uri, document);
			}
		};
		driver.setOwner(owner);
		assertTrue(driver.request("/모름"));
		assertTrue(owner.done.await(30, TimeUnit.SECONDS));
		assertEquals("/모름", owner.uri);
		assertNull(owner.document);
		assertEquals(Arrays.asList(false), again);

		// A site that cannot be reached is answered with null too.
		String site = System.getProperty("PerformanceShowDriver.baseUrl");
		// Binding port 0 and closing the socket gives a port that is most likely free, so a
		// connection to it should be refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("PerformanceShowDriver.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/performNexhibit/exhibit");
		try {
			PerformanceShowDriver unreached = new PerformanceShowDriver();
			Owner down = new Owner();
			unreached.setOwner(down);
			assertTrue(unreached.request("/항목/분야"));
			assertTrue(down.done.await(30, TimeUnit.SECONDS));
			assertNull(down.document);
		} finally {
			System.setProperty("PerformanceShowDriver.baseUrl", site);
		}
	}
}
