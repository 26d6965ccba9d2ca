/*
 * Collects a delivery address and hands it on to order confirmation. Three spinners cascade:
 * choosing a province reloads the city list from PCDUtils, and choosing a city reloads the
 * district list and fills the postcode. The current selections are kept in the currentProvince,
 * currentCity and currentDistrict fields, and the lists that back the adapters are fields too. The
 * next button runs checkInputs. Only when that returns an empty string does it build a
 * CustomerInfo from the text fields and selections and start ConfirmOrderActivity with it, the
 * incoming "from" value and, in a "buy" flow, the item from the launching intent.
 */
package com.talrolio.android.moboapp.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.City;
import com.talrolio.android.moboapp.shop.data.CustomerInfo;
import com.talrolio.android.moboapp.shop.data.District;
import com.talrolio.android.moboapp.shop.data.Item;
import com.talrolio.android.moboapp.shop.data.Province;
import com.talrolio.android.moboapp.shop.utils.PCDUtils;

import java.util.ArrayList;
import java.util.Date;

public class AddCustomerInfoActivity extends ShopBaseActivity {
	Spinner provinceSpinner, citySpinner, districtSpinner;
	EditText nameInput, telInput, addressInput,postInput;
	PCDUtils pcd;
	String from;// 确定是立即购买的，还是购物车购买的
	Item item;// 如果是立即购买，则包含该商品的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void initData() {
		super.initData();

	}

	protected void initViews() {
		super.initViews();
		setContentView(R.layout.shop_add_customer_info_activity);

		// The launching intent must carry a "from" extra; only the value "buy" makes this screen
		// read, and later forward, a serialized "item".
		from = getIntent().getExtras().getString("from");
		if (from.equals("buy")) {
			item = (Item) getIntent().getExtras().getSerializable("item");
		}

		// One PCDUtils instance serves all three spinners, so every list below comes from the same
		// source.
		pcd = new PCDUtils(this);

		provinceSpinner = (Spinner) findViewById(R.id.shop_addcustomerinfo_province);
		citySpinner = (Spinner) findViewById(R.id.shop_addcustomerinfo_city);
		districtSpinner = (Spinner) findViewById(R.id.shop_addcustomerinfo_district);

		// The province list is loaded once; the city and district lists are replaced on every
		// selection made above them.
		provinceList = pcd.getProvinces();
		provinceSpinner.setAdapter(new ProvinceAdapter());
		provinceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The previous city is cleared at once, so if the new city list yields no
						// selection, checkInputs still sees no city and rejects the form instead
						// of sending a city from the former province.
						currentProvince = provinceList.get(position);
						currentCity = null;
						cityList = pcd.getCities(currentProvince.pid);
						citySpinner.setAdapter(new CityAdapter());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Date dt1 = new Date();
				long time1 = dt1.getTime();
				
				// Same reset one level down: a district chosen under the old city is dropped
				// before the district list for currentCity.cid is loaded.
				currentCity = cityList.get(position);
				currentDistrict = null;
				districtList = pcd.getDistricts(currentCity.cid);
				districtSpinner.setAdapter(new DistrictAdapter());
				
				// The first city entry leaves the postcode field alone. Any other choice copies
				// the city's code into it and replaces whatever the user typed, though the user
				// can still edit it before pressing next.
				if (position > 0){
					postInput.setText(currentCity.code);
				}
				
				Date dt2 = new Date();
				long time2 = dt2.getTime();
				long time = time2-time1;
				Toast.makeText(AddCustomerInfoActivity.this,"spending time:"+String.valueOf(time)+"", Toast.LENGTH_LONG).show();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		districtSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Only the field is updated here; checkInputs judges later whether the
						// chosen district is valid, from its did.
						currentDistrict = districtList.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		nameInput = (EditText) findViewById(R.id.shop_addcustomerinfo_nameInput);
		telInput = (EditText) findViewById(R.id.shop_addcustomerinfo_telInput);
		addressInput = (EditText) findViewById(R.id.shop_addcustomerinfo_addressInput);
		postInput = (EditText) findViewById(R.id.shop_addcustomerinfo_postInput);

		Button nextButton = (Button) findViewById(R.id.shop_addcustomerinfo_next);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String message = checkInputs();
				// checkInputs reports success with an empty string, so any non-empty text is a
				// message to show.
				if (message.equals("")) {
					Intent intent = new Intent(AddCustomerInfoActivity.this,
							ConfirmOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", from);
					// The item is forwarded only in the "buy" flow, mirroring how it was read at
					// the start; other flows pass just "from" and the customer info.
					if (from.equals("buy")) {
						bundle.putSerializable("item", item);
					}
					CustomerInfo ci = new CustomerInfo();
					ci.name = nameInput.getText().toString();
					ci.tel = telInput.getText().toString();
					ci.address = addressInput.getText().toString();
					ci.code = postInput.getText().toString();
					// The region objects are taken from the spinner selections rather than from
					// text, so they are exactly the entries PCDUtils returned.
					ci.province = currentProvince;
					ci.city = currentCity;
					ci.district = currentDistrict;
					bundle.putSerializable("customerinfo", ci);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(AddCustomerInfoActivity.this, message,
							Toast.LENGTH_LONG).show();
				}

			}

		});

		final ImageView backButton = (ImageView) findViewById(R.id.shop_addcustomerinfo_top_backbutton);
		final ImageView cartButton = (ImageView) findViewById(R.id.shop_addcustomerinfo_top_cartbutton);
		// Returning true consumes the whole gesture. ACTION_DOWN shows the pressed background,
		// ACTION_UP clears it and then opens the cart, and ACTION_CANCEL clears it without
		// navigating.
		cartButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cartButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					cartButton.setBackgroundDrawable(null);
					Intent intent = new Intent();
					intent.setClass(AddCustomerInfoActivity.this,
							CartActivity.class);
					startActivity(intent);
					break;
				case MotionEvent.ACTION_CANCEL:
					cartButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}

		});

		// Same press feedback as the cart button, but releasing closes this screen instead of
		// opening another.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					backButton
							.setBackgroundResource(R.drawable.comment_top_backbutton_back);
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundDrawable(null);
					AddCustomerInfoActivity.this.finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					backButton.setBackgroundDrawable(null);
					break;
				}
				return true;
			}

		});
	}

	/**
	 * Checks the fields in a fixed order: name, phone, region, address, postcode. It returns the
	 * message for the first failure and moves focus to that field, except for the region, where no
	 * single field gets focus; an empty string means every check passed. The limits count
	 * characters only: a name needs at least 2, a phone at least 7, an address at least 4, and a
	 * postcode exactly 5 or 6, so "12345" passes and "1234567" fails.
	 */
	private String checkInputs() {
		String result = new String();
		// 检查收货人姓名输入是否合法
		boolean isNameLegal = false;
		if (nameInput.getText().toString() != null
				&& nameInput.getText().toString().length() > 1) {
			isNameLegal = true;
		}
		if (!isNameLegal) {
			result = "请输入收货人姓名";
			nameInput.requestFocus();
			return result;
		}

		// 检查电话输入是否合法
		boolean isTelLegal = false;
		if (telInput.getText().toString() != null
				&& telInput.getText().toString().length() > 6) {
			isTelLegal = true;
		}
		if (!isTelLegal) {
			result = "请输入正确的电话号码";
			telInput.requestFocus();
			return result;
		}

		// 检查PCD是否合法
		boolean isPCDLegal = false;
		// A region level counts as chosen only when its selection exists and its id is not -1; all
		// three levels must pass.
		if (currentProvince != null && currentProvince.pid != -1
				&& currentCity != null && currentCity.cid != -1
				&& currentDistrict != null && currentDistrict.did != -1) {
			isPCDLegal = true;
		}
		if (!isPCDLegal) {
			result = "请选择所在省市区";
			return result;
		}

		// 检查地址从输入是否合法
		boolean isAddressLegal = false;
		if (addressInput.getText().toString() != null
				&& addressInput.getText().toString().length() > 3) {
			isAddressLegal = true;
		}
		if (!isAddressLegal) {
			result = "请输入详细地址";
			addressInput.requestFocus();
			return result;
		}

		// 检查邮编输入是否合法
		boolean isPostLegal = false;
		if (postInput.getText().toString() != null
				&& (postInput.getText().toString().length() == 5 || postInput
						.getText().toString().length() == 6)) {
			isPostLegal = true;
		}
		if (!isPostLegal) {
			result = "请输入正确的邮编";
			postInput.requestFocus();
			return result;
		}

		return result;
	}

	/**
	 * Backs ProvinceAdapter and is also read by index in the province listener, so both see the
	 * same positions.
	 */
	ArrayList<Province> provinceList;

	/**
	 * Each adapter in this class builds a fresh TextView on every call without reusing
	 * convertView. It draws position 0 in gray and every other entry in black, and uses the
	 * position as the item id.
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
			TextView tv = new TextView(AddCustomerInfoActivity.this);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(provinceList.get(position).pname);
			return tv;

		}

	}

	Province currentProvince;
	/**
	 * Replaced on every province selection; a new CityAdapter is set each time so the spinner
	 * reads the new list.
	 */
	ArrayList<City> cityList;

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
			TextView tv = new TextView(AddCustomerInfoActivity.this);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(cityList.get(position).cname);
			return tv;

		}

	}

	City currentCity;
	/**
	 * Replaced on every city selection, together with a new DistrictAdapter.
	 */
	ArrayList<District> districtList;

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
			TextView tv = new TextView(AddCustomerInfoActivity.this);
			if (position == 0) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(districtList.get(position).dname);
			return tv;

		}

	}

	District currentDistrict;

}
