/*
 * Follows SIM registration from the form to the upload of two ID-card photos. The user fills in
 * the SIM number, name and ID number, then moves to the upload screen. There each side's photo
 * comes from a camera or gallery app and then a crop app, and the test answers both apps itself.
 * jpeg writes real JPEG bytes through the content resolver so that the app can read them back.
 * photo replays two activity results in order, the source app's and then the crop app's, and
 * checks the button's final image width.
 */
package com.garmevia.mobile.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.main.MyApplication;
import com.garmevia.standin.host.Host;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimCardTest extends Steps {

	private static void jpeg(Uri to, int w) throws Exception {
		try (OutputStream out = Host.get().getContentResolver().openOutputStream(to)) {
			// The height is half the width; only the width is checked later.
			Bitmap.createBitmap(w, w / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Picks a choice of the photo menu of button, then the camera or gallery app and the crop app answer. */
	private static void photo(UploadPicActivity up, int button, int choice, int w) throws Exception {
		click(button);
		shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		Host.get().run();
		// Step 0 answers the camera or gallery request and step 1 answers the crop request, each
		// taken from the last intent the app sent out.
		for (int step = 0; step < 2; step++) {
			Intent asked = Host.get().outside.get(Host.get().outside.size() - 1);
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Intent result = new Intent();
			// No EXTRA_OUTPUT means a gallery pick, which is answered with a file URI in the
			// result's data; the camera and crop requests carry an output URI that the test writes
			// into.
			if (out == null) {
				File picked = new File(Environment.getExternalStorageDirectory(), "DCIM.jpg");
				result.setData(Uri.fromFile(picked));
				jpeg(result.getData(), 800);
			} else {
				// the crop app writes into the file the app made for it
				assertTrue(step == 0 || new File(out.getPath()).exists());
				// Both source answers are 800 px wide while the crop writes w, so the final width
				// check proves the button shows the cropped image.
				jpeg(out, step == 0 ? 800 : w);
			}
			shadowOf(up).receiveResult(asked, Activity.RESULT_OK, result);
			Host.get().run();
		}
		Bitmap shown = ((BitmapDrawable) ((ImageButton) up.findViewById(button)).getDrawable()).getBitmap();
		assertEquals(w, shown.getWidth());
	}

	@Test
	public void simRegistrationThenBothIdCardPhotosUploadWithAQiniuToken() throws Exception {
		signedIn("13700000001");
		start(SimCardActivity.class);
		type(R.id.et_sim_number, "8986011234567890123");
		type(R.id.et_real_name, "王五");
		// Next stays disabled until all three fields have text.
		assertFalse(Host.get().top().findViewById(R.id.btn_next).isEnabled());
		type(R.id.et_ID_card, "110101199003074514");
		click(R.id.btn_next);
		Host.get().waitFor(() -> Host.get().top() instanceof UploadPicActivity, 10000);
		UploadPicActivity up = (UploadPicActivity) Host.get().top();
		click(R.id.btn_upload);
		// Upload is refused first for the missing front side, and after that for the missing back
		// side.
		assertEquals("请选择身份证正面", toast());
		photo(up, R.id.ib_positive, R.id.btn_take_photo, 400);
		click(R.id.btn_upload);
		assertEquals("请选择身份证背面", toast());
		photo(up, R.id.ib_negative, R.id.btn_pick_photo, 360);
		click(R.id.btn_upload);
		// The upload dialog's bar must reach 100 once both files have arrived.
		ProgressBar pb = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.pb_down);
		// each SIM's photos are kept under keys of its own
		String sim = "8986011234567890123";
		Host.get().waitFor(() -> Host.server().getUpload(sim + "1.jpg") != null
				&& Host.server().getUpload(sim + "2.jpg") != null && pb.getProgress() == 100, 20000);
		// The front photo is stored under the key ending in 2, and the back photo under the key
		// ending in 1.
		assertArrayEquals(Files.readAllBytes(up.positiveFile.toPath()), Host.server().getUpload(sim + "2.jpg"));
		assertArrayEquals(Files.readAllBytes(up.negativeFile.toPath()), Host.server().getUpload(sim + "1.jpg"));
		// After the upload, the application's uToken equals the push registration id.
		assertEquals(JPushInterface.getRegistrationID(Host.get()), MyApplication.getInstance().getuToken());
	}

	@Test
	public void aWrongIdCardNumberIsRefusedEachTimeTheScreenOpens() {
		// Runs twice so the refusal also holds when the screen is opened a second time.
		for (int visit = 0; visit < 2; visit++) {
			start(SimCardActivity.class);
			type(R.id.et_sim_number, "8986011234567890123");
			type(R.id.et_real_name, "王五");
			type(R.id.et_ID_card, "110101199003074515");
			// Only the last digit differs from the number accepted in the first test; Next is
			// enabled, yet the ID check refuses it.
			assertTrue(Host.get().top().findViewById(R.id.btn_next).isEnabled());
			click(R.id.btn_next);
			assertEquals("身份证输入有误，请重新输入", toast());
			assertTrue(Host.get().top() instanceof SimCardActivity);
			Host.get().top().finish();
			Host.get().run();
		}
	}

	@Test
	public void aCancelledCameraLeavesTheFrontSideUnchosen() {
		UploadPicActivity up = (UploadPicActivity) start(UploadPicActivity.class);
		click(R.id.ib_positive);
		shadowOf(Host.get()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Host.get().run();
		int asked = Host.get().outside.size();
		shadowOf(up).receiveResult(Host.get().outside.get(asked - 1), Activity.RESULT_CANCELED, null);
		Host.get().run();
		// Cancelling the camera must not lead to a crop request, so the count of intents sent out
		// stays the same.
		assertEquals(asked, Host.get().outside.size());
		click(R.id.btn_upload);
		assertEquals("请选择身份证正面", toast());
	}
}
