/*
 * Profile screen. It shows the stored avatar once at creation and the stored name and phone on
 * every resume. Taps go to the name, phone and password editors or to the system image picker. A
 * picked image is shown on screen and also sent as a URI string, under the key "drawable", in a
 * "TO_HOME" broadcast.
 */
package com.ralvotia.realty.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;
import com.ralvotia.realty.utils.ImageLouderRound;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料：头像、姓名、手机号、修改密码
 */
public class ModifiledActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to pick out the image picker's result.
	 */
	private static final int PICK_PHOTO = 1;
	private LinearLayout ll_back;
	private LinearLayout ll_photo;
	private LinearLayout ll_name;
	private LinearLayout ll_phone;
	private LinearLayout ll_pwd;
	private ImageView img_photo;
	private TextView tv_name;
	private TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifileddata_layout);
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改后返回时显示最新的姓名和手机号
		tv_name.setText(PreferencesUtils.getSharePreStr(this, "name"));
		// phone is read with getSharePreStr2 and name with getSharePreStr, the same way the
		// visitor form reads them.
		tv_phone.setText(PreferencesUtils.getSharePreStr2(this, "phone"));
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		ll_photo.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_pwd.setOnClickListener(this);
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.linearlayout_modifileddata_Back);
		ll_photo = (LinearLayout) findViewById(R.id.linearlayout_changePhoto);
		ll_name = (LinearLayout) findViewById(R.id.linarlayout_changeName);
		ll_phone = (LinearLayout) findViewById(R.id.linarlayout_changePhone);
		ll_pwd = (LinearLayout) findViewById(R.id.linarlayout_changePwd);
		img_photo = (ImageView) findViewById(R.id.imageView_modifiled_changePhoto);
		tv_name = (TextView) findViewById(R.id.textView_modifiledName);
		tv_phone = (TextView) findViewById(R.id.textView_modifiledPhone);
		// Read once in onCreate, unlike name and phone; a null or empty value leaves the layout's
		// default image.
		String headimgurl = PreferencesUtils.getSharePreStr(this, "headimgurl");
		if (!TextUtils.isEmpty(headimgurl)) {
			ImageLoader.getInstance().displayImage(headimgurl, img_photo,
					ImageLouderRound.imageLoaderOptions());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_modifileddata_Back:
			finish();
			break;
		case R.id.linearlayout_changePhoto:
			// 从相册选择头像
			Intent pick = new Intent(Intent.ACTION_PICK);
			// ACTION_PICK with an image MIME type lets any gallery app answer; the content URI it
			// picks comes back in onActivityResult.
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.linarlayout_changeName:
			// Plain starts with no result expected; onResume reads name and phone from preferences
			// again when the user returns.
			startActivity(new Intent(this, ChangeNameActivity.class));
			break;
		case R.id.linarlayout_changePhone:
			startActivity(new Intent(this, ChangePhoneActivity.class));
			break;
		case R.id.linarlayout_changePwd:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four checks are needed so that a cancelled pick, another request code, or a result
		// without a URI is ignored.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Uri uri = data.getData();
			ImageLoader.getInstance().displayImage(uri.toString(), img_photo,
					ImageLouderRound.imageLoaderOptions());
			// 通知首页侧边栏更换头像
			Intent intent = new Intent();
			intent.setAction("TO_HOME");
			Bundle mBundle = new Bundle();
			mBundle.putString("drawable", uri.toString());
			intent.putExtras(mBundle);
			// Sent as a global broadcast; receivers registered for TO_HOME read the "drawable"
			// extra as a URI string.
			sendBroadcast(intent);
		}
	}

}
