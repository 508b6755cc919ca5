/*
 * Builds ListView rows from a list of maps, each holding a SearchResultInfo under the key
 * "resultInfo". getView inflates the row layout only when no recycled view is given, caching the
 * child views in a ListItemView tag; setView then fills them according to the adapter-wide type
 * set through setType. Book and scanned-record rows decode a local cover synchronously through
 * SSImageLoader. Scanned-record rows also show a delete icon while edit mode is on and pass the
 * tapped row's position to the OnDeleteListener.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SearchResultsAdapter extends BaseAdapter{
    /**
     * Codes compared with the value given to setType; the values skip 4, 6 and 7, so those select
     * no case and setView then leaves the row's views as they were.
     */
    private final int TYPE_CHAPTER = 0;            //查阅方式----章节 、、、 0
    private final int TYPE_BOOK = 1;            //查阅方式----图书 、、、 1
    private final int TYPE_JOURNAL = 2;            //查阅方式----期刊 、、、 2
    private final int TYPE_NEWSPAPER = 3;            //查阅方式----报纸 、、、 3
    private final int TYPE_THESIS = 5;            //查阅方式----学位论文 、、、 5
    private final int TYPE_JOURNAL_CATEGORY = 8;            //查阅方式----期刊分类检索  、、、 8
    private final int TYPE_SCANNED_RECORDS = 9;            //查阅方式----扫描记录  、、、 9

    private LayoutInflater layoutInflater;
    /**
     * The caller's list object itself is kept, so later changes to it show up in getCount and
     * getView once the list view is refreshed.
     */
    private ArrayList<Map<String, Object>> list;
    private Map<String,String> coverUpdate ;
    private int count;

    private BookDownloadHandler bookDownloadHandler;
    private ListView mListView;

    /**
     * Row layout inflated by getView; it must contain ivCover, tvTitle, tvAuthor, tvYear and
     * ivDelete, because setView uses those views without null checks.
     */
    private int layout_2;

    /**
     * Starts at 0, which selects TYPE_CHAPTER until setType is called.
     */
    private int type;

    private boolean isEdit = false;

    private int clickItem = -1;

    private OnDeleteListener onDeleteListener;

    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    /**
     * Uses the book list item layout as the row layout.
     */
    public SearchResultsAdapter(Context context,ArrayList<Map<String, Object>> list){
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.layout_2 = R.layout.search_results_book_list_item;
    }

    /**
     * @param context
     * @param list
     * @param layout 列表项布局
     */
    public SearchResultsAdapter(Context context,ArrayList<Map<String, Object>> list,int layout){
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.layout_2 = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if(convertView == null){
            listItemView = new ListItemView();
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            convertView = layoutInflater.inflate(layout_2, null);
            listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            listItemView.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            listItemView.tvAuthor = (TextView)convertView.findViewById(R.id.tvAuthor);
            listItemView.tvYear = (TextView)convertView.findViewById(R.id.tvYear);

            listItemView.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
        setView(listItemView,position);
        return convertView;
    }

    private void setView(ListItemView listItemView, final int position) {
        // An empty list leaves the row untouched.
        if(list.size()<=0) return;
        Map<String, Object> in =  list.get(position);
        // Each map must hold a SearchResultInfo under "resultInfo"; every case calls its getters
        // without a null check.
        SearchResultInfo searchResultInfo = (SearchResultInfo)in.get("resultInfo");

    // All rows are rendered by the same case. Cases hide views with GONE and no case sets them
    // back to VISIBLE, so the type should stay fixed once rows are shown.
    switch (getType()) {
    case TYPE_BOOK://图书
      listItemView.tvTitle.setText(searchResultInfo.getTitle());

      Bitmap myBitmap = null;
      // Cover path comes from the dxid; a blank path or a missing file leaves myBitmap null, which
      // selects the loading placeholder.
      String imgPath=ResourcePathGenerator.getLocalResourceCoverPath(searchResultInfo.getDxid());
      if(!TextUtils.isBlank(imgPath)){//该图书本身带有封面图片，优先读取该图片
        File imgFile = new  File(imgPath);
        if(imgFile.exists()){
          // Decodes on the calling thread, which for getView is the UI thread, so this runs while
          // the list scrolls.
          myBitmap = mImageLoader.loadImageSync(Uri.fromFile(imgFile).toString());
        }
      }

      //加载本地图片
      if(myBitmap != null){
        // A found cover is drawn over the frame background; otherwise the image is cleared so a
        // recycled row does not keep the previous item's cover.
        listItemView.ivCover.setImageBitmap(myBitmap);
        listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
      }else{
        listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
        listItemView.ivCover.setImageDrawable(null);
      }
      listItemView.tvAuthor.setText(searchResultInfo.getAuthor());
      listItemView.tvYear.setText(searchResultInfo.getYear());
      break;

    case TYPE_CHAPTER://章节

      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      listItemView.ivCover.setImageResource(R.drawable.iv_favorite_chapter);

      String content = searchResultInfo.getContent();
      String pagenum = searchResultInfo.getPagenum();
      // Content must not be null; for example "a&nbsp;b" becomes "a b".
      if(content.contains("&nbsp;")){
        content = content.replaceAll("&nbsp;", " ");
      }
      String dypage ="";
      // A null or empty page number adds nothing; page "12" adds " -第12页" after the content.
      if(pagenum!=null&&!pagenum.equals("")){
        dypage =" -第"+searchResultInfo.getPagenum()+"页";
      }
      listItemView.tvAuthor.setText(content + dypage);

      listItemView.tvYear.setVisibility(View.GONE);
      break;

    case TYPE_JOURNAL: //期刊

      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      listItemView.ivCover.setImageResource(R.drawable.iv_favorite_jour);
      String kName = searchResultInfo.getKname();
      String year = searchResultInfo.getYear();
      String qiHao =  searchResultInfo.getQiHao();
      // For example kName "X", year "2010" and issue "3" give "X\t2010年 - 3"; an empty issue gives
      // "X\t2010年 ".
      if(!StringUtil.isEmpty(qiHao))
        listItemView.tvAuthor.setText(kName + "\t" + year + "年 - " + qiHao);
      else
        listItemView.tvAuthor.setText(kName + "\t" + year + "年 " );

      listItemView.tvYear.setVisibility(View.GONE);
      break;

    case TYPE_NEWSPAPER: //报纸
      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      listItemView.ivCover.setImageResource(R.drawable.iv_favorite_np);
      listItemView.tvAuthor.setText(searchResultInfo.getFrom() + "\t" + searchResultInfo.getYear());
      listItemView.tvYear.setVisibility(View.GONE);
      break;

    case TYPE_THESIS: //学位论文
      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      listItemView.ivCover.setImageResource(R.drawable.iv_favorite_thesis);
      listItemView.tvAuthor.setText(searchResultInfo.getAuthor() + " - " + searchResultInfo.getYear());
      listItemView.tvYear.setVisibility(View.GONE);
      break;

    case TYPE_JOURNAL_CATEGORY://期刊分类检索
      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      // Left padding of 10 pixels stands in for the space of the cover, which this case hides.
      listItemView.tvTitle.setPadding(10, 0, 0, 0);
      listItemView.tvAuthor.setVisibility(View.GONE);
      listItemView.tvYear.setVisibility(View.GONE);
      listItemView.ivCover.setVisibility(View.GONE);
      break;

    case TYPE_SCANNED_RECORDS://扫描记录
      listItemView.tvTitle.setText(searchResultInfo.getTitle());
      listItemView.tvAuthor.setText("作者：" + searchResultInfo.getAuthor());
      listItemView.tvYear.setText("ISBN：" + searchResultInfo.getIsbn());

      Bitmap mBitmap = null;
      // Same cover lookup as the book case, but the file is handed to the loader without an
      // exists() check.
      String imgPath2=ResourcePathGenerator.getLocalResourceCoverPath(searchResultInfo.getDxid());
      if(!TextUtils.isBlank(imgPath2)){//该图书本身带有封面图片，优先读取该图片
        File imgFile = new  File(imgPath2);
        mBitmap = mImageLoader.loadImageSync(Uri.fromFile(imgFile).toString());
      }

      //加载本地图片
      if(mBitmap != null){
        listItemView.ivCover.setImageBitmap(mBitmap);
        listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
      }else{
        listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
        listItemView.ivCover.setImageDrawable(null);
      }

      // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift when edit
      // mode toggles.
      if(isEdit()){
        listItemView.ivDelete.setVisibility(View.VISIBLE);
      }else{
        listItemView.ivDelete.setVisibility(View.INVISIBLE);
      }

      // Set again on every bind so the captured position belongs to the item now shown, not to the
      // one a recycled row showed earlier.
      listItemView.ivDelete.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if(onDeleteListener != null){
            onDeleteListener.onDelete(position);
          }
        }
      });

      break;

    }

    }




    public BookDownloadHandler getBookDownloadHandler() {
        return bookDownloadHandler;
    }

    public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
        this.bookDownloadHandler = bookDownloadHandler;
    }

    public ListView getmListView() {
        return mListView;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCoverUpdateIsNull(){
        coverUpdate = null;
    }

    /**
     * listItemView  类
     *
     */
    public final class ListItemView{
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvAuthor;
        public TextView tvYear;

        public ImageView ivDelete;

    }

    /**
     * Callback that takes a dxid; the adapter only stores and returns it.
     */
    public interface BookDownloadHandler{
        public void downloadBook(String dxid);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Affects rows only when they are next bound, so visible rows change after the list view
     * refreshes.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
    public void setClickItem(int item){
        clickItem = item;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Receives the list position of the row whose delete icon was tapped.
     */
    public interface OnDeleteListener{
        public void onDelete(int id);
    }

}
