/*
 * Collects the registrant's school (agency) and optional department, then passes them on to
 * RegisterInfoActivity. A school comes either from AgencyRadioActivity (request code 1) or from
 * nearby places that PoiSearchController reports through success. The department picker (request
 * code 4) is given the current agency id, so choosing a different school clears any department
 * already chosen. goNext writes the choice into the bundle this screen was started with and
 * forwards that bundle. SubmitTask is a second path: it posts the school info to the server,
 * stores it in preferences, then opens the info screen and finishes this one.
 */
package com.lanvinex.miracle.ui.main.register;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.FiveParameter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.FiveParameterSingleActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.location.AgencyListener;
import com.lanvinex.miracle.util.location.PoiSearchController;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NearByAgencySelectDialog;

import java.util.List;
import java.util.TreeMap;

/**
 * Use to Register
 */
public class RegisterSchoolActivity extends BaseUMActivity implements View.OnClickListener, ViewInitializer, AgencyListener {
	private LoadingDialog loadingDialog;
	private TextView tvTitle, tvAgency, tvDepartment;
	private RelativeLayout rlAgency, rlDepartment;
	private Button btBack, btNext;
	private ImageView ivLocation;
	/**
	 * agencyId 0 means no school is chosen yet, and goNext refuses to continue; majorId -1 means
	 * no department, so nMajorID is left out of the forwarded extras.
	 */
	private int agencyId = 0, majorId = -1;
	private SubmitTask submitTask;
	private String agencyName, departmentName;
	/**
	 * Holds the extras this activity was started with; goNext adds to this same bundle and
	 * forwards it, so values from earlier registration steps travel on to the next screen.
	 */
	private Bundle extras;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_school_activity);
		overridePendingTransition(R.anim.register_transition_start_in, R.anim.register_transition_strat_out);
		extras = getIntent().getExtras();
		initViews();
	}

	@Override
	public void initViews() {
		loadingDialog = new LoadingDialog(this);
		tvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
		rlAgency = (RelativeLayout) findViewById(R.id.rl_agency_register);
		rlDepartment = (RelativeLayout) findViewById(R.id.rl_department_register);
		ivLocation = (ImageView) findViewById(R.id.iv_location_register);
		tvAgency = (TextView) findViewById(R.id.tv_agency_register);
		tvDepartment = (TextView) findViewById(R.id.tv_department_register);
		btBack = (Button) findViewById(R.id.bt_top_bar_back);
		btNext = (Button) findViewById(R.id.bt_register_next);
		tvTitle.setText(R.string.register_register);
		setListener();
	}

	@Override
	public void setListener() {
		btBack.setOnClickListener(this);
		rlAgency.setOnClickListener(this);
		rlDepartment.setOnClickListener(this);
		ivLocation.setOnClickListener(this);
		btNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
			case R.id.iv_location_register:
				// The dialog stays up while the nearby search runs and is cancelled in success
				// when the search reports back.
				loadingDialog.show();
				// This activity is passed as the AgencyListener, so the search result arrives in
				// success.
				new PoiSearchController(getApplicationContext(), this).start();
				break;
			case R.id.rl_agency_register:
				openAgencyPicker();
				break;
			case R.id.rl_department_register:
				openDepartmentPicker();
				break;
			case R.id.bt_register_next:
				goNext();
				break;
			default:
				break;
		}
	}

	private void goNext() {
		if (agencyId == 0) {
			ToastUtil.show(this, R.string.resume_school_hint);
			return;
		}
		// Ids are forwarded as strings under the same key names that SubmitTask posts to the
		// server.
		extras.putString("nAgencyID", String.valueOf(agencyId));
		if (majorId != -1) {
			extras.putString("nMajorID", String.valueOf(majorId));
		} else {
			// The bundle is reused between visits, so a department forwarded earlier must be
			// removed when none is chosen now; otherwise a stale nMajorID would reach the next
			// screen.
			extras.remove("nMajorID");
		}
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(RegisterSchoolActivity.this, RegisterInfoActivity.class);
		overridePendingTransition(R.anim.register_transition_start_in, R.anim.register_transition_strat_out);
		startActivity(intent);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so the back-specific exit animation replaces the default
		// one.
		overridePendingTransition(R.anim.top_back_transition_start_in, R.anim.top_back_transition_start_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers report through RESULT_OK with data; a cancelled picker leaves the current
		// choice unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 1) {
				Agency item = (Agency) data.getSerializableExtra("AGENCY");
				int tempId = item.getTempId();
				// The department is reset only when the school actually changes, because
				// departments belong to a school. For example, picking the same school again keeps
				// the chosen department.
				if (tempId != agencyId) {
					agencyName = item.getName();
					agencyId = tempId;
					tvAgency.setText(agencyName);
					majorId = -1;
					departmentName = "";
					tvDepartment.setText("");
				}
			}
			if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
				FiveParameter cityParameter = (FiveParameter) data.getSerializableExtra("mapItem");
				// An id of 0 is treated as no selection and is ignored.
				if (cityParameter != null && cityParameter.getId() != 0) {
					departmentName = cityParameter.getName();
					majorId = cityParameter.getId();
					tvDepartment.setText(departmentName);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openAgencyPicker() {
		Intent intent = new Intent();
		intent.setClass(this, AgencyRadioActivity.class);
		startActivityForResult(intent, 1);
	}

	private void openDepartmentPicker() {
		Intent intent = new Intent();
		intent.setClass(this, FiveParameterSingleActivity.class);
		Bundle bundle = new Bundle();
		// The picker receives agencyId to list that school's departments; this is 0 when no school
		// has been chosen yet.
		bundle.putInt("agencyid", agencyId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
	}

	private void submitSchoolInfo() {
		// Applies the same no-school guard as goNext before any request is sent.
		if (agencyId == 0) {
			ToastUtil.show(this, R.string.resume_school_hint);
			return;
		}
		// An unfinished earlier submit is cancelled, so only the newest request drives the dialog
		// and the navigation.
		if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED) {
			submitTask.cancel(true);
		}
		loadingDialog.show();
		submitTask = new SubmitTask();
		submitTask.execute();
	}

	private class SubmitTask extends AsyncTask<String, Void, Result<Object>> {

		@Override
		protected Result<Object> doInBackground(String... params) {
			// A TreeMap keeps the keys sorted before the map is handed to postSignedWithParams.
			TreeMap<String, String> map = new TreeMap<>();
			map.put("strAgencyName", agencyName);
			map.put("nAgencyID", String.valueOf(agencyId));
			if (majorId != 0) {
				map.put("nMajorID", String.valueOf(majorId));
				map.put("strDepartemt", departmentName);
			}
			String responseStr = NetClient.postSignedWithParams(RegisterSchoolActivity.this, "User.eituserinfo", map);
			return ResultParser.parseResult(responseStr);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			loadingDialog.dismiss();
			// nFlag 1 means success. The choice is saved before leaving, and finish() removes this
			// screen so Back does not return here.
			if (result.getnFlag() == 1) {
				saveRegisterInfo();
				Intent intent = new Intent();
				intent.setClass(RegisterSchoolActivity.this, RegisterInfoActivity.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.show(RegisterSchoolActivity.this, result.getStrError());
			}
			super.onPostExecute(result);
		}

	}

	private void saveRegisterInfo() {
		// Stores the ids and names under the NewMiracle preference keys; majorId may be -1 when no
		// department was chosen.
		MiraclePrefs.putInt(this, R.string.NewMiracle_nAgency, agencyId);
		MiraclePrefs.putInt(this, R.string.NewMiracle_nDepartment, majorId);
		MiraclePrefs.putString(this, R.string.NewMiracle_strAgencyName, agencyName);
		MiraclePrefs.putString(this, R.string.NewMiracle_strDepartemt, departmentName);
	}

	@Override
	public void success(String cityName, List<Agency> list) {
		// Closes the dialog opened by the location icon, whatever the search found.
		loadingDialog.cancel();
		// A null list only closes the dialog, and the current choice is kept.
		if (list == null){
			return;
		}
		new NearByAgencySelectDialog(this,new NearByAgencySelectDialog.OnSelectedListener(){

			@Override
			public void onSelected(Agency agency) {
				// Choosing a nearby school resets the department the same way the picker path
				// does, because the old department may not exist at the new school.
				agencyId = agency.getTempId();
				tvAgency.setText(agency.getName());
				majorId = -1;
				tvDepartment.setText("");
			}
		}).showByList(list);
	}
}
