// Stand-in for the host program's SDK (JPICSDK), which no registry serves: only what the driver uses.
package JPICSDK;

import org.w3c.dom.Document;

public interface PrineTroOwnerInterface {
	/**
	 * Called on the driver's thread with the document built for uri, or null when the driver could
	 * not map the request or the request failed.
	 */
	public void onResponse(String uri, Document document);
}
