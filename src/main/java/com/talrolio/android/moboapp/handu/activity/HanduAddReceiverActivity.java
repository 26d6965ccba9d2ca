/*
 * A form for adding or editing a receiver: name, phone, address, and a province, city and district
 * picked from three linked spinners. initData reads the mode and, when editing, the existing
 * receiver from the intent extras; initViews reads both, so initData has to run first. Choosing a
 * province loads that province's cities from PCDUtils, and choosing a city loads its districts. On
 * confirm the input is checked, a fresh HanduReceiver is built and sent on a background thread
 * through HanduUtils. Success returns result code 2 and closes the screen; failure posts to a
 * handler that shows a network or server error dialog.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduReceiver;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.utils.NetWorkUtils;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.data.City;
import com.talrolio.android.moboapp.shop.data.District;
import com.talrolio.android.moboapp.shop.data.Province;
import com.talrolio.android.moboapp.shop.utils.PCDUtils;

import java.util.ArrayList;

public class HanduAddReceiverActivity extends ShopBaseActivity{

	/**
	 * Filled only when type is 1, from the "receiver" extra; its receiverId is copied into the
	 * edited record so the edit targets the same entry.
	 */
	HanduReceiver receiver;
	/**
	 * Stays 0 (add mode) when the intent has no extras bundle.
	 */
	int type = 0;// 0标识添加收货人，1表示修改收货人信息
	PCDUtils pcd;
	/**
	 * The three lists are replaced whenever a higher level changes; each adapter reads the field
	 * at call time, so a new adapter must be set after the list is swapped.
	 */
	ArrayList<Province> provinceList;
	ArrayList<City> cityList;
	ArrayList<District> districtList;
	/**
	 * These selections are what the confirm handler reads; they are null until chosen, and
	 * isInputLegal rejects null or an id of -1.
	 */
	Province currentProvince;
	City currentCity;
	District currentDistrict;// 当前省 市 县

	// 输入
	EditText nameInput;
	EditText telInput;
	EditText addressInput;
	Spinner provinceSpinner;
	Spinner citySpinner;
	Spinner districtSpinner;

	// 确定按钮
	Button okButton;

	/**
	 * Shown before each background save and dismissed when it finishes, whether it succeeds or
	 * fails.
	 */
	Dialog processDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			if (type == 1) {
				receiver = (HanduReceiver) bundle.getSerializable("receiver");
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.handu_addreceiver_activity);

		// 返回按钮
		final ImageView backButton = (ImageView) findViewById(R.id.handu_addreceiver_backbutton);
		// Down shows the pressed image, up clears it and closes the screen, and cancel only clears
		// it; returning true consumes every event, so the view never gets a click.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				// 当手从屏幕最底出抬起时执行
				case MotionEvent.ACTION_UP:
					// 回复图片
					backButton.setBackgroundDrawable(null);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}
		});
		// The button is a square 70/480 of the screen width, e.g. 70 px on a 480 px screen and 105
		// px on a 720 px screen.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		backButton.setPadding(5, 5, 5, 5);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);

		// 右侧占位按钮
		ImageView spaceButton = (ImageView) findViewById(R.id.handu_addreceiver_top_searchbutton);
		// Sized like the back button on the other side of the title bar.
		spaceButton.setLayoutParams(new LinearLayout.LayoutParams(
				screenWidth * 70 / 480, screenWidth * 70 / 480));
		spaceButton.setPadding(5, 5, 5, 5);
		spaceButton.setScaleType(ImageView.ScaleType.FIT_XY);

		processDialog = new ProgressDialog(this);
		processDialog.setTitle("正在处理...");

		/** 收货人信息 */
		TextView titleText = (TextView) findViewById(R.id.handu_addreceiver_top_title);
		if(type==0){
			titleText.setText("添加收货人信息");
		}else{
			titleText.setText("修改收货人信息");
		}
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_addreceiver_titlelayout);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 70 / 480));

		pcd = new PCDUtils(this);

		provinceSpinner = (Spinner) findViewById(R.id.handu_addreceiver_province);
		citySpinner = (Spinner) findViewById(R.id.handu_addreceiver_city);
		districtSpinner = (Spinner) findViewById(R.id.handu_addreceiver_district);
		// Each spinner is half the screen wide and an eighth of it high, e.g. 240 by 60 px on a
		// 480 px screen.
		provinceSpinner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2,
				screenWidth / 8));
		citySpinner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2,
				screenWidth / 8));
		districtSpinner.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2,
				screenWidth / 8));

		provinceList = pcd.getProvinces();
		// Entries are drawn by ProvinceAdapter, with position 0 in grey.
		provinceSpinner.setAdapter(new ProvinceAdapter());
		provinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// An edit's own province, chosen with its city before the spinner reports
						// it, keeps that city.
						if (provinceList.get(position) == currentProvince) {
							return;
						}
						// A new province clears the city choice and gives the city spinner a fresh
						// list; districts are reset when the city listener next reports a city.
						currentProvince = provinceList.get(position);
						currentCity = null;
						cityList = pcd.getCities(currentProvince.pid);
						citySpinner.setAdapter(new CityAdapter());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Compared by identity, so a city set during edit prefill is not reloaded and its
				// district list survives.
				if (cityList.get(position) == currentCity) {
					return;
				}
				// Clearing currentDistrict forces a new district pick, since the old one belonged
				// to another city.
				currentCity = cityList.get(position);
				currentDistrict = null;
				districtList = pcd.getDistricts(currentCity.cid);
				districtSpinner.setAdapter(new DistrictAdapter());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		districtSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// No identity check is needed here because nothing further depends on the
						// district.
						currentDistrict = districtList.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		nameInput = (EditText) findViewById(R.id.handu_addreceiver_nameInput);
		telInput = (EditText) findViewById(R.id.handu_addreceiver_telInput);
		addressInput = (EditText) findViewById(R.id.handu_addreceiver_addressInput);
		
		// Prefill matches the stored names against the loaded lists level by level: the province
		// first, then a city from that province's list, then a district from that city's list. If
		// a level finds no match, the lower levels are skipped because their list is still null.
		if (type == 1) {//修改收货人信息
			nameInput.setText(receiver.name);
			telInput.setText(receiver.tel);
			addressInput.setText(receiver.address);
			// 设置spinner
			if (receiver.province != null && provinceList != null && provinceList.size()>0) {
				for (int i = 0; i < provinceList.size(); i++) {
					if (receiver.province.equals(provinceList.get(i).pname)) {
						// currentProvince is set before setSelection so the province listener sees
						// the same object and returns early instead of clearing the city.
						currentProvince = provinceList.get(i);
						cityList = pcd.getCities(currentProvince.pid);
						citySpinner.setAdapter(new CityAdapter());
						provinceSpinner.setSelection(i, true);
						break;
					}
				}
			}
			if(receiver.city != null && cityList != null && cityList.size()>0){
				for(int i=0;i<cityList.size();i++){
					if(receiver.city.equals(cityList.get(i).cname)){
						// Same early-return setup as for the province: currentCity matches before
						// the city listener fires.
						currentCity = cityList.get(i);
						currentDistrict = null;
						districtList = pcd.getDistricts(currentCity.cid);
						districtSpinner.setAdapter(new DistrictAdapter());
						// A fresh city adapter is set again right before setSelection on it.
						citySpinner.setAdapter(new CityAdapter());
						citySpinner.setSelection(i, true);
						break;
					}
				}
			}
			if(receiver.district!=null && districtList!=null && districtList.size()>0){
				for(int i=0;i<districtList.size();i++){
					if(receiver.district.equals(districtList.get(i).dname)){
						// The district adapter is set again here before setSelection, so
						// districtList must already hold the matched city's districts.
						districtSpinner.setAdapter(new DistrictAdapter());
						districtSpinner.setSelection(i, true);
						currentDistrict = districtList.get(i);
						break;
					}
				}
			}
		}

		// Whether the click adds or edits follows type: 0 adds and any other value edits.
		okButton = (Button) findViewById(R.id.handu_addreceiver_next);
		okButton.setText("确 认");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On failure isInputLegal has already shown a toast, so nothing else happens here.
				if(isInputLegal()){
					if(type == 0){//添加收货人信息
						processDialog.show();
						final HanduReceiver newReceiver = new HanduReceiver();
						newReceiver.name = nameInput.getText().toString();
						newReceiver.address = addressInput.getText().toString();
						newReceiver.tel = telInput.getText().toString();
						// These dereferences depend on isInputLegal having rejected null
						// selections.
						newReceiver.province = currentProvince.pname;
						newReceiver.city = currentCity.cname;
						newReceiver.district = currentDistrict.dname;
						// The network call runs off the main thread, and a boolean from HanduUtils
						// selects the outcome.
						Thread thread = new Thread(){
							public void run() {
								super.run();
								boolean result = HanduUtils.getInstance().addReceiver(newReceiver);
								if (result) {
									processDialog.dismiss();
									// Result code 2 tells the caller a receiver was saved.
									setResult(2);
									finish();
								}else {
									processDialog.dismiss();
									// The error dialog is raised through the handler, not built
									// directly on this thread.
									showErrorDialogHandler.sendEmptyMessage(0);
								}
							};
						};
						thread.start();
					}else{//修改收货人信息
						processDialog.show();
						final HanduReceiver newReceiver = new HanduReceiver();
						// Only the id is carried over; every other field is taken from the current
						// inputs.
						newReceiver.receiverId = receiver.receiverId;
						newReceiver.name = nameInput.getText().toString();
						newReceiver.address = addressInput.getText().toString();
						newReceiver.tel = telInput.getText().toString();
						newReceiver.province = currentProvince.pname;
						newReceiver.city = currentCity.cname;
						newReceiver.district = currentDistrict.dname;
						Thread thread = new Thread(){
							public void run() {
								super.run();
								boolean result = HanduUtils.getInstance().editReceiver(newReceiver);
								if (result) {
									processDialog.dismiss();
									setResult(2);
									finish();
								}else {
									processDialog.dismiss();
									showErrorDialogHandler.sendEmptyMessage(0);
								}
							};
						};
						thread.start();
					}
				}
			}
		});
	}
	
	/**
	 * 判断输入是否合法
	 * */
	private boolean isInputLegal() {
		// Checks run in order and stop at the first failure, so the toast names only the first
		// problem found.
		boolean result = true;
		String alertStr = "";
		// The name must have 2 to 10 characters once spaces are removed, e.g. "Li Lei" becomes
		// "LiLei" with 5 and passes.
		if (nameInput.getText().toString() == null || 
				nameInput.getText().toString().replaceAll(" ", "").length() < 2 || 
				nameInput.getText().toString().replaceAll(" ", "").length() > 10) {
			alertStr = "请输入正确的收货人姓名";
			result = false;
		} else if (telInput.getText().toString() == null || 
				!isTelNum(telInput.getText().toString().trim())) {
			alertStr = "请输入正确的收货人电话号码";
			result = false;
		} else if (addressInput.getText().toString()==null ||
				addressInput.getText().toString().replaceAll(" ", "").length() < 4 ||
				addressInput.getText().toString().replaceAll(" ", "").length() > 60 ) {
			alertStr = "请输入正确的收货人地址";
			result = false;
		} else if (currentProvince == null || currentProvince.pid == -1) {
			alertStr = "请选择收货人所在省";
			result = false;
		} else if (currentCity == null || currentCity.cid == -1) {
			alertStr = "请选择收货人所在市";
			result = false;
		} else if (currentDistrict == null || currentDistrict.did == -1) {
			alertStr = "请选择收货人所在区县";
			result = false;
		}
		// One long toast carries the message picked above.
		if (!result) {
			Toast.makeText(HanduAddReceiverActivity.this, alertStr, Toast.LENGTH_LONG).show();
		}
		return result;
	}
	
	/**
	 * 判断输入电话是否合法
	 * */
	private boolean isTelNum(String telNum){
		// Only the first character and the length are checked: a leading 1 needs exactly 11
		// characters, a leading 0 needs 10 to 12, and anything else needs 7 or 8. For example,
		// "13800000000" passes, "1234567" fails, and an empty string fails with length 0.
		boolean result = true;
		if (telNum.startsWith("1")) {
			if(telNum.length()!=11){
				result = false;
			}
		}else if(telNum.startsWith("0")){
			if (telNum.length()>=10 && telNum.length()<=12) {
				result = true;
			}else{
				result = false;
			}
		}else {
			if (telNum.length()>=7 && telNum.length()<=8) {
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Each getView builds a new TextView and ignores convertView; the first entry is grey and the
	 * rest black, and the item id is simply the position.
	 */
	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(HanduAddReceiverActivity.this);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, screenWidth / 8));
			tv.setTextSize(16);
			tv.setPadding(25, 0, 0, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(provinceList.get(position).pname);
			return tv;
		}

	}

	/**
	 * Same layout rules as ProvinceAdapter, reading cityList and cname.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(HanduAddReceiverActivity.this);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, screenWidth / 8));
			tv.setTextSize(16);
			tv.setPadding(25, 0, 0, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(cityList.get(position).cname);
			return tv;
		}

	}

	/**
	 * Same layout rules as ProvinceAdapter, reading districtList and dname.
	 */
	private class DistrictAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return districtList.size();
		}

		@Override
		public Object getItem(int position) {
			return districtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(HanduAddReceiverActivity.this);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, screenWidth / 8));
			tv.setTextSize(16);
			tv.setPadding(25, 0, 0, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(districtList.get(position).dname);
			return tv;
		}

	}
	
	/**
	 * The message content is ignored; each message shows one dialog.
	 */
	Handler showErrorDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NetWorkUtils nwu = new NetWorkUtils(HanduAddReceiverActivity.this);
			// If the network is up, the failure is reported as a server error; otherwise as a
			// network error.
			if (nwu.getNetWorkStatus()) {
				// 服务器检测错误
				new AlertDialog.Builder(HanduAddReceiverActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.server_errormessage)).show();
			} else {
				new AlertDialog.Builder(HanduAddReceiverActivity.this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(
								getResources().getString(
										R.string.net_errormessage)).show();
			}
		};
	};
	
}
