/*
 * Hosts a five-tab content screen with a back label and five tab rows; tapping a row highlights it
 * and swaps the matching fragment into the R.id.fragment container. onCreate sets the layout, then
 * initView opens on the newspaper tab and routes every clickable view to onClick. The field
 * selecteId links the two: it names the highlighted row, so onClick can clear that row and ignore
 * a tap on the tab already shown. Each fragment goes in under a fixed tag: Newspaper, Video,
 * Opencourse, Rss or Audio.
 */
package com.belvoro.zhangshangyutu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.ui.contentcenter.NPExpandableListFragmentActivity;

public class GarteTorMainActivity extends DefaultFragmentActivity implements View.OnClickListener {

    private TextView tvBack;
    private View rlNewspaper, rlVideo, rlOpenCourse, rlRss,rlAudio;
    /**
     * Id of the tab row currently highlighted. It must always name a row in this layout, because
     * onClick passes it to findViewById and calls setSelected on the result.
     */
    private int selecteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gartetor_main_activity);

        // initView relies on the content view set just above; called earlier, every findViewById
        // would return null.
        initView();
    }

    protected void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);

        rlNewspaper = findViewById(R.id.rlNewspaper);
        rlVideo = findViewById(R.id.rlVideo);
        rlOpenCourse = findViewById(R.id.rlOpenCourse);
        rlRss = findViewById(R.id.rlRss);
        rlAudio = findViewById(R.id.rlAudio);

        // The newspaper row is highlighted and recorded in selecteId before any click can arrive,
        // so the first tab switch has a row to clear.
        rlNewspaper.setSelected(true);
        selecteId = R.id.rlNewspaper;

        // The newspaper list is the only fragment here that takes arguments; it reads its data
        // address from the requestUrl key.
        Fragment fragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("requestUrl", WebInterfaces.RESOURCE_NP_AREA_INFO);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Newspaper").commit();

        tvBack.setOnClickListener(this);
        rlNewspaper.setOnClickListener(this);
        rlVideo.setOnClickListener(this);
        rlOpenCourse.setOnClickListener(this);
        rlRss.setOnClickListener(this);
        rlAudio.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Back closes the screen; the transition override comes right after finish so the exit
        // uses these animations.
        if (id == R.id.tvBack) {
            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        } else if (id == R.id.rlNewspaper) {
            // Each branch does nothing when its tab is already selected, so repeated taps add no
            // transaction. Otherwise it clears the old row, highlights the new one and moves
            // selecteId before swapping the fragment.
            if (selecteId != R.id.rlNewspaper) {
                findViewById(selecteId).setSelected(false);
                rlNewspaper.setSelected(true);
                selecteId = R.id.rlNewspaper;

                // A fragment still registered under the tag is reused. Only when none is found is
                // a fresh one built, with the same requestUrl argument as at start.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Newspaper");
                if (fragment == null) {
                    fragment = new NPExpandableListFragmentActivity.NPExpandableListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("requestUrl", WebInterfaces.RESOURCE_NP_AREA_INFO);
                    fragment.setArguments(bundle);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Newspaper").commit();
            }
        } else if (id == R.id.rlVideo) {
            if (selecteId != R.id.rlVideo) {
                findViewById(selecteId).setSelected(false);
                rlVideo.setSelected(true);
                selecteId = R.id.rlVideo;

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Video");
                if (fragment == null) {
                    fragment = new VideoExpandableListFragment();
                }
                // replace removes whatever fragment fills the container, so only one tab's
                // fragment is attached at a time.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Video").commit();
            }
        } else if (id == R.id.rlOpenCourse) { //微课
            if (selecteId != R.id.rlOpenCourse) {
                findViewById(selecteId).setSelected(false);
                rlOpenCourse.setSelected(true);
                selecteId = R.id.rlOpenCourse;

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Opencourse");
                if (fragment == null) {
                    fragment = new OpenCourseCataFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Opencourse").commit();
            }
        } else if (id == R.id.rlRss) {
            if (selecteId != R.id.rlRss) {
                findViewById(selecteId).setSelected(false);
                rlRss.setSelected(true);
                selecteId = R.id.rlRss;

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Rss");
                if (fragment == null) {
                    fragment = new ContentCenterResourceFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Rss").commit();
            }
        } else if (id == R.id.rlAudio) {
            if (selecteId != R.id.rlAudio) {
                findViewById(selecteId).setSelected(false);
                rlAudio.setSelected(true);
                selecteId = R.id.rlAudio;

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Audio");
                if (fragment == null) {
                    fragment = new ContentCenterAudioFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "Audio").commit();
            }
        }
    }
}
