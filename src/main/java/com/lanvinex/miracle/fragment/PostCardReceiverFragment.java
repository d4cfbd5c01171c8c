/*
 * Collects a postcard recipient's name, province, school, street address and phone number, then
 * opens the preview screen. Province, school and contact are picked in separate activities started
 * for a result with request codes 18, 1 and 19. onActivityResult copies each result into the views
 * and into provinceId and schoolId. A school can only be picked after a province, and changing the
 * province clears the school. submit checks the fields in a fixed order, writes them into the
 * arguments bundle and adds PostCardPreviewFragment on top of this screen.
 */
package com.lanvinex.miracle.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.SelectContactActivity;
import com.lanvinex.miracle.model.Contact;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.ui.base.BackPressListener;
import com.lanvinex.miracle.ui.base.SubBasicFragment;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.AreaRadioActivity;
import com.lanvinex.miracle.util.KeyboardUtils;
import com.lanvinex.miracle.util.PhoneUtils;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.EditTextUtil;

import java.io.Serializable;

public class PostCardReceiverFragment extends SubBasicFragment implements View.OnClickListener,BackPressListener {
	
	private EditText nameInput;
	private TextView provinceView;
	private TextView schoolView;
	private EditText addressInput;
	private EditText contactInput;
	private Button nextButton;
	
	/**
	 * Zero means no province has been picked yet. chooseSchool and submit both stop with a toast
	 * while it is 0, and only a returned Area sets it.
	 */
	private int provinceId = 0;
	/**
	 * Zero means no school has been picked. submit does not check it, so the preview can receive
	 * 0. It is reset to 0 whenever a different province is chosen.
	 */
	private int schoolId = 0;

	/**
	 * The given bundle becomes this fragment's arguments, and submit later adds the recipient
	 * fields to those arguments.
	 */
	public static PostCardReceiverFragment newInstance(Bundle bdl) {
		PostCardReceiverFragment f = new PostCardReceiverFragment();
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.post_card_recipients_info_fragment, container, false);
		rootView.setOnTouchListener(new ReceiverTouchListener(this));
		initViews();
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		onInitData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		nameInput = (EditText) rootView.findViewById(R.id.et_name);
		
		provinceView = (TextView) rootView.findViewById(R.id.tv_province);
		schoolView = (TextView) rootView.findViewById(R.id.tv_school);
		
		addressInput = (EditText) rootView.findViewById(R.id.et_address);
		contactInput = (EditText) rootView.findViewById(R.id.et_contact);
		
		nextButton = (Button) rootView.findViewById(R.id.bt_top_bar_right);
		nextButton.setText(R.string.next);
		nextButton.setVisibility(View.VISIBLE);
		
		TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
		titleTextView.setText(R.string.post_card_recipients);
		
		// ll_main has no case in onClick, so a tap on it reaches the default branch and does
		// nothing else.
		rootView.findViewById(R.id.ll_main).setOnClickListener(this);
		
		setListeners();
	}
	
	@Override
	public void onInitData() {
	}
	
	@Override
	public void setListeners() {
		nextButton.setOnClickListener(this);
		rootView.findViewById(R.id.rl_province).setOnClickListener(this);
		rootView.findViewById(R.id.rl_school).setOnClickListener(this);
		rootView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_contast).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_province:
			chooseProvince();
			break;
		case R.id.rl_school:
			chooseSchool();
			break;
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;

		case R.id.bt_top_bar_right:
			submit();
			break;
		case R.id.iv_contast:
			chooseContact();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds rather than replaces, so this fragment stays under the new one. addToBackStack lets
	 * Back pop the new fragment and show this screen again.
	 */
	public void addFragment(Fragment fragment, int containerViewId) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(containerViewId, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The school list is filtered by province, so provinceId travels as PRIOVICE_ID. The chosen
	 * Agency comes back under request code 1.
	 */
	private void chooseSchool() {
		if (provinceId == 0) {
			ToastUtil.showRes(context, R.string.error_post_card_recipients_province_null);
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AgencyRadioActivity.class);
			intent.putExtra("PRIOVICE_ID", provinceId);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * The picked Area comes back as AREA_PROVINCE under request code 18.
	 */
	private void chooseProvince() {
		Intent intent = new Intent(context, AreaRadioActivity.class);
		Bundle bundle = new Bundle();
		// only a province is picked, no city
		bundle.putBoolean("isJustChooseProVince", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, 18);
	}
	
	/**
	 * The picked Contact comes back as select_contact under request code 19.
	 */
	private void chooseContact(){
		Intent intent = new Intent();
		intent.setClass(context, SelectContactActivity.class);
		startActivityForResult(intent,19);
	}

	/**
	 * Only the first failing check shows its toast and marks its field. For example, with a name
	 * entered and provinceId 0, only the province error appears and the address is not checked.
	 * The phone format is tested only after the contact field is known to be non-empty.
	 */
	private void submit() {
		String name = nameInput.getText().toString().trim();
		String address = addressInput.getText().toString().trim();
		String contact = contactInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showRes(context, R.string.error_post_card_recipients_name_null);
			EditTextUtil.markInvalid(nameInput);
		}  else if (provinceId == 0) {
			ToastUtil.showRes(context, R.string.error_post_card_recipients_province_null);
			EditTextUtil.markInvalid(provinceView);
		}  else if (TextUtils.isEmpty(address)) {
			ToastUtil.showRes(context, R.string.error_post_card_recipients_address_detail_null);
			EditTextUtil.markInvalid(addressInput);
		}  else if (TextUtils.isEmpty(contact)) {
			ToastUtil.showRes(context, R.string.error_post_card_recipients_contast_null);
			EditTextUtil.markInvalid(contactInput);
		}  else if (!PhoneUtils.isPhoneNumber(contact)) {
			EditTextUtil.markInvalid(contactInput);
			ToastUtil.showRes(context, R.string.error_phonenum_format_not_right);
		}  else {
			Bundle args = arguments;
			// When arguments is null, nothing happens: there is no toast and no navigation.
			if (args != null) {
				args.putInt("post_province", provinceId);
				args.putInt("post_school", schoolId);
				args.putString("post_name", name);
				args.putString("post_address", address);
				args.putString("post_contact", contact);

				// The same bundle, now holding the recipient values, becomes the preview's
				// arguments. The keyboard is hidden after the preview is added.
				addFragment(PostCardPreviewFragment.newInstance(args), R.id.fm_post_card_content);
				KeyboardUtils.hideKeyboard(context, contactInput);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes: 1 school, 18 province, 19 contact
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// schoolId and the label change only when the returned id differs from the current
				// one. The text colour switches to the filled-in colour at the same time.
				if (requestCode == 1) {
					Agency ag = (Agency) data.getSerializableExtra("AGENCY");
					int newSid = ag.getTempId();
					if (newSid != schoolId){
						schoolId = newSid;
						schoolView.setText(ag.getName());
						schoolView.setTextColor(context.getResources().getColor(R.color.text_recipients_black));
					}
				}
			}
		}
		// Choosing a different province clears schoolId and the school label.
		if (requestCode == 18 && data != null && resultCode == Activity.RESULT_OK) {
			Area area = null;
			if (data.hasExtra("AREA_PROVINCE")) {
				area = (Area) data.getSerializableExtra("AREA_PROVINCE");
			}
			if (area != null) {
				// Example: with province 5 and school 12 chosen, picking province 7 sets schoolId
				// to 0 and blanks the school label. Picking province 5 again keeps school 12.
				if (area.getId() != provinceId) {
					schoolId = 0;
					schoolView.setText("");
				}
				provinceId = area.getId();
				provinceView.setText(area.getName());
				provinceView.setTextColor(context.getResources().getColor(R.color.text_recipients_black));
			}
		}
		
		if(requestCode == 19 && resultCode == Activity.RESULT_OK && data != null){
			if (data.hasExtra("select_contact")) {
				Serializable obj = data.getSerializableExtra("select_contact");
				// Any other object type is ignored. The mobile number is copied as it is and is
				// only checked by submit.
				if(obj instanceof Contact){
					Contact contact = (Contact)obj;
					contactInput.setText(contact.getStrMobile());
				}
					
			}
		}
		// The superclass still receives every result after this fragment has handled codes 1, 18
		// and 19.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDetach() {
		// Drops the view references when the fragment detaches. Any view access after this point
		// would find null.
		nameInput = null;
		provinceView = null;
		schoolView = null;
		addressInput = null;
		contactInput = null;
		nextButton = null;
		super.onDetach();
	}
}
