/*
 * Turns a slash-separated request path into a query URL, fetches that HTML page on a background
 * thread, and rebuilds parts of it as a new XML document for the owner. request stores the path
 * and starts the single worker thread. run calls uriAnalysis, which fills convertUri_, type_ and
 * option_ and returns whether the path was understood. run then uses type_ to pick listInfo,
 * detailInfo or optionInfo. Each of these parses the page with Tidy using euc-kr input, copies
 * selected text into a fresh DOM and hands it to owner_.onResponse together with the original
 * path; every caught failure reports a null document instead.
 */
package PrineTro;

import JPICSDK.PrineTroInterface;
import JPICSDK.PrineTroOwnerInterface;
import JPICSDK.JpicXmlDocMaker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.tidy.Tidy;

public class PerformanceShowDriver implements PrineTroInterface, Runnable {

	/**
	 * The worker that runs the current request; request refuses new work while this thread is
	 * alive, so at most one conversion runs per instance.
	 */
	private Thread thread_;
	
	private JpicXmlDocMaker jpicXmlDocMaker_;
	private PrineTroOwnerInterface owner_;
	/**
	 * Raw request path as given to request; it is echoed back as the first argument of every
	 * onResponse call, success or failure.
	 */
	private String	uri_;
	/**
	 * Query URL built by uriAnalysis from the base, search or detail URL plus appended
	 * "name=value&" pairs; each analysis starts it over from the base URL.
	 */
	private String  convertUri_;
	/**
	 * Request kind chosen by uriAnalysis: 0 means no kind was chosen, 1 selects listInfo, 2
	 * selects detailInfo, and 3, 4 or 5 select optionInfo with the "depart", "location" or "gun"
	 * select element respectively.
	 */
	private int type_;
	private PerformanceShowDriverInfo info = new PerformanceShowDriverInfo();
	/**
	 * Label written as the type attribute of the info element in optionInfo; uriAnalysis sets it
	 * only when a third path segment exists for an option request.
	 */
	private String option_;
	
	/**
	 * Strings start empty so the += concatenations in uriAnalysis never meet a null.
	 */
	public PerformanceShowDriver() {
		convertUri_ = new String();
		uri_ = new String();
		type_ = 0;
		option_ = new String();
	}

	public void setOwner(PrineTroOwnerInterface owner) {
		this.owner_ = owner;
	}

	public PrineTroOwnerInterface getOwner() {
		return this.owner_;
	}

	/**
	 * Returns false without doing work when no owner is set or a previous request is still
	 * running; otherwise it returns true at once, and the result arrives later through
	 * owner_.onResponse on the worker thread.
	 */
	public boolean request(String uri) {
		if( owner_ == null ) {
			//owner_ 가 반드시 있어야 한다..
			return false;
		}
		if( thread_ != null && thread_.isAlive() ) {
			//하나의 요청만 처리하도록 설게함...실행 중이면 false를 retrun함...
			return false;
		}
		
		uri_ = uri;
		//들어온 주소를 저장하고 Thread를 실행한다....
		thread_ = new Thread( this );
		thread_.start();
		
		return true;
	}
	
	//한글 convert 함수
	private String convertString(String input) {
		// Rewrites one run of "%XXXX" escapes, each four hex digits, into the characters they
		// encode, keeping any text between escapes. Example "p%0041%0042q": start 1, lastIndexOf 6
		// so end 11, hexStr "0041%0042", split gives "0041" and "0042", korStr "AB", result
		// "pABq".
		if(input.contains("%") ) {
			int start = input.indexOf("%");
			// The end index assumes the final escape has exactly four hex digits after its percent
			// sign; text after those digits is outside hexStr and is left as is.
			int end = input.lastIndexOf("%")+5;
			String korStr = new String();
			String hexStr = input.substring(start+1,end );
			String[] parseStr = hexStr.split("%");
			
			for(int i = 0; i<parseStr.length; i++) {
				String temp = parseStr[i].substring(0,4);
				int s = Integer.parseInt(temp,16);
				char ch = (char)s;
				korStr += String.valueOf(ch)+parseStr[i].substring(4);
			}
			
			return input.replace("%"+hexStr, korStr);
		}
		
		return input;
	}
	
	// 노드 주소 반환하는 함수
	private Node findNodeFunc(Node find, NodeList nodeList,String name, String attr, String value) {
		// Depth-first, pre-order search: each node is tested before its children, and the first
		// node whose name equals name and whose attribute attr equals value is returned, or null
		// if none matches. The find parameter is only passed along and is not read.
		Node found = null;
		
		for(int i = 0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node.getNodeName().compareTo(name)==0
					&& node.getAttributes().getNamedItem(attr).getNodeValue().compareTo(value)==0 ) {
				System.out.printf("[이름]%s\n", node.getNodeName());
				System.out.printf("[속성]%s\n", node.getAttributes().getNamedItem(attr).getNodeValue());
				System.out.printf("%s\n", node.getNodeValue());
				return node;	
			}
			// Leaf nodes are skipped; otherwise the search descends, and a hit anywhere below ends
			// the whole search.
			if(node.hasChildNodes()==false) continue;
			else if( ( found = findNodeFunc(find, node.getChildNodes(), name, attr, value) ) != null ) {
				return found;
			}
		}
		return null;
	}
		
	// 컨테이너로 분석된 URI_를 다시 바꾸어주는 함수
	private boolean uriAnalysis(String uri) throws IOException {
		// Splits on "/", so a path with a leading slash yields an empty segment 0, which is never
		// read. Segment 1 picks the request kind and later segments become query parameters by
		// position. Missing trailing segments simply leave their parameters out, and segments past
		// the last handled position are ignored. Returns false only for an unknown segment 1.
		String[] uriItem = uri.split("/");
		// Reset on every call so a kind left over from an earlier request cannot select a handler;
		// if the path has fewer than two segments, type_ stays 0, true is returned and run calls
		// no handler.
		type_ = 0;
		
		// Each iteration runs the kind switch first and then the kind-specific switch, so segment
		// 1 sets type_ before segments 2 and later are interpreted.
		for(int i=0; i<uriItem.length; i++) {
			String temp = uriItem[i];

			switch(i) {
			case 0:
				convertUri_ = info.baseUrl();
				break;
				
			case 1:
				// "목록" and "항목" both start from the search URL, while "세부사항" uses the detail URL;
				// each branch breaks out of the switch, so nothing falls through to default.
				if(temp.compareTo("목록")==0) {
					type_ = 1;
					convertUri_ += info.searchUrl();
					break;
				}
				else if(temp.compareTo("세부사항")==0) {
					type_ = 2;
					convertUri_ += info.detailUrl();
					break;
				}
				else if(temp.compareTo("항목")==0) {
					type_ = 3;
					convertUri_ += info.searchUrl();
					break;
				}
				else {
					return false;
				}

			default :
				break;
			}
			
			// Example for a list request: "x/목록/d/p/연극/전체/전체/제목/kw/1" gives the search URL
			// followed by
			// "search_day=d&period=p&ar_select_ccm=A000&ar_sido=&ar_gugun=&ar_search_mode=title&ar_search_kw=kw&ar_cpage=1&",
			// and the trailing "&" is kept.
			if(type_==1) {
				switch(i) {
				case 2:
					convertUri_ += "search_day="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				case 3:
					convertUri_ += "period="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				case 4:
					// Segment 4 is matched against a fixed set of category words, each mapped to
					// its own ar_select_ccm code; any other word, including an empty one, adds
					// "ar_select_ccms=&" instead.
					if(temp.compareTo("연극")==0 ) {
						convertUri_ += "ar_select_ccm=A000&";
						break;
					}
					else if(temp.compareTo("음악")==0 ) {
						convertUri_ += "ar_select_ccm=B000&";
						break;
					}
					else if(temp.compareTo("무용")==0 ) {
						convertUri_ += "ar_select_ccm=C000&";
						break;
					}
					else if(temp.compareTo("미술")==0 ) {
						convertUri_ += "ar_select_ccm=D000&";
						break;
					}
					else if(temp.compareTo("건축")==0 ) {
						convertUri_ += "ar_select_ccm=E000&";
						break;
					}
					else if(temp.compareTo("영상")==0 ) {
						convertUri_ += "ar_select_ccm=G000&";
						break;
					}
					else if(temp.compareTo("문학")==0 ) {
						convertUri_ += "ar_select_ccm=H000&";
						break;
					}
					else if(temp.compareTo("축제문화공간")==0 ) {
						convertUri_ += "ar_select_ccm=J000&";
						break;
					}
					else {
						convertUri_ += "ar_select_ccms=&";
						break;
					}
					
				case 5:
					// "전체" sends the region parameter with an empty value; any other text is
					// URL-encoded as UTF-8.
					if (temp.compareTo("전체")==0) {
						convertUri_ += "ar_sido=&";
						break;
					}
					else {
						convertUri_ += "ar_sido="+URLEncoder.encode(temp, "UTF-8")+"&";
						break;
					}
					
				case 6:
					if(temp.compareTo("전체")==0) {
						convertUri_ += "ar_gugun=&";
						break;
					}
					else convertUri_ += "ar_gugun="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				// Only the exact word "제목" selects title mode; any other segment 7 selects
				// contents1.
				case 7:
					if(uriItem[i].compareTo("제목")==0) {
						convertUri_+="ar_search_mode=title&";
					}
					else convertUri_+="ar_search_mode=contents1&";
					break;
					
				case 8:
					convertUri_ += "ar_search_kw=" +URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				case 9:
					convertUri_ += "ar_cpage="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
				default :
					break;
				}
			} //목록 conversion
			
			else if(type_==2) {
				switch(i) {
				case 2:
					convertUri_ += "ar_frac="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				case 3:
					convertUri_ += "ar_seq="+URLEncoder.encode(temp, "UTF-8")+"&";
					break;
					
				default :
					break;
				}
			} //세부사항 conversion
			
			else if(type_==3 || type_==4 || type_==5) {
				switch(i) {
				case 2:
					// "분야" and "지역" only choose which select element optionInfo reads and add no
					// parameter; any other word becomes the ar_sido value and the option label.
					if(temp.compareTo("분야")==0) {
						type_ = 3;
						option_ = "분야";
					}
					else if(temp.compareTo("지역")==0) {
						type_ = 4;
						option_ = "지역";
					}
					else {
						type_ = 5;
						convertUri_ += "ar_sido="+URLEncoder.encode(temp, "UTF-8")+"&";
						System.out.println(convertUri_);
						option_ = temp;
						break;
					}
					break;
				default : 
					break;
				}
			} // 항목 conversion
		}
		return true;
	}



	// URL 에 연결하여 inputstream 을 얻는다.
	private InputStream HttpSourceGet(String url) throws IOException {
		// Opens and connects a plain URL connection and returns its body stream; the caller must
		// close it, which each handler does right after Tidy has parsed it.
		URL hUrl = new URL(url);

		URLConnection connection = hUrl.openConnection();

		connection.connect();

		return connection.getInputStream();
	}

	@Override
	public void run() {
		// All exceptions are caught here, so a failure in analysis, fetching or parsing reaches
		// the owner as a null document instead of ending the thread silently.
		try {
			System.out.println("hi\n");
			// convertUri_, type_ and option_ are read only after uriAnalysis has filled them on
			// this same thread.
			if(uriAnalysis(uri_)==true) {
				if(type_==1) {
					listInfo( convertUri_ );
				}
				else if(type_==2) {
					detailInfo( convertUri_ );
				}
				else if(type_==3 || type_==4 || type_==5) {
					optionInfo( convertUri_ );
				}
			}
			else {
				// An unknown kind segment is reported like a failure, with a null document.
				owner_.onResponse(uri_, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			owner_.onResponse(uri_, null);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			owner_.onResponse(uri_, null);
		} catch (Exception e) {
			e.printStackTrace();
			owner_.onResponse(uri_, null);
		}
	}	

	/**
	 * Builds sys, then info_question, then one info element whose type is option_, and adds one
	 * option element per child of the chosen select element.
	 */
	private void optionInfo(String url) throws IOException, Exception {
		InputStream in = HttpSourceGet(url);
		
		Tidy tidy = new Tidy();
		tidy.setInputEncoding("euc-kr");
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document document = db.newDocument();

		// Tidy parses the page into its own DOM, and output elements are created only in document,
		// the separate empty DOM built above.
		Document doc = tidy.parseDOM(in, null);
		in.close();
		
		// xml 와 xsd 연결
		Element root = document.createElement("sys");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "PerformanceShowDriver.xsd");
		
		Element infoList = document.createElement("info_question");
		
		document.appendChild(root);
		root.appendChild(infoList);
		
		Element menu = document.createElement("info");
		menu.setAttribute("type", option_);
		
		// Only forms whose class is exactly "calendar" are searched, and within each one the first
		// matching select element in the div list is used.
		NodeList form = doc.getElementsByTagName("form");	
		
		for(int i = 0; i<form.getLength(); i++) {
			Element element = (Element) form.item(i);
			if(element.getAttribute("class").compareTo("calendar")==0) {
				NodeList div = element.getElementsByTagName("div");
				Node find = null;
				// type_ picks which select id to look for, and a select with no children is
				// treated as not found.
				if(type_==3) {
					Node found = findNodeFunc(null, div, "select", "id" ,"depart");
					if(found!=null && found.hasChildNodes()) {
						find = found;
						
					}
				}
				else if(type_==4) {
					Node found = findNodeFunc(null, div, "select", "id", "location");
					if(found!=null && found.hasChildNodes()) {
						find = found;
					}
				}
				else if(type_==5) {
					Node found = findNodeFunc(null, div, "select", "id", "gun");
					if(found != null && found.hasChildNodes()) {
						find = found;
					}
				}
				if(find != null && find.hasChildNodes()) {
					NodeList findList = find.getChildNodes();
					
					Element option;
			
					System.out.printf("%s\n", find.getNodeValue());
					
					// Each child's last child supplies the option text, so each child is expected
					// to carry its label as its final node.
					for(int k = 0; k<findList.getLength(); k++) {
						Node data = findList.item(k).getLastChild();
						Text objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						option = document.createElement("option");
						option.appendChild(objText);
						menu.appendChild(option);
					}		
				}
			}
		}
		
		// info is attached once after all forms are scanned, so when nothing matches, the owner
		// still gets an info element with no options.
		infoList.appendChild(menu);
		owner_.onResponse(uri_, document);
	}

	/**
	 * Emits sys-schema, then info_list, with one info element per div whose class is exactly
	 * "list". Its seven children always come in the same fixed order, even when a field stays
	 * empty.
	 */
	private void listInfo( String url ) throws IOException, ParserConfigurationException {
		InputStream in = HttpSourceGet( url );
		
		Tidy tidy = new Tidy();
		tidy.setInputEncoding("euc-kr");
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document document = db.newDocument();

		Document doc = tidy.parseDOM(in, null);
		in.close();
		
		// xml 와 xsd 연결
		Element root = document.createElement("sys-schema");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "PerformanceShowDriver.xsd");
		
		document.appendChild(root);

		Element infoList = document.createElement("info_list");
		
		root.appendChild(infoList);
		
		
		NodeList div = doc.getElementsByTagName("div");
		
		// getElementsByTagName returns divs at every depth in document order, so nested list divs
		// are each converted too.
		for(int i=0; i<div.getLength(); i++) {
			Element element = (Element) div.item(i);
			
			if(element.getAttribute("class").compareTo("list")==0) {
			
				Element info = document.createElement("info");
				
				Element detail_uri = document.createElement("detail_uri");
				
				Element img = document.createElement("img");
				
				Element depart = document.createElement("depart");
				
				Element title = document.createElement("title");
				
				Element term = document.createElement("term");
				
				Element place = document.createElement("place");
				
				Element contents = document.createElement("contents");
				
				info.appendChild(detail_uri);
				info.appendChild(img);
				info.appendChild(depart);
				info.appendChild(title);
				info.appendChild(term);
				info.appendChild(place);
				info.appendChild(contents);
				
				NodeList a_List = element.getElementsByTagName("a");
				Element intoList = (Element) ( a_List.item(0) );
					
				// Takes the text between the first "(" and the first ")" of the first link's
				// onclick, splits it on commas and strips single quotes. For example,
				// "view('A','12')" becomes "/A/12", the two-segment shape a detail request reads
				// at positions 2 and 3.
				String strTemp = intoList.getAttribute("onclick");
				strTemp = strTemp.substring(strTemp.indexOf("(")+1, strTemp.indexOf(")"));
				String parts[] = strTemp.split(",");	
				strTemp = "/"+parts[0].replaceAll("'", "").trim();
				strTemp += "/"+parts[1].replaceAll("'", "").trim();		
				System.out.printf("%s\n", strTemp);
				Text objText = document.createTextNode(strTemp);
				
				detail_uri.appendChild(objText);
				
				// The thumbnail is the first img inside that same first link; its src is unescaped
				// by convertString, and its alt becomes the text of the img element.
				NodeList img_List = intoList.getElementsByTagName("img");
				intoList = (Element) (img_List.item(0));
				
				strTemp = intoList.getAttribute("src");
				strTemp = convertString(strTemp);
				img.setAttribute("src", strTemp);
				
				System.out.printf("%s\n", strTemp);
				
				strTemp = intoList.getAttribute("alt");
				objText = document.createTextNode(strTemp);
				
				img.appendChild(objText);
				
				System.out.printf("%s\n", strTemp);
				
				NodeList ul_List = element.getElementsByTagName("ul");
				intoList = (Element) (ul_List.item(0));
				NodeList li_List = intoList.getElementsByTagName("li");

				// Only the first three li items of the first ul are read: item 0 gives depart and
				// title, 1 gives term and 2 gives place.
				for(int li = 0; li<3; li++) {	
					intoList = (Element) (li_List.item(li) );					
					a_List = intoList.getElementsByTagName("a");
					if(a_List.item(0)!=null) {
						intoList = (Element) (a_List.item(0) );
					}
					Node data = intoList.getLastChild();

					// data is taken before the switch from the li's first link if it has one,
					// otherwise from the li itself; for item 0 the department comes from the last
					// child of the first span inside that same element.
					switch(li) {
					case 0 :
						NodeList span_List = intoList.getElementsByTagName("span");
						intoList = (Element) (span_List.item(0));
						Node sub = intoList.getLastChild();
						objText = document.createTextNode(sub.getNodeValue());
						System.out.printf("%s\n", sub.getNodeValue());
						depart.appendChild(objText);
						
						objText = document.createTextNode( data.getNodeValue() );
						System.out.printf("%s\n", data.getNodeValue());
						title.appendChild(objText);
						break;
					case 1:
						objText = document.createTextNode( data.getNodeValue() );
						System.out.printf("%s\n", data.getNodeValue());
						term.appendChild(objText);
						break;
					case 2:
						objText = document.createTextNode( data.getNodeValue() );
						System.out.printf("%s\n", data.getNodeValue());
						place.appendChild(objText);
						break;		
					}
				}
				
				// The description is the last child of the first p, or of its first link when one
				// exists.
				NodeList p_List = element.getElementsByTagName("p");
				intoList = (Element) (p_List.item(0));
				a_List = intoList.getElementsByTagName("a");
				if(a_List.item(0)!=null) {
					intoList = (Element)(a_List.item(0));
				}		
				Node data = intoList.getLastChild();		
				objText = document.createTextNode(data.getNodeValue());
				System.out.printf("%s\n", data.getNodeValue());
				contents.appendChild(objText);
				
				infoList.appendChild(info);
			}
		}
		// The document is sent even when no list div matched, leaving info_list empty.
		owner_.onResponse(uri_, document);		
	}
	
	// 하위 노드의 텍스트를 모두 이어붙이는 함수
	private String mergeChildText(NodeList nodeList) {
		int i;
		// Starts empty, so an empty list or one with only empty elements yields an empty string.
		String mergedText = new String();
		
		for(i = 0; i< nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Text is concatenated depth-first with no separator, and other node types are descended
			// into only when they have children.
			if(node.getNodeType() == Node.TEXT_NODE ) {
				mergedText += node.getNodeValue();
			}
			else if(node.hasChildNodes()) {
				mergedText += mergeChildText(node.getChildNodes());
			}
				
		}
		return mergedText;
		
	}

	/**
	 * Emits sys, then info_detail. Each div of class "dir_con" adds title, img, depart, place,
	 * term, ticket and telephone in that order, and each div of class "input_free" adds one
	 * contents element.
	 */
	private void detailInfo( String url ) throws IOException, ParserConfigurationException {
		InputStream in = HttpSourceGet(url);
		
		Tidy tidy = new Tidy();
		tidy.setInputEncoding("euc-kr");
		
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document document = db.newDocument();

		Document doc = tidy.parseDOM(in, null);
		in.close();

		Element root = document.createElement("sys");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "PerformanceShowDriver.xsd");
		
		Element infoDetail = document.createElement("info_detail");
		
		document.appendChild(root);
		root.appendChild(infoDetail);
		
		NodeList div = doc.getElementsByTagName("div");
		for(int i = 0; i <div.getLength(); i++) {
			Element element = (Element) div.item(i);
			
			// The title is the last child of the first h5; the image and the table both come from
			// the first nested div, whose p and table lists are taken before intoList is reused.
			if(element.getAttribute("class").compareTo("dir_con")==0) {
				
				Element title = document.createElement("title");
				
				Element img = document.createElement("img");
				
				Element depart = document.createElement("depart");
				
				Element place = document.createElement("place");
				
				Element term = document.createElement("term");
				
				Element ticket = document.createElement("ticket");
				
				Element telephone = document.createElement("telephone");
			
				infoDetail.appendChild(title);
				infoDetail.appendChild(img);
				infoDetail.appendChild(depart);
				infoDetail.appendChild(place);
				infoDetail.appendChild(term);
				infoDetail.appendChild(ticket);
				infoDetail.appendChild(telephone);

				
				NodeList h5_List = element.getElementsByTagName("h5");
				Element intoList = (Element) h5_List.item(0);
				Node data = intoList.getLastChild();
				String strTemp = data.getNodeValue();
				System.out.printf("%s\n", strTemp);
				
				Text objText = document.createTextNode(strTemp);
				
				title.appendChild(objText);

				NodeList div_List = element.getElementsByTagName("div");
				intoList = (Element) div_List.item(0);			
				NodeList p_List = intoList.getElementsByTagName("p");
				NodeList table_List = intoList.getElementsByTagName("table");

				intoList = (Element) p_List.item(0);
				NodeList img_List = intoList.getElementsByTagName("img");
				intoList = (Element)(img_List.item(0));
				
				strTemp = intoList.getAttribute("src");
				strTemp = convertString(strTemp);
				img.setAttribute("src", strTemp);
				
				System.out.printf("%s\n", strTemp);
				
				strTemp = intoList.getAttribute("alt");
				objText = document.createTextNode(strTemp);
				
				img.appendChild(objText);
				
				System.out.printf("%s\n", strTemp);
				
				intoList = (Element) table_List.item(0);
				NodeList tbody_List = intoList.getElementsByTagName("tbody");
				intoList = (Element) tbody_List.item(0);
				NodeList tr_List = intoList.getElementsByTagName("tr");

				// Every row except the last is read, and row j's first cell fills fields by
				// position: 0 depart, 1 term, 2 place, 3 ticket, 4 telephone; further rows are
				// read but match no case.
				for(int j = 0; j<tr_List.getLength()-1; j++) {
					intoList = (Element)(tr_List.item(j));
					NodeList td_List = intoList.getElementsByTagName("td");
					intoList = (Element)(td_List.item(0));
					data = intoList.getLastChild();
					// The first child's value is only printed; the stored value is the cell's last
					// child, taken above.
					strTemp = intoList.getFirstChild().getNodeValue();
					System.out.printf("%s\n", strTemp);
					switch(j) {
					case 0:
						objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						depart.appendChild(objText);
						break;
					case 1:
						objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						term.appendChild(objText);
						break;
					case 2:
						
						objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						place.appendChild(objText);
						break;
					case 3:
						
						objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						ticket.appendChild(objText);
						break;
					case 4:
						objText = document.createTextNode(data.getNodeValue());
						System.out.printf("%s\n", data.getNodeValue());
						telephone.appendChild(objText);
						break;
					}
				}
			} else if(element.getAttribute("class").compareTo("input_free")==0) {
				
				// One contents element per input_free div collects a text node from every db_con
				// div nested inside it.
				Element contents = document.createElement("contents");
				
				infoDetail.appendChild(contents);
				
				
				NodeList div_List = element.getElementsByTagName("div");
				for(int j = 0; j <div_List.getLength(); j++ ) {
					Element intoList = (Element)(div_List.item(j));
					
					// Script children are removed first so their code does not end up in the
					// merged text; nodeList is live, so the merge below sees the list after
					// removal.
					if(intoList.getAttribute("class").compareTo("db_con")==0) {
						NodeList nodeList = intoList.getChildNodes();
						
						for(int l = 0; l <nodeList.getLength(); l++) {
							if(nodeList.item(l).getNodeName().compareTo("script")==0) {
								intoList.removeChild(nodeList.item(l));
								// 삭제로 목록이 당겨지므로 같은 위치를 다시 검사한다
								l--;
							}
						}
						
						// A db_con div whose only children were scripts adds no text node.
						if(intoList.hasChildNodes() ) {
							String text = mergeChildText(nodeList);
							
							Text objText = document.createTextNode(text);
							
							contents.appendChild(objText);
					
							
							System.out.printf("%s\n", text);
							
						}
					}
					
				}
				
			}
		}
		// Sent whether or not either div class was found, so the owner may receive an empty
		// info_detail.
		owner_.onResponse(uri_, document);
		
	}

}
