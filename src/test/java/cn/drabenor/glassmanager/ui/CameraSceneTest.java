/*
 * Tests camera scenes: the four built-in scenes, adding, editing, showing as a QR code and
 * deleting a custom one, and refused names. The scene list is held as an ActivityController so it
 * can be paused and resumed after each screen it opens closes, which brings it up to date.
 * CustomizeCameraActivity's settings are set through choice dialogs and stored in
 * GMCameraConfigProvider, which the test reads directly. Native graphics mode lets the QR image
 * hold real pixels, which readQr decodes back into the scene's JSON.
 */
package cn.drabenor.glassmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMCameraConfigProvider;
import cn.drabenor.glassmanager.models.CameraConfig;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 29: camera scenes, built-in and custom, and a scene's QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSceneTest extends MineTestBase {

	/**
	 * The controller, not only the activity, is kept so backToScenes can pause and resume it.
	 */
	private ActivityController<CameraSceneActivity> scenes;

	private View row(int position) {
		// Runs pending main-looper work so the list's rows are laid out before a child is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) scenes.get().findViewById(R.id.list_scene)).getChildAt(position);
	}

	private String sceneNames() {
		ListView list = (ListView) scenes.get().findViewById(R.id.list_scene);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder names = new StringBuilder();
		// Only laid-out children are read, so the names are the rows the list currently shows in
		// order.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_scene_name)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	/** Picks a row of a setting's choice dialog and confirms it. */
	private void choose(CustomizeCameraActivity screen, int setting, int item) {
		// Confirming with the positive button is the usual case.
		choose(screen, setting, item, DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks a row of a setting's choice dialog (none when item is -1) and presses a button. */
	private void choose(CustomizeCameraActivity screen, int setting, int item, int button) {
		screen.findViewById(setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An item of -1 skips the tap so the dialog can be confirmed or cancelled with no row
		// chosen.
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		// The button is pressed on the same dialog, and the looper then runs whatever the press
		// posted.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CustomizeCameraActivity next() {
		// Builds the activity the scene list last started, from the intent it started it with.
		return started(scenes.get(), CustomizeCameraActivity.class).get();
	}

	/** The list comes back after the screen it opened has closed. */
	private void backToScenes() {
		// Pausing and resuming the list lets it reload, so a scene added, changed or deleted by
		// the closed screen shows.
		scenes.pause().resume();
	}

	@Test
	public void customSceneIsAddedEditedShownAsQrAndDeleted() throws Exception {
		scenes = Robolectric.buildActivity(CameraSceneActivity.class).setup();
		// Only the four built-in scenes at first.
		assertEquals("日落 夜景 烛光 人像", sceneNames());

		scenes.get().findViewById(R.id.addbutton).performClick();
		CustomizeCameraActivity add = next();
		// Row 2 is chosen and then cancelled, so white balance keeps its default, as checked after
		// saving.
		choose(add, R.id.rl_white_balance, 2, DialogInterface.BUTTON_NEGATIVE);
		// ISO row 3 is the value that later reads 400 on the edit screen and in the QR.
		choose(add, R.id.rl_iso, 3);
		add.findViewById(R.id.save_customize_scene).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name)).setText("夜跑");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// A successful save closes the add screen.
		assertTrue(add.isFinishing());
		// the cancelled white balance is not saved
		assertEquals("自动", GMCameraConfigProvider.getInstance().getCameraConfigByName("夜跑").getWhite_balance());
		backToScenes();
		assertEquals("日落 夜景 烛光 人像 夜跑", sceneNames());

		// Row 4 is the fifth row, the custom scene that follows the four built-ins.
		row(4).findViewById(R.id.txt_edit_config).performClick();
		CustomizeCameraActivity edit = next();
		assertEquals("400", ((TextView) edit.findViewById(R.id.txt_iso)).getText().toString());
		// confirmed with no row tapped, the stored value stays
		choose(edit, R.id.rl_iso, -1, DialogInterface.BUTTON_POSITIVE);
		assertEquals("400", ((TextView) edit.findViewById(R.id.txt_iso)).getText().toString());
		// Brightness row 0 is stored as 100.
		choose(edit, R.id.rl_brightness, 0);
		edit.findViewById(R.id.update_customize_scene).performClick();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("100", GMCameraConfigProvider.getInstance().getCameraConfigByName("夜跑").getBrightness());
		backToScenes();

		row(4).findViewById(R.id.txt_create_qr_code).performClick();
		CameraQRCreateActivity qr = started(scenes.get(), CameraQRCreateActivity.class).get();
		assertEquals("夜跑", ((TextView) qr.findViewById(R.id.txt_scene_qr_name)).getText().toString());
		// The QR text is Base64 of the scene's JSON, decoded here and read as UTF-8.
		JSONObject config = new JSONObject(new String(Base64.decode(
				readQr((ImageView) qr.findViewById(R.id.img_scene_qr)), Base64.DEFAULT), "UTF-8"));
		// QRType 2 marks a camera scene, where the activation code carries 1.
		assertEquals(2, config.getInt("QRType"));
		assertEquals("400", config.getString("iso"));
		assertEquals("100", config.getString("br"));

		// Deletion is reached through the edit screen.
		row(4).findViewById(R.id.txt_edit_config).performClick();
		edit = next();
		edit.findViewById(R.id.delete_customize_scene).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		backToScenes();
		// After deletion only the built-ins remain.
		assertEquals("日落 夜景 烛光 人像", sceneNames());
	}

	@Test
	public void emptyOrTakenNameIsRefused() throws Exception {
		// A stored scene named 夜跑 gives the duplicate check a name to hit.
		CameraConfig taken = new CameraConfig();
		taken.setConfig_name("夜跑");
		GMCameraConfigProvider.getInstance().insertCameraConfig(taken);
		// The add screen is opened on its own, with the add type passed in the type extra.
		CustomizeCameraActivity add = Robolectric.buildActivity(CustomizeCameraActivity.class,
				new Intent(app, CustomizeCameraActivity.class).putExtra("type", CustomizeCameraActivity.ENTER_FROM_ADD))
				.setup().get();
		add.findViewById(R.id.save_customize_scene).performClick();
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name);
		// A name of spaces only counts as empty.
		name.setText("  ");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("模式名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("夜跑");
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
		assertEquals("模式名已存在", ShadowToast.getTextOfLatestToast());
		// Both refusals leave the add screen open.
		assertFalse(add.isFinishing());
	}

	/** The text of the QR code the view shows (black modules on a clear ground). */
	private static String readQr(ImageView view) throws Exception {
		// The drawable must be a BitmapDrawable; the cast fails otherwise.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// Only pixels that are exactly opaque black stay black; all others, transparent ground
			// included, become white, so the reader sees dark modules on a light ground.
			pixels[i] = pixels[i] == 0xff000000 ? 0xff000000 : 0xffffffff;
		}
		// HybridBinarizer turns the luminance into bits for the reader; zxing throws when no QR
		// code is found, failing the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
