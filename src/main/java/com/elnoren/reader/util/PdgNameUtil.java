/*
 * Builds and parses the file names of a book's page images, where a page type code (1–9) maps to a
 * name prefix and a fixed-width page number. getPdgFileName makes a name from a type, a number and
 * an extension code, and getPdgFileType, getPdgFileNo and getBookType read those parts back from a
 * name. getPdgPagesInfo lists the .pdg files of a directory through PdgFilter and counts them per
 * type. When it meets a name with an underscore, it stops and hands the path of InfoRule.dat in
 * that directory to pdzParser.
 */
package com.elnoren.reader.util;

import com.elnoren.util.pdzParser;

import java.io.File;
import java.io.FilenameFilter;

/**
 * pdg文件名解析工具类
 * 
 */
public class PdgNameUtil {

	/**
	 * 根据文件类型和页号，得到pdg文件名
	 */
	public static String getPdgFileName(int pageType, int pageNo, int extType) {
		// Extension codes outside 0–3 leave ext empty, so the name gets no suffix.
		String ext = "";
		if (extType == 0) {
			ext = ".pdg";
		} else if (extType == 1) {
			ext = ".png";
		} else if (extType == 2) {
			ext = ".jpg";
		} else if (extType == 3) {
			ext = ".bmp";
		}
		
		String pdgFileName;
		// Example: type 1, page 7, ext 0 gives "cov007.pdg"; type 5, page 12, ext 2 gives
		// "!00012.jpg"; type 6, page 123, ext 1 gives "000123.png". %03d only sets a minimum
		// width, so page 1234 of type 2 gives "bok1234", and getPdgFileNo reads that back as 123.
		switch (pageType) {
		case 1:
			pdgFileName = String.format("cov%03d%s", pageNo, ext);
			break;
		case 2:
			pdgFileName = String.format("bok%03d%s", pageNo, ext);
			break;
		case 3:
			pdgFileName = String.format("leg%03d%s", pageNo, ext);
			break;
		case 4:
			pdgFileName = String.format("fow%03d%s", pageNo, ext);
			break;
		case 5:
			pdgFileName = String.format("!%05d%s", pageNo, ext);
			break;
		case 6:
			pdgFileName = String.format("%06d%s", pageNo, ext);
			break;
		case 8:
			pdgFileName = String.format("att%03d%s", pageNo, ext);
			break;
		case 9:
			pdgFileName = String.format("bac%03d%s", pageNo, ext);
			break;
		// Type 7 and codes outside 1–9 give the same plain six-digit name as type 6, so
		// getPdgFileType maps them back to 6.
		default:
			pdgFileName = String.format("%06d%s", pageNo, ext);
			break;
		}
		
		return pdgFileName;
	}

	/**
	 * 根据pdg文件名，获取文件类型
	 * 
	 */
	public static int getPdgFileType(final String fileName) {
		int pageType;
		
		if (fileName.startsWith("cov")) {
			pageType = 1;
		} else if (fileName.startsWith("bok")) {
			pageType = 2;
		} else if (fileName.startsWith("leg")) {
			pageType = 3;
		} else if (fileName.startsWith("fow")) {
			pageType = 4;
		} else if (fileName.startsWith("!")) {
			pageType = 5;
		} else if (fileName.startsWith("att")) {
			pageType = 8;
		} else if (fileName.startsWith("bac")) {
			pageType = 9;
		}else {
			pageType = 6;
		}
		
		return pageType;
	}
	
	
	/**
	 * 根据pdg文件名中是否含有下划线来确定书类型 
	 * 
	 */	
	public static int getBookType(final String fileName) {
		int bookType = 50;
		int index = fileName.indexOf("_");
		
		// An underscore at index 0 does not count; only one after the first character gives 51.
		if (index > 0) {
			bookType = 51;
		} 
		
		return bookType;
		
	}

	/**
	 * 根据pdg文件名，获取文件页号
	 * 
	 */	
	public static int getPdgFileNo(final String fileName) {
		int pageNo = 0;
		
		// Digits are read at fixed positions: "cov007.pdg" gives "007" = 7, "!00012.jpg" gives
		// "00012" = 12, and "000123.pdg" gives 123. Names shorter than six characters throw
		// StringIndexOutOfBoundsException, and non-digits in those positions throw
		// NumberFormatException.
		if (fileName.startsWith("cov")
				|| fileName.startsWith("bok")
				|| fileName.startsWith("leg")
				|| fileName.startsWith("fow")
				|| fileName.startsWith("att")
				|| fileName.startsWith("bac")) {
			String page = fileName.substring(3, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}
		} else if (fileName.startsWith("!")) {
			String page = fileName.substring(1, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}			
		} else {
			String page = fileName.substring(0, 6);
			if (page != null) {
				pageNo = Integer.parseInt(page);
			}
		}
		return pageNo;		
	}
	
	/**
	 * 获取pdg文件路径下的pdg总页数信息
	 */	
	private void getPdgPagesInfo(final String pdgPath) {
		File pdgFile = new File(pdgPath);
		// pdgPath must be a readable directory, because listFiles returns null otherwise and the
		// loop reads lists.length.
		File[] lists = pdgFile.listFiles(new PdgFilter());
		
		// Indexed directly by page type, so slot 0 stays unused and slots 1–9 hold the count for
		// each type.
		int[] pagesInfo = new int[10];
		
		int bookType = 0;
		
		for (int i = 0; i < lists.length; i++) {
			File file = lists[i];
			String fileName = file.getName();
			
			bookType = getBookType(fileName);
			if (bookType == 51) {
				break;
			}
			
			int pageType = getPdgFileType(fileName);
			getPdgFileNo(fileName);
			
			if (pageType > 0 && pageType <= 9) {
				pagesInfo[pageType] += 1;
			}
		}
		
		
		// bookType holds the value for the last name examined, or 0 when the directory has no .pdg
		// files.
		if (bookType == 51) {
			String datFilePath = "InfoRule.dat";
			File infoRuleFile = new File(pdgPath, datFilePath);
			pdzParser pdfparser = new pdzParser();
			pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
		}
		
		
	}
	
	/**
	 * 自定义pdg文件过滤器
	 * 
	 */	
	class PdgFilter implements FilenameFilter {
		
		/**
		 * The match ignores case, so ".PDG" is accepted; accept does not look at its directory
		 * argument.
		 */
		public boolean isPdg(String filename)
		{
			return filename.toLowerCase().endsWith(".pdg");
		}
		
		@Override
		public boolean accept(File dir, String filename) {
			return isPdg(filename);
		}
	}

}
