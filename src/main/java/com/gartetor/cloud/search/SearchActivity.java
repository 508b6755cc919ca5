/*
 * Runs the search screen: it hosts a SearchHistoryFragment in fragmentContainer and turns taps,
 * keyboard actions and speech input into a keyword in etSearch. Every submission goes through
 * onSearchButtonPressed, which rejects empty text, remembers the keyword, adds it to the
 * fragment's history and calls doSearch. doSearch writes the keyword into the field and hides the
 * keyboard. onResume puts the intent's keyword or the remembered one back into the field, and
 * setFinish hands the current text back to the calling activity.
 */
package com.gartetor.cloud.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.R;
import com.gartetor.ui.SpeechActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;

public class SearchActivity extends DefaultFragmentActivity implements
        DoSearchCallback, View.OnClickListener, TextView.OnEditorActionListener {

    public static final String KEYWORD = "keyword"; // 关键字

    protected EditText etSearch; // 输入框
    protected ImageView ivDelete;// 删除
    protected ImageView ivSearch;// 搜索
    protected ImageView ivSpeak;// 语音按钮
    protected Button btnSearch; // 搜索

    /**
     * The attached history fragment. It is reused after recreation and replaced only through
     * loadListFragment.
     */
    protected SearchHistoryFragment curFragment;

    /**
     * Comes from the intent extra "channel", defaulting to 0, and is passed to each new history
     * fragment.
     */
    protected int selectedChannel;
    /**
     * Set on every accepted search and every speech result. onResume writes it back into the
     * field.
     */
    protected String lastSearchKeyWord;
    /**
     * Request code that onActivityResult matches to recognise the speech screen's reply.
     */
    private static final int SPEECH_ACTIVITY_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_search);

        // Must run before the editor listener and hint are set, because it is what assigns
        // etSearch.
        initView();
        if (etSearch != null) {
            etSearch.setOnEditorActionListener(this);
            etSearch.setHint(getHintText());
        }
        selectedChannel = getIntent().getIntExtra("channel", 0);
        // After a configuration change the fragment manager restores the earlier fragment itself.
        // Reusing it here avoids adding a second one to the same container.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (restored instanceof SearchHistoryFragment) {
            curFragment = (SearchHistoryFragment) restored;
        } else {
            loadListFragment(getDefaultFragment());
        }
    }

    protected void initView() {
        ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        // The helper skips any of these views that the layout lacks.
        this.setOnClickListener(etSearch);
        this.setOnClickListener(ivSpeak);
        this.setOnClickListener(ivDelete);
        this.setOnClickListener(ivSearch);
        this.setOnClickListener(btnSearch);

    }

    protected void setOnClickListener(View v) {
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void doSearch(String keyword) {
        etSearch.setText(keyword);
        etSearch.setSelection(keyword.length());
        hideInputMethodWindow();
    }

    private Fragment getDefaultFragment() {

        return SearchHistoryFragment.newInstance(selectedChannel);
    }

    /**
     * Removes the old fragment and adds the new one in separate commits. The cast means the
     * argument must be a SearchHistoryFragment.
     */
    protected void loadListFragment(Fragment defaultFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (curFragment != null) {
            fm.beginTransaction().remove(curFragment).commit();
        }
        curFragment = (SearchHistoryFragment) defaultFragment;
        fm.beginTransaction().add(R.id.fragmentContainer, curFragment)
                .commit();
    }

    protected String getHintText() {
        return getString(R.string.search_tip);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSearch) {
            onSearchButtonPressed();
        } else if (id == R.id.ivDelete) {
            etSearch.setText("");
        } else if (id == R.id.ivSpeak) {
            Intent intent = new Intent(this, SpeechActivity.class);
            startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
        } else if (id == R.id.btnSearch) {
            onSearchButtonPressed();
        } else if (id == R.id.etSearch) {
            // curFragment is declared as SearchHistoryFragment, so this check fails only when it
            // is null. Tapping the field therefore loads a fragment only when none is set.
            boolean isDefaultFragment = (curFragment instanceof SearchHistoryFragment);
            if (!isDefaultFragment) {
                loadListFragment(getDefaultFragment());
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, done and next actions, or an Enter key release, all submit. Returning true
        // consumes every editor action, even one that did not submit.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            onSearchButtonPressed();
        }
        return true;
    }

    private void onSearchButtonPressed() {
        String keyWord = etSearch.getText().toString();
        // toString never yields null, so in practice this catches empty text. The toast asks the
        // user to enter search content, and nothing else happens.
        if (keyWord == null || keyWord.equals("")) {
            ToastManager.showTextToast(this, "请输入搜索内容");
            return;
        }
        lastSearchKeyWord = keyWord;
        if (curFragment != null) {
            curFragment.updateSearchHistory(keyWord);
        }
        doSearch(keyWord);
    }

    private void hideInputMethodWindow() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent keyword is applied first and lastSearchKeyWord overrides it. For example, an
        // extra of "a" with a remembered "b" leaves "b" in the field, with the cursor placed after
        // it.
        String searchWord = this.getIntent().getStringExtra("keyword");
        if (!StringUtil.isEmpty(searchWord)) {
            etSearch.setText(searchWord);
        }
        if (!StringUtil.isEmpty(lastSearchKeyWord) && etSearch != null) {
            etSearch.setText(lastSearchKeyWord);
        }
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the speech request is used. Its "result" text becomes
        // both the field text and the remembered keyword.
        if (requestCode == SPEECH_ACTIVITY_REQUEST
                && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            lastSearchKeyWord = result;
            etSearch.setText(result);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
    }

    /**
     * 用bundle来setResult，设置返回的结果并结束activity
     * 
     * @param bundle 附加到结果中的数据，可为null
     * @param isFinish 随结果返回的isFinish标志
     */
    public void setFinish(Bundle bundle, boolean isFinish) {
        // The bundle's extras are added after "keyword" and "isFinish", so a bundle carrying
        // either key replaces that value.
        Intent intent = new Intent();
        intent.putExtra("keyword", etSearch.getText().toString());
        intent.putExtra("isFinish", isFinish);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
