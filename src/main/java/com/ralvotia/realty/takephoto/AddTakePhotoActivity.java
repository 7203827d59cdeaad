/*
 * Repair-report screen: the user writes a description and may attach one photo, taken with the
 * camera or picked from the gallery. onActivityResult decodes the photo and scales it down so its
 * longer side is at most 480 pixels. It then PNG-encodes the photo and keeps the Base64 text in
 * img. Submitting posts the user id, the trimmed description and that text, or "0" when no photo
 * was attached. A reply with code "1" closes the screen.
 */
package com.ralvotia.realty.takephoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.NetUtils;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTakePhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes matched in onActivityResult to tell the camera result from the gallery result.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private LinearLayout ll_back;
	private EditText et_describe;
	private ImageView img_photo;
	private TextView tv_commit;
	/**
	 * Base64 PNG of the latest photo; it stays null until a photo is chosen, and each new photo
	 * replaces it.
	 */
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtakephoto_layout);
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_addtakePhotoBack);
		et_describe = (EditText) findViewById(R.id.editText_addtakePhoto);
		img_photo = (ImageView) findViewById(R.id.imageView_takePhoto);
		tv_commit = (TextView) findViewById(R.id.textView_commit_takePhoto);
		ll_back.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_addtakePhotoBack:
			finish();
			break;
		case R.id.imageView_takePhoto:
			// 拍照或从相册选择
			new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Without EXTRA_OUTPUT the camera returns only a small thumbnail
								// in the "data" extra, which is what onActivityResult reads.
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
							} else {
								startActivityForResult(new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
							}
						}
					}).show();
			break;
		case R.id.textView_commit_takePhoto:
			if (!NetUtils.isConnected(this)) {
				ToastUtil.showShortToast(this, "网络状态不好，请稍后");
			} else if (TextUtils.isEmpty(et_describe.getText().toString().trim())) {
				ToastUtil.showShortToast(this, "请完善信息");
			} else {
				ToastUtil.showShortToast(this, "请稍等。。。");
				commintByAsyncHttpClientPost();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the previous photo and img untouched.
		if (resultCode != RESULT_OK || data == null)
			return;
		Bitmap photo = null;
		// Any decode or stream error is printed and leaves photo null, which the check below turns
		// into a no-op.
		try {
			if (requestCode == TAKE_PICTURE && data.getExtras() != null) {
				photo = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == RESULT_LOAD_IMAGE && data.getData() != null) {
				Uri uri = data.getData();
				InputStream in = getContentResolver().openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (photo == null)
			return;
		// 压缩到480以内，转Base64
		if (photo.getWidth() > 480 || photo.getHeight() > 480) {
			// Scales by the longer side: a 1200x900 image gives a scale of 0.4 and becomes
			// 480x360. Math.max(1, ...) stops a very thin image from collapsing to zero width or
			// height.
			float scale = 480f / Math.max(photo.getWidth(), photo.getHeight());
			photo = Bitmap.createScaledBitmap(photo, Math.max(1, (int) (photo.getWidth() * scale)),
					Math.max(1, (int) (photo.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality value 60.
		photo.compress(Bitmap.CompressFormat.PNG, 60, baos);
		// Base64.DEFAULT inserts line breaks every 76 characters, and they are part of the posted
		// text.
		img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		img_photo.setImageBitmap(photo);
	}

	public void commintByAsyncHttpClientPost() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.realty.example/interface/public/Maintain/addmaintain";
		RequestParams params = new RequestParams();
		params.put("userid", PreferencesUtils.getSharePreStr(this, "user_id"));
		params.put("problem", et_describe.getText().toString().trim());
		// 没有图片传0
		if (TextUtils.isEmpty(img))
			params.put("base", "0");
		else
			params.put("base", img);
		// Only a 200 reply with code "1" closes the screen; a reply that is not JSON shows no
		// toast, unlike a failure.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						if (object.optString("code").equals("1")) {
							ToastUtil.showShortToast(AddTakePhotoActivity.this, "提交成功");
							finish();
						} else {
							ToastUtil.showShortToast(AddTakePhotoActivity.this, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx replies end here with a failure toast. img is kept,
				// so submitting again resends the same photo.
				ToastUtil.showShortToast(AddTakePhotoActivity.this, "提交失败");
				Log.d("异常", "错误", error);
			}
		});
	}
}
