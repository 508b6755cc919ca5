/*
 * Shows a popup that lists a book's notes, one entry per page, and turns user actions on it into
 * messages for the reader. The constructor inflates the layout and wires the listeners.
 * showNoteList then rebuilds the list from the XML parsers through refreshNoteList and displays it
 * in a QuickAction. For book types 51, 2 and 100, page notes from NoteXmlParser are merged with
 * entries from NoteXmlParserPdf into pdfNoteList; every other type shows noteList alone. A
 * NoteBitmapMakerThread draws a 77x103 thumbnail for each entry in the background and posts to
 * NoteListHandler so the adapter redraws. Page jumps, sharing, refresh and user selection go out
 * as numbered messages on the Handler given to the constructor.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.QuickAction;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteListPopupWindow {

	private Context context;
	private View noteListPopupView;
	private TextView mTvListTitle;
	private TextView mTvShareTitle;
	private ListView lvNotes;
	private ListView lvUsers;
	private Button btnClearAll;
	private Button btnRefresh;
	private Button btnSwitchOthers;
	private Button btnSwitchMine;
	private Button mBtnViewHideNote;

	private BookNoteAdapter mBNAdapter;
	private BookNoteTxtAdapter mPdfNoteAdapter;
	/**
	 * Page notes from mNoteXmlParser, sorted by NoteListItemComparator. Every refresh replaces
	 * this list, and clearNoteList sets it to null.
	 */
	private List<Map<String, Object>> noteList;
	private NoteBitmapMakerThread noteBitmapThread;
	private ArrayList<String> userList;
	private SharedUsersAdapter userAdapter;
	private PopupWindow mNotePopupWindow;
	private LinearLayout mLayoutListWinBack;
	private NoteListHandler noteListHandler;
	private Handler noteHandler;
	/**
	 * Which tab is active: 0 after btnSwitchMine is pressed, 1 after btnSwitchOthers. adjustViews
	 * reads it to pick the pressed and normal switch drawables.
	 */
	private int mNoteListType;
	/**
	 * Shared user last picked in lvUsers. It stays null until a user row is clicked, and while it
	 * is null the others tab shows an empty list.
	 */
	private String nowUserName;
	private NoteXmlParser mNoteXmlParser;
	
	private NoteXmlParserPdf mPdfNoteXmlParser;
	/**
	 * Picks the data path. Types 51, 2 and 100 use the merged pdfNoteList and mPdfNoteAdapter;
	 * every other value uses noteList and mBNAdapter.
	 */
	private int bookType;
	private PdfNoteView mPdfNoteView;
	private QuickAction mQANoteList;
	private boolean viewOldNoteFlag = false;
	/**
	 * Merged list built by noteCombine. Only the 51/2/100 path fills it, and the thumbnail thread
	 * writes a "bitmap" key into its maps.
	 */
	private List<Map<String, Object>> pdfNoteList;
	
	private CheckBox cbShareMyNote;
	private TextView tvShareMyNote;
	private String loginUserName;
	/**
	 * Read mode 1 selects the *_night drawables, the night text color and the darker row
	 * backgrounds; any other value uses the default ones.
	 */
	private int mReadMode;
	/**
	 * Whether notes are shown, which sets the label of mBtnViewHideNote. It starts true and flips
	 * on each press of that button.
	 */
	private boolean mViewNote;
	
	private ReaderViewActionListener actionListener;


	/**
	 * initViews must run before the listener setup below, because every listener attaches to a
	 * view it looks up. mPdfNoteXmlParser is still null here, so the merged path does nothing
	 * until setPdfNoteXmlParser is called.
	 */
	public NoteListPopupWindow(Context context, Handler h, NoteXmlParser noteXmlParser) {
		this.mReadMode = 0;
		this.mViewNote = true;
		this.context = context;
		this.noteHandler = h;
		this.mNoteXmlParser = noteXmlParser;
		this.mNoteListType = 0;

		initViews();

		// NoteListHandler is built with no Looper argument, so it binds to the Looper of the
		// thread running this constructor. Posts from the thumbnail thread are therefore handled
		// on that thread.
		this.noteListHandler = new NoteListHandler();
		this.lvNotes.setOnItemClickListener(new NoteListViewItemListener());
		this.lvNotes.setOnItemLongClickListener(new NoteListViewItemLongListener());
		setBtnOnClickListener();
		this.cbShareMyNote.setOnCheckedChangeListener(cbListener);

		// userList is the same object the adapter holds. setUserList fills it in place and then
		// notifies the adapter, so it is never replaced with a new list.
		this.userList = new ArrayList<String>();
		this.userAdapter = new SharedUsersAdapter(context, Res.getResourceId(context,"layout","note_user_list_item"), userList);
		this.lvUsers.setAdapter(userAdapter);
		this.lvUsers.setOnItemClickListener(new UserListOnItemClickListener());
	}

	private void setBtnOnClickListener() {
		this.btnClearAll.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is shown only when one of the lists has entries. Position -1
				// tells deleteNoteList to remove everything.
				if ((noteList != null && noteList.size() > 0) || (pdfNoteList != null && pdfNoteList.size() > 0)) {
					String delTip = context.getString(Res.getResourceId(context,"string","note_sure_to_delete_all"));
					createAlertDlg(delTip, -1).show();
				}
			}
		});
		this.btnRefresh.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the outer handler, with code 4, to reload the notes of the currently picked
				// shared user. The name may be null if no user was picked.
				noteHandler.obtainMessage(4, nowUserName).sendToTarget();
			}
		});
		this.btnSwitchMine.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the own-notes tab. The share checkbox appears only for a non-empty
				// login name other than "unRegister" (compared ignoring case).
				mNoteListType = 0;
				lvUsers.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);
				btnClearAll.setVisibility(View.VISIBLE);
				
				if (loginUserName != null && loginUserName.length() > 0
						&& !loginUserName.equalsIgnoreCase("unRegister")) {
					showShareMyNoteButton(View.VISIBLE);
				} else {
					showShareMyNoteButton(View.GONE);
				}
				if (mReadMode == 1) {
					btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_normal_night"));
					btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_press_night"));
				} else {
					btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_normal"));
					btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_press"));
				}

				// Code 3 goes out with no payload. The list itself is not rebuilt here; that
				// happens on the next refreshNoteList call.
				noteHandler.obtainMessage(3).sendToTarget();
			}
		});
		this.btnSwitchOthers.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the shared-users tab. The old list is dropped before anything is
				// asked for, so the previous tab's notes are not left on screen.
				mNoteListType = 1;
				lvUsers.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnClearAll.setVisibility(View.GONE);
				showShareMyNoteButton(View.GONE);

				if (mReadMode == 1) {
					btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_normal_night"));
					btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_press_night"));
				} else {
					btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_normal"));
					btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_press"));
				}

				clearNoteList();
				// If a user was picked earlier, that user's notes are asked for again with code 2
				// and the user's row is marked.
				if (nowUserName != null) {
					noteHandler.obtainMessage(2, nowUserName).sendToTarget();

					setUsersListViewItemBg();
				} else {
					if ( bookType == 51 || bookType ==2 || bookType == 100) {
						if (noteList != null)
							noteList.clear();
						if (pdfNoteList != null)
							pdfNoteList.clear();
					} else {
						if (noteList != null)
							noteList.clear();
					}

					// With no user picked, the adapter is only told to redraw its now-emptied
					// data.
					noteListHandler.obtainMessage(NoteListHandler.REFRESH_NOTELIST).sendToTarget();
				}
			}
		});
		
		this.mBtnViewHideNote.setOnClickListener(mViewHideNoteClickListener);
	}
	
	private View.OnClickListener mViewHideNoteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each press flips mViewNote and sends a Message with what = 1 and arg1 = 0 to hide or
			// 1 to show. setReaderViewActionListener must have been called before the first press,
			// because actionListener is used here without a check.
			if (mViewNote) {
				mViewNote = false;
				mBtnViewHideNote.setText(Res.getResourceId(context, "string", "view_note"));
				
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 0;
				actionListener.onNotifyMessage(msg);
			} else {
				mViewNote = true;
				mBtnViewHideNote.setText(Res.getResourceId(context, "string", "hide_note"));
				
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 1;
				actionListener.onNotifyMessage(msg);
			}
		}
	};

	/**
	 * Marks the row of nowUserName among the visible children: white (71,71,71 in read mode 1) for
	 * that row, and the list background color for all others. Child k is matched against
	 * userList.get(k).
	 */
	private void setUsersListViewItemBg() {
		for (int k = 0; k < lvUsers.getChildCount(); k++) {
			if (userList.get(k).equals(nowUserName)) {
				if (mReadMode == 1) {
					lvUsers.getChildAt(k).setBackgroundColor(Color.rgb(71, 71, 71));
				} else {
					lvUsers.getChildAt(k).setBackgroundColor(Color.WHITE);
				}
			} else {
				if (mReadMode == 1) {
					lvUsers.getChildAt(k).setBackgroundColor(Color.argb(255, 51, 51, 51));
				} else {
					lvUsers.getChildAt(k).setBackgroundColor(Color.argb(255, 243, 243, 238));
				}
			}
		}
	}

	private CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Sends code 0 with arg1 = 1 when checked and 0 when not. Because setChecked fires
			// this listener when the state changes, setNoteShared also sends this message.
			if (isChecked)
				noteHandler.obtainMessage(0, 1, 0).sendToTarget();// true
			else
				noteHandler.obtainMessage(0, 0, 0).sendToTarget();// false
		}
	};

	public void setNoteShared(boolean isShared) {
		if (cbShareMyNote != null)
			cbShareMyNote.setChecked(isShared);
	}

	protected void initViews() {
		// The layout is inflated with a null parent, so root layout params are not applied. The
		// view only becomes visible through the QuickAction in showNoteList.
		this.noteListPopupView = LayoutInflater.from(context).inflate(Res.getResourceId(context,"layout","book_note_list_popup"),null);

		this.lvNotes = (ListView) noteListPopupView.findViewById(Res.getResourceId(context,"id","note_list_lv_list"));
		this.lvUsers = (ListView) noteListPopupView.findViewById(Res.getResourceId(context,"id","note_list_lv_users"));
		this.btnClearAll = (Button) noteListPopupView.findViewById(Res.getResourceId(context,"id","btn_delete_all_note"));
		this.btnRefresh = (Button) noteListPopupView.findViewById(Res.getResourceId(context,"id","btn_note_refresh"));
		this.btnSwitchOthers = (Button) noteListPopupView.findViewById(Res.getResourceId(context,"id","btnOthersNote"));
		this.btnSwitchMine = (Button) noteListPopupView.findViewById(Res.getResourceId(context,"id","btnMyNote"));

		this.cbShareMyNote = (CheckBox) noteListPopupView.findViewById(Res.getResourceId(context,"id","cbShareMyNote"));
		this.tvShareMyNote = (TextView) noteListPopupView.findViewById(Res.getResourceId(context,"id","tvShareMyNote"));

		this.mTvListTitle = (TextView) noteListPopupView.findViewById(Res.getResourceId(context,"id","note_list_tv_title"));
		// Uses the same id as tvShareMyNote, so mTvShareTitle and tvShareMyNote point to one view:
		// coloring one colors the other, and hiding one hides the other.
		this.mTvShareTitle = (TextView) noteListPopupView.findViewById(Res.getResourceId(context,"id","tvShareMyNote"));
		this.mLayoutListWinBack = (LinearLayout) noteListPopupView.findViewById(Res.getResourceId(context,"id","note_list_ll_list"));
		this.mBtnViewHideNote = (Button) noteListPopupView.findViewById(Res.getResourceId(context,"id","btn_view_hide_note"));
	}

	public void showNoteList(View v) {
		// The QuickAction is created once, anchored to the first view passed in. Later calls reuse
		// it, so a different v on later calls does not move the anchor.
		if (mQANoteList == null) {
			mQANoteList = new QuickAction(v, noteListPopupView);
			mQANoteList.setMode(1);
			mQANoteList.setOffsetY(20);
			mQANoteList.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Closing the popup stops the thumbnail thread after the entry it is drawing,
					// so it does not go on drawing while hidden.
					if (noteBitmapThread != null)
						noteBitmapThread.finish();
				}
			});
		}

		// The list is rebuilt on every show. If the others tab is active but no user is picked,
		// the freshly loaded lists are dropped again so own notes do not show under that tab.
		refreshNoteList();
		if (mNoteListType == 1) {
			if (nowUserName == null || nowUserName.length() <= 0) {
				clearNoteList();
			}
		}
		userAdapter.setReadMode(mReadMode);
		adjustViews();
		
		mQANoteList.setReadMode(mReadMode);
		mQANoteList.show();
	}
	
	/**
	 * Reapplies the theme on each show, because mReadMode and mViewNote can change through their
	 * setters between shows.
	 */
	private void adjustViews() {
		
		if (mViewNote) {
			mBtnViewHideNote.setText(Res.getResourceId(context, "string", "hide_note"));
		} else {
			mBtnViewHideNote.setText(Res.getResourceId(context, "string", "view_note"));
		}
		
		if (mReadMode == 1) {
			int txtColor = context.getResources().getColor(Res.getResourceId(context,"color","night_mode_text_color"));
			
			mTvListTitle.setTextColor(txtColor);
			mTvShareTitle.setTextColor(txtColor);
			
			lvUsers.setBackgroundResource(Res.getResourceId(context,"drawable","shape_bg_listview_night"));
			mLayoutListWinBack.setBackgroundResource(Res.getResourceId(context,"drawable","epub_lum_back_nightmode"));
			
			btnClearAll.setTextColor(txtColor);
			btnClearAll.setBackgroundResource(Res.getResourceId(context,"drawable","popup_btn_night"));
			
			btnRefresh.setTextColor(txtColor);
			btnRefresh.setBackgroundResource(Res.getResourceId(context,"drawable","popup_btn_night"));
			
			btnSwitchMine.setTextColor(txtColor);
			btnSwitchOthers.setTextColor(txtColor);
			mBtnViewHideNote.setTextColor(txtColor);
			mBtnViewHideNote.setBackgroundResource(Res.getResourceId(context, "drawable", "popup_btn_night"));
			
			// The two switch buttons form one segmented control. The active tab gets the "press"
			// drawable and the other gets "normal"; a type other than 0 or 1 leaves both
			// unchanged.
			if (mNoteListType == 0) {
				btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_normal_night"));
				btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_press_night"));
			} else if (mNoteListType == 1) {
				btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_press_night"));
				btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_normal_night"));
			}
			
		} else {
			int txtColor = context.getResources().getColor(Res.getResourceId(context,"color","read_set_text_color"));
			
			mTvListTitle.setTextColor(txtColor);
			mTvShareTitle.setTextColor(txtColor);
			
			lvUsers.setBackgroundResource(Res.getResourceId(context,"drawable","shape_bg_listview"));
			mLayoutListWinBack.setBackgroundResource(Res.getResourceId(context,"drawable","epub_lum_back"));
			
			btnClearAll.setTextColor(txtColor);
			btnClearAll.setBackgroundResource(Res.getResourceId(context,"drawable","popup_btn"));
			
			btnRefresh.setTextColor(txtColor);
			btnRefresh.setBackgroundResource(Res.getResourceId(context,"drawable","popup_btn"));
			
			btnSwitchMine.setTextColor(txtColor);
			btnSwitchOthers.setTextColor(txtColor);
			mBtnViewHideNote.setTextColor(txtColor);
			mBtnViewHideNote.setBackgroundResource(Res.getResourceId(context, "drawable", "popup_btn"));
			
			if (mNoteListType == 0) {
				btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_normal"));
				btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_press"));
			} else if (mNoteListType == 1) {
				btnSwitchOthers.setBackgroundResource(Res.getResourceId(context,"drawable","btn_right_press"));
				btnSwitchMine.setBackgroundResource(Res.getResourceId(context,"drawable","btn_left_normal"));
			}
		}
	}

	/**
	 * Clears and then nulls both lists. The adapters still hold the cleared list objects, so they
	 * show nothing until a refresh gives them new lists.
	 */
	private void clearNoteList() {
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		
		if(pdfNoteList !=null){
			pdfNoteList.clear();
			pdfNoteList = null;
		}
	}

	public void refreshNoteList() {
		if ( bookType == 51 || bookType == 2 || bookType == 100) {
			refreshPdfNoteList();
		} else {
			refreshOldNoteList();
		}
	}
		/**
		 * Runs only when both parsers are set. Old page notes and new entries are each sorted by
		 * page before noteCombine, because the merge walks both lists in order. The result gets a
		 * new adapter and a new thumbnail thread. Unlike refreshOldNoteList, an earlier thread is
		 * not stopped here.
		 */
		public void refreshPdfNoteList(){
			if(mPdfNoteXmlParser !=null && mNoteXmlParser !=null){
				
				//旧笔记部分初始化
				if (noteList != null) {
					noteList.clear();
					noteList = null;
				}
				
				//新笔记部分初始化
				if(pdfNoteList !=null){
					pdfNoteList.clear();
					pdfNoteList = null;
				}

				//获取原有笔记
				noteList = new ArrayList<Map<String, Object>>();
				NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
				// Passes null where refreshOldNoteList passes noteListHandler.
				mNoteXmlParser.getNoteList(noteList, null);
				Collections.sort(noteList, noteListItemComparator);
				
				//获取新笔记
				List<Map<String, Object>> pdfnolist = mPdfNoteXmlParser.getNoteList();
				PdfNoteListItemComparator comparator = new PdfNoteListItemComparator();
				
				// The new-note list may be null. noteCombine then returns an empty list, so
				// nothing shows even if old notes exist.
				if(pdfnolist != null){
					Collections.sort(pdfnolist, comparator);
				}
				
				//整合原有笔记和新笔记
				pdfNoteList = noteCombine(pdfnolist);
				mPdfNoteAdapter = new BookNoteTxtAdapter(context, pdfNoteList);
				mPdfNoteAdapter.setReadMode(mReadMode);
				lvNotes.setAdapter(mPdfNoteAdapter);
				noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
				noteBitmapThread = new NoteBitmapMakerThread(pdfNoteList, noteListHandler);
				noteBitmapThread.start();
				
			}
			
		}
		
		/**
		 * Stops any running thumbnail thread first, because its list is about to be cleared. It
		 * then loads, sorts and shows the page notes and starts a new thread to draw their
		 * thumbnails.
		 */
		public void refreshOldNoteList(){
			
			if (mNoteXmlParser != null) {
				if (noteBitmapThread != null)
					noteBitmapThread.finish();

				if (noteList != null) {
					noteList.clear();
					noteList = null;
				}
				noteList = new ArrayList<Map<String, Object>>();
				NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
				mNoteXmlParser.getNoteList(noteList, noteListHandler);
				
				Collections.sort(noteList, noteListItemComparator);
				mBNAdapter = new BookNoteAdapter(context, noteList, Res.getResourceId(context,"layout","book_note_list_item"));
				mBNAdapter.setReadMode(mReadMode);
				lvNotes.setAdapter(mBNAdapter);
				
				// This first refresh shows the text rows at once. The thread then sends one more
				// refresh for each thumbnail it finishes.
				noteListHandler.sendEmptyMessage(NoteListHandler.REFRESH_NOTELIST);
				
				noteBitmapThread = new NoteBitmapMakerThread(noteList, noteListHandler);
				noteBitmapThread.start();

			}
			
		}
	
		/**
		 * Merges two lists sorted by page number into one, and writes the flags the adapter and
		 * the thumbnail thread read into the maps themselves. Entries from the new list get
		 * txtNote true and haszoomimg false, so the thread's Boolean read has a value. Old entries
		 * get txtNote false. On equal pages the old entry is kept, takes the other entry's t_HIGH,
		 * and gets txtNote true. Example: old pages [2,5] and new pages [2,3,7] give 2 (merged),
		 * 3, 5, 7.
		 */
		public List<Map<String, Object>> noteCombine(List<Map<String, Object>> pdfnolist){
			List<Map<String, Object>> allNoteList = new ArrayList<Map<String, Object>>();
			Map<String, Object> note;
			
			// A null list on either side gives an empty result, even if the other side has
			// entries. Two empty lists fall through every branch and also give an empty result.
			if(noteList==null||pdfnolist==null){
				return allNoteList;
			}
			if(noteList.size()==0&&pdfnolist.size()>0){
				for (Map<String, Object> map : pdfnolist) {
					note = map;
					note.put("haszoomimg", false);
					note.put("txtNote", true);
					allNoteList.add(note);
				}
			}else if(noteList.size()>0&&pdfnolist.size()==0){
				for (Map<String, Object> map : noteList) {
					note = map;
					note.put("txtNote", false);
					allNoteList.add(note);
				}
			}else if(noteList.size()>0&&pdfnolist.size()>0){	
				int i =0, j=0;
				// Two-pointer merge: while both sides have entries the lower page is taken first.
				// Once one side runs out, the null checks below copy the rest of the other side in
				// order.
				while(i<noteList.size() || j<pdfnolist.size()){
					Map<String, Object> oldnote = null;
					Map<String, Object> pdfnote = null;
					
					if(i<noteList.size())
						oldnote = noteList.get(i);
					if(j<pdfnolist.size())
						pdfnote = pdfnolist.get(j);
					if(oldnote!=null && pdfnote!=null){
						
						// Both page numbers go through toString, so pageNum may be stored as a
						// String or a number. A value that is not numeric throws
						// NumberFormatException.
						int oldPageNo = Integer.parseInt(oldnote.get("pageNum").toString());
						int pdfPage = Integer.parseInt(pdfnote.get("pageNum").toString());
						if(oldPageNo==pdfPage){
							oldnote.put("t_HIGH", pdfnote.get("t_HIGH"));
							oldnote.put("txtNote", true);
							allNoteList.add(oldnote);
							
							i++;
							j++;
						}else if(oldPageNo>pdfPage){
							pdfnote.put("haszoomimg", false);
							pdfnote.put("txtNote", true);
							allNoteList.add(pdfnote);
							
							j++;
						}else{
							oldnote.put("txtNote", false);
							allNoteList.add(oldnote);
							
							i++;
						}
						continue;
					}
					if(oldnote==null && pdfnote!=null){
						pdfnote.put("haszoomimg", false);
						pdfnote.put("txtNote", true);
						allNoteList.add(pdfnote);
						
						j++;
						continue;
					}
					if(oldnote!=null && pdfnote==null){
						oldnote.put("txtNote", false);
						allNoteList.add(oldnote);
						
						i++;
					}
				}
			}
			return allNoteList;
		}

	private void deleteNoteList(int position) {
		if ( bookType == 51 || bookType == 2 || bookType == 100) {
			deletePdfNoteList(position);
		} else {
			deleteOldNoteList(position);
		}
	}
	
	/**
	 * Position -1 removes everything from both parsers, both lists and the drawn page view.
	 * Otherwise one merged entry is removed: its text highlights come from the pdf parser and the
	 * view, and its page data from the old parser. A merged entry can go through both branches.
	 */
	private void deletePdfNoteList(int position) {
		if (position == -1) {
			mPdfNoteXmlParser.removeAll();
			mNoteXmlParser.removeAll();
			noteList.clear();
			pdfNoteList.clear();
			mPdfNoteAdapter.notifyDataSetChanged();
			if (null != mPdfNoteView)
				mPdfNoteView.deleteAll();
		}else{
			Map<String,Object> pageNode = pdfNoteList.get(position);
			// txtNote and haszoomimg are unboxed without a null check, so entries must have come
			// through noteCombine, which sets txtNote on every entry.
			if((Boolean)pageNode.get("txtNote")){
				List<HighLightInfo> hlist =(List<HighLightInfo>)pageNode.get("t_HIGH");
				
				for(HighLightInfo hli : hlist){
					mPdfNoteXmlParser.remove(hli.mXmlParent,hli.mXmlSelf);
					if(null != mPdfNoteView)
					mPdfNoteView.delete(hli);
				}
			}
			if((Boolean)pageNode.get("haszoomimg")){
				int pageNum = Integer.parseInt((String)pageNode.get("pageNum"));
				int pageType = (Integer) pageNode.get("pageType");
				mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
			}
			// The entry is removed from the list only after the parsers, and the adapter is told
			// right after, so the shown row and the stored data change together.
			pdfNoteList.remove(position);
			mPdfNoteAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Removes the page from the parser by its pageNum string and pageType, then drops the row.
	 * Position -1 clears everything instead.
	 */
	private void deleteOldNoteList(int position) {
		if (position == -1) {
			mNoteXmlParser.removeAll();
			noteList.clear();
			mBNAdapter.notifyDataSetChanged();
		} else {
			int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
			int pageType = (Integer) noteList.get(position).get("pageType");
			mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
			noteList.remove(position);
			mBNAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 创建删除笔记的确认对话框，position为-1时删除全部
	 */
	public Dialog createAlertDlg(String msg, final int position) {
		Dialog dlg = new AlertDialog.Builder(context).setTitle(Res.getResourceId(context,"string","note_alert")).setMessage(msg)
				.setPositiveButton(Res.getResourceId(context,"string","note_ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteNoteList(position);
					}
				}).setNegativeButton(Res.getResourceId(context,"string","note_cancle"), null).create();
		return dlg;
	}

	/**
	 * Expects a JSON array of objects, each with a "user_name" field. The logged-in user is
	 * skipped, compared ignoring case. If an element fails to parse, names added before it stay in
	 * the list and the adapter is not notified.
	 */
	public void setUserList(String shareList) {
		try {
			JSONArray jsonArray = new JSONArray(shareList);
			userList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				String userName = jsonArray.getJSONObject(i).getString("user_name");
				if (userName != null && !userName.equalsIgnoreCase(loginUserName)) {
					userList.add(userName);
				}
			}
			userAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public NoteXmlParser getmNoteXmlParser() {
		return mNoteXmlParser;
	}

	public void setmNoteXmlParser(NoteXmlParser mNoteXmlParser) {
		this.mNoteXmlParser = mNoteXmlParser;
	}
	
	public NoteXmlParserPdf getPdfNoteXmlParser() {
		return mPdfNoteXmlParser;
	}

	public void setPdfNoteXmlParser(NoteXmlParserPdf mPdfNoteXmlParser) {
		this.mPdfNoteXmlParser = mPdfNoteXmlParser;
	}
	
	public void setBookType(int booktype) {
		this.bookType = booktype;
	}
	
	public void setPdfNoteView(PdfNoteView pdfNoteView){
		this.mPdfNoteView = pdfNoteView;
	}

	public void setHasOldNote(boolean oldNote){
		this.viewOldNoteFlag = oldNote;
	}

	public void setUserName(String userName) {
		this.loginUserName = userName;
	}

	public void showShareMyNoteButton(int visibility) {
		if (cbShareMyNote != null)
			cbShareMyNote.setVisibility(visibility);
		if (tvShareMyNote != null)
			tvShareMyNote.setVisibility(visibility);
	}

	public void setReadMode(int readMode) {
		this.mReadMode = readMode;
	}
	
	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		this.actionListener = listener;
	}
	public void setViewNote(boolean vis) {
		this.mViewNote = vis;
	}
	// 生成笔记图片线程
	class NoteBitmapMakerThread extends Thread {

		private List<Map<String, Object>> m_noteList;
		private Handler m_handler;

		private List<Map<String, Object>> m_listLines;
		private List<Map<String, Object>> m_listLiberalLs;
		private List<Map<String, Object>> m_listHighLts;
		private List<Map<String, Object>> m_listNotes;
		private List<Map<String, Object>> m_listLinks;

		private Paint mPaint;
		private Bitmap mNoteBmp;

		private float zoomValue;

		private boolean isRunning = true;

		private  List<HighLightInfo> hlist ;
		
		

		public NoteBitmapMakerThread(List<Map<String, Object>> noteList, Handler handler) {
			this.m_noteList = noteList;
			this.m_handler = handler;

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(false);
			mPaint.setStrokeJoin(Join.ROUND);
			mPaint.setStyle(Style.FILL);
			// Note icon drawn by drawNotes and drawTxtNotes, scaled by each entry's zoomValue.
			mNoteBmp = BitmapFactory.decodeResource(context.getResources(), Res.getResourceId(context,"drawable","note_tag_icon_yel"));
		}

		/**
		 * For each entry it makes a 77x103 bitmap, draws page shapes when haszoomimg is true, then
		 * text highlights when t_HIGH is set, stores the result under "bitmap" and posts message
		 * 0. That is REFRESH_NOTELIST, so the list redraws after each thumbnail. isRunning is
		 * checked only between entries.
		 */
		public void run() {
			for (int k = 0; k < m_noteList.size() && isRunning; k++) {

				Map<String, Object> pageNotes = m_noteList.get(k);

				Bitmap bm = Bitmap.createBitmap(77, 103, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bm);
				
				if((Boolean)pageNotes.get("haszoomimg")){
				
					m_listLines = (List<Map<String, Object>>) pageNotes.get("lines");
					m_listLiberalLs = (List<Map<String, Object>>) pageNotes.get("liberalLs");
					m_listHighLts = (List<Map<String, Object>>) pageNotes.get("highLts");
					m_listNotes = (List<Map<String, Object>>) pageNotes.get("notes");
					m_listLinks = (List<Map<String, Object>>) pageNotes.get("links");
						
					// zoomValue must be a Float in the map; it scales every stored coordinate down
					// to the thumbnail.
					zoomValue = (Float)m_noteList.get(k).get("zoomValue");
					// Draw order sets stacking: lines, free-hand lines, highlights, then links,
					// with note icons painted last so they sit on top.
					drawLine(canvas);
					drawLiberalLine(canvas);
					drawHighLight(canvas);
					drawLinks(canvas);
					drawNotes(canvas);
				}
				if(pageNotes.get("t_HIGH")!=null){
					
					zoomValue = (Float)m_noteList.get(k).get("zoomValue");
					hlist = (List<HighLightInfo>) pageNotes.get("t_HIGH");
					
					drawTxtHighLight(canvas);
					drawTxtNotes(canvas);
				}
				
				pageNotes.put("bitmap", bm);

				if (m_handler != null) {
					m_handler.sendEmptyMessage(0);
				}

			}
		}
		
		/**
		 * Draws highlights of noteType 1, and of noteType 2 when noteText differs from tipText, as
		 * bars 15 units high. level = (ey - sy) / 15 rows. Example: sy=100, ey=160 gives level 4.
		 * Row 0 runs from sx to 77 - 77/6 ≈ 64.2, rows 1 and 2 run from ≈12.8 to 64.2, and row 3
		 * runs from ≈12.8 to ex. With level 0 or 1 it draws one rectangle from (sx,sy) to (ex,ey).
		 */
		private void drawTxtHighLight(Canvas canvas){
			
			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1.0f);
			for (int i=0;i<hlist.size();i++){
				final HighLightInfo hl = hlist.get(i);
				if(hl.noteType==1||(hl.noteType==2&&!hl.noteText.equals(hl.tipText))){
					
					// Coordinates are parsed with Float.valueOf, so a start or end value that is
					// not numeric throws NumberFormatException.
					float sx = Float.valueOf(hl.startX);
					float sy = Float.valueOf(hl.startY);
					float ex = Float.valueOf(hl.endX);
					float ey = Float.valueOf(hl.endY);
					
					final int penColor = hl.color;
					float pagewigth = 77;
					float bigewigth = pagewigth/6;
					mPaint.setColor(penColor);
					
					int level = (int)((int)ey - sy) / 15;
					
					// A start or end that would land past the 77-pixel edge is moved back to x =
					// 75 after scaling, which keeps it inside the thumbnail.
					if(zoomValue*sx>77){
						sx = (75f) / zoomValue;
					}  
					if (zoomValue*ex>77) {
						ex = 75f/zoomValue;
					}
					
					if (level <= 1) {
						canvas.drawRect(sx*zoomValue, sy*zoomValue, ex*zoomValue, ey*zoomValue, mPaint);
					} else if (level > 1) {
						
						for (int k = 0; k < level; k++) {
							if (k == 0) {
								// The first row is skipped when it would start to the right of its
								// own end at ≈64.2. The last row is skipped when ex would end left
								// of its start at ≈12.8.
								if(zoomValue*sx>(pagewigth-bigewigth)){
									continue;
								}
								canvas.drawRect(sx*zoomValue, sy*zoomValue, (pagewigth-bigewigth), zoomValue*(15+sy), mPaint);
								continue;
							}
							if (k < (level-1) && k > 0) {
								canvas.drawRect(bigewigth, (k*15+sy )*zoomValue , (pagewigth-bigewigth), (( k + 1 ) * 15+sy)*zoomValue, mPaint);
							} else {
								
								if (!(zoomValue*ex>bigewigth)) {
									continue;
								}
								canvas.drawRect(bigewigth, (k * 15 + sy)*zoomValue, ex*zoomValue, ((k + 1) * 15 + sy)*zoomValue, mPaint);
							}
						}
					}
					
				}
				
			}
			
		}
		/**
		 * For noteType 2, the icon is placed at the note's start when noteText equals tipText.
		 * Otherwise it sits at the right edge, 75 minus the scaled icon width, at the note's
		 * height.
		 */
		private void drawTxtNotes(Canvas canvas){
			
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);
			// The icon is rescaled once per call with the current zoomValue. A zoom small enough
			// to give a width or height below 1 makes createScaledBitmap throw.
			Bitmap bmp = Bitmap.createScaledBitmap(mNoteBmp, (int)(mNoteBmp.getWidth()*zoomValue), (int)(mNoteBmp.getHeight()*zoomValue), false);
			mPaint.setStrokeWidth(1.0f);
			
			for(int i = 0;i<hlist.size();i++){
				final HighLightInfo hl = hlist.get(i);
				if(hl.noteType==2){
					
					float sx = Float.valueOf(hl.startX);
					float sy = Float.valueOf(hl.startY);
					
					if(hl.noteText.equals(hl.tipText)){
						canvas.drawBitmap(bmp, sx*zoomValue, sy*zoomValue, mPaint);
					}else{
						float startx = 75f - mNoteBmp.getWidth()*zoomValue;
						canvas.drawBitmap(bmp, startx, sy*zoomValue, mPaint);
					}
				}
			}
		}

		/**
		 * Draws each note as the scaled icon plus an ellipsis offset by (10, 60) in page units.
		 * The same offset is scaled, so it stays in place relative to the icon at any zoom.
		 */
		private void drawNotes(Canvas canvas) {

			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);

			Bitmap bmp = Bitmap.createScaledBitmap(mNoteBmp, (int) (mNoteBmp.getWidth() * zoomValue),
					(int) (mNoteBmp.getHeight() * zoomValue), false);

			mPaint.setStrokeWidth(1.0f);

			for (int i = 0; i < m_listNotes.size(); i++) {
				Map<String, Object> note = m_listNotes.get(i);
				float sx = (Float) note.get("sx");
				float sy = (Float) note.get("sy");
				float ex = (Float) note.get("ex");
				float ey = (Float) note.get("ey");

				final int penColor = (Integer) note.get("penColor");
				mPaint.setColor(penColor);

				canvas.drawBitmap(bmp, sx * zoomValue, sy * zoomValue, mPaint);
				canvas.drawText("…", (sx + 10) * zoomValue, (sy + 60) * zoomValue, mPaint);
			}
		}

		private void drawLine(Canvas canvas) {

			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);

			mPaint.setStrokeWidth(1.0f);

			for (int i = 0; i < m_listLines.size(); i++) {
				Map<String, Object> line = m_listLines.get(i);
				float sx = (Float) line.get("sx");
				float sy = (Float) line.get("sy");
				float ex = (Float) line.get("ex");
				float ey = (Float) line.get("ey");

				final int penColor = (Integer) line.get("penColor");
				mPaint.setColor(penColor);

				canvas.drawLine(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);
			}
		}

		/**
		 * Free-hand lines draw themselves: each LiberalLine gets the paint, its own points and the
		 * zoom factor.
		 */
		private void drawLiberalLine(Canvas canvas) {

			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeCap(Cap.ROUND);

			mPaint.setStrokeWidth(1.0f);

			for (int i = 0; i < m_listLiberalLs.size(); i++) {
				Map<String, Object> line = m_listLiberalLs.get(i);
				LiberalLine liberalLine = (LiberalLine) line.get("liberalL");

				final int penColor = (Integer) line.get("penColor");
				mPaint.setColor(penColor);

				liberalLine.drawPoints2(canvas, mPaint, liberalLine.getmPoints(), zoomValue);
			}
		}

		private void drawHighLight(Canvas canvas) {
			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeCap(Cap.ROUND);

			mPaint.setStrokeWidth(1.0f);

			for (int i = 0; i < m_listHighLts.size(); i++) {
				Map<String, Object> HighLt = m_listHighLts.get(i);
				float sx = (Float) HighLt.get("sx");
				float sy = (Float) HighLt.get("sy");
				float ex = (Float) HighLt.get("ex");
				float ey = (Float) HighLt.get("ey");

				final int penColor = (Integer) HighLt.get("penColor");
				mPaint.setColor(penColor);

				canvas.drawRect(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);
			}
		}

		/**
		 * Each link is drawn twice over the same rectangle: first as an outline in its pen color,
		 * then filled with one fixed color for every link.
		 */
		private void drawLinks(Canvas canvas) {
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setStrokeWidth(1.0f);

			for (int i = 0; i < m_listLinks.size(); i++) {
				Map<String, Object> HighLt = m_listLinks.get(i);
				float sx = (Float) HighLt.get("sx");
				float sy = (Float) HighLt.get("sy");
				float ex = (Float) HighLt.get("ex");
				float ey = (Float) HighLt.get("ey");

				final int penColor = (Integer) HighLt.get("penColor");
				mPaint.setColor(penColor);
				mPaint.setStyle(Style.STROKE);
				canvas.drawRect(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);

				mPaint.setColor(0x20FFFF00);
				mPaint.setStyle(Style.FILL);
				canvas.drawRect(sx * zoomValue, sy * zoomValue, ex * zoomValue, ey * zoomValue, mPaint);
			}
		}

		/**
		 * Only sets a flag that run reads between entries, so the entry being drawn still finishes
		 * and posts its refresh.
		 */
		public void finish() {
			this.isRunning = false;
		}

	}

	class NoteListHandler extends Handler {
		/**
		 * Matches the what value of 0 that NoteBitmapMakerThread sends, which ties each finished
		 * thumbnail to an adapter redraw.
		 */
		public static final int REFRESH_NOTELIST = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_NOTELIST:
				// The adapter is picked by bookType at the time the message is handled. Either
				// adapter may still be null before the first refresh, hence the checks.
				if ( bookType == 51 || bookType == 2 || bookType == 100) {
					if (mPdfNoteAdapter != null)
					mPdfNoteAdapter.notifyDataSetChanged();
				} else {
					if (mBNAdapter != null)
						mBNAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	}

	/**
	 * Orders by pageType first and then by numeric page. Example: (type 1, "10") comes before
	 * (type 2, "3"), and "9" comes before "10" of the same type. pageNum must be a numeric String
	 * and pageType an Integer, or the casts and parseInt throw.
	 */
	class NoteListItemComparator implements Comparator<Map<String, Object>> {
		public int compare(Map<String, Object> note1, Map<String, Object> note2) {
			String strPageNum1 = (String) note1.get("pageNum");
			String strPageNum2 = (String) note2.get("pageNum");

			int i = 0;
			int pageType1 = (Integer) note1.get("pageType");
			int pageType2 = (Integer) note2.get("pageType");
			if (pageType1 > pageType2) {
				i = 1;
			} else if (pageType1 < pageType2) {
				i = -1;
			} else {
				int nPageNum1 = Integer.parseInt(strPageNum1);
				int nPageNum2 = Integer.parseInt(strPageNum2);

				if (nPageNum1 > nPageNum2)
					i = 1;
				else if (nPageNum1 < nPageNum2)
					i = -1;
			}
			return i;
		}
	}
	
	
	/**
	 * Orders by the numeric value of pageNum, read through toString so both String and number
	 * values work. Ties return 0.
	 */
	class PdfNoteListItemComparator implements Comparator<Map<String, Object>> {
		public int compare(Map<String, Object> note1, Map<String, Object> note2) {
			String strPageNum1 = (String) note1.get("pageNum");
			String strPageNum2 = (String) note2.get("pageNum");

			int i = 0;
			int pageType1 = Integer.parseInt(note1.get("pageNum").toString());
			int pageType2 = Integer.parseInt(note2.get("pageNum").toString());
			if (pageType1 > pageType2) {
				i = 1;
			} else if (pageType1 < pageType2) {
				i = -1;
			} else {
				int nPageNum1 = Integer.parseInt(strPageNum1);
				int nPageNum2 = Integer.parseInt(strPageNum2);

				if (nPageNum1 > nPageNum2)
					i = 1;
				else if (nPageNum1 < nPageNum2)
					i = -1;
			}
			return i;
		}
	}

	class NoteListViewItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// These defaults are sent only when the merged list is null on the 51/2/100 path. The
			// other path reads noteList without a null check.
			int pageNum = 1;
			int pageType = 6;
			
			if ( bookType == 51 || bookType == 2 || bookType == 100) {
				if(pdfNoteList!=null) {
					pageNum = Integer.parseInt(pdfNoteList.get(position).get("pageNum").toString());
					pageType = Integer.parseInt(pdfNoteList.get(position).get("pageType").toString());
				}
			} else {
				pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
				pageType = (Integer) noteList.get(position).get("pageType");
			}
			
			// Code 1 carries pageType in arg1 and the page number in arg2. The popup is closed
			// right after, which also stops the thumbnail thread.
			noteHandler.obtainMessage(1, pageType, pageNum).sendToTarget();
			mQANoteList.dismiss();
		}
	}

	class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press asks before deleting only that row's page. Returning true keeps the
			// short-click listener from also firing.
			String delTip = context.getString(Res.getResourceId(context,"string","note_sure_to_delete_page"));
			createAlertDlg(delTip, position).show();
			return true;
		}
	}

	// 共享用户列表点击事件
	class UserListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is used directly as the index into userList, which the adapter shows
			// as-is. Code 2 asks the outer handler for that user's notes.
			nowUserName = userList.get(position);
			noteHandler.obtainMessage(2, nowUserName).sendToTarget();

			// First resets every visible row to the unselected color, then marks the clicked view,
			// so only one row looks selected.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (mReadMode == 1) {
					parent.getChildAt(i).setBackgroundColor(Color.argb(0xff, 51, 51, 51));
				} else {
					parent.getChildAt(i).setBackgroundColor(Color.argb(0xff, 243, 243, 238));
				}
			}

			if (mReadMode == 1)
				view.setBackgroundColor(Color.rgb(71, 71, 71));
			else
				view.setBackgroundColor(Color.WHITE);
		}
	}
}
