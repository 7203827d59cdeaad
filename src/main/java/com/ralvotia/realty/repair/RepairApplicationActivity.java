/*
 * Collects a repair request: on creation it loads the repair types into a spinner popup, and the
 * type the user picks supplies the repairtype id. The address is picked through three chained
 * server calls (building, then unit/floor, then home number); each response replaces the shared
 * list field and opens a popup whose click handler reads list by position. A photo can come from
 * the camera or the gallery; either source goes through a square crop, and the cropped image is
 * framed, shown in the grid and Base64-encoded into img. The commit button posts the type,
 * description, phone, photo and address, then closes the activity once the server answers.
 */
package com.ralvotia.realty.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.picture.Bimp;
import com.ralvotia.realty.picture.FileUtils;
import com.ralvotia.realty.picture.PhotoActivity;
import com.ralvotia.realty.pulldownlist.AbstractSpinerAdapter;
import com.ralvotia.realty.pulldownlist.BuildAdapter;
import com.ralvotia.realty.pulldownlist.CustemSpinerAdapter;
import com.ralvotia.realty.pulldownlist.SpinerPopWindow;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.ralvotia.realty.view.LoadingFragment;
import com.ralvotia.realty.view.Node;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid cell taps, view clicks and spinner selections are all routed back to this activity through
 * the three listener interfaces.
 */
public class RepairApplicationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {
	/**
	 * Pixel size of the R.dimen.dp resource; grid column width is 9.4 of these units and the photo
	 * frame border is 1.6.
	 */
	private float dp;
	private GridView gridview;
	private GridAdapter adapter;
	private LinearLayout ll_back;
	private TextView tv_history, tv_commint, tv_selectAddress, tv_selectType;
	private EditText et_ms, et_phone;
	View view;
	/**
	 * Holds whichever list the latest server response produced: repair types, buildings, units or
	 * homes. Each popup's item handler indexes into it, so it must still hold that popup's data
	 * when the user taps.
	 */
	private ArrayList<Node> list;
	private SpinerPopWindow mSpinerPopWindow;
	private ListView lv_popwindow;
	private AbstractSpinerAdapter mAdapter;
	/**
	 * Window attributes shared by the three address popups: alpha drops to 0.7 while a popup is
	 * open and goes back to 1.0 when it closes.
	 */
	WindowManager.LayoutParams mParams;
	float mAlpha;// 屏幕透明度
	/**
	 * building_id, building_type and buid_name are set by the building popup, unint_id and
	 * unint_name by the unit popup, home_name, home_id and address by the home popup, id by the
	 * type spinner and img by a finished crop.
	 */
	String building_id, building_type, buid_name, address, home_name, unint_id,
			unint_name, orderCount, id, home_id, img, repairCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.repair_application_layout, null);
		setContentView(view);
		// The loading fragment stays up until getDataByAsyncHttpClientPost reaches either
		// callback, or it is dismissed at once when offline.
		lf.show(getSupportFragmentManager(), "");
		initView();
		// Repair types are requested only here. If this is skipped or fails, mSpinerPopWindow
		// stays null and the type selector answers with a network toast.
		if (NetUtils.isConnected(RepairApplicationActivity.this)) {
			getDataByAsyncHttpClientPost();
		} else {
			lf.dismiss();
			ToastUtil.showShortToast(RepairApplicationActivity.this,
					"网络状态不好，请稍后");
		}

		// Listeners are attached after the request starts; the response callbacks run later on the
		// main thread, so the views are already wired by then.
		initListener();

	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		tv_commint.setOnClickListener(this);
		tv_selectAddress.setOnClickListener(this);
		tv_selectType.setOnClickListener(this);

	}

	private void initView() {

		// Must be read before gridviewInit, which sizes the columns from it.
		dp = getResources().getDimension(R.dimen.dp);
		gridview = (GridView) view.findViewById(R.id.noScrollgridview);
		// 去掉GridView的点击选中效果
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Needs gridview to be found first; bmp is already an empty list, because field
		// initializers run before onCreate.
		gridviewInit();

		ll_back = (LinearLayout) view
				.findViewById(R.id.linearlayout_repairApplicationBack);

		getWindow().getDecorView();
		getWindowManager();
		tv_commint = (TextView) view.findViewById(R.id.textView_commit);
		tv_selectAddress = (TextView) view
				.findViewById(R.id.textView_repairSelect_address);
		tv_selectType = (TextView) view
				.findViewById(R.id.textView_repairSelect_type);
		et_ms = (EditText) view.findViewById(R.id.editText_repair_ms);
		et_phone = (EditText) view
				.findViewById(R.id.editText_repairApplicationPhone);
		// Pre-fills the contact phone from stored preferences; the user can still edit it before
		// submitting.
		et_phone.setText(PreferencesUtils
				.getSharePreStr2(RepairApplicationActivity.this, "phone"));
		// An address saved by an earlier submit is shown again. If the stored text is the literal
		// "null", the placeholder prompt is shown instead, and the commit check compares against
		// that exact prompt text.
		if (!PreferencesUtils.getSharePreStr(RepairApplicationActivity.this,
				"address").equals("null"))
			tv_selectAddress.setText(PreferencesUtils.getSharePreStr(
					RepairApplicationActivity.this, "address"));
		else
			tv_selectAddress.setText("请选择详细地址");

	}

	/**
	 * Rebuilds the adapter and lays the grid out as a single row with one column per cell. With no
	 * photos there is one column, the add cell. With one photo there is also one column (the
	 * photo), so the add cell drops out. Example: dp = 3 gives (int)(3 × 9.4) = 28 px per column,
	 * so the total width is 28 px.
	 */
	@SuppressWarnings("deprecation")
	public void gridviewInit() {
		adapter = new GridAdapter(this);
		adapter.setSelectedPosition(0);
		int item = 0;
		if (bmp.size() < 1)
			item = bmp.size() + 1;
		else
			item = bmp.size();
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		params.width = item * (int) (dp * 9.4F);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth((int) (dp * 9.4F));
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(item);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private static final int SELECTIMG_SEARCH = 3;
	/**
	 * bmp holds the framed bitmaps shown in the grid, and drr holds the file paths of the crops.
	 * drr gains its entry when the crop is launched, but bmp gains one only when the crop returns
	 * RESULT_OK. The delete button removes the same index from both.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();

	/**
	 * Created with the activity so that onCreate can show it before any request is sent.
	 */
	private LoadingFragment lf = new LoadingFragment();

	/**
	 * Launches the camera with EXTRA_OUTPUT pointing at a new millisecond-named JPEG in tempImage
	 * on external storage. The photo therefore lands in that file rather than in the result
	 * Intent. If storage is not mounted, file stays null and nothing is launched.
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {
				path = file.getPath();
				// Kept in a field because the TAKE_PICTURE result handler must hand this same URI
				// to the cropper.
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Uri photoUri;
	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both lead to startPhotoZoom; the crop result is what actually
		// adds the photo.
		switch (requestCode) {
		case TAKE_PICTURE:
			// No new crop starts once drr already holds 6 paths.
			if (drr.size() < 6 && resultCode == RESULT_OK) {
				startPhotoZoom(photoUri);
			}
			break;
		case RESULT_LOAD_IMAGE:
			if (drr.size() < 6 && resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					startPhotoZoom(selectedImage);
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK && data != null) {
				// Loads the path that startPhotoZoom appended to drr last, because the cropper was
				// told not to return the image data in the Intent.
				Bitmap photo = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
				// PhotoActivity.bitmap gets the unframed bitmap at the same index as bmp, which is
				// why a tapped grid position can be passed to PhotoActivity as its ID.
				PhotoActivity.bitmap.add(photo);
				// Produces a 480×480 framed copy with a border of dp × 1.6 pixels, e.g. 4 px when
				// dp is 2.5.
				photo = Bimp.createFramedPhoto(480, 480, photo, (int) (dp * 1.6F));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 60 has no effect on the output bytes.
				photo.compress(Bitmap.CompressFormat.PNG, 60, baos);
				// img keeps only the most recent photo; a new crop overwrites it, and submit sends
				// it as the base field.
				img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				System.out.println("@#$%^&*()_" + img);
				PreferencesUtils.putSharePre(RepairApplicationActivity.this,
						"drawable", img);

				// The grid is rebuilt from scratch so that its column count follows the new bmp
				// size.
				bmp.add(photo);
				gridviewInit();
			}
			break;
		case SELECTIMG_SEARCH:
			if (resultCode == RESULT_OK && data != null) {
				String topic = "#" + data.getStringExtra("topic") + "#";

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开图片编辑程序
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			// If creating the directory throws IOException, the catch skips both the drr entry and
			// the crop launch.
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			// Appended before the crop runs, so the CUT_PHOTO_REQUEST_CODE handler finds this path
			// at drr.size() - 1.
			drr.add(FileUtils.SDPATH + date + ".JPEG");
			Uri imageUris = Uri
					.parse("file:///sdcard/formats/" + date + ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra("output", imageUris);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", false);
			// With return-data false, the result Intent carries no bitmap, and the result handler
			// reads the image from disk.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes both picture directories, then recycles every bitmap. PhotoActivity.bitmap is
	 * static, so it is cleared here; otherwise the next instance would start with these recycled
	 * entries. super.onDestroy runs last.
	 */
	@Override
	protected void onDestroy() {
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.SDPATH1);
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}

		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();
		bmp.clear();
		drr.clear();

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hides the soft keyboard, which may still be open from the description or phone field,
		// before a picker or the preview opens.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Position bmp.size() is the add cell, which getCount shows only while bmp is empty. Any
		// other position opens the preview for that photo index.
		if (position == bmp.size()) {
			String sdcardState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {

				new PopupWindows(this, gridview);
			} else {
				Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("ID", position);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_repairApplicationBack:
			finish();
			break;

		case R.id.textView_repairSelect_type:
			// The spinner popup exists only after the repair-type request succeeded with code "1".
			if (mSpinerPopWindow != null)
				showSpinWindow();
			else
				ToastUtil.showShortToast(RepairApplicationActivity.this,
						"网络状态不好，请稍后");

			break;
		case R.id.textView_repairSelect_address:
			// Starts the address chain; each later step is triggered by a pick in the previous
			// popup.
			if (NetUtils.isConnected(RepairApplicationActivity.this)) {
				getNameByAsyncHttpClientPost();
			} else {
				ToastUtil.showShortToast(RepairApplicationActivity.this,
						"网络状态不好，请稍后");
			}
			break;
		case R.id.textView_commit:
			if (NetUtils.isConnected(RepairApplicationActivity.this)) {
				// Submission needs text in the type field (set by setHero), a non-empty
				// description and an address other than the placeholder prompt.
				if (!TextUtils.isEmpty(tv_selectType.getText())
						&& !TextUtils.isEmpty(et_ms.getText())
						&& !(tv_selectAddress.getText()
								.equals("请选择详细地址"))) {
					ToastUtil.showShortToast(RepairApplicationActivity.this,
							"请稍等。。。");
					commintDataByAsyncHttpClientPost();
				} else {
					ToastUtil.showShortToast(RepairApplicationActivity.this,
							"请完善信息");
				}

			} else {
				ToastUtil.showShortToast(RepairApplicationActivity.this,
						"网络状态不好，请稍后");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the repair-type list at the bottom of the root view; a pick comes back through
	 * onItemClick(int).
	 */
	private void showSpinWindow() {

		mSpinerPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Shows the building list from list in a 400 px tall popup and dims the activity window while
	 * it is open. Picking a building stores its id, type and name, then requests that building's
	 * units.
	 */
	@SuppressLint("NewApi")
	public void showPopupWindow(Context context, View parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		final View vPopupWindow = layoutInflater.inflate(
				R.layout.popwindow_listview_layout, null, false);// 引入窗口配置文件
		// 创建PopupWindow对象
		final PopupWindow pw = new PopupWindow(vPopupWindow, // 要显示的View
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
				400, // 高度
				true // 设置可以获得焦点
		);
		// 设置透明度
		vPopupWindow.setAlpha(1);
		mParams = RepairApplicationActivity.this.getWindow().getAttributes();
		mParams.alpha = 0.7f;
		RepairApplicationActivity.this.getWindow().setAttributes(mParams);
		pw.setFocusable(true);
		// A non-null background lets the popup close on an outside touch or the back key on older
		// platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Every way of closing the popup goes through here, so the window opacity always returns
		// to 1.0.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mParams.alpha = 1.0f;
				RepairApplicationActivity.this.getWindow().setAttributes(mParams);
			}
		});

		lv_popwindow = (ListView) vPopupWindow
				.findViewById(R.id.listView_popwindow);
		lv_popwindow.setAdapter(new BuildAdapter(
				RepairApplicationActivity.this, list));
		lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list still holds the building nodes here, because the unit request that replaces
				// it is only sent after this read.
				building_id = list.get(position).getBulidId();
				building_type = list.get(position).getBulidType();
				buid_name = list.get(position).getBulidName();
				pw.dismiss();
				getUnintByAsyncHttpClientPost();
			}
		});

		// 设置窗口显示位置
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 监听触屏事件
		vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					mParams.alpha = 1.0f;
					RepairApplicationActivity.this.getWindow().setAttributes(
							mParams);
				}
				return false;
			}
		});

	}

	/**
	 * Last step of the address chain. Picking a home stores its number id and joins the three
	 * names with no separator: "Tower A" + "Unit 2" + "301" gives "Tower AUnit 2301", which
	 * becomes the shown and submitted address.
	 */
	@SuppressLint("NewApi")
	public void showHomePopupWindow(Context context, View parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		final View vPopupWindow = layoutInflater.inflate(
				R.layout.popwindow_listview_layout, null, false);// 引入窗口配置文件
		// 创建PopupWindow对象
		final PopupWindow pw = new PopupWindow(vPopupWindow, // 要显示的View
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
				400, // 高度
				true // 设置可以获得焦点
		);
		// 设置透明度
		vPopupWindow.setAlpha(1);
		mParams = RepairApplicationActivity.this.getWindow().getAttributes();
		mParams.alpha = 0.7f;
		RepairApplicationActivity.this.getWindow().setAttributes(mParams);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mParams.alpha = 1.0f;
				RepairApplicationActivity.this.getWindow().setAttributes(mParams);
			}
		});

		lv_popwindow = (ListView) vPopupWindow
				.findViewById(R.id.listView_popwindow);
		lv_popwindow.setAdapter(new BuildAdapter(
				RepairApplicationActivity.this, list));
		lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				home_name = list.get(position).getBulidName();
				home_id = list.get(position).getHomeNumeber();
				address = buid_name + unint_name + home_name;
				tv_selectAddress.setText(address);
				pw.dismiss();
				// Restores full opacity directly as well as through the dismiss listener; both set
				// the same value.
				mParams.alpha = 1.0f;
				RepairApplicationActivity.this.getWindow().setAttributes(
						mParams);

			}
		});

		// 设置窗口显示位置
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 监听触屏事件
		vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					mParams.alpha = 1.0f;
					RepairApplicationActivity.this.getWindow().setAttributes(
							mParams);
				}
				return false;
			}
		});

	}

	/**
	 * Second step of the address chain. Picking a unit stores its id and name, then requests the
	 * homes for the building chosen in the previous step together with this unit.
	 */
	@SuppressLint("NewApi")
	public void showUnintPopupWindow(Context context, View parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		final View vPopupWindow = layoutInflater.inflate(
				R.layout.popwindow_listview_layout, null, false);// 引入窗口配置文件
		// 创建PopupWindow对象
		final PopupWindow pw = new PopupWindow(vPopupWindow, // 要显示的View
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽度
				400, // 高度
				true // 设置可以获得焦点
		);
		// 设置透明度
		vPopupWindow.setAlpha(1);
		mParams = RepairApplicationActivity.this.getWindow().getAttributes();
		mParams.alpha = 0.7f;
		RepairApplicationActivity.this.getWindow().setAttributes(mParams);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mParams.alpha = 1.0f;
				RepairApplicationActivity.this.getWindow().setAttributes(mParams);
			}
		});

		lv_popwindow = (ListView) vPopupWindow
				.findViewById(R.id.listView_popwindow);
		lv_popwindow.setAdapter(new BuildAdapter(
				RepairApplicationActivity.this, list));
		lv_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In this list the unit's display name is stored in the node's building-name slot,
				// because the unit request fills nodes that way.
				unint_id = list.get(position).getUnintId();
				unint_name = list.get(position).getBulidName();
				pw.dismiss();
				mParams.alpha = 1.0f;
				RepairApplicationActivity.this.getWindow().setAttributes(
						mParams);

				getHometByAsyncHttpClientPost();
			}
		});

		// 设置窗口显示位置
		pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 监听触屏事件
		vPopupWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
					mParams.alpha = 1.0f;
					RepairApplicationActivity.this.getWindow().setAttributes(
							mParams);
				}
				return false;
			}
		});

	}

	/**
	 * Posts the project, building and unit ids. On code "1" it replaces list with home nodes
	 * (name, number_id) and opens the home popup. Any other code shows a toast and closes the
	 * activity. A non-200 status, a JSON error or a network failure is only logged.
	 */
	public void getHometByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty-api.example/interface/public/registered/common_number";
		final RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(
				RepairApplicationActivity.this, "select_project_id"));
		params.put("building_id", building_id);
		params.put("building_type", building_type);
		params.put("unit_floor_id", unint_id);

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {

				if (statusCode == 200) {
					String res = new String(body);
					// list is replaced before parsing, so a JSONException leaves it empty or
					// partly filled, and no popup opens.
					list = new ArrayList<Node>();
					try {
						JSONObject object1 = new JSONObject(res);
						if (object1.optString("code").equals("1")) {
							JSONArray namelist = object1.getJSONArray("data");
							for (int i = 0; i < namelist.length(); i++) {

								JSONObject item = namelist.getJSONObject(i);
								Node node = new Node();
								node.setBulidName(item.optString("name"));
								node.setHomeNumeber(item
										.optString("number_id"));
								list.add(node);
							}

							if (list != null)
								showHomePopupWindow(RepairApplicationActivity.this,
										view);
						} else {
							ToastUtil.showShortToast(RepairApplicationActivity.this,
									"数据获取失败");
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(body));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});

	}

	/**
	 * Posts the project and building ids. On code "1" it fills list with unit nodes (name,
	 * unit_floor_id) and opens the unit popup; any other code shows a toast and finishes the
	 * activity.
	 */
	public void getUnintByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty-api.example/interface/public/registered/common_unit_floor";
		final RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(
				RepairApplicationActivity.this, "select_project_id"));
		params.put("building_id", building_id);
		params.put("building_type", building_type);

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {

				if (statusCode == 200) {
					String res = new String(body);
					list = new ArrayList<Node>();
					try {
						JSONObject object1 = new JSONObject(res);
						if (object1.optString("code").equals("1")) {
							JSONArray namelist = object1.getJSONArray("data");
							for (int i = 0; i < namelist.length(); i++) {

								JSONObject item = namelist.getJSONObject(i);
								Node node = new Node();
								node.setBulidName(item.optString("name"));
								node.setUnintId(item
										.optString("unit_floor_id"));
								list.add(node);
							}

							if (list != null)
								showUnintPopupWindow(RepairApplicationActivity.this,
										view);
						}

						else {
							ToastUtil.showShortToast(RepairApplicationActivity.this,
									"数据获取失败");
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(body));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});

	}

	/**
	 * Posts the project id and fills list with building nodes (name, building_id, building_type)
	 * for the first popup. Unlike the unit and home requests, a code other than "1" produces no
	 * toast and leaves the activity open.
	 */
	public void getNameByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty-api.example/interface/public/registered/common_building";
		final RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(
				RepairApplicationActivity.this, "select_project_id"));

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {

				if (statusCode == 200) {
					String res = new String(body);
					list = new ArrayList<Node>();
					try {
						JSONObject object1 = new JSONObject(res);
						if (object1.optString("code").equals("1")) {
							JSONArray namelist = object1.getJSONArray("data");
							for (int i = 0; i < namelist.length(); i++) {

								JSONObject item = namelist.getJSONObject(i);
								Node node = new Node();
								node.setBulidName(item.optString("name"));
								node.setBulidId(item.optString("building_id"));
								node.setBulidType(item
										.optString("building_type"));

								list.add(node);
							}
							if (list != null)
								showPopupWindow(RepairApplicationActivity.this,
										view);
							else {
								ToastUtil.showShortToast(RepairApplicationActivity.this,
										"数据获取失败");
								finish();
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("++===" + new String(body));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});

	}

	/**
	 * Spinner callback: shows the chosen type's name and keeps its order id, which commit sends as
	 * repairtype.
	 */
	@Override
	public void onItemClick(int pos) {
		setHero(pos);
		id = ((Node) mAdapter.getItem(pos)).getOrderId();
	}

	private void setHero(int pos) {
		// Out-of-range positions leave the shown text unchanged.
		if (pos >= 0 && pos < mAdapter.getCount()) {
			String value = ((Node) mAdapter.getItem(pos)).getOrderType();

			tv_selectType.setText(value);

		}
	}

	/**
	 * Builds the submit request in one of two forms. If an address was picked in this session, it
	 * is saved to preferences for next time and its building, unit and home ids are sent.
	 * Otherwise the stored address text is sent with 0 for the three ids. A missing photo is sent
	 * as base "0".
	 */
	public void commintDataByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty-api.example/interface/public/registered/common_createRepair";
		final RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(address)) {
			PreferencesUtils.putSharePre(RepairApplicationActivity.this,
					"address", address);
			params.put("property_id", PreferencesUtils.getSharePreStr(
					RepairApplicationActivity.this, "property_id"));
			params.put(
					"project_id",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "select_project_id"));
			params.put("user_id",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "user_id"));
			params.put("username",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "name"));
			params.put("phone", et_phone.getText().toString());
			params.put("problem", et_ms.getText().toString());
			params.put("repairtype", id);
			// 得到压缩的图片
			if (TextUtils.isEmpty(img))
				params.put("base", "0");
			else
				params.put("base", img);
			params.put("type", "android");
			params.put("building_id", building_id);
			params.put("unit_floor_id", unint_id);
			params.put("number_id", home_id);

			params.put("address", address);
		} else {
			params.put("property_id", PreferencesUtils.getSharePreStr(
					RepairApplicationActivity.this, "property_id"));
			params.put(
					"project_id",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "select_project_id"));
			// 当前住户的用户ID
			params.put("user_id",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "user_id"));
			params.put("username",
					PreferencesUtils.getSharePreStr(
							RepairApplicationActivity.this, "name"));
			params.put("phone", et_phone.getText().toString());
			params.put("problem", et_ms.getText().toString());
			params.put("repairtype", id);
			// 得到压缩的图片
			if (TextUtils.isEmpty(img))
				params.put("base", "0");
			else
				params.put("base", img);
			params.put("type", "android");
			// The ids are sent as 0 because the stored address carries only text, not the ids.
			params.put("building_id", 0);
			params.put("unit_floor_id", 0);
			params.put("number_id", 0);

			params.put("address", PreferencesUtils.getSharePreStr(
					RepairApplicationActivity.this, "address"));
		}
		System.out.println("_____" + params);

		// Any parsed reply finishes the activity: code "1" shows the success toast, and any other
		// code shows the failure toast first. A JSON error keeps the activity open.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {

				if (statusCode == 200) {
					String res = new String(body);
					JSONObject obj;
					try {
						obj = new JSONObject(res);
						if (obj.optString("code").equals("1")) {
							ToastUtil.showShortToast(RepairApplicationActivity.this, "提交成功");
							finish();
						} else {
							ToastUtil.showShortToast(RepairApplicationActivity.this,
									"提交失败");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					System.out.println("++===" + new String(body));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				error.printStackTrace();
				// 无响应时body为null
				String res = body == null ? "" : new String(body);
				System.out.println("***********&&&" + res);
				ToastUtil.showShortToast(RepairApplicationActivity.this, "失败");
				Log.d("异常", "错误", error);
			}
		});

	}

	/**
	 * The only request that dismisses the loading fragment, and it does so in both callbacks. On
	 * code "1" it builds the repair-type adapter and spinner popup and registers this activity as
	 * the selection listener. Any other code shows a toast and finishes the activity.
	 */
	public void getDataByAsyncHttpClientPost() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://realty-api.example/interface/public/registered/common_repairType";
		final RequestParams params = new RequestParams();
		params.put("project_id", PreferencesUtils.getSharePreStr(
				RepairApplicationActivity.this, "select_project_id"));

		System.out.println("_____" + params);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				lf.dismiss();
				if (statusCode == 200) {
					// Later address requests assign new ArrayList objects to list rather than
					// changing this one, so the spinner adapter keeps the repair-type nodes.
					list = new ArrayList<Node>();
					String res = new String(body);
					JSONObject obj;
					try {
						obj = new JSONObject(res);

						if (obj.optString("code").equals("1")) {
							JSONArray namelist = obj.getJSONArray("data");
							for (int i = 0; i < namelist.length(); i++) {
								JSONObject item = namelist.getJSONObject(i);
								Node node = new Node();
								node.setOrderId(item.optString("id"));
								node.setOrderType(item.optString("typename"));

								list.add(node);
							}

							mAdapter = new CustemSpinerAdapter(
									RepairApplicationActivity.this, list);
							mAdapter.refreshData(list, 0);
							mSpinerPopWindow = new SpinerPopWindow(
									RepairApplicationActivity.this);
							mSpinerPopWindow.setAdatper(mAdapter);

							mSpinerPopWindow
									.setItemListener(RepairApplicationActivity.this);

						}
						else {
							ToastUtil.showShortToast(RepairApplicationActivity.this,
									"数据获取失败");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					System.out.println("++===" + new String(body));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body,
					Throwable error) {
				lf.dismiss();
				error.printStackTrace();
				Log.d("异常", "错误", error);
			}
		});
	}

	/**
	 * Gridview浮凸适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater listContainer;// 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			listContainer = LayoutInflater.from(context);
		}

		/**
		 * Matches the column count used in gridviewInit: 1 (the add cell) when bmp is empty,
		 * otherwise one cell per photo.
		 */
		@Override
		public int getCount() {
			return (bmp.size() < 1 ? (bmp.size() + 1) : bmp.size());
		}

		@Override
		public Object getItem(int position) {
			// Callers use only the position, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Captured for the delete listener, which runs later and needs this cell's index.
			final int sign = position;
			ViewHolder holder = null;
			// 自定义视图
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.item_published_grida, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell shows the add-picture icon and hides the delete button.
			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.bt.setVisibility(View.GONE);
				if (position == 1) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				holder.bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the same index from PhotoActivity.bitmap, bmp and drr, recycling
						// the bitmap before dropping it. img is cleared so a later submit sends
						// "0". Example: deleting the only photo empties all three lists, and the
						// rebuilt grid shows just the add cell.
						PhotoActivity.bitmap.remove(sign);
						bmp.get(sign).recycle();
						bmp.remove(sign);
						drr.remove(sign);
						img = null;
						gridviewInit();
					}
				});
			}

			return convertView;
		}

		/**
		 * Caches the image and delete-button views of an inflated cell.
		 */
		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}

	/**
	 * Full-screen chooser that shows itself as soon as it is constructed and offers three buttons:
	 * camera, gallery or cancel.
	 */
	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background is set so that outside touches, allowed just below, can close the popup
			// on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown before the buttons are wired. That is harmless, because the listeners are set
			// in this same main-thread call before any touch can be handled.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The camera result arrives under TAKE_PICTURE and then goes through the crop.
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The gallery pick returns a content URI under RESULT_LOAD_IMAGE, which is
					// then passed to the same crop step.
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}
}
