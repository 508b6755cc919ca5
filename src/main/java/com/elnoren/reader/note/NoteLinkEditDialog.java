/*
 * A dialog for editing a NoteLink as either an in-book page link (type 3) or an http link (type
 * 0). The caller supplies the note, page counts per page type and the start page, then shows the
 * dialog. onCreate builds the views and selects the inner link by default; onStart loads the
 * note's values into the fields. setNoteLinkAttribute checks the input and writes it back to the
 * note. It returns false, leaving the note unchanged, when a check fails. A TextWatcher limits
 * typed body-page numbers to the current page range.
 */
package com.elnoren.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.reader.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteLinkEditDialog extends Dialog{
	/**
	 * Labels indexed by page-type code; index 0 is empty so codes 1 to 9 index the array directly.
	 */
	private static final String[] pageTypes = {"","封面页","书名页","版权页","前言页","目录页","正文页","插页","附录页","封底页"};
	
	private int pageType = 6;	//默认为正文页
	
	/**
	 * First body page from setPageInfo; sPage and ePage are the inclusive range derived from it in
	 * setInnerLinkSelected.
	 */
	private int mStartPage;
	private int sPage;
	private int ePage;
	private int disableColor;
	private int selectedColor;
	
	//notelink
	private NoteLink noteLink;
	/**
	 * 3 means an in-book page link and 0 means an http link; setNoteLinkAttribute rejects any
	 * other value.
	 */
	private int linkType;
	
	/**
	 * Maps page-type code to its page count; it must be set through setPageInfo before the dialog
	 * is created, because onCreate checks the inner-link button and setInnerLinkSelected reads
	 * this map.
	 */
	private HashMap<Integer, Integer> mPageInfo;
	
	private Context context;
	//link layout
	private RadioButton rbtnSwitchInnerLink;
	private RadioButton rbtnSwitchHttpLink;
	private EditText etPageNo;
	private EditText etPageType;
	private EditText etHttpLink;
	private Button btnNoteLinkEditOk;
	private Button btnNoteLinkEditCancle;

	private TextView page_range;
	private TextView page_info_range;
	//popup
	private PopupWindow pageTypesPopup;
	private TextWatcherDlg pageNoWatcher;
	
	/**
	 * These listeners are bound to the buttons in onCreate, so their setters must be called before
	 * the dialog is first shown.
	 */
	View.OnClickListener noteLinkEditCancelOnClickListener;
	View.OnClickListener noteLinkEditOkOnClickListener;
	View.OnClickListener okNoBtnsOnClickListener;
	
	/**
	 * Acts only on becoming checked; setInnerLinkSelected unchecks the other button itself, so the
	 * two buttons stay exclusive without a RadioGroup.
	 */
	private CompoundButton.OnCheckedChangeListener onInnerLinkRbtnCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				setInnerLinkSelected();
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onHttpLinkRbtnCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				setHttpLinkSelected();
			}
		}
	};
	
	public NoteLinkEditDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public NoteLinkEditDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(context, "layout", "book_note_edit_link"));
		
		injectViews();
		
		disableColor = context.getResources().getColor(Res.getResourceId(context, "color", "link_edit_text_content_disable"));
		selectedColor = context.getResources().getColor(Res.getResourceId(context, "color", "link_edit_text_content"));
		
		rbtnSwitchHttpLink.setOnCheckedChangeListener(onHttpLinkRbtnCheckedListener);
		rbtnSwitchInnerLink.setOnCheckedChangeListener(onInnerLinkRbtnCheckedListener);
		
		btnNoteLinkEditCancle.setOnClickListener(noteLinkEditCancelOnClickListener);
		btnNoteLinkEditOk.setOnClickListener(noteLinkEditOkOnClickListener);
		
		// Set after the listeners are attached so that the inner-link setup runs and fills the
		// page range.
		rbtnSwitchInnerLink.setChecked(true);
		
		etPageType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPageTypesPopup(v);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, so a stored http link replaces the default inner-link selection.
		getNoteLinkAttribute();
	}
	
	
	/*
	 * 显示下拉列表
	 * */
	protected void showPageTypesPopup(View v) {
		// Builds a fresh popup and list each time none is showing, so the list reflects the
		// current page info.
		if(pageTypesPopup == null || !pageTypesPopup.isShowing()){
			View view = LayoutInflater.from(context).inflate(Res.getResourceId(context, "layout", "book_note_link_pagetypes_popup"), null);
			final ListView lvPageTypes = (ListView) view.findViewById(Res.getResourceId(context, "id", "lvNoteLinkPageTypes"));
			SimpleAdapter adapter = new SimpleAdapter(
					context,
					getData(),
					Res.getResourceId(context, "layout", "book_note_link_edit_pagetype_item"),
					new String[] { "pageType"},
					new int[] { Res.getResourceId(context, "id", "tvText")});
			
			lvPageTypes.setAdapter(adapter);
			lvPageTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row is a map from getData; "pageTypeI" carries the numeric code that
					// matches the label.
					Map<String, Object> item = (Map<String,Object>)lvPageTypes.getAdapter().getItem(position);
					etPageType.setText((String)item.get("pageType"));
					pageType = (Integer)item.get("pageTypeI");
					// Only the body type 6 is checked against sPage..ePage, so the range labels
					// are hidden for other types.
					if(pageType!=6){
						page_range.setVisibility(View.GONE);
						page_info_range.setVisibility(View.GONE);
					}else{
						page_info_range.setVisibility(View.VISIBLE);
						page_range.setVisibility(View.VISIBLE);
					}
					pageTypesPopup.dismiss();
				}
				
			});
			
			pageTypesPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 需要设置一下此参数，点击外边可消失  
			ColorDrawable dw = new ColorDrawable(0x000A7B15);
			pageTypesPopup.setBackgroundDrawable(dw);
			//设置点击窗口外边窗口消失  
			pageTypesPopup.setFocusable(true);
			// 设置窗口是否可以接受外部触摸事件  
			pageTypesPopup.setOutsideTouchable(false);
			pageTypesPopup.showAsDropDown(v);
		}
	}
	
	/**
	 * Lists every type whose count is present and above zero, except code 7; e.g. {1:1, 6:200,
	 * 7:4} gives the cover and body rows. A null map gives an empty list.
	 */
	private List<Map<String, Object>> getData() {  
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();   
		if(mPageInfo!=null){
			for(int i=1;i<pageTypes.length;i++){
				if(mPageInfo.get(i)!=null && mPageInfo.get(i)>0){
					if(i!=7){
						Map<String, Object> map = new HashMap<String, Object>();  
						map.put("pageType", pageTypes[i]);
						map.put("pageTypeI", i);
						list.add(map);
					}
				}
			}
			return list;
		}
		return list;
	}  
	
	private void injectViews() {
		rbtnSwitchInnerLink = (RadioButton)findViewById(Res.getResourceId(context, "id", "rbtnInnerLink"));
		rbtnSwitchHttpLink = (RadioButton)findViewById(Res.getResourceId(context, "id", "rbtnHttpLink"));
		btnNoteLinkEditOk = (Button)findViewById(Res.getResourceId(context, "id", "btnNoteLinkEditOK"));
		btnNoteLinkEditCancle = (Button)findViewById(Res.getResourceId(context, "id", "btnNoteLinkEditCancle"));
		
		etPageNo =(EditText)findViewById(Res.getResourceId(context, "id", "etPageNo"));
		etPageType = (EditText)findViewById(Res.getResourceId(context, "id", "etPageType"));
		
		etHttpLink = (EditText)findViewById(Res.getResourceId(context, "id", "etHttpLink"));
		
		page_range = (TextView) findViewById(Res.getResourceId(context, "id", "page_range"));
		page_info_range = (TextView) findViewById(Res.getResourceId(context, "id", "page_info_range"));
	}

	public void setNoteLinkEditOkOnClickListener(
			View.OnClickListener noteLinkEditOkOnClickListener) {
		this.noteLinkEditOkOnClickListener = noteLinkEditOkOnClickListener;
	}
	
	public void setNoteLinkEditCancelOnClickListener(
			View.OnClickListener noteLinkEditCancelOnClickListener) {
		this.noteLinkEditCancelOnClickListener = noteLinkEditCancelOnClickListener;
	}
	
	/**
	 * Dims and disables the page fields, enables the URL field, and marks the link as http.
	 */
	private void setHttpLinkSelected(){
		rbtnSwitchInnerLink.setChecked(false);
		rbtnSwitchInnerLink.setTextColor(disableColor);
		etPageType.setTextColor(disableColor);
		etPageNo.setTextColor(disableColor);
		
		rbtnSwitchHttpLink.setTextColor(selectedColor);
		etHttpLink.setTextColor(selectedColor);
		etHttpLink.setEnabled(true);
		etPageType.setEnabled(false);
		etPageNo.setEnabled(false);
		
		linkType = 0;
	}
	
	private void setInnerLinkSelected(){
		// The range is built from the count of the current pageType; e.g. mStartPage 5 with 200
		// body pages gives 5-204.
		sPage = mStartPage;
		ePage = mPageInfo.get(pageType)+sPage -1;
		// The start page is prefilled only when it is above 1.
		if(sPage>1){
			etPageNo.setText(""+sPage);
		}
		page_range.setText(sPage+"-"+ePage);
		// Swaps the watcher so it checks the new range, and avoids stacking a second watcher on
		// repeated selection.
		etPageNo.removeTextChangedListener(pageNoWatcher);
		pageNoWatcher = new TextWatcherDlg(sPage,ePage);
		etPageNo.addTextChangedListener(pageNoWatcher);
		rbtnSwitchHttpLink.setChecked(false);
		rbtnSwitchHttpLink.setTextColor(disableColor);
		etHttpLink.setTextColor(disableColor);
		
		rbtnSwitchInnerLink.setTextColor(selectedColor);
		etPageType.setTextColor(selectedColor);
		etPageNo.setTextColor(selectedColor);
		
		etHttpLink.setEnabled(false);
		etPageType.setEnabled(true);
		etPageNo.setEnabled(true);
		
		linkType = 3;

	}
	
	/**
	 * Keeps its own copy of the range taken when it is built, so later changes to the dialog's
	 * sPage and ePage do not reach it.
	 */
	class TextWatcherDlg implements TextWatcher{
		
		private int sPage;
		private int ePage;
		
		private int editStart;
		private int editEnd;
		
		public TextWatcherDlg(int spage,int epage) {
			this.sPage = spage;
			this.ePage = epage;
		}
			
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s!=null){
				// The cursor position is read before trimming, so the character just typed sits at
				// editStart - 1.
				editStart = etPageNo.getSelectionStart();
				editEnd = etPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();
				if(tempValue!= null && tempValue.length()>0){
					int pageNo = Integer.parseInt(tempValue);
					// For the body type, a value outside the range loses the character before the
					// cursor; e.g. range 1-300, typing 301 leaves 30.
					if(pageType==6 && (pageNo>ePage || pageNo<sPage)){
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart - 1;
						// Setting the text again runs this watcher on the shortened text, which
						// then passes if it is in range.
						etPageNo.setText(s);
						etPageNo.setSelection(tempSelection);
						Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "input_page_no_error")), 0).show();
					}
				}
				
			}
		}
	}
	
	public NoteLink getNoteLink() {
		return noteLink;
	}

	public void setNoteLink(NoteLink noteLink) {
		this.noteLink = noteLink;
	}
	
	/**
	 * Copies a stored link into the fields; types other than 3 and 0 leave the default inner-link
	 * state.
	 */
	public void getNoteLinkAttribute(){
		if(noteLink!=null){
			if(noteLink.getmType() == 3){
				setInnerLinkSelected();
				// The range was computed in setInnerLinkSelected from the type held before this
				// line, not the stored type.
				if(noteLink.getmPageType()>0){
					pageType = noteLink.getmPageType();
					etPageType.setText(pageTypes[pageType]);
					// The watcher is detached so the stored page number is shown unchanged, even
					// if it lies outside the range.
					etPageNo.removeTextChangedListener(pageNoWatcher);
					etPageNo.setText(String.valueOf(noteLink.getmPageNum()));
					etPageNo.addTextChangedListener(pageNoWatcher);
				}
			}else if(noteLink.getmType() == 0){
				setHttpLinkSelected();
				etHttpLink.setText(noteLink.getmURL());
			}
		}
	}
	
	/**
	 * Checks the fields for the selected link type and writes to noteLink only after every check
	 * passes; returns false with a Toast on any failure or when no note is set.
	 */
	public boolean setNoteLinkAttribute(){
		if(noteLink!=null){
			if(linkType == 3){
				String pageNo = etPageNo.getText().toString();
				if(pageNo==null || pageNo.equals("")){
					Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_pageno_not_null")),0).show();
					return false;
				}
				// Accepts only digits with a nonzero first digit, so signs, spaces, decimals and
				// leading zeros fail.
				if(!checkPositiveInteger(pageNo)){
					Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_pageno_positive_integer")),0).show();
					return false;
				}
				int pageNum = NumberUtil.string2int(pageNo);
				// Body pages must fall in sPage..ePage; other types must fall in 1..their page
				// count.
				if(pageType==6 ){
					if(!checkStartPage(pageNum)){
						Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_page_range_error"), sPage, ePage),0).show();
						return false;
					}
				}else{
					int pages = checkPageNum(pageType, pageNum);
					// A nonzero result is that type's page count, shown in the error message.
					if(pages != 0){
						Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_pageno_range_error"), pageTypes[pageType], pages),0).show();
						return false;
					}
				}
				noteLink.setmType(linkType);
				noteLink.setmPageType(pageType);
				noteLink.setmPageNum(pageNum);
			}else if(linkType == 0){
				String httpUrl = etHttpLink.getText().toString();
				if(httpUrl == null || httpUrl.equals("")){
					Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_url_not_null")),0).show();
					return false;
				}
				if(!httpUrl.startsWith("http://")){
					Toast.makeText(context, context.getString(Res.getResourceId(context, "string", "note_url_format_error")),0).show();
					return false;
				}
				noteLink.setmType(linkType);
				noteLink.setmURL(httpUrl);
			}else{
				return false;
			}
			return true;
		}
			return false;
	}
	
	/**
	 * Returns 0 when pageNo is in 1..pages, otherwise the page count; e.g. 4 pages and pageNo 5
	 * gives 4.
	 */
	private int checkPageNum(int pageType,int pageNo){
		int pages = mPageInfo.get(pageType);
		if(pageNo<=0 || pageNo>pages){
			return pages;
		}
		return 0;
	}
	
	/**
	 * Both ends of the range are inclusive.
	 */
	private boolean checkStartPage(int curPage){
		if(curPage< sPage || curPage>ePage){
			return false;
		}
		return true;
	}
	
	private boolean checkPositiveInteger(String pageNo){
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");
	    Matcher matcher = pattern.matcher(pageNo);
	    return matcher.matches();
	}

	/**
	 * Must be called before the dialog is first shown, since onCreate reads both values through
	 * setInnerLinkSelected.
	 */
	public void setPageInfo(HashMap<Integer, Integer> pageInfo,int startPage) {
		this.mPageInfo = pageInfo;
		this.mStartPage = startPage;
	}
	
	
}
