// Stand-in for the performance and exhibition listing site, which cannot be reached from here. It
// serves Perform_Period.jsp and Perform_View.jsp over HTTP/1.0 on 127.0.0.1, each page built from
// performances.tsv beside this file and the request's query, and sent encoded as EUC-KR.
package ListingSite;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiteServer implements Runnable {
	// Columns of performances.tsv.
	private static final int CODE = 0, DEPART = 1, SEQ = 2, TITLE = 3, START = 4, END = 5, SIDO = 6, GUGUN = 7,
			PLACE = 8, TICKET = 9, TELEPHONE = 10, CONTENTS = 11;
	private static final int PAGE_SIZE = 2;

	private ServerSocket server_;
	private List<String[]> rows_ = new ArrayList<String[]>();

	public SiteServer(int port) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				SiteServer.class.getResourceAsStream("performances.tsv"), "UTF-8"));
		// The first line names the columns.
		String line = reader.readLine();
		while((line = reader.readLine()) != null) {
			if(line.length() > 0) rows_.add(line.split("\t"));
		}
		reader.close();
		server_ = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server_.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		SiteServer site = new SiteServer(Integer.parseInt(args[0]));
		System.out.println("listing site stand-in on http://127.0.0.1:" + site.getPort());
		site.run();
	}

	public void run() {
		while(true) {
			try (Socket socket = server_.accept()) {
				serve(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		// The driver percent-encodes its query values as UTF-8, and they are decoded the same way.
		String target = readLine(in).split(" ")[1];
		while(readLine(in).length() > 0) {
			// headers are not used
		}
		int mark = target.indexOf('?');
		String path = mark < 0 ? target : target.substring(0, mark);
		Map<String, String> query = new HashMap<String, String>();
		if(mark >= 0) {
			for(String pair : target.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if(eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		String body = null;
		if(path.endsWith("/Perform_Period.jsp")) body = periodPage(query);
		else if(path.endsWith("/Perform_View.jsp")) body = viewPage(query);
		byte[] bytes = (body == null ? "<html><body>Not Found</body></html>" : body).getBytes("EUC-KR");
		OutputStream out = socket.getOutputStream();
		out.write(((body == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
				+ "\r\nContent-Type: text/html; charset=EUC-KR\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("US-ASCII"));
		out.write(bytes);
		out.flush();
	}

	private String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while((b = in.read()) != -1 && b != '\n') {
			if(b != '\r') line.write(b);
		}
		return new String(line.toByteArray(), "UTF-8");
	}

	private static String value(Map<String, String> query, String name) {
		String value = query.get(name);
		return value == null ? "" : value;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// The search form, then the page ar_cpage of the performances that match the query.
	private String periodPage(Map<String, String> query) {
		String code = value(query, "ar_select_ccm"), sido = value(query, "ar_sido"), gugun = value(query, "ar_gugun");
		String keyword = value(query, "ar_search_kw"), first = value(query, "search_day"), last = first;
		int field = "contents1".equals(query.get("ar_search_mode")) ? CONTENTS : TITLE;
		int period = query.containsKey("period") ? Integer.parseInt(query.get("period")) : 1;
		int pageNo = query.containsKey("ar_cpage") ? Integer.parseInt(query.get("ar_cpage")) : 1;
		if(first.length() > 0) {
			last = LocalDate.parse(first, DateTimeFormatter.BASIC_ISO_DATE).plusDays(period - 1).format(DateTimeFormatter.BASIC_ISO_DATE);
		}

		StringBuilder page = new StringBuilder("<html><head><title>기간별 공연</title></head><body>");
		page.append("<form class=\"calendar\" action=\"Perform_Period.jsp\"><div><input type=\"hidden\" name=\"ar_cpage\" value=\"1\">");
		page.append(select("depart", "ar_select_ccm", CODE, DEPART, null));
		page.append(select("location", "ar_sido", SIDO, SIDO, null));
		page.append(select("gun", "ar_gugun", GUGUN, GUGUN, sido));
		page.append("</div></form>");

		int found = 0;
		for(String[] row : rows_) {
			if((code.length() == 0 || code.equals(row[CODE])) && (sido.length() == 0 || sido.equals(row[SIDO]))
					&& (gugun.length() == 0 || gugun.equals(row[GUGUN])) && row[field].contains(keyword)
					&& (first.length() == 0 || row[START].replace(".", "").compareTo(last) <= 0
							&& row[END].replace(".", "").compareTo(first) >= 0)) {
				if(found++ / PAGE_SIZE == pageNo - 1) {
					page.append("<div class=\"list\"><a href=\"#\" onclick=\"goView('" + row[CODE] + "','" + row[SEQ]
							+ "');return false;\"><img src=\"" + poster(row) + "\" alt=\"" + escape(row[TITLE]) + "\"></a>");
					page.append("<ul><li><span>" + escape(row[DEPART]) + "</span>" + escape(row[TITLE]) + "</li><li>"
							+ row[START] + " ~ " + row[END] + "</li><li>" + escape(row[PLACE]) + "</li></ul>");
					page.append("<p>" + escape(row[CONTENTS]) + "</p></div>");
				}
			}
		}
		return page.append("</body></html>").toString();
	}

	// 전체, then each distinct value of the data, of the rows in sido when sido is not null.
	private String select(String id, String name, int valueColumn, int textColumn, String sido) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for(String[] row : rows_) {
			if(sido == null || sido.equals(row[SIDO])) options.put(row[valueColumn], row[textColumn]);
		}
		StringBuilder select = new StringBuilder("<select id=\"" + id + "\" name=\"" + name + "\"><option value=\"\">전체</option>");
		for(Map.Entry<String, String> option : options.entrySet()) {
			select.append("<option value=\"" + escape(option.getKey()) + "\">" + escape(option.getValue()) + "</option>");
		}
		return select.append("</select>").toString();
	}

	// The poster's name writes each non-ASCII character of the title as % and four hex digits, and
	// each space as _.
	private static String poster(String[] row) {
		StringBuilder src = new StringBuilder("/upload/poster/");
		for(char ch : row[TITLE].toCharArray()) {
			if(ch == ' ') src.append('_');
			else if(ch < 128) src.append(ch);
			else src.append(String.format("%%%04X", (int) ch));
		}
		return escape(src.append(".jpg").toString());
	}

	private String viewPage(Map<String, String> query) {
		StringBuilder page = new StringBuilder("<html><head><title>공연 상세</title></head><body>");
		for(String[] row : rows_) {
			if(row[CODE].equals(query.get("ar_frac")) && row[SEQ].equals(query.get("ar_seq"))) {
				page.append("<div class=\"dir_con\"><h5>" + escape(row[TITLE]) + "</h5><div><p><img src=\"" + poster(row)
						+ "\" alt=\"" + escape(row[TITLE]) + "\"></p><table><tbody>");
				String[] labels = { "분야", "기간", "장소", "관람료", "문의" };
				String[] values = { row[DEPART], row[START] + " ~ " + row[END], row[PLACE], row[TICKET], row[TELEPHONE] };
				for(int i = 0; i < labels.length; i++) {
					page.append("<tr><th>" + labels[i] + "</th><td>" + escape(values[i]) + "</td></tr>");
				}
				page.append("<tr><td><a href=\"Perform_Period.jsp\">목록</a></td></tr></tbody></table></div></div>");
				page.append("<div class=\"input_free\"><div class=\"db_con\"><p>" + escape(row[CONTENTS])
						+ "</p><script type=\"text/javascript\">viewCount('" + row[CODE] + "','" + row[SEQ] + "');</script></div></div>");
			}
		}
		return page.append("</body></html>").toString();
	}
}
