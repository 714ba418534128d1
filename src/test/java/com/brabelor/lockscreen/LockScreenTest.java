package com.brabelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import air.com.eni.JudyZoo.R;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private static LockScreen start(String imgUrl, String goPoint, String openPoint) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreen.class)
				.putExtra("com.brabelor.img_url", imgUrl)
				.putExtra("com.brabelor.go_point", goPoint)
				.putExtra("com.brabelor.open_point", openPoint);
		return Robolectric.buildActivity(LockScreen.class, intent).setup().get();
	}

	private static boolean isLoaded() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LoadImg", Context.MODE_PRIVATE)
				.getBoolean("isLoaded", false);
	}

	// Robolectric's screen is 320x470: the handle is at the bottom centre, the targets at the bottom corners.
	private static void slide(LockScreen activity, float fromX, float fromY, float toX) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 440, 0));
	}

	@Test
	public void showsLabelsAndFetchesTheAdImageOfTheScreenWidth() throws Exception {
		Path folder = Files.createTempDirectory("ads");
		File image = folder.resolve("480/ad.png").toFile();
		image.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", image);
		HttpServer server = ImageServer.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			LockScreen activity = start("ad.png", "30", "0");
			assertEquals("+30", ((TextView) activity.findViewById(R.id.filepath)).getText().toString());
			assertEquals(" free", ((TextView) activity.findViewById(R.id.WarningImage)).getText().toString());
			for (int i = 0; i < 500 && !isLoaded(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(isLoaded());
			BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.empty).getBackground();
			assertEquals(4, background.getBitmap().getWidth());
		} finally {
			System.clearProperty("http.proxyHost");
			server.stop(0);
		}
	}

	@Test
	public void slidingIntoTheLeftTargetAsksAndOpensTheAd() {
		LockScreen activity = start("", "", "5");
		assertFalse(activity.findViewById(R.id.empty).getBackground() instanceof BitmapDrawable);
		assertEquals(" free", ((TextView) activity.findViewById(R.id.filepath)).getText().toString());
		slide(activity, 160, 440, 20);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("[실행형]다음 마이피플", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().startsWith("http://click.tiara.daum.net/"));
		assertTrue(activity.isFinishing());

		LockScreen other = start("", "1", "1");
		slide(other, 160, 440, 20);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void slidingIntoTheRightTargetUnlocks() {
		RuntimeEnvironment.getApplication().getSharedPreferences("LoadImg", Context.MODE_PRIVATE).edit()
				.putBoolean("isLoaded", true).commit();
		LockScreen activity = start("", "1", "1");
		slide(activity, 160, 440, 300);
		assertTrue(activity.isFinishing());
		assertFalse(isLoaded());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aMoveNotStartedOnTheHandleAndBackDoNothing() {
		LockScreen activity = start("", "1", "1");
		slide(activity, 20, 100, 20);
		slide(activity, 20, 100, 300);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
