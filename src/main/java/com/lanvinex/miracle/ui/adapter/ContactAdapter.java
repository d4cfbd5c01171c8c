/*
 * Binds contact rows, deciding per row whether to show a section header and an add zone, and then
 * how the contact itself appears. bindView sets header and add-zone visibility from listType and
 * the position, then bindContent fills name, photo and school and picks the action. Contacts in
 * state 2 get an SMS invite link; others get an add icon that, in state 0, sends a follow request
 * through FollowUserHelper. The click listeners capture the bound contact, so a successful follow
 * records state 1 on it for later rebinds.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.sql.model.Contact;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;

import java.util.List;

public class ContactAdapter extends CommonAdapter {

    /**
     * 0 means a header on the first row and an add zone on the last. Any other value also puts an
     * add zone at position listType - 1, and 1 puts one on the first row itself.
     */
    private int listType;

    private String logTag = "ContactAdapter";
    private TextView tvAgency;
    private RelativeLayout addZoneLayout;
    private RelativeLayout headLayout;
    private ImageView ivAddContact;
    /**
     * Rebuilt on each add-icon click from the clicked contact.
     */
    private User user;
    private TextView tvAddContact;

    @Override
    public void convertView(CommonViewHolder holder, Object o, int position) {
        bindView(holder, (Contact) o, position);
    }

    public ContactAdapter(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void bindView(CommonViewHolder holder, Contact contact, final int position) {

        addZoneLayout = (RelativeLayout) holder.getView(R.id.add_zone_layout);
        headLayout = (RelativeLayout) holder.getView(R.id.head_id);
        ivAddContact = (ImageView) holder.getView(R.id.iv_add_contact);
        tvAddContact = (TextView) holder.getView(R.id.tv_add_contact);
        tvAgency = (TextView) holder.getView(R.id.tv_agency);

        // Both are hidden first because rows are recycled and would otherwise keep the visibility
        // left by the contact last bound to them.
        headLayout.setVisibility(View.GONE);
        addZoneLayout.setVisibility(View.GONE);

        // header on the first row, add zone on the last row of a section
        if (listType == 0) {
            if (position == 0) {
                headLayout.setVisibility(View.VISIBLE);
            } else if (position == datas.size() - 1) {
                addZoneLayout.setVisibility(View.VISIBLE);
            } else {
                headLayout.setVisibility(View.GONE);
                addZoneLayout.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            headLayout.setVisibility(View.VISIBLE);
            if (listType == 1) {
                addZoneLayout.setVisibility(View.VISIBLE);
            }
        } else if (position == listType - 1) {
            // Example with listType 3 and five rows: row 0 gets the header, rows 2 and 4 get add
            // zones, and rows 1 and 3 get neither.
            addZoneLayout.setVisibility(View.VISIBLE);
        } else if (position == datas.size() - 1) {
            addZoneLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
            addZoneLayout.setVisibility(View.GONE);
        }

        bindContent(holder, contact, position);
    }

    public void bindContent(CommonViewHolder holder, final Contact contact, int position){

        // Each bind starts from the state-2 defaults, because a recycled row may still carry the
        // previous contact's icon, link and school visibility.
        tvAddContact.setVisibility(View.VISIBLE);
        ivAddContact.setVisibility(View.GONE);
        tvAgency.setVisibility(View.VISIBLE);
        // The placeholder photo is set first; contacts not in state 2 then load their own photo
        // over it.
        holder.setImageResource(R.id.img_user_photo, R.drawable.icon_surface_loading);
        holder.setText(R.id.tv_agency, contact.getSchool());

        if(contact.getState() != 2){
            holder.setPhotoUrl(R.id.img_user_photo, contact.getPhoto());
            holder.setText(R.id.tv_agency, contact.getSchool());
            // Shown as the name followed by the nickname in parentheses, e.g. Ann(annie).
            holder.setText(R.id.tv_user_name, contact.getName() + "(" + contact.getNickname() +")");

            tvAddContact.setVisibility(View.GONE);
            // The add icon stays hidden when the contact's phone equals the number saved in
            // MiraclePrefs, so the row for the user's own phone offers no add action.
            if (!MiraclePrefs.getString(context, R.string.NewMiracle_strPhone).equals(contact.getTelphone())) {
                ivAddContact.setVisibility(View.VISIBLE);
            }
            // State 1 shows the added icon with clicks turned off. Every other state except 2 gets
            // the add icon and a click listener.
            if (contact.getState() == 1){
                ivAddContact.setClickable(false);
                ivAddContact.setFocusable(false);
                Drawable dw = context.getResources().getDrawable(R.drawable.icon_moment_added);
                ivAddContact.setBackgroundDrawable(dw);
            }else {
                ivAddContact.setClickable(true);
                ivAddContact.setFocusable(true);
                final Drawable dw = context.getResources().getDrawable(R.drawable.icon_moment_add);
                ivAddContact.setBackgroundDrawable(dw);
                ivAddContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        user = new User();
                        // The id goes through its text form, and parseInt throws
                        // NumberFormatException if that text is not a valid int.
                        user.setnUserID(Integer.parseInt(String.valueOf(contact.getUserid())));
                        Logger.error(logTag, "userId = "+contact.getUserid());
                        user.setStrNickName(contact.getNickname());
                        user.setStrPhoto(contact.getPhoto());
                        // Only state 0 sends a request; other states reach this listener but do
                        // nothing beyond building the user.
                        if(contact.getState()==0){
                            FollowUserHelper followUserHelper = new FollowUserHelper(context, user, new FollowUserHelper.FollowCallback() {
                                @Override
                                public void onFollowChanged() {
                                    final Drawable dw = context.getResources().getDrawable(R.drawable.icon_moment_added);
                                    view.setBackgroundDrawable(dw);
                                    // Writing state 1 back to the contact makes a later rebind of
                                    // this row take the added branch instead of reattaching the
                                    // listener.
                                    contact.setState(1);
                                    view.setClickable(false);//false-不能被点击
                                    view.setFocusable(false);//false-不能获得焦点
                                }
                            });
                            followUserHelper.setFollowing(false);
                            followUserHelper.requestFollow();
                        }
                    }
                });
            }

        }else {
            // The invite link sends to the contact's phone through sendSms. A state-2 row shows
            // only the plain name and the placeholder photo, with the school hidden.
            tvAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSms(contact.getTelphone().toString());
                }
            });
            holder.setText(R.id.tv_user_name, contact.getName());
            holder.setImageResource(R.id.img_user_photo, R.drawable.icon_surface_loading);
            tvAgency.setVisibility(View.GONE);
        }
    }

    /**
     * 发送SMS短信方式
     */
    private void sendSms(String phone) {
        String smsBody = context.getResources().getString(R.string.contact_sms_body);
        // An smsto: URI with ACTION_SENDTO asks the system for a messaging app addressed to phone,
        // and the sms_body extra prefills the contact_sms_body text.
        Uri uri = Uri.parse("smsto:" + phone);

        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }
}
