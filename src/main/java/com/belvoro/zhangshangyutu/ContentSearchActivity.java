/*
 * Search screen that sends a keyword to one of three searches according to selectedChannel: 9 for
 * newspapers, 8 for library books and 10 for audio. When it is launched with the isSearchOut
 * extra, a search only calls setFinish(true). Otherwise the keyword is URL-encoded as UTF-8 and
 * handed to the result screen for the chosen channel. A channel other than 8, 9 or 10 triggers no
 * search. getHintText takes the hint from the intent when one is given and otherwise picks a
 * string resource by channel.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.OpdsLibrariesManager;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.gartetor.ui.AudioSearchResultActivity;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.belvoro.zhangshangyutu.bookstore.SearchOpdsResultActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContentSearchActivity extends AbstractSearchChannelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void doSearch(String keyWord) {
        // The base class handles its part of the search before this class routes it.
        super.doSearch(keyWord);
        // The extra defaults to false, so a normal launch goes on to the channel search.
        boolean isSearchOut = getIntent().getBooleanExtra("isSearchOut", false);
        if(isSearchOut){
            setFinish(true);
        }else{
            String encodeKeyword = null;
            try {
                // Form encoding, so for example "a b" becomes "a+b".
                encodeKeyword = URLEncoder.encode(keyWord, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if(selectedChannel == 9){
                searchNp(encodeKeyword, WebInterfaces.RSS_NP_SEARCH_URL);
            }else if(selectedChannel == 8){
                searchBook(encodeKeyword);
            }else if(selectedChannel == 10){
                searchAudio(encodeKeyword);
            }
        }
    }

    private void searchNp(String encodeKeyword, String searchPath) {
        Intent intent = new Intent(this, NPCommonListFragmentActivity.class);

        Bundle bundle = new Bundle();
        // The fixed newspaper search URL, the encoded keyword and the isSearch flag travel
        // together inside the "bundle" extra.
        bundle.putString("requestUrl", WebInterfaces.RSS_NP_SEARCH_URL);
        bundle.putString("keyWord", encodeKeyword);
        bundle.putBoolean("isSearch", true);
        intent.putExtra("bundle", bundle);
        startActivityWithAnim(intent, WebInterfaces.RSS_NP_SEARCH_URL);
    }

    private void searchBook(String keyWord) {
        // Channel 8 needs a "lib" extra that names the library to search.
        OpdsLibraryInfo libInfo = getIntent().getParcelableExtra("lib");
        String searchPath = libInfo.getSearchUrl();
        // Library types above 0 open a dedicated result screen, which receives the channel, the
        // library and the encoded keyword.
        if(OpdsLibrariesManager.getLibType(libInfo) > 0){
            Intent intent = new Intent(this, SearchOpdsResultActivity.class);
            intent.putExtra("channel", selectedChannel);
            intent.putExtra("lib", libInfo);
            intent.putExtra("keyWord", keyWord);
            startActivityWithAnim(intent, searchPath);
        }else{
            // plain libraries get the search url back instead of a result screen
            searchPath = String.format(searchPath, keyWord);
            // If the search URL holds one %s, the keyword replaces it; for example, a template
            // ending in "q=%s" with keyword "a+b" gives "q=a+b". The URL is returned to the caller
            // under "searchPath" with RESULT_OK, and this screen closes.
            Intent intent = new Intent();
            intent.putExtra("searchPath", searchPath);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    private void searchAudio(String encodeKeyword) {
        Intent intent = new Intent(this, AudioSearchResultActivity.class);
        intent.putExtra("keyWord", encodeKeyword);
        // The audio search URL is passed only to startActivityWithAnim. The result screen receives
        // just the keyword.
        String searchPath = WebInterfaces.AUDIO_SEARCH_URL;
        startActivityWithAnim(intent, searchPath);
    }


    @Override
    protected String getHintText() {
        // A hint passed in the intent overrides every channel default.
        String hint = getIntent().getStringExtra("hint");
        if(hint == null){
            // The book keyword hint is the fallback for unlisted channels. Channel 8 replaces it
            // with the library search hint.
            int res = R.string.please_input_book_keyword;
            if(selectedChannel == 9){
                res = R.string.please_input_rss_newspaper_name;
            }else if(selectedChannel == 10){
                res = R.string.please_input_audio_keywords;
            }else if(selectedChannel == 8){
                res = R.string.opds_search_hint;
            }
            hint = getString(res);
        }
        return hint;
    }
}
