/*
 * Builds the fixed list of reader page modes once, when the class loads. Text and icon ids are
 * looked up by name through Res. The first entry is the book-style mode with readInfoState 1, and
 * the second is the horizontal mode with 0. Both share the selection icons also exposed by
 * getSelId and getSelNightId.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.core.DroidApplication;
import com.elnoren.core.Res;
import com.elnoren.reader.PageMode;

import java.util.ArrayList;
import java.util.List;

public final class PageModeUtil {
	private static List<PageMode> listPageMode;
	private static int selId;
	private static int selNightId;
	
	static{
		// Runs once per class load and is not retried. If DroidApplication has no context yet, the
		// list stays null and both ids stay 0.
		init();
	}
	
	private static void init(){
		Context context = DroidApplication.getContext();
		if (context != null){
			listPageMode = new ArrayList<PageMode>();
			PageMode pm = new PageMode();
			pm.setTextId(Res.getResourceId(context, "string", "page_mode_txt_book"));
			pm.setIconId(Res.getResourceId(context, "drawable", "pm_page"));
			pm.setNightIconId(Res.getResourceId(context, "drawable", "pm_page"));
			pm.setSelIconId(Res.getResourceId(context, "drawable", "pm_sel"));
			pm.setSelNightIconId(Res.getResourceId(context, "drawable", "pm_sel_night"));
			// readInfoState tells the modes apart and is the value getPosByState matches.
			pm.setReadInfoState(1);
			listPageMode.add(pm);
			
			pm = new PageMode();
			pm.setTextId(Res.getResourceId(context, "string", "page_mode_txt_hor"));
			pm.setIconId(Res.getResourceId(context, "drawable", "pm_hor"));
			pm.setNightIconId(Res.getResourceId(context, "drawable", "pm_hor"));
			pm.setSelIconId(Res.getResourceId(context, "drawable", "pm_sel"));
			pm.setSelNightIconId(Res.getResourceId(context, "drawable", "pm_sel_night"));
			pm.setReadInfoState(0);
			listPageMode.add(pm);
			
			// These are the same drawables set as each mode's selected icons.
			selId = Res.getResourceId(context, "drawable", "pm_sel");
			selNightId = Res.getResourceId(context, "drawable", "pm_sel_night");
		}		
	}

	public static List<PageMode> getListPageMode() {
		return listPageMode;
	}

	public static int getSelId() {
		return selId;
	}

	public static int getSelNightId() {
		return selNightId;
	}
	
	public static int getPosByState(int state){
		// Returns the index of the first mode with this state, for example state 0 gives 1. Any
		// unmatched state falls back to index 0, the book-style mode; the list must already be
		// built.
		for (int i = 0; i < listPageMode.size(); i++){
			PageMode pm = listPageMode.get(i);
			if (state == pm.getReadInfoState()){
				return i;
			}
		}
		return 0;
	}
}
