/*
 * Exercises the profile editor against the stub server, the local province database and
 * MyPreference. The first test edits name, sex, birthday and city, then saves and checks both the
 * server record and the stored Patient. It chains the date, province and city pickers by feeding
 * each picker's result back to the screen that started it. The second test checks that an empty
 * name or a cleared city stops the save. The third registers a crop handler, walks through the
 * album-pick and crop results, and waits for the new avatar to be uploaded and shown on both the
 * profile and the main screen.
 */
package com.fenmefen.yhtp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.Patient;
import com.fenmefen.yhtp.db.DataBaseManager;
import com.fenmefen.yhtp.ui.MainActivity;
import com.fenmefen.yhtp.ui.SelectDateActivity;
import com.fenmefen.yhtp.ui.my.ModifyDinfoActivity;
import com.fenmefen.yhtp.ui.my.SelectCityActivity;
import com.fenmefen.yhtp.ui.my.SelectProActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Editing the profile: name, sex, birthday, province and city, the avatar. */
public class ProfileTest extends MyTestBase {

	@Test
	public void profileIsSavedAtTheServerAndInThePreferences() {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Waiting until the database holds 4 provinces means the province list opens with all of
		// them.
		waitFor(() -> db.getPro().size() == 4);
		ModifyDinfoActivity profile = open(ModifyDinfoActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.name);
		assertEquals("张三", name.getText().toString());
		assertEquals("广东  广州", ((TextView) profile.findViewById(R.id.city)).getText().toString());
		name.setText("李四");
		// Choosing female is what the server later records as patientSex "1".
		profile.findViewById(R.id.button_female).performClick();

		profile.findViewById(R.id.setting_lay7).performClick();
		// The date picker itself never runs; its result is supplied by hand with a dateStr extra.
		IntentForResult date = nextForResult(profile, SelectDateActivity.class);
		shadowOf(profile).callOnActivityResult(date.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("dateStr", "1990-01-02"));

		profile.findViewById(R.id.setting_lay8).performClick();
		IntentForResult proRequest = nextForResult(profile, SelectProActivity.class);
		// The province screen is built from the exact intent the profile started, so it receives
		// the same extras.
		SelectProActivity pro = open(SelectProActivity.class, proRequest.intent);
		ListView pros = ((PullToRefreshListView) pro.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("[北京, 广东, 上海, 浙江]", names(pros).toString());
		// Position 2 counts the list's header row, so it selects the second province, 广东, as the
		// later 广东  深圳 check confirms.
		pros.performItemClick(null, 2, 0);
		IntentForResult cityRequest = nextForResult(pro, SelectCityActivity.class);
		SelectCityActivity city = open(SelectCityActivity.class, cityRequest.intent);
		ListView cities = ((PullToRefreshListView) city.findViewById(R.id.listview)).getRefreshableView();
		assertEquals("[广州, 深圳, 珠海]", names(cities).toString());
		// The same header offset applies here: position 2 is the second city, 深圳.
		cities.performItemClick(null, 2, 0);
		city.findViewById(R.id.right_btn).performClick();
		// Results are handed back innermost first, city to province and then province to profile,
		// in the order the screens close.
		handBack(city, cityRequest, pro);
		handBack(pro, proRequest, profile);
		assertEquals("广东  深圳", ((TextView) profile.findViewById(R.id.city)).getText().toString());

		profile.findViewById(R.id.right_btn).performClick();
		waitFor(profile::isFinishing);
		assertEquals(profile.getString(R.string.update_data_success), ShadowToast.getTextOfLatestToast());
		Map<String, Object> atServer = server.getPatient("13800000001");
		assertEquals("李四", atServer.get("patientName"));
		assertEquals("1", atServer.get("patientSex"));
		assertEquals("1990-01-02", atServer.get("patientBirthday"));
		// The server stores the city as a nested map, and its cityId must match the chosen city.
		assertEquals("030200", ((Map<?, ?>) atServer.get("city")).get("cityId"));
		Patient stored = MyPreference.getInstance(profile).getPatient();
		assertEquals("李四 深圳", stored.getPatientName() + " " + stored.getCity().getCityName());
	}

	@Test
	public void anEmptyNameOrCityIsRefused() {
		ModifyDinfoActivity profile = open(ModifyDinfoActivity.class);
		((EditText) profile.findViewById(R.id.name)).setText("");
		profile.findViewById(R.id.right_btn).performClick();
		assertEquals(profile.getString(R.string.input_name_hint), ShadowToast.getTextOfLatestToast());

		((EditText) profile.findViewById(R.id.name)).setText("李四");
		// A result with request code 200, result code 22 and a null pro extra leaves the profile
		// without a city, as the following toast shows.
		shadowOf(profile).callOnActivityResult(200, 22, new Intent().putExtra("pro", (City) null));
		profile.findViewById(R.id.right_btn).performClick();
		assertEquals(profile.getString(R.string.select_city_hint), ShadowToast.getTextOfLatestToast());
		// An always-true wait gives any queued work a turn before the checks that the screen
		// stayed open and the server still holds the old name.
		waitFor(() -> true);
		assertFalse(profile.isFinishing());
		assertEquals("张三", server.getPatient("13800000001").get("patientName"));
	}

	@Test
	public void aCroppedAvatarIsUploadedAndShownHereAndOnMyHome() throws Exception {
		// Registers an activity that answers the crop action for image types, so the package
		// manager can resolve the profile's crop intent.
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.camera";
		crop.activityInfo.name = "com.android.camera.CropImage";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.button_four).performClick();
		ModifyDinfoActivity profile = open(ModifyDinfoActivity.class);

		profile.findViewById(R.id.header_img).performClick();
		// The avatar dialog's album button is found by its text and then clicked.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((Button) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "系统相册")).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 200x200 PNG is written so that the picked Uri points at a real image file.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", cropping.intent.getAction());
		// The crop result is a 37x37 bitmap in the data extra. That width is what shownWidth waits
		// for on both screens, which tells it apart from the 200-pixel original.
		Bitmap cropped = Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888);
		shadowOf(profile).callOnActivityResult(cropping.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		MyPreference pref = MyPreference.getInstance(profile);
		// The stored avatar path changes from its starting value once the upload is answered, and
		// the new path must exist at the server.
		waitFor(() -> !"img/avatar_p1.png".equals(pref.getPatient().getPatientAvatar()));
		String path = pref.getPatient().getPatientAvatar();
		assertNotNull(server.getFile(path));
		ImageView here = (ImageView) profile.findViewById(R.id.header_img);
		ImageView home = (ImageView) main.findViewById(R.id.ivHeader);
		waitFor(() -> shownWidth(here) == 37 && shownWidth(home) == 37);
		profile.findViewById(R.id.right_btn).performClick();
		waitFor(profile::isFinishing);
		// After the save, the server's patient record holds the same avatar path.
		assertEquals(path, server.getPatient("13800000001").get("patientAvatar"));
	}

	/** The width of the picture that the image loader shows in the view (-1 while none is shown). */
	private static float shownWidth(ImageView view) {
		// mBitmapRect is private in RoundedDrawable, so it is read by reflection. If the field
		// cannot be found or read, the test fails with an AssertionError.
		try {
			Field rect = RoundedDrawable.class.getDeclaredField("mBitmapRect");
			rect.setAccessible(true);
			return view.getDrawable() instanceof RoundedDrawable ? ((RectF) rect.get(view.getDrawable())).width() : -1;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Skips header and footer rows so that only City items are cast. With one header and four
		// provinces, positions 1 to 4 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			names.add(((City) list.getItemAtPosition(i)).getCityName());
		}
		return names;
	}
}
