package com.gartetor.scholarship;

/**
 * 文献模块的配置项
 */
public class ScholarshipConfig {
		
	/**是否使用ACTION打开TitledWebviewer分类*/
	public static boolean isUseAction4TitledWebviewer = false;
	
	/**是否启用搜索分类过滤*/
	public static boolean hasFilter = true;
	
	/**期刊分为三级,以及taskNO*/
	public static boolean hasJourNavigation = true;
	
	/**图书分为三级,以及taskNO*/
	public static boolean hasBookNavigation = true;
	
	/**报纸分为三级,以及taskNO*/
	public static boolean hasNPNavigation = true;
	
	/**当打开TitledWebviewer时用ACTION调起对应的webviewer*/
	public static String titledWebviewerAction;
	
	/**资源分类ID:图书,期刊,报纸,库,视频,会堂*/
	public static int[] resourceChannelItem = {0, 1, 2, 3, 4, 5};
	
	/**资源分类INDEX:图书,期刊,报纸,库,视频,空白*/
	public static int[] resourceChannelIndex = {0, 1, 2, 3, 4, 5};
	
	/**资源分类中有六个*/
	public static int resourceChannelCount = 6;
	
	/**加入我的资源后，不直接显示在主页*/
	public static boolean isAddResourceToFavorite = false;
}
