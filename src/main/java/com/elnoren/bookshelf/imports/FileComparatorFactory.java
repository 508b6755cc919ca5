/*
 * Supplies Comparator<File> instances that sort file listings by path, last-modified time or
 * extension, in ascending or descending order. Every comparator first puts directories before
 * non-directories, so the chosen order applies only within each of those two groups. Each getter
 * creates a new instance of a nested comparator on every call, and the comparators keep no state
 * between calls.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Comparator;

/**
 * 该类主要负责提供文件的比较器
 */
public class FileComparatorFactory {

	public Comparator<File> getNameUpComparator(){
		return new NameUpComparator();
	}
	
	public Comparator<File> getNameDownComparator(){
		return new NameDownComparator();
	}
	
	public Comparator<File> getTimeUpComparator(){
		return new TimeUpComparator();
	}
	
	public Comparator<File> getTimeDownComparator(){
		return new TimeDownComparator();
	}
	
	public Comparator<File>getTypeUpComparator(){
		return new TypeUpComparator();
	}
	
	public Comparator<File> getTypeDownComparator(){
		return new TypeDownComparator();
	}
	
	/**
	 * Descending path order: when both entries are directories or both are files, f2's path is
	 * compared to f1's, ignoring case, so "b.txt" sorts before "A.txt".
	 */
	class NameDownComparator implements Comparator<File>{
		@Override
		public int compare(File f1, File f2) {
			boolean isF1dir = f1.isDirectory();
			boolean isF2dir = f2.isDirectory();
			
			return isF1dir && !isF2dir ? -1: 
				   !isF1dir && isF2dir ?  1 :f2.getPath().compareToIgnoreCase(f1.getPath());
		}
	}
	
	class NameUpComparator implements Comparator<File>{
		@Override
		public int compare(File f1, File f2) {
			boolean isF1dir = f1.isDirectory();
			boolean isF2dir = f2.isDirectory();
			
			// A directory paired with a file gives -1 or 1 whatever the names are; otherwise paths
			// are compared ignoring case, so "/x/a.pdf" comes before "/x/B.pdf".
			return isF1dir && !isF2dir ? -1: 
				   !isF1dir && isF2dir ?  1 :f1.getPath().compareToIgnoreCase(f2.getPath());
		}
	}
	
	class TimeDownComparator implements Comparator<File>{

		@Override
		public int compare(File f1, File f2) {
			int result = -1;
			try{
				boolean isF1dir = f1.isDirectory();
				boolean isF2dir = f2.isDirectory();
				
				if(isF1dir && !isF2dir){
					result = -1;
				}else if(!isF1dir && isF2dir){
					result =  1;
				}else{
					// Newer first: a larger lastModified value gives -1, a smaller one gives 1,
					// and equal times give 0.
					result =f1.lastModified() > f2.lastModified() ? -1 : 
							f1.lastModified() < f2.lastModified() ? 1 : 0;
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any exception from the File calls is printed, and the pair is treated as equal
				// so the sort can carry on.
				result = 0;
			}
			
			return result;
		}
	}

	class TimeUpComparator implements Comparator<File>{
		@Override
		public int compare(File f1, File f2) {
			int result = -1;
			try{
				boolean isF1dir = f1.isDirectory();
				boolean isF2dir = f2.isDirectory();
				
				if(isF1dir && !isF2dir){
					result = -1;
				}else if(!isF1dir && isF2dir){
					result =  1;
				}else{
					// Older first: timestamps 100 and 200 give -1, and equal timestamps give 0.
					result =f1.lastModified() > f2.lastModified() ? 1 : 
							f1.lastModified() >= f2.lastModified() ? 0 : -1;
				}
			}catch(Exception e){
				e.printStackTrace();
				result = 0;
			}
			
			return result;
		}
	}
	
	class TypeDownComparator implements Comparator<File>{
		@Override
		public int compare(File f1, File f2) {
			int result = -1;
			
			boolean isF1dir = f1.isDirectory();
			boolean isF2dir = f2.isDirectory();
			
			if(isF1dir && !isF2dir){
				result = -1;
			}else if(!isF1dir && isF2dir){
				result =  1;
			}else if(isF1dir){
				// Two directories are ordered by File.compareTo, the same path order that
				// TypeUpComparator uses.
				result = f1.compareTo(f2);
			}else{
				String f1Ext = FileManager.getExtension(f1.getName());
				String f2Ext = FileManager.getExtension(f2.getName());
				
				// Extensions are compared in reverse, f2 to f1. A file with an extension sorts
				// after one without, because result keeps its initial -1 when only f1's extension
				// is null. Two null extensions are equal.
				if(f1Ext != null){
					result = f2Ext == null ?  1 :f2Ext.compareTo(f1Ext);
				}else if(f2Ext == null){
					result = 0;
				}
			}
			
			return result;
		}
	}

	class TypeUpComparator implements Comparator<File>{
		@Override
		public int compare(File f1, File f2) {
			int result = -1;
			
			boolean isF1dir = f1.isDirectory();
			boolean isF2dir = f2.isDirectory();
			
			if(isF1dir && !isF2dir){
				result = -1;
			}else if(!isF1dir && isF2dir){
				result =  1;
			}else if(isF1dir){
				result = f1.compareTo(f2);
			}else{
				String f1Ext = FileManager.getExtension(f1.getName());
				String f2Ext = FileManager.getExtension(f2.getName());
				
				if(f1Ext != null){
					// Ascending extension order, so "epub" comes before "pdf". Null extensions are
					// handled as in the descending comparator, so files without an extension come
					// first.
					result = f2Ext == null ?  1 :f1Ext.compareTo(f2Ext);
				}else if(f2Ext == null){
					result = 0;
				}
			}
			
			return result;
		}
	}
}
