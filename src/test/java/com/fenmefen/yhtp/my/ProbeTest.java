package com.fenmefen.yhtp.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fenmefen.common.utils.MyPreference;
import com.fenmefen.yhtp.AppTestBase;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProbeTest extends AppTestBase {
	@Test
	public void a() throws Exception {
		java.lang.reflect.Field f = MyPreference.class.getDeclaredField("mHaierPreference");
		f.setAccessible(true);
		f.set(null, null);
		signInAsPatient1();
		android.support.v4.app.FragmentActivity main = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.fenmefen.yhtp.ui.my.MyFragment()).commitNow();
		waitFor(() -> true);
		final ImageView iv = (ImageView) main.findViewById(R.id.ivHeader);
		System.out.println("IV " + iv + " " + iv.getDrawable());
		try { waitFor(() -> !(iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)); } catch (Throwable t) { t.printStackTrace(); }
		System.out.println("IV2 " + iv.getDrawable());
		int[] rows = { R.id.setting_lay1, R.id.setting_lay2, R.id.setting_lay3, R.id.setting_lay4, R.id.setting_lay5, R.id.setting_lay6, R.id.setting_lay7, R.id.setting_lay8 };
		for (int id : rows) {
			View row = main.findViewById(id);
			row.performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			System.out.println("ROW " + next);
			if (next != null) {
				try {
					Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
					waitFor(() -> true);
					System.out.println("OPENED " + next.getComponent().getShortClassName());
				} catch (Throwable t) {
					System.out.println("FAILED " + next.getComponent().getShortClassName());
					t.printStackTrace(System.out);
				}
			}
		}
	}
}
