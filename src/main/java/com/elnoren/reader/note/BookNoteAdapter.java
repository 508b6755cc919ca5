/*
 * Shows one list row per page that carries annotations, each row a map of page fields and note
 * lists supplied by the caller. getView inflates the caller's layout, keeps its three views in a
 * ListItemView holder stored as the row's tag, and fills them in. It applies night or day colours
 * from mReadMode, writes a page-type label with the page number, shows or hides the thumbnail
 * bitmap, and builds a count summary from five note lists. The five list fields are shared state
 * that every getView call overwrites for the row it is drawing.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.util.List;
import java.util.Map;

public class BookNoteAdapter extends BaseAdapter{
	private LayoutInflater m_listContainer; //视图容器
	private Context m_context;
	private List<Map<String, Object>> m_listItems;	

	/**
	 * Per-row note lists, reassigned from the current row's map at each getView call and read only
	 * inside that call.
	 */
	private List<Map<String, Object>> m_listLines;
	private List<Map<String, Object>> m_listLiberalLs;
	private List<Map<String, Object>> m_listHighLts;
	private List<Map<String, Object>> m_listNotes;
	private List<Map<String, Object>> m_listLinks;	

	/**
	 * Layout inflated for every new row; it must contain the note_iv_thumbnail, note_tv_pageNum
	 * and note_tv_noteTypes ids, because getView casts and uses all three.
	 */
	private int layoutResId;
	private int mReadMode = 0;
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param noteList
	 * @param layoutResId
	 */
	public BookNoteAdapter(Context context, List<Map<String, Object>> noteList, int layoutResId){
		m_context = context;			
		m_listItems = noteList;	
		m_listContainer = LayoutInflater.from(context);
		
		this.layoutResId = layoutResId;
	}
	public int getCount() {
		return m_listItems.size();
	}
	public Object getItem(int position) {
		return m_listItems.get(position);
	}
	/**
	 * Every row reports id 0, so the adapter offers no stable ids.
	 */
	public long getItemId(int arg0) {
		return 0;
	}
	public View getView(final int selectedId, View convertView, ViewGroup parent) {					
		ListItemView  listItemView = null;
		// A null convertView means the list has no row to reuse, so the layout is inflated and its
		// views are looked up once; reused rows get them back from the tag.
		if(convertView == null) {
			// 获取list_item布局文件的视图
			listItemView = new ListItemView();			

			convertView = m_listContainer.inflate(
					layoutResId, null);				
	
			//获取控件对象
			listItemView.ivPostilThumbnail = 
				(ImageView)convertView.findViewById(
							Res.getResourceId(m_context, "id", "note_iv_thumbnail"));	
			
			listItemView.tvPageNum = 
					(TextView)convertView.findViewById(
								Res.getResourceId(m_context, "id", "note_tv_pageNum"));	
			
			listItemView.tvNoteTypes = 
					(TextView)convertView.findViewById(
								Res.getResourceId(m_context, "id", "note_tv_noteTypes"));		
			
			//设置控件集到convertView
			convertView.setTag(listItemView);				
		}
		else {
			listItemView = (ListItemView)convertView.getTag();
		}					
		//设置文字和图片
		if (mReadMode == 1) {
			int txtColor = m_context.getResources().getColor(
			Res.getResourceId(m_context, "color", "night_mode_text_color"));
			listItemView.tvPageNum.setTextColor(txtColor);
			listItemView.tvNoteTypes.setTextColor(txtColor);
			
			listItemView.ivPostilThumbnail.setBackgroundResource(Res.getResourceId(m_context, "drawable","book_widget_cover_bg_night"));
		}else {
		int txtColor = m_context.getResources().getColor(
						Res.getResourceId(m_context, "color", "read_set_text_color"));

			listItemView.tvPageNum.setTextColor(txtColor);
			listItemView.tvNoteTypes.setTextColor(txtColor);
			listItemView.ivPostilThumbnail.setBackgroundResource(Res.getResourceId(m_context, "drawable","book_widget_cover_bg"));
		}
		String strPageNum =	(String)m_listItems.get(selectedId).get("pageNum");
		// Unboxing means every row map needs an Integer under "pageType"; a missing value throws
		// here.
		int nPageType = (Integer)m_listItems.get(selectedId).get("pageType");
		String strPageType = "";
		// Codes 1 to 9 pick a page-type prefix and any other code gives an empty one; for example
		// pageType 6 with pageNum "12" produces "正文页第12页：".
		switch (nPageType) {
		case 1:
			strPageType = "封面页";
			break;
		case 2:
			strPageType = "书名页";
			break;
		case 3:
			strPageType = "版权页";
			break;
		case 4:
			strPageType = "前言页";
			break;
		case 5:
			strPageType = "目录页";
			break;
		case 6:
			strPageType = "正文页";
			break;
		case 7:
			strPageType = "插页";
			break;
		case 8:
			strPageType = "附录页";
			break;
		case 9:
			strPageType = "封底页";
			break;
		default:
			strPageType = "";
			break;
		}
		// The page text is written only when "pageNum" is present.
		if (strPageNum != null) {
			listItemView.tvPageNum.setText(strPageType + "第" + strPageNum + "页：");
		}
		
		Map<String, Object> pageNote = m_listItems.get(selectedId);
				
		m_listLines = (List<Map<String, Object>>) pageNote.get("lines");
		m_listLiberalLs = (List<Map<String, Object>>) pageNote.get("liberalLs");
		m_listHighLts = (List<Map<String, Object>>) pageNote.get("highLts");	
		m_listNotes = (List<Map<String, Object>>) pageNote.get("notes");
		m_listLinks = (List<Map<String, Object>>) pageNote.get("links");
		Bitmap bmp = (Bitmap) pageNote.get("bitmap");
		// GONE rather than INVISIBLE, so a row with no bitmap gives up the thumbnail's space.
		if(bmp != null){
			listItemView.ivPostilThumbnail.setVisibility(View.VISIBLE);
			listItemView.ivPostilThumbnail.setImageBitmap(bmp);
		}else{
			listItemView.ivPostilThumbnail.setVisibility(View.GONE);
		}
		
		// Parts are added in a fixed order (lines, free lines, highlights, links, notes), and only
		// for lists that are non-null and non-empty; two lines and one note give "直线（2）  批注（1）",
		// and a page with none gives an empty string.
		String strNoteTypes = "";
		if (m_listLines != null && m_listLines.size() > 0) {
			String strLines = String.format("直线（%d）  ", m_listLines.size());
			strNoteTypes += strLines;
		}
		
		if (m_listLiberalLs != null && m_listLiberalLs.size() > 0) {
			String strLiberalLs = String.format("自由线（%d）  ", m_listLiberalLs.size());
			strNoteTypes += strLiberalLs;
		}
		
		if (m_listHighLts != null && m_listHighLts.size() > 0) {
			String strHighLts = String.format("高亮线（%d）  ", m_listHighLts.size());
			strNoteTypes += strHighLts;
		}
		
		if (m_listLinks != null && m_listLinks.size() > 0) {
			String strNotes = String.format("超链接（%d）", m_listLinks.size());
			strNoteTypes += strNotes;
		}
		
		if (m_listNotes != null && m_listNotes.size() > 0) {
			String strNotes = String.format("批注（%d）", m_listNotes.size());
			strNoteTypes += strNotes;
		}
		
		listItemView.tvNoteTypes.setText(strNoteTypes);
							
		return convertView;
	}
	
	public final class  ListItemView{               					
		public ImageView ivPostilThumbnail;
		public TextView  tvPageNum;
		public TextView  tvNoteTypes;		
	}
	
	/**
	 * 设置阅读器当前模式，1为夜间模式，其他为日间模式
	 * @param readMode
	 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}
}
