// Example that plays the host program: it creates the driver, sets itself as the owner, requests each
// URI of its command line in turn and prints each document it receives as indented XML in UTF-8.
package HostExample;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import JPICSDK.PrineTroOwnerInterface;
import PrineTro.PerformanceShowDriver;

public class HostExample implements PrineTroOwnerInterface {
	private CountDownLatch done_;
	private Document document_;
	private Thread worker_;

	public void onResponse(String uri, Document document) {
		worker_ = Thread.currentThread();
		document_ = document;
		done_.countDown();
	}

	public static void main(String[] args) throws Exception {
		HostExample host = new HostExample();
		PerformanceShowDriver driver = new PerformanceShowDriver();
		driver.setOwner(host);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

		for(String uri : args) {
			host.done_ = new CountDownLatch(1);
			if(driver.request(uri) == false) {
				System.out.println(uri + ": request returned false");
			}
			// The wait has a limit, so that a driver that never answers does not stop the example.
			else if(host.done_.await(30, TimeUnit.SECONDS) == false) {
				System.out.println(uri + ": no response in 30 seconds");
			}
			else {
				// The driver takes the next request only once its thread has ended.
				host.worker_.join();
				if(host.document_ == null) {
					System.out.println(uri + ": the document is null");
				}
				else {
					transformer.transform(new DOMSource(host.document_), new StreamResult(System.out));
					System.out.println();
				}
			}
		}
	}
}
