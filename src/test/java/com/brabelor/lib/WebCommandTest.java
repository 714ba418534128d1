package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class WebCommandTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static <T extends FreePangPang> T start(Class<T> screen, String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (page != null) {
			intent.setData(Uri.parse(page));
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	// A link of the page, as the WebView hands it to the screen's WebViewClient
	private static boolean link(FreePangPang screen, String url) {
		WebView webView = screen.mWebView;
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private static String lastUrl(FreePangPang screen) {
		return shadowOf(screen.mWebView).getLastLoadedUrl();
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	// The value a javascript:fn('value'); call carries, decrypted with the app's key
	private static String decrypt(String url) throws Exception {
		String value = URLDecoder.decode(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\'')), "UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_Util.KEY, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(value)), "UTF-8");
	}

	@Test
	public void loadsItsPageAndLetsOtherLinksLoad() {
		FreePangPang screen = start(FreePangPang.class, null);
		assertTrue(screen.mWebView.getSettings().getJavaScriptEnabled());
		assertEquals("http://mdev.example/", lastUrl(screen));
		assertFalse(link(screen, "http://mdev.example/list"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void closeAndPopcloseFinishTheirScreen() {
		FreePangPang screen = start(FreePangPang.class, null);
		assertTrue(link(screen, "app_cmd>action=close"));
		assertTrue(screen.isFinishing());

		Popup popup = start(Popup.class, "http://mdev.example/pop");
		assertEquals("http://mdev.example/pop", lastUrl(popup));
		assertTrue(link(popup, "app_cmd>action=popclose"));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void popopenAndPackaddStoreInPrefs() {
		FreePangPang screen = start(FreePangPang.class, null);
		link(screen, "app_cmd>action=popopen&pno=7");
		assertEquals("7", app.getSharedPreferences("PopupData", Context.MODE_PRIVATE).getString("PopupNo", null));

		link(screen, "app_cmd>action=packadd&package_name=a.first");
		link(screen, "app_cmd>action=packadd&package_name=b.second");
		SharedPreferences list = app.getSharedPreferences("PackageList", Context.MODE_PRIVATE);
		assertEquals(2, list.getInt("PL_size", 0));
		assertEquals("a.first", list.getString("PN_0", null));
		assertEquals("b.second", list.getString("PN_1", null));
	}

	@Test
	public void browseAndMarketOpenTheDecodedUrl() {
		FreePangPang screen = start(FreePangPang.class, null);
		link(screen, "app_cmd>action=browse&url=" + base64("http://mdev.example/x"));
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://mdev.example/x", browse.getDataString());

		link(screen, "app_cmd>action=market&url=" + base64("http://mdev.example/x"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		link(screen, "app_cmd>action=market&url=" + base64("market://details?id=ab.c"));
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=ab.c", market.getDataString());
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void installedTellsThePageWhetherThePackageIsThere() {
		FreePangPang screen = start(FreePangPang.class, null);
		link(screen, "app_cmd>action=installed&package_name=" + app.getPackageName());
		assertEquals("javascript:confirm_coupon(true);", lastUrl(screen));
		link(screen, "app_cmd>action=installed&package_name=no.such.app");
		assertEquals("javascript:confirm_coupon(false);", lastUrl(screen));
	}

	private static String awaitAdvertisingId(FreePangPang screen) throws InterruptedException {
		for (int i = 0; i < 500 && !lastUrl(screen).startsWith("javascript:setAdvertisingID"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lastUrl(screen);
	}

	@Test
	public void advertisingIdComesFromPlayServicesOrIsNull() throws Exception {
		AdvertisingIdService service = new AdvertisingIdService();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
		FreePangPang screen = start(FreePangPang.class, null);
		link(screen, "app_cmd>action=advertising_id");
		assertEquals("javascript:setAdvertisingID('" + URLEncoder.encode(AES_Util.encrypt(service.id), "UTF-8") + "');",
				awaitAdvertisingId(screen));

		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
				"com.google.android.gms.ads.identifier.service.START");
		FreePangPang other = start(FreePangPang.class, null);
		link(other, "app_cmd>action=advertising_id");
		assertEquals("javascript:setAdvertisingID('null');", awaitAdvertisingId(other));
	}

	@Test
	public void phoneNumberIsSentEncryptedOnlyWhenThereIsOne() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		FreePangPang screen = start(FreePangPang.class, null);
		link(screen, "app_cmd>action=phone_number");
		assertEquals("http://mdev.example/", lastUrl(screen));

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		link(screen, "app_cmd>action=phone_number");
		assertTrue(lastUrl(screen).startsWith("javascript:setPhoneNumber('"));
		assertEquals("01012345678", decrypt(lastUrl(screen)));
	}

	@Test
	public void deviceIdIsTheImeiOrWithoutSimTheMac() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("358240051111110");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		FreePangPang screen = start(FreePangPang.class, null);

		link(screen, "app_cmd>action=device_id");
		assertTrue(lastUrl(screen).startsWith("javascript:setDeviceID('"));
		assertEquals("358240051111110", decrypt(lastUrl(screen)));

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		link(screen, "app_cmd>action=device_id");
		assertEquals("02:1a:2b:3c:4d:5e", decrypt(lastUrl(screen)));
	}
}
