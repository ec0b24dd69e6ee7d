/*
 * Supplies URL parts: a base address, which a system property can override, plus relative search
 * and detail paths.
 */
package PrineTro;

public class PerformanceShowDriverInfo {
	public String toString() {
		return "www.culture.go.kr";
	}
	
	public String baseUrl(){
		// The property is read on each call, so changing it at runtime affects later results.
		return System.getProperty("PerformanceShowDriver.baseUrl", "http://art.culture.go.kr/performNexhibit/exhibit");
	}
	public String searchUrl(){
		return "/Perform_Period.jsp?";
	}
	public String detailUrl(){
		return "/Perform_View.jsp?";
	}
}
