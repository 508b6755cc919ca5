/*
 * Keeps one book's annotation XML in memory as a DOM and turns it into page data, drawable views
 * or NoteInfo records. loadDom must run first. If the file is missing or empty, it copies it from
 * the public folder or the older home-folder location, or else writes a fresh skeleton, and then
 * parses it into mDom. Two read paths walk the Page elements: getNoteList builds plain maps for
 * every page, and parse builds NoteLayer and TagLayer views for one page on the note container.
 * The NoteInfo methods add, edit or remove HighLight elements, and each change ends in
 * asychronousSave, which rewrites the file from mDom on a background thread.
 */
package com.elnoren.reader.util;

import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.gartetor.util.DisplayUtil;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.TagEditor;
import com.elnoren.reader.note.TagLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class NoteXmlParserEpub {

	/**
	 * Log tag prefix; errorPrinter appends the failing method's name to it.
	 */
	public final String TAG = "Note4XmlParserEpub";

	/**
	 * Suffix put after the ssid to name annotation files, as in "<ssid>.ann".
	 */
	public final String FILENAME = ".ann";

	/**
	 * Suffix of the scratch file that save writes before it swaps that file over the real one.
	 */
	public final String TEMPFILENAME = ".temp";

	public final int normalPageHeight = 1024;

	public String mSsid;

	private boolean isLoaded = false;

	/**
	 * Scale for the element being read, set in parse and getNoteList and then read by
	 * getLiberalLineInfo and setPenAttr, so it must be set before either of them is called for
	 * that element.
	 */
	private float relZoomValue = 1.0f;
	
	/**
	 * Ratio of the on-screen page height to the stored page height, set in parse and passed to
	 * every layer it builds.
	 */
	private float zoomCurValue;

	private DocumentBuilderFactory mDocBuilderFactory;

	private DocumentBuilder mDocBuilder;

	public Document mDom;

	private NoteContainer mNoteContainer;

	private NoteView mNoteView;
	
	private NotePopViewContainer mNotePopViewContainer;

	private final String LINE = "Line";

	private final String HIGHLIGHT = "HighLight";

	private final String NOTE = "Note";
	
	private final String LIBERALLINE = "FreedomLine";

	private float tempPenWidth = 5f;

	/**
	 * One shared Paint, changed again for each element in parse before it is handed to the layer
	 * built for that element.
	 */
	private Paint tempPaint;
	
	/**
	 * Both paths are set by loadDom; save does nothing while either is null.
	 */
	private String mFilePath, mTempFilePath;

	/**
	 * Set only inside the save thread, so a second asychronousSave call that comes before the
	 * first thread has started can still start another thread.
	 */
	private boolean isSaving = false;

	/**
	 * Format used for CreateTime in new files and for the datetime attribute of HighLight
	 * elements.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private File homeFolder;

	private String publicDir;

	private TagEditor mTagEditor;

	public ArrayList<TagLayer> mTagParserList;

	public ArrayList<NoteLayer> mNoteParserList;

	@SuppressWarnings("deprecation")
	public NoteXmlParserEpub(String ssid) {
		tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setDither(false);
		tempPaint.setStrokeJoin(Paint.Join.ROUND);
		tempPaint.setStyle(Paint.Style.FILL);
		mSsid = ssid;
		try {
			mDocBuilderFactory = DocumentBuilderFactory.newInstance();
			mDocBuilder = mDocBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			errorPrinter(e, "Note4XmlParserEpub-constructor");
		}
	}

	public void loadDom(String path) {
		// A null or empty path changes nothing, so mFilePath and mTempFilePath stay as they were.
		if (path == null || "".equals(path)) {
			return;
		}
		mFilePath = path;
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter writer = null;
		FileInputStream fis = null;
		try {

			File file = new File(path);
			// The temp file sits in the same folder as the annotation file, so save's rename never
			// crosses folders.
			mTempFilePath = file.getParent() + File.separator + mSsid + TEMPFILENAME;
			// The file is treated as missing when it has zero length as well. A copied file wins
			// over a new skeleton, which is written only when neither copy source exists.
			if (!file.exists() || file.length() == 0) {
				if (!copyNoteFile(file)) {
					File parentF = file.getParentFile();
					if (!parentF.exists()) {
						parentF.mkdirs();
					}
					file.createNewFile();
					fileOutputStream = new FileOutputStream(file);
					// The gb2312 writer matches the encoding declared by doCreate and the encoding
					// save uses for output.
					writer = new OutputStreamWriter(fileOutputStream, "gb2312");
					String newContent = doCreate();
					// doCreate returns null when mSsid is null or writing fails. The method then
					// returns with the empty file already created, mDom left as it was and
					// isLoaded still false.
					if (newContent == null)
						return;
					writer.write(newContent);
					fileOutputStream.flush();
					writer.flush();
				}
			}
			fis = new FileInputStream(file);
			try {
				// Malformed XML leaves mDom null but still marks the parser loaded. Methods that
				// check mDom then return quietly.
				mDom = mDocBuilder.parse(fis);
			} catch (SAXException e) {
				mDom = null;
			}
			isLoaded = true;
		} catch (Exception e) {
			errorPrinter(e, "loadDom");
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (writer != null) {
					writer.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean b) {
		isLoaded = b;
	}

	private boolean copyNoteFile(File file) {
		// The public copy is tried first. The old home-folder copy is tried only when there is no
		// public copy.
		return copyPublicNoteFile(file) ? true : copyOldNoteFile(file);
	}

	/**
	 * 将homeFolder下的笔记文件复制到新位置和publicDir下，然后删除原文件
	 * 
	 * @param file
	 * @return
	 */
	private boolean copyOldNoteFile(File file) {
		// Reads homeFolder/<ssid>/note.ann, so setHomeFolder must have been called. Otherwise the
		// NullPointerException here ends loadDom through its catch.
		File oldF = new File(homeFolder.getAbsolutePath() + File.separator + mSsid + File.separator + "note" + FILENAME);
		if (oldF.exists()) {
			// The file is copied both into the target folder and into the public note folder and
			// then deleted, so the next lookup finds the public copy. The method returns true
			// whenever the old file exists.
			FileManager.copyFile(oldF, file.getParentFile(), file.getName());
			FileManager.copyFile(oldF, new File(publicDir + File.separator + "note"), file.getName());
			FileManager.delFile(oldF);
			return true;
		}
		return false;
	}

	/**
	 * 将publicDir下的笔记文件复制到最新目录下
	 * 
	 * @param file
	 * @return
	 */
	private boolean copyPublicNoteFile(File file) {
		// Looks for publicDir/note/<ssid>.ann and copies it under the target file's name.
		File publicF = new File(publicDir + File.separator + "note" + File.separator + mSsid + FILENAME);
		if (publicF.exists()) {
			FileManager.copyFile(publicF, file.getParentFile(), file.getName());
			return true;
		}
		return false;
	}

	/**
	 * 得到笔记的列表，每页一个Map，添加到noteList中
	 */
	public void getNoteList(List<Map<String, Object>> noteList, Handler dseHandler) {
		if (mDom == null) {
			return;
		}
		NodeList pageNodes = mDom.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return;
		}
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element pageElmt = (Element) pageNodes.item(i);
			String pageNum = pageElmt.getAttribute("PageNum");
			String strPageType = pageElmt.getAttribute("Type");
			// Pages without a Type attribute are left out of the result.
			if (strPageType == null || "".equals(strPageType)) {
				continue;
			}
			int nPageType = Integer.parseInt(strPageType);
			// Height is read as an integer and widened to float, so a fractional height loses its
			// fraction.
			float pageHeightF = NumberUtil.string2int(pageElmt.getAttribute("Height"));
			// Scale that maps the page height onto 103 units. For example, a Height of 1030 gives
			// 0.1, and a Height of 0 gives Infinity instead of an exception.
			float zoomValue = 103f / pageHeightF;
			Map<String, Object> pageMap = new HashMap<String, Object>();
			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> liberalLs = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> highLts = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
			NodeList childNodes = pageElmt.getChildNodes();
			// A page with no child nodes is skipped and adds no map.
			if (childNodes == null || childNodes.getLength() == 0) {
				continue;
			}
			// 得到标注长度，宽度，颜色
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node childNode = childNodes.item(j);
				// Whitespace text and other nodes that are not elements sit between the annotation
				// elements and are skipped.
				if (!(childNode instanceof Element)) {
					continue;
				}

				Element eleChild = (Element) childNode;
				float sx = NumberUtil.string2float(eleChild.getAttribute("X"));
				float sy = NumberUtil.string2float(eleChild.getAttribute("Y"));
				// The end corner is the start plus the size. For example, X=10 and Width=50 give
				// ex=60.
				float ex = sx + NumberUtil.string2float(eleChild.getAttribute("Width"));
				float ey = sy + NumberUtil.string2float(eleChild.getAttribute("Height"));
				String Relative = eleChild.getAttribute("Relative");
				String[] Relatives = Relative.split(",");
				// Reset for each element so the scale of the one before cannot carry over to
				// elements that have no Relative attribute.
				relZoomValue = 1;
				if (Relatives != null && Relatives.length == 3) {
					float reHeight = NumberUtil.string2float(Relatives[2]);
					// Relative holds three comma-separated parts, and the third is the height the
					// coordinates were recorded against. With a page height of 1000 and a recorded
					// height of 500, the scale is 1000/500*2 = 4, and all four coordinates are
					// multiplied by it.
					if (reHeight != pageHeightF) {
						float relZoomValuetmp = pageHeightF / reHeight * 2;
						relZoomValue = relZoomValuetmp;
						sx *= relZoomValuetmp;
						sy *= relZoomValuetmp;
						ex *= relZoomValuetmp;
						ey *= relZoomValuetmp;
					}
				}
				Map<String, Object> noteMap = new HashMap<String, Object>();
				noteMap.put("sx", sx);
				noteMap.put("sy", sy);
				noteMap.put("ex", ex);
				noteMap.put("ey", ey);
				String penWidth = eleChild.getAttribute("PenWidth");
				String penColor = eleChild.getAttribute("Color");
				// The pen width is stored as written here. Unlike setPenAttr, this path never
				// halves it for scaled elements.
				if (penWidth != null && !"".equals(penWidth)) {
					float tempPenWidth = Float.parseFloat(penWidth);
					noteMap.put("penWidth", tempPenWidth);
				}
				if (penColor != null && !"".equals(penColor)) {
					int nPenColor = Integer.parseInt(penColor);
					noteMap.put("penColor", convertRGB_BGR(nPenColor));
				}
				// Elements with other tag names still get a noteMap built but are added to no
				// list.
				if (LINE.equals(eleChild.getTagName())) {
					lines.add(noteMap);
				} else if (HIGHLIGHT.equals(eleChild.getTagName())) {
					highLts.add(noteMap);
				} else if (LIBERALLINE.equals(eleChild.getTagName())) {
					// A FreedomLine with no usable points is dropped from the page.
					LiberalLine liberalLine = getLiberalLineInfo(eleChild, sx, sy);
					if(liberalLine != null) {
						noteMap.put("liberalL", liberalLine);
						liberalLs.add(noteMap);
					}
					
				} else if (NOTE.equals(eleChild.getTagName())) {
					String content = eleChild.getAttribute("Text");
					noteMap.put("content", content);
					notes.add(noteMap);
				}
			}
			pageMap.put("pageNum", pageNum);
			pageMap.put("pageType", nPageType);
			pageMap.put("zoomValue", zoomValue);
			pageMap.put("lines", lines);
			pageMap.put("liberalLs", liberalLs);
			pageMap.put("highLts", highLts);
			pageMap.put("notes", notes);
			pageMap.put("links", links);
			noteList.add(pageMap);
			// Message 0 is sent once for each page added, so the handler sees progress while the
			// document is walked.
			if (dseHandler != null) {
				dseHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 解析出某一页的笔记
	 * 
	 * @param pageNo
	 * @param pageType
	 */
	public void parse(String pageNo, String pageType, int curPageWidth, int curPageHeight) {
		// Builds the view layers for one page. With any of the DOM, container or view missing,
		// nothing is added.
		if (mDom == null || mNoteContainer == null || mNoteView == null) {
			return;
		}
		NodeList pageNodes = null;
		// 遍历所有的Page，找出PageNum和Type都吻合的Page，将其中的标注和笔记添加到mNoteContainer上
		pageNodes = mDom.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return;
		}
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element pgElmt = (Element) pageNodes.item(i);
			String pageNum = pgElmt.getAttribute("PageNum");
			String pageTp = pgElmt.getAttribute("Type");
			// PageNum and Type are compared as exact strings, so "07" does not match "7". The loop
			// goes on after a match, so duplicate pages are all drawn.
			if (pageNo.equals(pageNum) && pageType.equals(pageTp)) {
				NodeList childNodes = pgElmt.getChildNodes();
				if (childNodes == null || childNodes.getLength() == 0) {
					// This is a break, not a continue, so a matching page with no children stops
					// the search through the remaining pages.
					break;
				}
				float pageWidth = NumberUtil.string2int(pgElmt.getAttribute("Width"));
				float pageHeight = NumberUtil.string2int(pgElmt.getAttribute("Height"));
				// The zoom is screen height over stored height. For example, 2048/1024 = 2.
				zoomCurValue = (float) curPageHeight / pageHeight;
				mNoteContainer.setmPageWidth((int) pageWidth);
				mNoteContainer.setmPageHeight((int) pageHeight);
				zoomCurValue = (float) curPageHeight / pageHeight;
				mNoteView.setmZoomCurValue(zoomCurValue);
				// 得到标注长度，宽度，颜色
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node childNode = childNodes.item(j);
					if (!(childNode instanceof Element)) {
						continue;
					}
					Element eleChild = (Element) childNode;
					float sx = NumberUtil.string2float(eleChild.getAttribute("X"));
					float sy = NumberUtil.string2float(eleChild.getAttribute("Y"));
					float ex = sx + NumberUtil.string2float(eleChild.getAttribute("Width"));
					float ey = sy + NumberUtil.string2float(eleChild.getAttribute("Height"));
					String Relative = eleChild.getAttribute("Relative");
					String[] Relatives = Relative.split(",");
					relZoomValue = 1;
					if (Relatives != null && Relatives.length == 3) {
						// Unlike getNoteList, this path uses Float.parseFloat, so a third Relative
						// part that is not a number throws NumberFormatException out of parse.
						float reHeight = Float.parseFloat(Relatives[2]);
						if (reHeight != pageHeight) {
							relZoomValue = pageHeight / reHeight * 2;
							sx *= relZoomValue;
							sy *= relZoomValue;
							ex *= relZoomValue;
							ey *= relZoomValue;
						} else {
							relZoomValue = 1;
						}
					}
					// Must run after relZoomValue is set, because the pen width is halved when
					// that scale is not 1.
					setPenAttr(eleChild);
					if (LINE.equals(eleChild.getTagName())) {
						// Straight lines are snapped to one axis. With dx=100 and dy=10 the line
						// becomes horizontal (ey=sy). A tie, or a larger dy, makes it vertical.
						if (Math.abs(ex - sx) > Math.abs(ey - sy)) {
							ey = sy;
						} else {
							ex = sx;
						}
						tempPaint.setStyle(Paint.Style.STROKE);
						tempPaint.setStrokeCap(Paint.Cap.ROUND);
						NoteLayer tempLayout = obtainNoteLayer();
						// Each kind of element gets its own style code: 3 for Line, 4 for
						// HighLight and 5 for FreedomLine.
						tempLayout.mStyle = 3;
						setNoteLayerAttr(pgElmt, eleChild, sx, sy, ex, ey, tempLayout);
					} else if (HIGHLIGHT.equals(eleChild.getTagName())) {
						tempPaint.setStyle(Paint.Style.FILL);
						tempPaint.setStrokeCap(Paint.Cap.ROUND);
						NoteLayer tempLayout = obtainNoteLayer();
						tempLayout.mStyle = 4;
						setNoteLayerAttr(pgElmt, eleChild, sx, sy, ex, ey, tempLayout);
					} else if (LIBERALLINE.equals(eleChild.getTagName())) {
						tempPaint.setStyle(Paint.Style.STROKE);
						tempPaint.setStrokeCap(Paint.Cap.ROUND);
						LiberalLine liberalLine = getLiberalLineInfo(eleChild, sx, sy);
						if(liberalLine != null) {
							NoteLayer tempLayout = obtainNoteLayer();
							tempLayout.mStyle = 5;
							tempLayout.setmLiberalLine(liberalLine);
							setNoteLayerAttr(pgElmt, eleChild, sx, sy, ex, ey, tempLayout);
						}
						
					} else if (NOTE.equals(eleChild.getTagName())) {
						String content = eleChild.getAttribute("Text");
						// The tag pool is refilled when empty, so pop never runs on an empty
						// stack.
						if (mNoteContainer.mTagCache.empty()) {
							mNoteContainer.addTagCache();
						}
						TagLayer tagLayout = mNoteContainer.mTagCache.pop();
						tagLayout.mXmlSelf = eleChild;
						tagLayout.mXmlParent = pgElmt;
						// A note icon is drawn as a 40dp square from its start point, and the
						// stored Width and Height are not used.
						tagLayout.init(sx, sy, sx + DisplayUtil.dp2px(tagLayout.getContext(),40), sy + DisplayUtil.dp2px(tagLayout.getContext(),40), zoomCurValue, content, mNoteContainer, mNotePopViewContainer, mNoteView);
						tagLayout.mStr = content;
						if (mTagEditor != null) {
							mTagEditor.setTitle(tagLayout);
							// The paint colour carries the 0x80 alpha from convertRGB_BGR, so the
							// OR forces the text fully opaque.
							mTagEditor.mTagText.setTextColor(0xff000000 | tempPaint.getColor());
						}
						tagLayout.mTagStr.setTextColor(0xff000000 | tempPaint.getColor());
						mNoteContainer.mTagInUseList.add(tagLayout);
						tagLayout.onChange(zoomCurValue, 0, 0);
					}
				}
			}
		}
	}
	
	private  LiberalLine getLiberalLineInfo(Element eleChild, float sx,float sy){
		LiberalLine liberalLine = new LiberalLine();
		String pointsx = eleChild.getAttribute("POINTX");
		String pointsy = eleChild.getAttribute("POINTY");
		List<PointF> points = new ArrayList<PointF>();
		// POINTX and POINTY are parallel comma lists. Only as many pairs as the shorter list are
		// read, and reading stops at the first empty entry.
		String[] xs = pointsx.split(",");
		String[] ys = pointsy.split(",");
		int len = Math.min(xs.length, ys.length);
		float x = 0,y =0, prex = 0, prey = 0;
		// 遇到空坐标即停止
		for (int j = 0; j < len && !TextUtils.isEmpty(xs[j]) && !TextUtils.isEmpty(ys[j]); j++) {
			x = Float.parseFloat(xs[j]);
			y = Float.parseFloat(ys[j]);
			// A point within 5 units on both axes of the last kept point is skipped. Because prex
			// and prey start at 0, a first point such as (2,3) is skipped too. The check uses
			// unscaled values.
			if(Math.abs( prex - x ) < 5 &&
					Math.abs(prey - y ) < 5)
				continue;
			else{
				// Kept points are scaled by the current relZoomValue, the same scale already
				// applied to sx and sy.
				points.add(new PointF(x*relZoomValue, y*relZoomValue));
				prex = x;
				prey = y;
			}
		}
		if (points.isEmpty()) {
			return null;
		}
		// The offset is the first kept point minus the scaled start corner. For example, a point
		// at (110,40) with sx=100 and sy=30 gives an offset of (10,10).
		liberalLine.setmOffsetX(points.get(0).x-sx);
		liberalLine.setmOffsetY(points.get(0).y-sy);
		liberalLine.setmPoints(points);
		return liberalLine;
	}

	/**
	 * Links the layer to its XML element and page. The layer is added at the end of
	 * mMarkInUseList, which is the end undo deletes from.
	 */
	private void setNoteLayerAttr(Element pgElmt, Element eleChild, float sx, float sy, float ex, float ey, NoteLayer tempLayout) {
		tempLayout.mXmlSelf = eleChild;
		tempLayout.mXmlParent = pgElmt;
		tempLayout.init(sx, sy, ex, ey, mNoteView, tempPaint, mNoteContainer, mNotePopViewContainer);
		mNoteContainer.mMarkInUseList.add(tempLayout);
		tempLayout.onChange(zoomCurValue, 0, 0);
	}

	/**
	 * Swaps the low and high bytes and drops the source's top byte. For example, 0x000000FF
	 * becomes 0x80FF0000.
	 */
	public int convertRGB_BGR(int srcColor) {
		int[] color = new int[3];
		for (int i = 0; i < 3; i++) {
			int mask = 0xFF << i * 8;
			color[i] = (srcColor & mask) >> (i * 8);
		}
		// The top byte is always 0x80, so every result is half transparent and has a negative int
		// value.
		int dstColor = 0x80 << 24;
		for (int i = 0; i < 3; i++) {
			dstColor += (color[i] << ((2 - i) * 8));
		}
		return dstColor;
	}

	/**
	 * 构造NoteLayer，从cache中取得，cache为空时先补充cache
	 * 
	 * @return
	 */
	private NoteLayer obtainNoteLayer() {
		// Takes a layer from the container's pool, adding to the pool first when it is empty.
		if (mNoteContainer.mMarkCache.empty()) {
			mNoteContainer.addMarkCache();
		}
		NoteLayer tempLayout = mNoteContainer.mMarkCache.pop();
		return tempLayout;
	}

	/**
	 * 设置画笔的 样式（颜色，线的宽度）
	 * 
	 * @param eleChild
	 */
	private void setPenAttr(Element eleChild) {
		String penWidth = eleChild.getAttribute("PenWidth");
		String penColor = eleChild.getAttribute("Color");
		if (penWidth != null && !"".equals(penWidth)) {
			// The written width is halved only when the element was rescaled. For example,
			// PenWidth 6 with a scale of 4 gives 3. A missing width gives 5 and is not halved.
			tempPenWidth = Float.parseFloat(penWidth);
			tempPenWidth = tempPenWidth * (relZoomValue == 1 ? 1 : 0.5f);
			tempPaint.setStrokeWidth(tempPenWidth);
		} else {
			tempPaint.setStrokeWidth(5);
		}
		if (penColor != null && !"".equals(penColor)) {
			int nPenColor = Integer.parseInt(penColor);
			tempPaint.setColor(convertRGB_BGR(nPenColor));
		} else {
			// The default colour is half-transparent blue in the same alpha-high format that
			// convertRGB_BGR returns.
			tempPaint.setColor(0x800000FF);
		}
	}

	/**
	 * 新建一个Page节点（Dom），并且更新TotalPage数目；由调用者将其添加到父节点下面
	 * 
	 * @return
	 */
	public Element doPage() {
		// The new Page is not attached, and the caller must append it. TotalPage must exist, or
		// item(0) is null and the cast attribute read throws.
		Element pageElement = mDom.createElement("Page");
		// 更新totalPage数目
		Element totalPageElmt = (Element) mDom.getElementsByTagName("TotalPage").item(0);
		String pages = totalPageElmt.getAttribute("NUM");
		int nPages = Integer.parseInt(pages);
		// The count goes up at creation time, whether or not the caller ever attaches the page.
		totalPageElmt.setAttribute("NUM", String.valueOf(nPages + 1));
		return pageElement;
	}

	public Element getRootElement() {
		// Returns the first Notation element, the root written by doCreate, or null.
		NodeList temp = mDom.getElementsByTagName("Notation");
		if (null != temp && temp.getLength() != 0) {
			return (Element) temp.item(0);
		}
		return null;
	}

	/**
	 * 删除某一页的所有笔记，即删除该Page节点
	 * 
	 * @param pageNo
	 * @param pageType
	 */
	public void removePage(String pageNo, String pageType) {
		if (mDom == null || mNoteContainer == null || mNoteView == null) {
			return;
		}
		NodeList pageNodes = null;
		// 遍历所有的page元素，找到与pageNo和pageType相应的page，如果找到，则删除之
		pageNodes = mDom.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return;
		}
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element pgElmt = (Element) pageNodes.item(i);
			String pageNum = pgElmt.getAttribute("PageNum");
			String pageTp = pgElmt.getAttribute("Type");
			if (pageNo.equals(pageNum) && pageType.equals(pageTp)) {
				// Every page that matches is removed, not only the first.
				pgElmt.getParentNode().removeChild(pgElmt);
				int nPageNo = Integer.parseInt(pageNo);
				int nPageType = Integer.parseInt(pageType);
				// If the removed page is the one on display, the container is hidden and emptied
				// so that stale layers are not shown.
				if (nPageType == mNoteContainer.pageType && nPageNo == mNoteContainer.pageNo) {
					mNoteContainer.setVisibility(View.GONE);
					mNoteContainer.clear();
				}
			}
		}
		// 更新totalPage数目
		Element totalPageElmt = (Element) mDom.getElementsByTagName("TotalPage").item(0);
		String pages = totalPageElmt.getAttribute("NUM");
		int nPages = Integer.parseInt(pages);
		totalPageElmt.setAttribute("NUM", String.valueOf(nPages - 1));
		asychronousSave();
	}

	/**
	 * 删除当前所有笔记
	 */
	public void removeAll() {
		if (mDom == null) {
			return;
		}
		NodeList pageNodes = mDom.getElementsByTagName("Page");
		if (pageNodes != null) {
			int pageNums = pageNodes.getLength();
			for (int i = 0; i < pageNums; i++) {
				Node pageNode = pageNodes.item(i);
				pageNode.getParentNode().removeChild(pageNode);
			}
		} else {
			return;
		}
		// The container is hidden and cleared even when the document held no pages.
		mNoteContainer.setVisibility(View.GONE);
		mNoteContainer.clear();
		Element totalPageElmt = (Element) mDom.getElementsByTagName("TotalPage").item(0);
		totalPageElmt.setAttribute("NUM", "0");
		asychronousSave();
	}

	/**
	 * 撤销最后一个标注，如果当前Page中没有标注了，那么就删除对应的Page节点
	 * 
	 * @param pageNo
	 * @param pageType
	 */
	public void undo(String pageNo, String pageType) {
		Element pageElement = getPageElement(pageNo, pageType);
		if (pageElement == null)
			return;
		// The do-while(false) lets the break skip the rest, saving included, when the last child
		// has no name.
		do {
			if (pageElement.hasChildNodes()) {
				Node lastNode = pageElement.getLastChild();
				if (lastNode.getNodeName() == null) {
					break;
				}
				// A Note child maps to the newest tag view and any other child maps to the newest
				// mark view, so the in-use lists must keep the same order as the page's children.
				if (lastNode.getNodeName().equals("Note")) {
					mNoteContainer.mTagInUseList.getLast().delete();
				} else {
					mNoteContainer.mMarkInUseList.getLast().delete();
				}
				// hasChildNodes is checked again after delete, so the Page, and one from
				// TotalPage, are removed only when that deletion left the page empty.
				if (!pageElement.hasChildNodes()) {
					pageElement.getParentNode().removeChild(pageElement);
					Element totalPageElmt = (Element) mDom.getElementsByTagName("TotalPage").item(0);
					String pages = totalPageElmt.getAttribute("NUM");
					int nPages = Integer.parseInt(pages);
					totalPageElmt.setAttribute("NUM", String.valueOf(nPages - 1));
				}
			}
			asychronousSave();
		} while (false);
	}

	/**
	 * Returns null unless the DOM, container and view are all present. Only the first page that
	 * matches is returned.
	 */
	private Element getPageElement(String pageNo, String pageType) {
		if (mDom == null) {
			return null;
		}
		if (mNoteContainer == null) {
			return null;
		}
		if (mNoteView == null) {
			return null;
		}
		NodeList pageNodes = null;
		// 遍历所有的page元素，返回与pageNo和pageType相应的page
		pageNodes = mDom.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return null;
		}
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element pgElmt = (Element) pageNodes.item(i);
			String pageNum = pgElmt.getAttribute("PageNum");
			String pageTp = pgElmt.getAttribute("Type");
			if (pageNo.equals(pageNum) && pageType.equals(pageTp)) {
				return pgElmt;
			}
		}
		return null;
	}

	/**
	 * 将xml文档写入临时文件，再替换原文件
	 */
	public synchronized void save() {
		// Synchronized, so two save threads never write the temp file at the same time.
		if (mDom == null || mFilePath == null || mTempFilePath == null) {
			return;
		}
		FileOutputStream fileOutputStream = null;
		Transformer transFormer = null;
		boolean isExc = false;
		File file2 = new File(mTempFilePath);
		File file1 = new File(mFilePath);
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(mDom);
			if (!file2.exists()) {
				file2.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file2);
			// Marks that the stream was opened, so that finally closes it only in that case.
			isExc = true;
			StreamResult xmlResult = new StreamResult(fileOutputStream);
			transFormer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
			transFormer.transform(domSource, xmlResult);
		} catch (Exception e) {
			errorPrinter(e, "save");
			// On failure the temp file is deleted, so the swap below is skipped and the existing
			// file stays as it was.
			file2.delete();
		} finally {
			if (transFormer != null) {
				transFormer.reset();
			}
			if (isExc) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// The old file is deleted before the rename, so for a moment only the temp file holds the
		// notes.
		if (file2.exists()) {
			file1.delete();
			file2.renameTo(file1);
		}
	}

	/**
	 * 创建一个xml文档
	 * 
	 * @return 新建的xml纯文本
	 */
	private String doCreate() {
		// Without an ssid there is no value for SSnum, so no skeleton is built.
		if (mSsid == null) {
			return null;
		}
		XmlSerializer mSerializer = null;
		StringWriter mWriter = null;
		try {
			mSerializer = Xml.newSerializer();
			mWriter = new StringWriter();
			mSerializer.setOutput(mWriter);
			// The skeleton holds empty book and user fields, SSnum set to the ssid, CreateTime set
			// to now and TotalPage NUM="0", but no Page elements.
			mSerializer.startDocument("gb2312", true);
			mSerializer.startTag("", "Notation");
			mSerializer.attribute("", "Version", "1.0");
			// write Book
			mSerializer.startTag("", "Book");
			mSerializer.startTag("", "BookName");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "BookName");
			mSerializer.startTag("", "Author");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "Author");
			mSerializer.startTag("", "Publisher");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "Publisher");
			mSerializer.startTag("", "PublishTime");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "PublishTime");
			mSerializer.startTag("", "SSnum");
			mSerializer.attribute("", "value", mSsid);
			mSerializer.endTag("", "SSnum");
			mSerializer.endTag("", "Book");
			// write Noter
			mSerializer.startTag("", "Noter");
			mSerializer.startTag("", "UserID");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "UserID");
			mSerializer.startTag("", "CreateTime");
			String currentTime = dateFormat.format(new Date());
			mSerializer.attribute("", "value", currentTime);
			mSerializer.endTag("", "CreateTime");
			mSerializer.startTag("", "ModifyTime");
			mSerializer.attribute("", "value", "");
			mSerializer.endTag("", "ModifyTime");
			mSerializer.endTag("", "Noter");
			// write TotalPage
			mSerializer.startTag("", "TotalPage");
			mSerializer.attribute("", "NUM", "0");
			mSerializer.endTag("", "TotalPage");
			mSerializer.endTag("", "Notation");
			mSerializer.endDocument();
			// The text is returned after the finally block flushes. Any exception gives null at
			// the end.
			return mWriter.toString();
		} catch (Exception e) {
			errorPrinter(e, "onCreate");
		} finally {
			try {
				if (mSerializer != null) {
					mSerializer.flush();
				}
				if (mWriter != null) {
					mWriter.flush();
					mWriter.close();
				}
			} catch (IOException e) {
				errorPrinter(e, "onCreate");
			}
		}
		return null;
	}

	private void errorPrinter(Exception e, String methodNm) {
		try {
			// Each stack frame is logged on its own line under "Note4XmlParserEpub:<method>". A
			// failure while logging is itself caught and logged.
			Log.e(TAG + ":" + methodNm, e.getMessage());
			StackTraceElement[] ste = e.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				Log.e(TAG + ":" + methodNm, ste[i].toString());
			}
		} catch (Exception e2) {
			Log.e(TAG + ":errorPrinter", e2.getMessage());
		}
	}

	/**
	 * 异步保存xml
	 */
	public void asychronousSave() {
		// Does nothing while a save is running, so a change made then is written only by a later
		// save.
		if (!isSaving) {
			new Thread() {
				@Override
				public void run() {
					isSaving = true;
					save();
					isSaving = false;
				}
			}.start();
		}
	}

	public File getHomeFolder() {
		return homeFolder;
	}

	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	public String getPublicDir() {
		return publicDir;
	}

	public void setPublicDir(String publicDir) {
		this.publicDir = publicDir;
	}

	public void addNoteInfo(NoteInfo pageNote) {
		// getPageElement(NoteInfo) always returns the first Page, so every NoteInfo highlight goes
		// into one page. A new Page is appended to the root only when the document has none.
		Element pageElement = getPageElement(pageNote);
		if (pageElement == null) {
			pageElement = doPage();
			Element rt = getRootElement();
			rt.appendChild(pageElement);
		}
		doAppend(pageNote, pageElement);
	}

	public void editNoteInfo(NoteInfo pageNote) {
		Element nodeElement = getNodeElement(pageNote);
		if (nodeElement != null) {
			// 修改属性
			setChildAttr(pageNote, dateFormat, nodeElement, true);
			asychronousSave();
		} else {
			addNoteInfo(pageNote);
		}
	}

	/**
	 * The argument is not used. The result is the first Page in the document, or null.
	 */
	public Element getPageElement(NoteInfo pageNote) {
		if (mDom == null) {
			return null;
		}
		NodeList nodes = mDom.getElementsByTagName("Page");
		if (nodes != null && nodes.getLength() > 0) {
			// 取第一个page元素
			return (Element) nodes.item(0);
		}
		return null;
	}

	public Element getNodeElement(NoteInfo pageNote) {
		Element pageElement = getPageElement(pageNote);
		if (pageElement == null) {
			return null;
		}
		NodeList nodes = pageElement.getElementsByTagName("HighLight");
		if (nodes != null && nodes.getLength() > 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Element nodeEl = (Element) nodes.item(i);
				// HighLight elements are matched by comparing their noteid attribute with the note
				// id as a string.
				if (String.valueOf(pageNote.getNoteID()).equals(nodeEl.getAttribute("noteid"))) {
					return nodeEl;
				}
			}
		}
		return null;
	}

	public void removeNoteInfo(NoteInfo pageNote) {
		Element nodeElement = getNodeElement(pageNote);
		// A note that is not found causes neither a change nor a save.
		if (nodeElement != null) {
			nodeElement.getParentNode().removeChild(nodeElement);
			asychronousSave();
		}
	}

	private void doAppend(NoteInfo pageNote, Element pageElement) {
		Element child = null;
		// 新建note元素
		if (pageNote.type == 0 || pageNote.type == 1) {
			child = mDom.createElement("HighLight");
			// 设置属性
			setChildAttr(pageNote, dateFormat, child, false);
		}
		if (child != null) {
			// 添加进page中
			pageElement.appendChild(child);
			asychronousSave();
		}
	}

	private void setChildAttr(NoteInfo pageNote, SimpleDateFormat dateFormat, Element child, boolean isEdit) {
		// The same type value is written to both the notetype and type attributes.
		child.setAttribute("notetype", String.valueOf(pageNote.type));
		child.setAttribute("type", String.valueOf(pageNote.type));
		child.setAttribute("colorIndex", String.valueOf(pageNote.colorIndex));

		// datetime is set to the current time on both add and edit.
		child.setAttribute("datetime", dateFormat.format(new Date()));
		if (!isEdit) {
			child.setAttribute("noteid", String.valueOf(pageNote.getNoteID()));
			child.setAttribute("fileId", String.valueOf(pageNote.getFileID()));
			child.setAttribute("s_contentID", String.valueOf(pageNote.s_contentID));
			child.setAttribute("s_offset", String.valueOf(pageNote.s_offset));
			child.setAttribute("e_contentID", String.valueOf(pageNote.e_contentID));
			child.setAttribute("e_offset", String.valueOf(pageNote.e_offset));
		}
		// 保存笔记文本
		child.setAttribute("noteText", pageNote.getNoteTag());
	}

	public String getNoteTag(NoteInfo noteInfo) {
		Element nodeElement = getNodeElement(noteInfo);
		if (nodeElement == null) {
			return null;
		}
		String noteText = nodeElement.getAttribute("noteText");
		// The text found is also stored on the passed NoteInfo.
		noteInfo.setNoteTag(noteText);
		return noteText;
	}

	/**
	 * Returns null only when no DOM is loaded. An empty document gives an empty Notes array.
	 */
	public CurBookNotes getAllNotes() {
		if (mDom == null) {
			return null;
		}
		CurBookNotes cbns = new CurBookNotes();

		List<NoteInfo> list_note = new ArrayList<NoteInfo>();

		NodeList nodes = mDom.getElementsByTagName("Page");
		if (nodes != null && nodes.getLength() > 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Element pageEl = (Element) nodes.item(i);
				getNotesByPageElement(pageEl, list_note);
			}
		}

		NoteInfo[] nis = new NoteInfo[list_note.size()];
		cbns.Notes = list_note.toArray(nis);
		return cbns;
	}

	private List<NoteInfo> getNotesByPageElement(Element pageElement, List<NoteInfo> list_note) {
		// getElementsByTagName finds HighLight descendants at any depth, in document order.
		NodeList nodes = pageElement.getElementsByTagName("HighLight");
		if (nodes != null && nodes.getLength() > 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Element nodeEl = (Element) nodes.item(i);
				NoteInfo note = getNoteByElement(nodeEl);
				list_note.add(note);
			}
		}
		return list_note;
	}

	private NoteInfo getNoteByElement(Element nodeElement) {
		NoteInfo note = new NoteInfo();
		// Every attribute read as a number must be present and numeric, or Integer.parseInt throws
		// NumberFormatException out of getAllNotes.
		note.setType(Integer.parseInt(nodeElement.getAttribute("notetype")));
		// The book id is filled from the noteid attribute, the same value that is used for the
		// note id.
		note.setBookID(Integer.parseInt(nodeElement.getAttribute("noteid")));
		note.setNoteID(Integer.parseInt(nodeElement.getAttribute("noteid")));
		note.s_contentID = Integer.parseInt(nodeElement.getAttribute("s_contentID"));
		note.s_offset = Integer.parseInt(nodeElement.getAttribute("s_offset"));
		note.e_contentID = Integer.parseInt(nodeElement.getAttribute("e_contentID"));
		note.e_offset = Integer.parseInt(nodeElement.getAttribute("e_offset"));

		note.setColorIndex(Integer.parseInt(nodeElement.getAttribute("colorIndex")));
		// 保存笔记文本
		note.setNoteTag(nodeElement.getAttribute("noteText"));
		note.setFileID(Integer.parseInt(nodeElement.getAttribute("fileId")));
		return note;
	}

}
