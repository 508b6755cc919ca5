/*
 * Shows one list row per annotated page for text-style notes, reading page fields and note lists
 * from each row map. Page-type labels come from the page_type string array loaded in the
 * constructor and indexed directly by the row's pageType. getView chooses between two layouts of
 * the row content from the "haszoomimg" and "txtNote" flags. In one case it shows a note count
 * summary built by gettNoteTypes and up to three tip lines. In the other it shows no summary and
 * up to four tip lines, with getTipTxt supplying the numbered tip strings and setListItemView
 * showing or hiding the four tip views. Colours for night or day mode are applied last on every
 * call.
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
import com.elnoren.reader.document.HighLightInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookNoteTxtAdapter extends BaseAdapter {
	private LayoutInflater m_listContainer; // 视图容器
	private Context m_context;
	private List<Map<String, Object>> m_listItems;
	private int mReadMode = 0;
	/**
	 * Loaded once in the constructor; entry 0 is the label for pageType 0, since getView uses
	 * pageType as a raw index.
	 */
	String[] mPageTypeArray;

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param noteList
	 */
	public BookNoteTxtAdapter(Context context, List<Map<String, Object>> noteList) {
		m_context = context;
		m_listItems = noteList;
		m_listContainer = LayoutInflater.from(context);
		mPageTypeArray = m_context.getResources().getStringArray(
				Res.getResourceId(m_context, "array", "page_type"));
	}

	@Override
	public int getCount() {
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
	public View getView(final int selectedId, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only new rows inflate book_note_list_item_txt and look up the seven views; reused rows
		// take the cached holder from the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			listItemView = new ListItemView();

			convertView = m_listContainer.inflate(Res.getResourceId(m_context,
					"layout", "book_note_list_item_txt"), null);
							
			//获取控件对象
			listItemView.tvTipTxt = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_tip_txt0"));	
			listItemView.tvTipTxt1 = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_tip_txt1"));	
			listItemView.tvTipTxt2 = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_tip_txt2"));	
			listItemView.tvTipTxt3 = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_tip_txt3"));	
			listItemView.tvPageInfo = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_pageinfo"));	
			listItemView.noteTypes = (TextView) convertView
							.findViewById(Res.getResourceId(m_context, "id",
									"note_iv_noteTypes"));	
			listItemView.tv_thumbnail = (ImageView) convertView
					.findViewById(Res.getResourceId(m_context, "id",
							"note_tv_thumbnail"));			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Parsing the toString form accepts either an Integer or a numeric String; a missing value
		// throws NullPointerException and non-numeric text throws NumberFormatException.
		int pageType = Integer.parseInt(m_listItems.get(selectedId).get(
				"pageType").toString());
		int pageNo = Integer.parseInt(m_listItems.get(selectedId).get("pageNum")
				.toString());
		// pageType must lie within the array's length or this throws; pageType 2 with pageNo 5
		// shows the third array entry followed by "第5页".
		String strPageType = mPageTypeArray[pageType];
		listItemView.tvPageInfo.setText(strPageType + "第" + pageNo + "页");
		
		Map<String, Object> pageNote = m_listItems.get(selectedId);
		Bitmap bmp = (Bitmap) pageNote.get("bitmap");
		// GONE removes the thumbnail's space when the row has no bitmap.
		if(bmp != null){
			listItemView.tv_thumbnail.setVisibility(View.VISIBLE);
			listItemView.tv_thumbnail.setImageBitmap(bmp);
		}else{
			listItemView.tv_thumbnail.setVisibility(View.GONE);
		}
		
		// "haszoomimg" must be a Boolean present in every map; when true the note summary is shown
		// and tips depend on "txtNote", otherwise the summary is hidden.
		if((Boolean) m_listItems.get(selectedId).get("haszoomimg")){
			listItemView.noteTypes.setVisibility(View.VISIBLE);
			String strNoteTypes = gettNoteTypes(pageNote);
			listItemView.noteTypes.setText(strNoteTypes);
			// With text notes present, tip lines are built from the "t_HIGH" list and capped at
			// three, leaving room for the summary.
			if((Boolean) m_listItems.get(selectedId).get("txtNote")){				
				List<HighLightInfo>  hlist=(List<HighLightInfo>) m_listItems.get(selectedId).get("t_HIGH");
				List<String> tipTexts = new ArrayList<String>();
				tipTexts.clear();
				tipTexts = getTipTxt(hlist);	
				setListItemView(listItemView,tipTexts,true);			
			}else{	
				// All four tip views are hidden explicitly because a reused row may still show
				// tips from an earlier page.
				listItemView.tvTipTxt.setVisibility(View.GONE);		
				listItemView.tvTipTxt1.setVisibility(View.GONE);			
				listItemView.tvTipTxt2.setVisibility(View.GONE);			
				listItemView.tvTipTxt3.setVisibility(View.GONE);			
			}
		}else{
			// Without the summary the row can show up to four tip lines; "t_HIGH" must be non-null
			// here since getTipTxt calls size on it.
			listItemView.noteTypes.setVisibility(View.GONE);				
			List<HighLightInfo>  hlist=(List<HighLightInfo>) m_listItems.get(selectedId).get("t_HIGH");
			List<String> tipTexts = new ArrayList<String>();				
			tipTexts = getTipTxt(hlist);	
			setListItemView(listItemView,tipTexts,false);			
		}
		
		
		// 设置文字和图片
		if (mReadMode == 1) {
			int txtColor = m_context.getResources().getColor(Res.getResourceId(m_context, "color", "night_mode_text_color"));
			listItemView.tvTipTxt.setTextColor(txtColor);
			listItemView.tvPageInfo.setTextColor(txtColor);
			listItemView.noteTypes.setTextColor(txtColor);
			listItemView.tvTipTxt1.setTextColor(txtColor);
			listItemView.tvTipTxt2.setTextColor(txtColor);
			listItemView.tvTipTxt3.setTextColor(txtColor);
			
			listItemView.tv_thumbnail.setBackgroundResource(Res.getResourceId(m_context, "drawable","book_widget_cover_bg_night"));
		} else {
			int txtColor = m_context.getResources().getColor(Res.getResourceId(m_context, "color", "read_set_text_color"));
			listItemView.tvTipTxt.setTextColor(txtColor);
			listItemView.tvPageInfo.setTextColor(txtColor);
			listItemView.noteTypes.setTextColor(txtColor);
			listItemView.tvTipTxt1.setTextColor(txtColor);
			listItemView.tvTipTxt2.setTextColor(txtColor);
			listItemView.tvTipTxt3.setTextColor(txtColor);
			
			listItemView.tv_thumbnail.setBackgroundResource(Res.getResourceId(m_context, "drawable","book_widget_cover_bg"));
		}
		
		return convertView;
	}

	public final class ListItemView {
		public TextView tvTipTxt;
		public TextView tvTipTxt1;
		public TextView tvTipTxt2;
		public TextView tvTipTxt3;
		public TextView tvPageInfo;
		public TextView noteTypes;
		public ImageView tv_thumbnail;
		
	}

	/**
	 * 设置阅读器当前模式，1为夜间模式，其他为日间模式
	 * 
	 * @param readMode
	 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}
	
	/**
	 * Builds the same summary as BookNoteAdapter in the same order (lines, free lines, highlights,
	 * links, notes), skipping null or empty lists; one highlight and two links give "高亮线（1）
	 * 超链接（2）".
	 */
	private String gettNoteTypes(Map<String, Object> pageNote){
		List<Map<String, Object>> m_listLines = (List<Map<String, Object>>) pageNote.get("lines");
		List<Map<String, Object>> m_listLiberalLs = (List<Map<String, Object>>) pageNote.get("liberalLs");
		List<Map<String, Object>> m_listHighLts = (List<Map<String, Object>>) pageNote.get("highLts");	
		List<Map<String, Object>> m_listNotes = (List<Map<String, Object>>) pageNote.get("notes");
		List<Map<String, Object>> m_listLinks = (List<Map<String, Object>>) pageNote.get("links");
		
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
		
		return strNoteTypes;
	}
	/**
	 * Shows the first tips in order and hides the rest, at most three when haspnote is true and at
	 * most four otherwise; extra tips are dropped, so six tips with haspnote true show only the
	 * first three.
	 */
	private void setListItemView(ListItemView listItemView,List<String> tipTexts,boolean haspnote){
		int size = tipTexts.size();
		if (size >= 0) {					
			if(haspnote){
				switch (size) {
				case 0:
					listItemView.tvTipTxt.setVisibility(View.GONE);		
					listItemView.tvTipTxt1.setVisibility(View.GONE);			
					listItemView.tvTipTxt2.setVisibility(View.GONE);			
					listItemView.tvTipTxt3.setVisibility(View.GONE);	
					break;
				case 1:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));
					listItemView.tvTipTxt1.setVisibility(View.GONE);
					listItemView.tvTipTxt2.setVisibility(View.GONE);
					listItemView.tvTipTxt3.setVisibility(View.GONE);
					break;
				case 2:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));
					listItemView.tvTipTxt1.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt1.setText(tipTexts.get(1));
					listItemView.tvTipTxt2.setVisibility(View.GONE);
					listItemView.tvTipTxt3.setVisibility(View.GONE);
					break;
				default:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));
					listItemView.tvTipTxt1.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt1.setText(tipTexts.get(1));
					listItemView.tvTipTxt2.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt2.setText(tipTexts.get(2));
					listItemView.tvTipTxt3.setVisibility(View.GONE);
					break;
				}
				
			}else{
				// Each case sets every one of the four views, so no visibility is left over from a
				// reused row.
				switch (size) {
				case 0:
					listItemView.tvTipTxt.setVisibility(View.GONE);
					listItemView.tvTipTxt1.setVisibility(View.GONE);
					listItemView.tvTipTxt2.setVisibility(View.GONE);
					listItemView.tvTipTxt3.setVisibility(View.GONE);					
					break;
				case 1:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));	
					listItemView.tvTipTxt1.setVisibility(View.GONE);			
					listItemView.tvTipTxt2.setVisibility(View.GONE);
					listItemView.tvTipTxt3.setVisibility(View.GONE);	
					break;
				case 2:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));
					listItemView.tvTipTxt1.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt1.setText(tipTexts.get(1));
					listItemView.tvTipTxt2.setVisibility(View.GONE);
					listItemView.tvTipTxt3.setVisibility(View.GONE);
					break;
				case 3:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));				
					listItemView.tvTipTxt1.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt1.setText(tipTexts.get(1));
					listItemView.tvTipTxt2.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt2.setText(tipTexts.get(2));
					listItemView.tvTipTxt3.setVisibility(View.GONE);
					break;
				default:
					listItemView.tvTipTxt.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt.setText(tipTexts.get(0));							
					listItemView.tvTipTxt1.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt1.setText(tipTexts.get(1));
					listItemView.tvTipTxt2.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt2.setText(tipTexts.get(2));
					listItemView.tvTipTxt3.setVisibility(View.VISIBLE);
					listItemView.tvTipTxt3.setText(tipTexts.get(3));
					break;
				}
				
			}					
		}
	}
	
	/**
	 * Keeps only entries whose noteType is 1 or 2 and numbers each by its position in the full
	 * list, so numbers can skip; types [1, 3, 2] with tips a, b, c give "1.a" and "3.c".
	 */
	private  List<String> getTipTxt(List<HighLightInfo>  hlist){
		List<String> tipTexts = new ArrayList<String>();
		tipTexts.clear();
		for (int i = 0; i < hlist.size(); i++) {
			HighLightInfo hl = hlist.get(i);
			if (hl.noteType == 1
					|| hl.noteType == 2)
				tipTexts.add((i + 1) + "." + hl.tipText);
		}		
		return tipTexts;
	}
}
