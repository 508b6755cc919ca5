/*
 * Logs in, writes a small mp3 file to external storage and drives the audio upload flow. The flow
 * runs from the hub's audio tab and a category's upload button through the scan result, the form
 * and the detail page. It ends by polling the server's audio upload history until the title,
 * author and summary typed into the form all appear.
 */
package com.gartetor.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.AudioContentActivity;
import com.belvoro.zhangshangyutu.GarteTorMainActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.elnoren.video.MediaHost;
import com.elnoren.core.Res;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** A local file uploaded with its title and summary (scan → form → progress). */
@RunWith(HostRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadJobsTest {

	/** From the audio list's upload button (rich-media hub → audio → a category, after login): scan the card, choose the mp3, fill in the form, upload. */
	@Test
	public void audioFileScannedChosenFilledInAndUploaded() throws Exception {
		GarteTorMainActivity hub = MediaHost.startHub();
		final Application app = RuntimeEnvironment.getApplication();
		Host.login(4152, "reader03", "pass03");
		File dir = new File(Environment.getExternalStorageDirectory(), "music");
		dir.mkdirs();
		// The file holds only the three ID3 marker bytes and seven more. Its file name is what the
		// form must offer as the default title.
		FileOutputStream out = new FileOutputStream(new File(dir, "城南旧事.mp3"));
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		out.close();

		// the rich-media hub's audio tab, a category, its upload button
		hub.findViewById(com.belvoro.zhangshangyutu.R.id.rlAudio).performClick();
		Host.waitText(20, hub, "诗词曲赋");
		((ListView) hub.findViewById(com.belvoro.zhangshangyutu.R.id.lvcata)).performItemClick(null, 1, 1);
		AudioContentActivity audio = Host.startNext(AudioContentActivity.class);
		audio.findViewById(com.belvoro.zhangshangyutu.R.id.btnaudioUpload).performClick();
		FileUploadActivity upload = Host.startNext(FileUploadActivity.class);
		assertTrue(Host.texts(upload).contains("上传有声读物"));
		Host.screenshot(upload, "upload-file-upload");
		upload.findViewById(R.id.store_btnScan).performClick();
		// The scan starts its result page later, so the test polls for a started activity before
		// taking it with Host.startNext.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return shadowOf(app).peekNextStartedActivity() != null; } });
		UplaodScanResultActivity result = Host.startNext(UplaodScanResultActivity.class);
		ExpandableListView elv = (ExpandableListView) result.findViewById(Res.getId(app, "elvScanResult"));
		Host.screenshot(result, "upload-scan-result");
		// Clicks flat position 1 of the scan result list. That click must open the form for the
		// mp3 written above, as the title check below confirms.
		elv.performItemClick(null, 1, 0);
		FileUploadFormActivity form = Host.startNext(FileUploadFormActivity.class);
		assertEquals("城南旧事.mp3", ((EditText) form.findViewById(R.id.editFileTitle)).getText().toString());
		((EditText) form.findViewById(R.id.editFileTitle)).setText("城南旧事（朗读）");
		((EditText) form.findViewById(R.id.editAutor)).setText("林海音");
		((EditText) form.findViewById(R.id.editSummary)).setText("英子眼中的老北京");
		Host.screenshot(form, "upload-form");
		// Starting the upload moves on to the detail page; the test does not wait on that page's
		// progress.
		form.findViewById(R.id.btnStartUpload).performClick();
		FileUploadDetailActivity detail = Host.startNext(FileUploadDetailActivity.class);
		Host.screenshot(detail, "upload-detail");
		// Polls the audio upload history for up to 20 seconds until the reply contains all three
		// values typed into the form. A null reply counts as not yet uploaded.
		Host.waitFor(20, new Callable<Boolean>() { public Boolean call() {
			String s = NetUtil.getString(String.format(WebInterfaces.BOOK_UPLOAD_HISTORY_URL, UploadFileInfo.audioType, 1));
			return s != null && s.contains("城南旧事（朗读）") && s.contains("林海音") && s.contains("英子眼中的老北京"); } });
	}
}
