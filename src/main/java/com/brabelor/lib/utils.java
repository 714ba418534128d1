package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import com.brabelor.http.util.RedLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Bridge between a WebView page and the app. The page sends commands as URLs starting with
 * CMD_PREFIX, these are parsed into mParams, and results go back as JavaScript calls on the same
 * WebView. context and mWebView are static, so each new instance replaces them for all others and
 * for m_hd.
 */
public class utils {

	public static final String CMD_PREFIX = "app_cmd>";

	private static Context context;
	private PackageManager pm;
	private static WebView mWebView;
	private static AdvertisingIdClient.AdInfo adInfo = null;
	private static String advertising_id = null;

	// WebCommand Table
	public Hashtable<String, String> mParams = new Hashtable<String, String>();

	public utils(final Context c, PackageManager pkm, WebView wv) {
		context = c;
		pm = pkm;
		mWebView = wv;
	}

	/**
	 * 웹에서 app 으로 요청한 명령인지 파싱한다. <br>
	 * 올바른 명령일 경우 true 리턴.
	 * 
	 * @param url
	 * @return boolean
	 */
	public boolean isAppCommand(String url) {
		boolean iscommand = false;
		// The format is "app_cmd>key=value&key=value". Each pair keeps only the text between its
		// first and second '=', so "url=aHR0cA==" stores "aHR0cA". Pairs without '=' are skipped.
		// Entries are never removed, so keys from earlier commands stay visible to doAlert.
		if (url.startsWith(CMD_PREFIX)) {
			String[] paramsline = url.substring(CMD_PREFIX.length()).split("\\&");
			for (int k = 0; k < paramsline.length; k++) {
				String[] param = paramsline[k].split("\\=");
				if (param.length >= 2) {
					mParams.put(param[0], param[1]);
				}
			}

			iscommand = true;

		}
		return iscommand;
	}

	/**
	 * get param function
	 * 
	 * @return Hashtable<String, String>
	 */
	public Hashtable<String, String> getParam() {
		return mParams;
	}
	
	/**
	 * 패키지 설치 여부를 웹페이지에 전달함
	 * 
	 * @param package_name
	 */
	public void InstalledAppCheck(String package_name) {

		boolean is_installed = isPackageInstalled(package_name);

		RedLog.d("javascript:confirm_coupon(" + is_installed + ");");
		mWebView.loadUrl("javascript:confirm_coupon(" + is_installed + ");");
	}

	/**
	 * 패키지 설치 여부 확인
	 * 
	 * @param pkgName
	 */
	private boolean isPackageInstalled(String pkgName) {

		boolean Is_Installed = false;

		RedLog.d("isPackageInstalled");

		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data, so
		// those count as installed.
		List<PackageInfo> appinfo = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		RedLog.i("appinfo: " + appinfo);
		for (int i = 0; i < appinfo.size(); i++) {
			PackageInfo pi = appinfo.get(i);
			if (pi.packageName.equals(pkgName)) {
				Is_Installed = true;
				break;
			}
		}

		return Is_Installed;
	}

	/**
	 * base64로 인코딩된 url을 상호 변환한다.
	 * 
	 * @param url
	 * @return String
	 */
	public String base64toString(String url) {
		String str = "";

		// Null or empty input gives "" without reaching Base64.decode, and the decoded bytes use
		// the platform default charset.
		if (url == null || url.length() < 1) {
			return str;
		}

		str = new String(Base64.decode(url.getBytes(), Base64.DEFAULT));

		return str;
	}
	
	/**
	 * confirm의 상호작용(입력)에 따라 처리하는 함수.
	 */
	public void doAlert() {

		// Requires an "action" entry, since it is compared with equals. "close" and "popclose"
		// cast context, so they only work when it is a FreePangPang or a Popup respectively.
		String action = mParams.get("action");
		RedLog.e("action=[" + action + "]");

		if (action.equals("close")) {
			((FreePangPang) context).finish();

		} else if (action.equals("popopen")) { // 팝업 매체
			String pop_no = mParams.get("pno");
			RedLog.d("doAlert>> popopen.pno: " + pop_no);

			SharedPreferences prefs = context.getSharedPreferences("PopupData", Context.MODE_PRIVATE);
			String PopupNo = prefs.getString("PopupNo", null);
			RedLog.d("doAlert>> PopupData.PopupNo: " + PopupNo);

			// 팝업 고유번호 preference 에 저장
			Editor editor = prefs.edit();
			// On commit, Editor.clear() is applied before the puts whatever the call order, so the
			// file ends up holding PopupNo alone.
			editor.clear();
			editor.remove("PopupNo");
			editor.putString("PopupNo", pop_no);
			editor.commit();

		} else if (action.equals("popclose")) { // 팝업 매체

			((Popup) context).finish();
		} else if (action.equals("browse")) { // 팝업 매체
			String toUrl = base64toString(mParams.get("url"));
			Uri uriUrl = Uri.parse(toUrl);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			context.startActivity(launchBrowser);
		} else if (action.equals("installed")) { // 패키지 설치확인
			String package_name = mParams.get("package_name");
			InstalledAppCheck(package_name);
		} else if (action.equals("market")) { // 팝업 매체
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			String marketUrl = base64toString(mParams.get("url"));
			RedLog.d("WebCommand " + String.format("market=> %s", marketUrl));
			if (marketUrl.startsWith("market://")) {
				marketLaunch.setData(Uri.parse(marketUrl));
				marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketLaunch);
			}
		} else if (action.equals("packadd")) { // 모니터링 패키지 추가
			String package_name = mParams.get("package_name");

			SharedPreferences prefs = context.getSharedPreferences("PackageList", Context.MODE_PRIVATE);

			ArrayList<String> PackageList = new ArrayList<String>();
			// The list is stored as PL_size plus PN_0..PN_{size-1}. For example, size 2 with
			// "a","b" plus "c" becomes PL_size=3 and PN_2="c". An existing name is not added
			// twice, and clear() means the whole list is rewritten each time.
			int Size = prefs.getInt("PL_size", 0);
			for (int i = 0; i < Size; i++) {
				PackageList.add(prefs.getString("PN_" + i, null));
			}
			RedLog.d("doAlert>> PackageList: " + PackageList.toString());

			if (!PackageList.contains(package_name)) {
				PackageList.add(package_name); // 패키지 추가
			}
			RedLog.d("doAlert>> PackageList + package_name: " + PackageList.toString());

			// preference 에 저장
			Editor editor = prefs.edit();
			editor.clear();
			editor.putInt("PL_size", PackageList.size());
			for (int i = 0; i < PackageList.size(); i++) {
				editor.remove("PN_" + i);
				editor.putString("PN_" + i, PackageList.get(i));
			}
			editor.commit();

			return;
		} else if (action.equals("advertising_id")) {// 광고 ID 요청
			final Context adctx = context.getApplicationContext();
			// The lookup runs on a worker thread. The result goes through m_hd, so the WebView is
			// only called on the handler's thread.
			new Thread() {

				public void run() {

					try {
						// Seeds adInfo so it is not null when the lookup below throws.
						adInfo = new AdvertisingIdClient.AdInfo(null, false);
					    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adctx);
					    
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String adver_id = adInfo.getId();
					adInfo.isLimitAdTrackingEnabled();
					
					Bundle bd = new Bundle();
					// When there is no id, the key is left out and the handler reads null.
					if (adver_id != null) {
					bd.putString("adver_id", adver_id);
					}
					Message msg = m_hd.obtainMessage();
					msg.setData(bd);
					m_hd.sendMessage(msg);
				}
			}.start();
		} else if (action.equals("phone_number")) {// 전화번호 요청
			Context ctx = context.getApplicationContext();
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = telephonyManager.getLine1Number();
			// Without a number the page gets no callback at all.
			if (phoneNumber == null || phoneNumber.trim().length() == 0) {
				return;
			}
			try {
				// The value is encrypted and then URL-encoded so it fits in a single-quoted
				// JavaScript string, since URLEncoder turns ' into %27.
				phoneNumber = AES_Util.encrypt(phoneNumber);
				phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
				mWebView.loadUrl("javascript:setPhoneNumber('" + phoneNumber + "');");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (action.equals("device_id")) {// IMEI 요청

			Context ctx = context.getApplicationContext();
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = "";

			// SDK(IMEI)가 0이면 Airplain 또는 이동통신망 없음
			if (mTelephonyMgr.getDeviceId() == null) {
				device_id = "";
			} else {
				if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					device_id = "";
				} else {
					device_id = mTelephonyMgr.getDeviceId();
				}
			}
			// device_id 가 비어 있으면 MAC 주소를 사용
			if (device_id.equals("")) {
				WifiManager wManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wManager.getConnectionInfo();

				device_id = wInfo.getMacAddress();
			}
			RedLog.d("device_id: " + String.format("origin => %s", device_id));
			
			try {
				device_id = AES_Util.encrypt(device_id);
				device_id = URLEncoder.encode(device_id, "UTF-8");
				mWebView.loadUrl("javascript:setDeviceID('" + device_id + "');");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built without a Looper, so it binds to the thread that first loads this class, and
	 * handleMessage runs there.
	 */
	static Handler m_hd = new Handler() {
		public void handleMessage(Message msg) {
			advertising_id = msg.getData().getString("adver_id");
			nextAdvertisingId(advertising_id);
		}
	};

	static void nextAdvertisingId(String advertising_id) {
		// 광고  ID
		if (advertising_id == null) {
			mWebView.loadUrl("javascript:setAdvertisingID('" + advertising_id + "');");
		} else {
			try {
				advertising_id = AES_Util.encrypt(advertising_id);
				advertising_id = URLEncoder.encode(advertising_id, "UTF-8");
				mWebView.loadUrl("javascript:setAdvertisingID('" + advertising_id + "');");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
