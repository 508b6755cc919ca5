/*
 * Lets the user pick local books and queue them for cloud upload. onCreateView builds the list,
 * then loadFiles runs GetFileToUploadTask in the background and appends its result to files when
 * it returns. UploadAdapter keeps the chosen rows as a set of indexes into files. Row taps, the
 * select-all toggle and startUpload read or change that set, then call setSelectAllBtn so the
 * toggle's label and enabled state follow it. startUpload stores each chosen file in the upload
 * database, hands it to BookUploadProvider, drops it from the list and opens UploadListActivity.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.cloud.dao.SqliteUploadDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.AbsListAdapter;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadFragment extends DefaultFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Injected rather than built here; this class only hands it, with shelfDao, to
     * GetFileToUploadTask in loadFiles.
     */
    @Inject
    private IBookDao bookDao;
    @Inject
    private IShelfDao shelfDao;

    private ListView lvFiles;
    private TextView tvTitle;
    private Button btnBack;
    private Button btnSelectAll;
    private Button btnCancel;
    private Button btnUpload;

    private View vWait;

    /**
     * Rows offered for upload. It starts empty in onCreateView, is filled when the load task
     * finishes, and startUpload removes each queued item from it.
     */
    private List<UploadFileInfo> files;
    private UploadAdapter adapter;
    private BookUploadProvider bookUploadProvider;
    private SqliteUploadDao uploadDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadDao = SqliteUploadDao.getInstance(getActivity());
        bookUploadProvider = new BookUploadProvider();
        // The provider gets the hosting activity here, before any addTask call from startUpload.
        bookUploadProvider.bridge(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("cloud_upload_files"), null);
        initViews(view);
        // files must exist before the adapter is built and before loadFiles runs, because the
        // task's callback appends to it.
        files = new ArrayList<UploadFileInfo>();

        adapter = new UploadAdapter(getActivity(), files);
        lvFiles.setAdapter(adapter);
        lvFiles.setOnItemClickListener(this);
        loadFiles();

        return view;
    }

    public void initViews(View view) {
        lvFiles = (ListView) view(view, getId("lvContent"));
        btnBack = (Button) view(view, getId("btnBack"));
        tvTitle = (TextView) view(view, getId("tvTitle"));
        // The layout's btnSubmit button serves as the select-all toggle, and btnDone is hidden on
        // this screen.
        btnSelectAll = (Button) view(view, getId("btnSubmit"));
        btnCancel = (Button) view(view, getId("btnCancelUpload"));
        btnUpload = (Button) view(view, getId("btnUpload"));
        View btnDone = view(view, getId("btnDone"));
        btnDone.setVisibility(View.GONE);

        vWait = view(view, getId("pbWait"));

        tvTitle.setText(getStringId("cloud_upload_book"));
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);
        btnSelectAll.setOnClickListener(this);
        btnSelectAll.setText(getStringId("selectAll"));
        btnSelectAll.setVisibility(View.VISIBLE);

        btnCancel.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just finish the activity. The select-all button decides its action
        // from the adapter's current state, not from its label.
        if (v.equals(btnBack)) {
            getActivity().finish();
        } else if (v.equals(btnSelectAll)) {
            if (adapter.isSelectedAll()) {
                deselectAll();
            } else {
                selectAll();
            }
        } else if (v.equals(btnCancel)) {
            getActivity().finish();
        } else if (v.equals(btnUpload)) {
            startUpload();
        }
    }

    private void startUpload() {
        // With nothing chosen, a toast asks for a selection and nothing is queued or opened.
        if (adapter.getSelectedPositions().size() == 0) {
            ToastManager.showTextToast(getActivity(), getStringId("cloud_please_select_book_to_upload"));
            return;
        }
        // Items are gathered first because removing from files shifts later indexes, so positions
        // must not be read once removals start. HashSet iteration has no fixed order, so queue
        // order can differ from list order.
        List<UploadFileInfo> list = new ArrayList<>();
        for (Integer i : adapter.getSelectedPositions()) {
            UploadFileInfo fileInfo = files.get(i);
            list.add(fileInfo);
        }
        for (UploadFileInfo fileInfo : list) {
            // A stored record with the same upid is deleted before insert, so the new entry
            // replaces the earlier one instead of sitting beside it.
            if (uploadDao.exist(fileInfo.getUpid())) {
                uploadDao.delete(fileInfo.getUpid());
            }
            uploadDao.insert(fileInfo);
            // No view is passed here; progress rows belong to the upload list screen opened below.
            bookUploadProvider.addTask(uploadDao, fileInfo, null);
            files.remove(fileInfo);
            // Stored positions point into the old list, so they are cleared once items start
            // leaving it.
            adapter.getSelectedPositions().clear();
            adapter.notifyDataSetChanged();
        }
        setSelectAllBtn();
        // After queueing, the upload list screen opens with a slide animation. This activity is
        // not finished, so back returns here.
        Intent intent = new Intent(getActivity(), UploadListActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(Res.getAnimId(getActivity(), "slide_in_right"), Res.getAnimId(getActivity(), "scale_out_left"));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A tap flips the row in the selection set. Redrawing updates its selector icon, and
        // setSelectAllBtn updates the toggle label.
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();
        setSelectAllBtn();
    }

    public void loadFiles() {
        GetFileToUploadTask task = new GetFileToUploadTask(getActivity());
        task.setShelfDao(shelfDao);
        task.setBookDao(bookDao);
        task.setUploadDao(uploadDao);
        task.setListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                vWait.setVisibility(View.VISIBLE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                // The task can finish after the user has left. Without this check the callback
                // would touch the views of a finished activity or a detached fragment.
                if (getActivity() == null || getActivity().isFinishing()
                        || UploadFragment.this.isDetached()) {
                    return;
                }
                // A null result leaves the list unchanged, but the spinner is still hidden and the
                // button still updated.
                if (result != null) {
                    List<UploadFileInfo> list = (List<UploadFileInfo>) result;
                    files.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                setSelectAllBtn();
                vWait.setVisibility(View.GONE);
            }
        });
        task.execute();
    }
    

    private void setSelectAllBtn() {
        // The toggle is disabled on an empty list. isSelectedAll is false for zero rows, so the
        // label then reads select all.
        if (files.size() > 0) {
            btnSelectAll.setEnabled(true);
        } else {
            btnSelectAll.setEnabled(false);
        }

        if (!adapter.isSelectedAll())
            btnSelectAll.setText(getStringId("selectAll"));
        else
            btnSelectAll.setText(getStringId("unselectAll"));
    }

    private void selectAll() {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
        setSelectAllBtn();
    }

    private void deselectAll() {
        adapter.getSelectedPositions().clear();
        adapter.notifyDataSetChanged();
        setSelectAllBtn();
    }

    /**
     * Selection is kept as row indexes in selectedPositions, so any change to the order or length
     * of files must be followed by clearing or rebuilding that set.
     */
    class UploadAdapter extends AbsListAdapter<UploadFileInfo> {

        private Set<Integer> selectedPositions;

        public UploadAdapter(Context context, List<UploadFileInfo> dataList) {
            super(context, dataList);
            selectedPositions = new HashSet<Integer>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder from the tag, so child lookups happen only on
            // first inflate.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(getLayoutId("cloud_file_list_item"), null);
                holder.ivCover = (ImageView) view(convertView, getId("ivCover"));
                holder.tvTitle = (TextView) view(convertView, getId("tvTitle"));
                holder.tvSize = (TextView) view(convertView, getId("tvSize"));
                holder.ivSelector = (ImageView) view(convertView, getId("ivState"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UploadFileInfo fileInfo = (UploadFileInfo) getItem(position);
            holder.tvTitle.setText(fileInfo.getTitle());
            holder.ivSelector.setImageResource(getDrawableId("bookshelf_selector"));
            // The selector's checked look comes from whether this index is in the selection set.
            holder.ivSelector.setSelected(selectedPositions.contains(position));
            setCover(holder, fileInfo);
            // Size is read from disk on every bind. File.length returns 0 for a missing file,
            // which shows as 0B.
            File file = new File(fileInfo.getLocalPath());
            holder.tvSize.setText(formate(file.length()));
            return convertView;
        }

        // Picks the cover icon from the book type code returned by Book.getBookType
        private void setCover(ViewHolder holder, UploadFileInfo fileInfo) {
            File file = new File(fileInfo.getLocalPath());
            int bookType = getBookType(file);
            // Code 1 and every unmatched code, including -1 from getBookType, show the epub icon.
            // 4 shows txt, 6 word and 2 pdf.
            switch (bookType) {
            case 1:
                holder.ivCover.setImageResource(getDrawableId("cloud_ic_epub"));
                break;
            case 4:
                holder.ivCover.setImageResource(getDrawableId("cloud_ic_txt"));
                break;
            case 6:
                holder.ivCover.setImageResource(getDrawableId("cloud_ic_word"));
                break;
            case 2:
                holder.ivCover.setImageResource(getDrawableId("cloud_ic_pdf"));
                break;
            default:
                holder.ivCover.setImageResource(getDrawableId("cloud_ic_epub"));
                break;
            }

        }

        /**
         * Returns -1 when the path is not an existing regular file or the name has no dot. The
         * extension keeps its dot, so book.epub gives .epub.
         */
        private int getBookType(File file) {
            int type = -1;
            if (file.isFile()) {
                String filePath = file.getName();
                int lastIndex = filePath.lastIndexOf('.');
                if (lastIndex > -1) {
                    String ext = filePath.substring(lastIndex);
                    type = Book.getBookType(ext);
                }
            }
            return type;
        }

        /**
         * Uses integer math with one truncated decimal. For 1572864 bytes: 1572864/1048576 = 1,
         * and 524288*10/1048576 = 5, so the result is 1.5MB. For 1536 bytes the result is 1.5KB.
         * Values under 1024 print as bytes, such as 500B. The decimal is cut, not rounded.
         */
        public String formate(long bytes) {
            String formatStr;
            long byteCount = bytes / 1024;
            if (byteCount > 0) {
                byteCount = bytes / (1024 * 1024);
                if (byteCount > 0) {
                    formatStr = byteCount + "." + bytes % (1024 * 1024) * 10 / (1024 * 1024) + "MB";
                } else {
                    byteCount = bytes / 1024;
                    formatStr = byteCount + "." + bytes % 1024 * 10 / 1024 + "KB";
                }
            } else {
                formatStr = bytes + "B";
            }
            return formatStr;
        }

        public void setSelected(int position) {
            // Each call flips the index's membership, so a second tap on a row deselects it.
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
        }

        /**
         * Adds every index from 0 to getCount()-1. Entries already present stay, because the set
         * ignores duplicates.
         */
        public void selectAll() {
            for (int i = 0; i < getCount(); i++) {
                selectedPositions.add(i);
            }
        }

        public boolean isSelectedAll() {
            // The size check makes an empty list count as not all selected, which keeps the toggle
            // label at select all.
            return selectedPositions.size() != 0 && selectedPositions.size() == getCount();
        }

        /**
         * Returns the set itself, not a copy; deselectAll and startUpload clear it directly.
         */
        public Set<Integer> getSelectedPositions() {
            return selectedPositions;
        }

        class ViewHolder {
            ImageView ivCover;
            TextView tvTitle;
            TextView tvSize;
            ImageView ivSelector;
        }
    }

}
