/*
 * Parses an OPDS Atom feed with SAX, collecting one Entry per entry element plus feed-level data:
 * the feed title, the subtitle, a next-page link and search URLs. startDocument creates the entry
 * list. startElement records the current tag and whether parsing is inside an entry, and builds
 * Link objects from attributes, resolving relative hrefs against OpdsUtil paths. characters
 * appends text to whichever field the current tag or flags select. endElement classifies each
 * finished link and adds an entry to the list only when a main link was chosen for it; callers
 * read the results through the getters after parsing.
 */
package com.gartetor.bookstore.util;

import com.elnoren.util.ConstantModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * opds协议解析，采用sax方式
 * 
 */
public class OpdsXmlHandler extends DefaultHandler {
	static final String FEEDSTRING = "feed";
	static final String ENTRYSTRING = "entry";
	static final String LINKSTRING = "link";
	static final String TITLESTRING = "title";
	static final String AUTORSTRING = "author";
	static final String CONTENTSTRING = "content";
	static final String SUMMARYSTRING = "summary";
	static final String ISSUED = "issued";
	static final String PUBLISHER = "publisher";
	/**
	 * Set at each entry start and cleared at each entry end and feed start, so links and titles
	 * seen outside entries go to the feed-level fields instead.
	 */
	private boolean underentry = false;// 标记是否已进入entry，主要判断entry外的标签

	private List<Entry> entrys = null;
	private Entry entry = null;
	private Link link = null;
	private Link feedLink = null;
	/**
	 * Local name of the most recently started element, which characters uses to route text; it is
	 * only reset at entry end, so text after a nested child closes still goes to the last opened
	 * tag's field.
	 */
	private String preTag = null;
	private boolean linked = false;// link标志位，表示已设置链接
	/**
	 * Both flags are reset at each entry start; epubLink stops later pdf or txt links from
	 * replacing an epub link, and linked stops catalog, register and generic acquisition links
	 * from replacing a chosen link.
	 */
	private boolean epubLink = false;// true 解析到epub
	public String xml_title = "";
	public String subtitle = "";
	/**
	 * Feed-level search links are kept only when this is true.
	 */
	public boolean isFirst;

	private boolean inAutorNanme;// 标记是否在作者标签里面
	private boolean inContent;// 是否在内容标签里面

	private String summary = ""; // 书籍简介

	public String searchUrl;

	public String openserachUrl;
	public List<Link> releatLinks;
	public Link nextlink;

	public String getXml_title() {
		return xml_title;
	}

	public void setXml_title(String xml_title) {
		this.xml_title = xml_title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public OpdsXmlHandler(boolean isfirst) {
		isFirst = isfirst;
	}

	public void startDocument() throws SAXException {
		this.entrys = new ArrayList<Entry>();
	}

	/**
	 * Matching is done on localName, so the qName prefix plays no part.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals(FEEDSTRING)) {
			underentry = false;
		} else if (localName.equals(ENTRYSTRING)) {
			if (!underentry) {// 第一次进入entry里面
				underentry = true;

			}
			// Clearing the summary per entry keeps one book's summary from carrying into the next.
			summary = "";
			entry = new Entry();
			releatLinks = new ArrayList<Link>(); // 开始一个实体，连接集合也要初始化
			// 每个实体都要初始化
			linked = false;
			epubLink = false;
		} else if (localName.equals("name") && underentry) {
			inAutorNanme = true;

		} else if (localName.equals("content") && underentry) {
			inContent = true;

		}

		else if (localName.equals(LINKSTRING)) {
			// Missing attributes default to a single space rather than null, so the string calls
			// below never see null.
			String linkType = " ", linkRel = " ", linkHref = " ", linkTitle = " ";
			if (attributes.getValue("type") != null) {
				linkType = attributes.getValue("type");
			}
			if (attributes.getValue("rel") != null) {
				linkRel = attributes.getValue("rel");
			}
			if (attributes.getValue("href") != null) {
				linkHref = attributes.getValue("href");
			}
			if (attributes.getValue("title") != null) {
				linkTitle = attributes.getValue("title");
			}

			// Example: href "/opds/new" becomes the root path plus "/opds/new", "book/1" becomes
			// the prefix path plus "/book/1", and anything starting with "http", including
			// "https", is kept as is.
			if (!linkHref.startsWith("http")) {
				if (linkHref.startsWith("/")) {
					linkHref = OpdsUtil.getRootPath() + linkHref;

				} else {
					linkHref = OpdsUtil.getprepath() + "/" + linkHref;

				}

			}
			if (!underentry) {// 该link 不在entry下面
				if (linkRel.equals("next")
						&& linkType.contains("application/atom+xml")) {
					feedLink = new Link(linkHref, linkType, linkRel);
				} else if (linkRel.equals("search") && isFirst) {
					feedLink = new Link(linkHref, linkType, linkRel);

				} else if (linkHref.equals("search") && isFirst) {
					feedLink = new Link(linkHref, linkType, linkRel);
				}
			} else {// entry下的link
				// Every link inside an entry is captured here; whether it becomes the entry's link
				// is decided when its end tag arrives.
				link = new Link();
				link.setLinkhref(linkHref);
				link.setLinkrel(linkRel);
				link.setLinktype(linkType);
				link.setTitle(linkTitle);

			}
		}
		preTag = localName;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(ENTRYSTRING)) {
			underentry = false;
			preTag = "";
			// An entry with no main link is dropped; the author and title are trimmed because
			// characters appends raw text including whitespace.
			if (entry != null && entry.getLink() != null) {
				// 对entry的作者和题目trim
				entry.autorname = entry.autorname.trim();
				entry.title = entry.title.trim();

				// Example: a 40-character summary and 3-character content give content equal to
				// the summary; content of 10 or more characters is kept.
				if (summary.length() > 10 && entry.content.length() < 10) {
					entry.content = summary;
				}

				entrys.add(entry);

				entry = null;
			}

		} else {
			// The feed-level link is classified when its element closes, then cleared so the next
			// link starts empty.
			if (localName.equals(LINKSTRING) && !underentry) {// 非entry下的link，获取目录链接
				if (feedLink != null) {
					if (feedLink.linkrel.equals("next")) {// 下页
						nextlink = feedLink;
					} else if (feedLink.linkrel.equals("search")) { // 搜索的连接
						// A search link typed as an OpenSearch description goes to openserachUrl;
						// any other search link goes to searchUrl.
						if (feedLink.linktype
								.contains("application/opensearchdescription+xml")) {
							openserachUrl = feedLink.linkhref;
						} else {
							searchUrl = feedLink.linkhref;
						}
					}
					feedLink = null;
				}

			} else if (localName.equals(LINKSTRING) && underentry) {// entry下的link
				// The branch order sets priority: related, cover, alternate skipped, then epub,
				// pdf, txt, catalog, register, generic acquisition. Example: a pdf link followed
				// by an epub link ends with the epub link, and a later txt link is then ignored
				// because epubLink is true.
				if (link != null && entry != null) {
					if (OpdsUtil.isRelateLink(link)) {
						entry.realateUrl.add(link);
					} else if (OpdsUtil.iscoverlink(link)) {
						entry.setBookcover(link);
					} else if (link.linkrel.equals("alternate")) {// 跳过原着网页链接
					} else if (OpdsUtil.isepubBookLink(link)) {
						entry.setLink(link);
						// 设置标志位
						epubLink = true;
						linked = true;

					} else if (OpdsUtil.ispdfBookLink(link) && !epubLink) {
						entry.setLink(link);
						linked = true;
					} else if (OpdsUtil.isTxtBookLink(link) && !epubLink) {
						entry.setLink(link);
						linked = true;
					} else if (OpdsUtil.iscatlaglink(link) && !linked) {
						entry.setLink(link);
						linked = true;
					} else if (OpdsUtil.isRegistlink(link) && !linked
							&& ConstantModule.isReisterShuCangShow) {
						entry.setLink(link);
						linked = true;

					}

					else if (!linked
							&& link.linkrel
									.contains("http://opds-spec.org/acquisition")) {
						// This branch leaves linked false, so a later catalog or register link can
						// still replace this link.
						entry.setLink(link);
					}

				}
				link = null;

			} else if (localName.equals("name") && underentry) {
				inAutorNanme = false;

			}

			else if (localName.equals("content") && underentry) {
				inContent = false;

			}

		}

	}

	public void characters(char ch[], int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, which is why every field below is
		// appended to rather than assigned.
		String ch_content = new String(ch, start, length);

		// Title text outside an entry builds the feed title; inside an entry it builds the entry
		// title.
		if (preTag.equals(TITLESTRING)) {
			if (!underentry) {// feed底下xml_title
				xml_title += ch_content;
			} else {
				entry.title += ch_content;

			}
		}
		if (inAutorNanme) {
			entry.autorname += ch_content;

		}

		if (inContent){ // 在内容标签里面
			entry.content += ch_content;
		}
		// Summary text is kept apart from the entry and only used at entry end when the content is
		// too short.
		if (preTag.equals("summary")) {// 书籍简介
			summary += ch_content;

		}
		if (preTag.equals(ISSUED))

		{
			entry.issued += ch_content;

		}

		else if (preTag.equals(PUBLISHER))

		{
			entry.publisher += ch_content;
		}
		if (preTag.equals("subtitle")) {// 副标题
			subtitle += ch_content;

		}

	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public Link getNextlink() {
		return nextlink;
	}

	public void setNextlink(Link nextlink) {
		this.nextlink = nextlink;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String getOpenserachUrl() {
		return openserachUrl;
	}

	public void setOpenserachUrl(String openserachUrl) {
		this.openserachUrl = openserachUrl;
	}

	public List<Entry> getEntrys() {
		return entrys;
	}

	public void setEntrys(List<Entry> entrys) {
		this.entrys = entrys;
	}

}
