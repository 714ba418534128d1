package com.brabelor.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eni.extensions.R;
import com.brabelor.http.util.RedLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Full-screen overlay shown over the keyguard. Dragging the bottom-centre handle to the left edge
 * opens an offer dialog, and dragging it to the right edge closes the screen. isLoaded, kept in
 * the "LoadImg" prefs, becomes true only after the background image has been applied.
 */
public class LockScreen extends Activity implements GestureDetector.OnGestureListener {

	ImageView mView1;
	ImageView mView2;
	ImageView mView3;

	private int widthPixels;
	private int yPixcels;

	private float xdensity;

	float _deltaX;

	Rect leftRect;
	Rect rightRect;

	private boolean isLoaded = false;

	private boolean touchCheck = true;

	private boolean checkedDownArea = false;

	private GestureDetector gestureScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show over the lock screen and keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lockscreen);

		// Get value
		String imgUrl = this.getIntent().getStringExtra("com.brabelor.img_url");
		String goPoint = this.getIntent().getStringExtra("com.brabelor.go_point");
		String openPoint = this.getIntent().getStringExtra("com.brabelor.open_point");

		mView1 = findViewById(air.com.eni.JudyZoo.R.id.Header);
		mView2 = findViewById(air.com.eni.JudyZoo.R.id.CertificateDetails);
		mView3 = findViewById(air.com.eni.JudyZoo.R.id.ROW2);

		mView1.setAlpha(128);
		mView3.setAlpha(128);

		TextView mText1 = findViewById(air.com.eni.JudyZoo.R.id.filepath);
		if (goPoint.equals("0") || goPoint.equals("")) {
			mText1.setText(" free");
		} else {
			mText1.setText("+" + goPoint);
		}
		TextView mText3 = findViewById(air.com.eni.JudyZoo.R.id.WarningImage);
		if (openPoint.equals("0") || openPoint.equals("")) {
			mText3.setText(" free");
		} else {
			mText3.setText("+" + openPoint);
		}

		RedLog.e("DisplayMetrics: " + getResources().getDisplayMetrics().toString());

		// Density factor, so xdpi 320 gives 2.0. It only feeds correction_offset.
		xdensity = getResources().getDisplayMetrics().xdpi / 160.0f;

		widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Vertical middle of the handle band, which is width*126/720 tall. At 720x1280 this is
		// 1280 - 63 = 1217. The left/right hit tests use this fixed y, so only the finger's x
		// matters.
		yPixcels = getResources().getDisplayMetrics().heightPixels - ((widthPixels * 63) / 720);
		// Half the width. Scrolling by (halfWidth - touchX) keeps the handle centred under the
		// finger: at width 720 and x 500, scrollX is -140, which moves the content 140 px right.
		_deltaX = widthPixels * 0.5f;

		String DPI = "800";
		// Picks the image folder by screen width: 800 and up uses 800, 720 and up uses 720,
		// anything smaller uses 480.
		if (widthPixels >= 800) {
			DPI = "800";
		} else if (widthPixels >= 720) {
			DPI = "720";
		} else {
			DPI = "480";
		}
		RedLog.d("widthPixels DPI: " + DPI);

		// No image is fetched for an empty name, so isLoaded keeps whatever was last stored.
		if (!imgUrl.equals("")) {
			String imgPath = "http://mdev.example/test/" + DPI + "/" + imgUrl;
			RedLog.d("LockScreen imgPath" + imgPath);

			RelativeLayout mainlayout = findViewById(air.com.eni.JudyZoo.R.id.empty);
			DisplayImageFromURL downimageTask = new DisplayImageFromURL(mainlayout);
			downimageTask.execute(imgPath);
		}

		// Flag SetData
		isLoaded = ReadData();
		gestureScanner = new GestureDetector(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		RedLog.d("onStart isLoaded: " + isLoaded);
		if (!isLoaded) {
			this.onPause();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		RedLog.d("onRestart isLoaded: " + isLoaded);
		if (!isLoaded) {
			this.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		RedLog.d("onStop isLoaded: " + isLoaded);
	}

	@Override
	public void onPause() {
		super.onPause();
		RedLog.d("onPause isLoaded: " + isLoaded);
	}

	@Override
	public void onResume() {
		super.onResume();
		RedLog.d("onResume isLoaded: " + isLoaded);
		if (!isLoaded) {
			this.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// Resets isLoaded so the next launch starts unloaded, and releases the keyguard.
		SaveData(false);
		super.onDestroy();
	}

	// Back button is ignored
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RedLog.d("onTouchEvent X:" + event.getX() + " Y:" + event.getY());
		// touchCheck turns false once the offer dialog opens. After that the handle no longer
		// moves.
		if (!touchCheck) {
			return gestureScanner.onTouchEvent(event);
		} else {
			// The else branch also runs on ACTION_DOWN and clears checkedDownArea. The detector
			// call at the end then reaches onDown, which may set it again, so that call must stay
			// after this branch. leftRect and rightRect are built in onDown, so they exist
			// whenever checkedDownArea is true.
			if (checkedDownArea && event.getAction() == MotionEvent.ACTION_MOVE) {

				int tmp_x = (int) event.getX();
				int x = (int) ((tmp_x * -1) + _deltaX);

				RedLog.d("onTouchEvent MotionEvent.ACTION_MOVE X:" + event.getX());
				mView2.scrollTo(x, 0);
				if (leftRect.contains(tmp_x, yPixcels)) {

					touchCheck = false;

					mView2.setVisibility(View.INVISIBLE);
					mView1.setAlpha(255);

					new AlertDialog.Builder(this).setMessage(
							"앱 설치화면으로 연결됩니다. 1시간 이내로 설치 및 실행을 하시면 적립금이 지급됩니다.(단, 이미 설치한 앱이거나 광고 물량이 조기 소진된 경우 적립이 불가능할 수 있습니다. 3G/4G 환경에서는 데이터통화료가 발생할 수 있습니다.")
							.setTitle("[실행형]다음 마이피플").setCancelable(false)
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									Uri uri = Uri.parse("http://click.tiara.daum.net/queen/touch?te1=campaign&te2=PEBNN&te3=adpopcorn&te4=market&returl=market%3A%2F%2Fdetails%3Fid%3Dnet.daum.android.daum%26referrer%3Dte1%253Dcampaign%2526te2%253DPEBNN%2526te3%253Dadpopcorn%2526ruid%253Druid");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									LockScreen.this.startActivity(intent);

									dialog.dismiss();
									// All three buttons store false and finish, and only the
									// positive one opens a link first.
									SaveData(false);
									LockScreen.this.finish();
								}
							}).setNeutralButton("취소", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									SaveData(false);
									LockScreen.this.finish();
								}
							}).setNegativeButton("그만보기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									SaveData(false);
									LockScreen.this.finish();
								}
							}).show();
				} else if (rightRect.contains(tmp_x, yPixcels)) {
					mView2.setVisibility(View.INVISIBLE);
					mView3.setAlpha(255);

					SaveData(false);
					LockScreen.this.finish();
				}

			} else {
				checkedDownArea = false;
				mView2.setAlpha(255);
				mView2.scrollTo(0, 0);
			}

		}
		return gestureScanner.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (touchCheck) {
			// Drag handle area at the bottom center
			int centerRect_left = widthPixels / 2 - ((widthPixels * 63) / 720);
			int centerRect_right = widthPixels / 2 + ((widthPixels * 63) / 720);
			int centerRect_top = getResources().getDisplayMetrics().heightPixels - ((widthPixels * 126) / 720);
			int centerRect_bottom = getResources().getDisplayMetrics().heightPixels;

			Rect centerRect = new Rect(centerRect_left, centerRect_top, centerRect_right, centerRect_bottom);

			// Always 0, since it is scaled by 0.0f.
			int correction_offset = (int) (0.0f * xdensity * 10);

			int leftRect_left = correction_offset;
			int leftRect_right = ((widthPixels * 126) / 720) + correction_offset;
			int leftRect_top = centerRect_top;
			int leftRect_bottom = centerRect_bottom;

			leftRect = new Rect(leftRect_left, leftRect_top, leftRect_right, leftRect_bottom);

			int rightRect_left = widthPixels - ((widthPixels * 126) / 720) - correction_offset;
			int rightRect_right = widthPixels - correction_offset;
			int rightRect_top = centerRect_top;
			int rightRect_bottom = centerRect_bottom;

			rightRect = new Rect(rightRect_left, rightRect_top, rightRect_right, rightRect_bottom);

			RedLog.e("centerRect left:" + centerRect.left + " centerRect right:" + centerRect.right);
			RedLog.e("centerRect top:" + centerRect.top + " centerRect bottom:" + centerRect.bottom);

			int x = (int) event.getX();
			int y = (int) event.getY();
			RedLog.e("onDown x:" + x + " onDown y:" + y);

			if (centerRect.contains(x, y)) {
				mView2.setAlpha(128);
				RedLog.e("centerRect contains>>>>>>>>>>>>>>>>>>>>>>>>>");
				checkedDownArea = true;
			}
		}

		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		RedLog.d("onFling 1X:" + arg0.getX() + " 1Y:" + arg0.getY() + " 2X:" + arg1.getX() + " 2Y:" + arg1.getY() + " velocityX:" + arg2 + " velocityY:" + arg3);
		if (touchCheck) {
			// A fling, like a single tap, releases the handle and puts it back in place.
			checkedDownArea = false;
			mView2.setAlpha(255);
			mView2.scrollTo(0, 0);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		RedLog.d("onLongPress X:" + event.getX() + " Y:" + event.getY());

		if (!touchCheck) {
		}
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		RedLog.d("onScroll 1X:" + arg0.getX() + " 1Y:" + arg0.getY() + " 2X:" + arg1.getX() + " 2Y:" + arg1.getY() + " distanceX:" + arg2 + " distanceY:" + arg3);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		RedLog.d("onSingleTapUp X:" + event.getX() + " Y:" + event.getY());

		checkedDownArea = false;
		mView2.setAlpha(255);
		mView2.scrollTo(0, 0);
		return true;
	}

	private void SaveData(boolean _bool) {

		SharedPreferences Data;
		Data = getSharedPreferences("LoadImg", MODE_PRIVATE);

		SharedPreferences.Editor PutData = Data.edit();

		PutData.putBoolean("isLoaded", _bool);
		// commit() writes synchronously, so ReadData in a later instance sees the value.
		PutData.commit();

		// LockScreen disable
		if (!_bool) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock mLlock = mKeyguardManager.newKeyguardLock(KEYGUARD_SERVICE);

			mLlock.disableKeyguard();
		}
	}

	private boolean ReadData() {

		SharedPreferences Data;
		Data = getSharedPreferences("LoadImg", MODE_PRIVATE);

		// Defaults to false when nothing has been stored.
		return Data.getBoolean("isLoaded", false);
	}

	private class DisplayImageFromURL extends AsyncTask<String, Void, Bitmap> {

		RelativeLayout bgLayout;

		public DisplayImageFromURL(RelativeLayout _bgLayout) {
			this.bgLayout = _bgLayout;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Runs off the main thread, and only urls[0] is used.
			String urldisplay = urls[0];
			Bitmap mBitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mBitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				RedLog.e("DisplayImageFromURL Error: " + e.getMessage());
				e.printStackTrace();
			}

			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A failed download or undecodable data gives null, which leaves both the background
			// and isLoaded unchanged.
			if (result == null) {
				return;
			}
			BitmapDrawable background = new BitmapDrawable(result);
			bgLayout.setBackgroundDrawable(background);
			SaveData(true);
		}
	}
}
