/*
 * Collects a postcard recipient's name, province, school, street address and phone number on one
 * form. The province, school and phone fields are filled by picker activities started for a
 * result, and onActivityResult writes their answers back into the fields and into nProvinceID and
 * nSchoolID. A school can be picked only after a province, and picking a different province clears
 * the school. Pressing next checks the fields in a fixed order and stops at the first failure,
 * showing a toast and shaking the field. When every check passes, it copies the values into the
 * inherited mBundle and pushes the preview fragment onto the back stack.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.SelectContactActivity;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Contact;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.ui.main.filter.AreaRadioActivity;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;

import java.io.Serializable;

/**
 * 描述：确认收件人信息
 */
public class PostCardReceiverFragment extends SubBasicFragment implements View.OnClickListener,
        ViewInitializer {

    private Button btRight;
    private EditText etName;
    private TextView tvProvince;
    private TextView tvSchool;
    private EditText etAddress;
    private EditText etPhone;

    /**
     * A value of 0 means no province is chosen yet; both next and selectAgency refuse to go on
     * while it is 0.
     */
    private int nProvinceID = 0;
    /**
     * Stays 0 until a school is picked and goes back to 0 when the province changes; next never
     * checks it, so 0 can be sent on to the preview.
     */
    private int nSchoolID = 0;
    /**
     * The bundle becomes the fragment's arguments, so the framework restores it when the fragment
     * is recreated.
     */
    public static PostCardReceiverFragment getInstance(Bundle bundle) {
        PostCardReceiverFragment pcrpi = new PostCardReceiverFragment();
        pcrpi.setArguments(bundle);
        return pcrpi;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.post_card_recipients_info_fragment, container, false);
        // Returning true takes every touch on the root view. Screens are pushed with add rather
        // than replace, so without this, touches would fall through to the fragment lying
        // underneath.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        etName = (EditText) contentView.findViewById(R.id.et_name);
        tvProvince = (TextView) contentView.findViewById(R.id.tv_province);
        tvSchool = (TextView) contentView.findViewById(R.id.tv_school);
        etAddress = (EditText) contentView.findViewById(R.id.et_address);
        etPhone = (EditText) contentView.findViewById(R.id.et_contact);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        btRight.setText(R.string.next);
        btRight.setVisibility(View.VISIBLE);

        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.post_card_recipients);
        // The ll_main id has no case in onClick and falls into default, so this listener only
        // takes clicks on the layout background.
        contentView.findViewById(R.id.ll_main).setOnClickListener(this);
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.post_card_select_contacts));
    }

    @Override
    public void setListener() {
        btRight.setOnClickListener(this);
        contentView.findViewById(R.id.rl_province).setOnClickListener(this);
        contentView.findViewById(R.id.rl_school).setOnClickListener(this);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        contentView.findViewById(R.id.iv_contast).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each clickable id leads to one action; ids with no case, such as ll_main, are ignored.
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;

            case R.id.bt_top_bar_right:
                next();
                break;

            case R.id.rl_province:
                startAreaFilter();
                break;

            case R.id.rl_school:
                selectAgency();
                break;

            case R.id.iv_contast:
                startSelectContact();
                break;

            default:
                break;
        }
    }

    /**
     * 压栈显示下一个界面
     *
     * @param fragment
     * @param id 容器id
     */
    @Override
    public void addFragment(Fragment fragment, int id) {
        // Using add keeps this form's view alive underneath, and addToBackStack(null) lets Back
        // pop to the form with its entered values still in place.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(id, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 选择学校
     */
    private void selectAgency() {
        // The province ID is sent to the school picker as "PRIOVICE_ID", so a school cannot be
        // chosen until a province exists.
        if (nProvinceID == 0) {
            ToastUtil.show(mContext,R.string.error_post_card_recipients_province_null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), AgencyRadioActivity.class);
        intent.putExtra("PRIOVICE_ID", nProvinceID);
        // Request code 1 is matched in onActivityResult to read the "AGENCY" extra.
        startActivityForResult(intent, 1);
    }

    private void startAreaFilter() {
        Intent intent = new Intent(mContext,AreaRadioActivity.class);
        Bundle bundle = new Bundle();
        // This flag asks the area picker for a province only; request code 18 is handled in
        // onActivityResult.
        bundle.putBoolean("isJustChooseProVince",true);
        intent.putExtras(bundle);
        startActivityForResult(intent,18);
    }

    private void  startSelectContact(){
        Intent intent =  new Intent();
        intent.setClass(mContext,SelectContactActivity.class);
        // Request code 19 returns a Contact whose mobile number fills the phone field.
        startActivityForResult(intent,19);
    }


    /**
     * 下一步
     */
    private void next() {
        // Values are trimmed, so input made only of spaces counts as empty in the checks below.
        String strName = etName.getText().toString().trim();
        String strAddress = etAddress.getText().toString().trim();
        String strPhone = etPhone.getText().toString().trim();

        // The checks run in order: name, province, address, phone present, phone format. Only the
        // first failing field is reported.
        if (TextUtils.isEmpty(strName)) {
            ToastUtil.show(mContext, R.string.error_post_card_recipients_name_null);
            ViewShakeUtil.shake(etName);
            return;
        }
        if (nProvinceID == 0) {
            ToastUtil.show(mContext,R.string.error_post_card_recipients_province_null);
            ViewShakeUtil.shake(tvProvince);
            return;
        }

        if (TextUtils.isEmpty(strAddress)) {
            ToastUtil.show(mContext, R.string.error_post_card_recipients_address_detail_null);
            ViewShakeUtil.shake(etAddress);
            return;
        }
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(mContext, R.string.error_post_card_recipients_contast_null);
            ViewShakeUtil.shake(etPhone);
            return;
        }
        if (!PhoneNumberValidator.isValid(strPhone)) {
            ViewShakeUtil.shake(etPhone);
            ToastUtil.show(mContext, R.string.error_phonenum_format_not_right);
            return;
        }

        // If mBundle is null, next returns quietly even though all checks passed, and no preview
        // is shown.
        if (mBundle == null) {
            return;
        }
        // These keys carry the form to the preview fragment through the shared bundle.
        mBundle.putInt("post_province", nProvinceID);
        mBundle.putInt("post_school", nSchoolID);
        mBundle.putString("post_name", strName);
        mBundle.putString("post_address", strAddress);
        mBundle.putString("post_contact", strPhone);

        addFragment(PostCardPreviewFragment.getInstance(mBundle), R.id.fm_post_card_content);
        KeyboardUtil.hideSoftInput(mContext,etPhone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers with RESULT_OK and a non-null Intent are read. Cancelled pickers change
        // nothing and go straight to super.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                if (requestCode == 1) {
                    Agency agency = (Agency) data.getSerializableExtra("AGENCY");
                    int schoolID = agency.getTempId();
                    // The school text and colour are updated only when the picked temp ID differs
                    // from the stored one.
                    if (schoolID != nSchoolID) {
                        nSchoolID = schoolID;
                        tvSchool.setText(agency.getName());
                        tvSchool.setTextColor(mContext.getResources().getColor(R.color.text_recipients_black));
                    }
                }
                if(requestCode ==18 && data!=null){
                    Area area = null;
                    if(resultCode == Activity.RESULT_OK){
                        if (data.hasExtra("AREA_PROVINCE")) {
                            area= (Area) data.getSerializableExtra("AREA_PROVINCE");
                        }
                        if(area!=null){
                            //保存省份选择结果
                            if (area.getId() != nProvinceID) {
                                // Picking a different province clears the school. For example,
                                // with province 3 and school 12, picking province 5 sets the
                                // school to 0 with blank text. Picking province 3 again keeps
                                // school 12.
                                nSchoolID = 0;
                                tvSchool.setText("");
                            }
                            nProvinceID = area.getId();
                            tvProvince.setText(area.getName());
                            // The darker text colour marks a field that now holds a chosen value.
                            tvProvince.setTextColor(mContext.getResources().getColor(R.color.text_recipients_black));
                        }
                    }
                }
                if(requestCode == 19 && resultCode == Activity.RESULT_OK){
                    if(data!=null && data.hasExtra("select_contact")){
                        Serializable serializable = data.getSerializableExtra("select_contact");
                        if(serializable instanceof Contact){
                            Contact contact = (Contact) serializable;
                            // Only the phone field is filled from the contact; the name field is
                            // left as it is.
                            etPhone.setText(contact.getStrMobile());
                        }
                    }
                }
            }
        }
        // Super is called for every result, whether or not this method handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        // View references are dropped on detach so the fragment no longer holds views from its old
        // layout.
        etName = null;
        tvProvince = null;
        tvSchool = null;
        etAddress = null;
        etPhone = null;
        btRight = null;
        super.onDetach();
    }
}
