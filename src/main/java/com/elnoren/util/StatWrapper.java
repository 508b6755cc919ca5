/*
 * Reports user actions to an optional statistics class, held in the static proxy field, by calling
 * a static method on it through reflection. Each public hook passes onBaiduEvent an id, a label, a
 * count of 1 and a method name, and onBaiduEvent forwards only the name, and only while the
 * ConstantModule flag is on and proxy is set. The name is null, a fixed string, or the hook's own
 * name that getCurrentMethon reads from the call stack. proxy(Context, String) drops empty names,
 * and proxy(Class, ...) finds a public method taking one Context and invokes it, printing any
 * reflective failure instead of throwing it.
 */
package com.elnoren.util;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatWrapper {
    private static final String TAG = "StatWrapper";
    /**
     * Format template whose four placeholders take, in order, an int productId (%d) and string
     * appid, funName and info.
     */
    public static String ELNOREN_STATISTICS = "http://stats.example/tong.jsp?productId=%d&appid=%s&funName=%s&info=%s";
    
    /**
     * Class whose methods named after the hooks are invoked; while it stays null every hook does
     * nothing.
     */
    public static Class<?> proxy=null;

    public static void onResume(Context context) {
        if (ConstantModule.isUseBaiduModule && proxy != null) {
        }
    }
    
    public static void onPause(Context context) {
        if (ConstantModule.isUseBaiduModule && proxy != null) {
        }
    }
    
    //打开别人共享的标注
    public static void onOpenSharedAnno(Context context){
    	onBaiduEvent(context, "opensharedanno", "打开别人共享的标注",1, null);
    }
    //共享标注
    public static void onShareAnno(Context context){
    	onBaiduEvent(context, "shareanno", "共享标注",1, null);
    }
    //从外部书源下载图书
    public static void onOpdsDownloadBook(Context context){
    	onBaiduEvent(context, "opdsdownloadbook", "从外部书源下载图书",1, null);
    }
    //添加外部书源
    public static void onAddOpds(Context context){
    	onBaiduEvent(context, "addopds", "添加外部书源" ,1, null);
    }
    // 划词搜索
    public static void onAnnoSearch(Context context) {
        onBaiduEvent(context, "annosearch", "划词搜索", 1, null);
    }
    //复制文字
    public static void onCopyText(Context context){
    	onBaiduEvent(context, "copytext", "拷贝文字", 1, null);
    }

    // 设置超星云
    public static void onConfigcCloud(Context context) {
        onBaiduEvent(context, "configccloud", "设置超星云", 1, null);
    }
    // 搜索本地书库
    public static void onSearchLocalLibrary(Context context) {
        onBaiduEvent(context, "searchlocallibrary", "搜索本地书库", 1, null);
    }

    //搜索书架
    public static void onBookShelfSearch(Context context) {
        onBaiduEvent(context, "bookshelfsearch", "搜索书架", 1, null);
    }

    //阅读txt图书
    public static void onReadTxt(Context context){
    	onBaiduEvent(context, "readtxt", "阅读txt图书", 1, null);
    }

    //阅读pdf图书
    public static void onReadPdf(Context context){
    	onBaiduEvent(context, "readpdf", "阅读pdf图书", 1, null);
    }    
    //阅读pdg图书
    public static void onReadPdg(Context context){
    	onBaiduEvent(context, "readpdg", "阅读pdg-pdz图书", 1, null);
    }  
    //阅读epub图书
    public static void onReadEpub(Context context){
    	onBaiduEvent(context, "readepub", "阅读epub图书", 1, null);
    } 
    // 导入图书
    public static void onImportBook(Context context) {
        onBaiduEvent(context, "importbook", "导入图书", 1, null);
    }

    //书架手动排序
    public static void onEditSort(Context context) {
        onBaiduEvent(context, "editsort", "书架手动排序", 1, null);
    }

    //应用自动更新
    public static void onAppUpdate(Context context) {
        onBaiduEvent(context, "appupdate", "应用自动更新", 1, null);
    }

    //删除图书
    public static void onEditDelete(Context context) {
        onBaiduEvent(context, "editdelete", "删除图书", 1, null);
    }

    //移动分类
    public static void onEditMove(Context context) {
        onBaiduEvent(context, "editmove", "移动分类", 1, null);
    }

    //图书发送
    public static void onBookSend(Context context) {
        onBaiduEvent(context, "editmove", "移动分类", 1, null);
    }
    
    //书架添加分类
    public static void onAddCategory(Context context){
    	onBaiduEvent(context, "addcategory", "书架添加分类", 1, null);
    }

    //最近阅读
    public static void onRecent(Context context){
    	onBaiduEvent(context, "recent", "最近阅读", 1, null);
    }

    //调整亮度
    public static void onBrightness(Context context){
        // Passes a fixed name instead of calling getCurrentMethon, so the proxy class needs a
        // static onBrightness(Context).
        onBaiduEvent(context, "brightness", "调整亮度", 1, "onBrightness");
    }

    // 增加书签
    public static void onAddBookMark(Context context) {
        // getCurrentMethon returns the name of the method that called it, here onAddBookMark, so
        // this hook and the annotation hooks below each forward their own name.
        onBaiduEvent(context, "bookmark", "添加书签", 1, getCurrentMethon());
    }

    // 使用书签定位
    public static void onUseBookMark(Context context) {
        onBaiduEvent(context, "usebookmark", "使用书签定位", 1, getCurrentMethon());
    }

    // 使用标注列表
    public static void onAnnoList(Context context) {
        onBaiduEvent(context, "annolist", "使用标注列表", 1, getCurrentMethon());
    }

    // 标注选线宽
    public static void onAnnoChangeLine(Context context) {
        onBaiduEvent(context, "annochangeline", "标注选线宽", 1, getCurrentMethon());
    }

    // 标注选颜色
    public static void onAnnoChangeColor(Context context) {
        onBaiduEvent(context, "annochangecolor", "标注选颜色", 1, getCurrentMethon());
    }

    // 标注超链接
    public static void onAnnohLink(Context context) {
        onBaiduEvent(context, "annohlink", "标注超链接", 1, getCurrentMethon());
    }

    // 标注高亮区域
    public static void onAnnoHighlight(Context context) {
        onBaiduEvent(context, "annohighlight", "标注高亮区域", 1, getCurrentMethon());
    }

    // 标注高亮
    public static void onAnnoBrush(Context context) {
        onBaiduEvent(context, "annobrush", "标注高亮", 1, getCurrentMethon());
    }
    
    // 标注自由线
    public static void onAnnoLiberaline(Context context) {
        onBaiduEvent(context, "annoliberaline", "标注自由线", 1, getCurrentMethon());
    }

    // 标注直线
    public static void onAnnoLine(Context context) {
        onBaiduEvent(context, "annoline", "标注直线", 1, getCurrentMethon());
    }

    // 使用批注
    public static void onAnnoNote(Context context) {
        onBaiduEvent(context, "annonote", "使用批注", 1, getCurrentMethon());
    }

    // 使用目录
    public static void onContents(Context context) {
        // The forwarded name onBookContents differs from this hook's own name, so the proxy class
        // must declare onBookContents(Context) for this event to be recorded.
        onBaiduEvent(context, "contents", "图书目次跳转", 1, "onBookContents");
    }

    // 只把方法名转发给统计代理类，事件id和名称不使用
    private static void onBaiduEvent(Context context, String eventId, String eventName,
            int count, String methonName) {
        if (ConstantModule.isUseBaiduModule && proxy != null) {
            proxy(context, methonName);
        }
    }

    // 阅读排行
    public static void onTopRead(Context context) {
        onBaiduEvent(context, "topread", "阅读排行", 1, null);
    }

    public static void onBrowse(Context context) {
        onBaiduEvent(context, "browse", "分类浏览", 1, null);
    }

    public static void onDownload(Context context) {
        onBaiduEvent(context, "download", "下载", 1, null);
    }

    public static void onOnlineRead(Context context) {
        onBaiduEvent(context, "onlineread", "在线阅读", 1, null);
    }

    public static void onLogin(Context context) {
        onBaiduEvent(context, "login", "登录", 1, null);
    }

    public static void onSearch(Context context) {
        onBaiduEvent(context, "search", "在线搜索", 1, null);
    }

    /**
     * getMethod searches the public methods of clazz, inherited ones included, and invoke gets
     * clazz as the receiver; this works only for static methods, because for an instance method
     * the Class object is not an instance and invoke throws IllegalArgumentException.
     */
    private static void proxy(Class<?> clazz, String methodName, Class<?>[] pramTypes,
            Object[] args) {
        try {
            final Method method = clazz.getMethod(methodName, pramTypes);
            method.invoke(clazz, args);
        } catch (NoSuchMethodException e) {
            // A missing statistics method, or one that throws, is printed here and does not
            // propagate into the code that fired the event.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // 从调用栈中取出调用本方法的方法名
    private static String getCurrentMethon() {
        // currLevel stays -1 when no frame is named getCurrentMethon; level is each frame's index
        // from 0.
        int currLevel = -1;
        int level=0;
        String methonName=null;
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
        	Log.e(TAG,"curr******************************"+e.getMethodName());
            if (e.getMethodName().equals("getCurrentMethon")) {
                currLevel = level;
            }
            level++;
        }
        // If no frame matched, currLevel is -1 and null is returned.
        if (currLevel > 0) {
        	// The next index is the caller: with getCurrentMethon at index 2 and onAddBookMark at
        	// index 3, currLevel is 2 and onAddBookMark is returned. This second trace is taken
        	// from the same method at the same depth, so the index still points at the caller.
        	methonName=Thread.currentThread().getStackTrace()[currLevel + 1].getMethodName();
        	Log.e(TAG,"methonName******************************"+methonName);
        }
        return methonName;
    }

    private static void proxy(Context context,String MethonName){
    	
    	if(proxy!=null){
    		// Names that StringUtil.isEmpty rejects are dropped rather than looked up.
    		if(!StringUtil.isEmpty(MethonName)){
    			// The lookup signature is exactly one Context parameter, so statistics methods
    			// must be declared as name(Context).
    			proxy(proxy,MethonName,new Class[]{Context.class},new Object[]{context});
    		}
    		
    	}else{
    		Log.e(TAG,"the proxy is null ");
    	}
    }
}
