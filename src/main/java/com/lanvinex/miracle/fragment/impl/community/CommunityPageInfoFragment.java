/*
 * Shows the info tab of a community page as a RecyclerView of Community entries, filled by the
 * presenter that the parent page wires to it. init binds the list to a CommunityInfoAdapter
 * wrapped in a HeaderFooterRecyclerAdapter and, if setPresenter ran first, asks the presenter for
 * its cached list. Results come back through notifyListData. Member removals arrive as a
 * NamedEvent and are applied to the first community's member list, after which a CommunityEvent
 * carries the updated entry onward.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.event.NamedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.presenter.community2.CommunityContract;
import com.lanvinex.miracle.ui.adapter.CommunityInfoAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.util.CustomLinearLayoutManager;
import com.lanvinex.miracle.view.CustomRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 机构详情页（信息分页）
 *
 */
public class CommunityPageInfoFragment extends SubBasicFragment implements CommunityContract.CommunityView{

    private View contentView;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;
    private CommunityContract.CommunityPresenter presenter;
    /**
     * The adapter receives this same list in init, so it is updated in place with clear and addAll
     * rather than reassigned.
     */
    private List<Community> communityList;
    private CommunityInfoAdapter communityPageInfoAdapter;
    private CustomRecyclerView recyclerView;

    public static CommunityPageInfoFragment getInstance(Bundle bundle){
        CommunityPageInfoFragment fm=new CommunityPageInfoFragment();
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView= inflater.inflate(R.layout.fragment_community_page_info,container,false);
        init();
        return contentView;
    }

    private void findId(){
        recyclerView= (CustomRecyclerView) contentView.findViewById(R.id.frag_community_page_info_crv);
    }

    private void init(){
        findId();

        communityList=new ArrayList<>();
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        // With hasFixedSize false, changes in the adapter content may change the RecyclerView's
        // own size.
        recyclerView.setHasFixedSize(false);

        recyclerView.setLayoutManager(layoutManager);
        communityPageInfoAdapter=new CommunityInfoAdapter(mContext,communityList,R.layout.fragment_community_page_info_sub);
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(communityPageInfoAdapter);
        recyclerView.setAdapter(mCustomRecyclerViewAdapter);

        // Runs only if the presenter was set before onCreateView.
        if (presenter!=null){
            presenter.init(mContext);
            presenter.showCachedList();
        }
    }

    @Override
    public void setPresenter(CommunityContract.CommunityPresenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void onDetach() {
        if (presenter!=null){
            presenter.detach();
        }
        super.onDetach();
    }

    @Override
    public void notifyListData(List<Community> data) {
        // Null or empty data leaves the current rows untouched instead of clearing the list.
        if (data!=null&&data.size()>0&&communityList!=null){
            communityList.clear();
            communityList.addAll(data);
            // The wrapper is notified because it, not the inner adapter, is attached to the
            // RecyclerView.
            mCustomRecyclerViewAdapter.notifyDataSetChanged();
        }

    }


    public void onEvent(NamedEvent namedEvent) {
        // Ids arrive as a comma-separated string: "12,,7" splits into "12", "" and "7", the empty
        // piece is skipped, and users 12 and 7 are removed.
        if (namedEvent==null||TextUtils.isEmpty(namedEvent.getIds())){
            return;
        }
        List<String> ids = Arrays.asList(namedEvent.getIds().split(","));
        // Requires communityList to hold at least one entry; only the first community's members
        // are edited.
        List<User> members = communityList.get(0).getArrOrganizationMemberList();
        // remove through the iterator so the list can shrink while it is walked
        Iterator<User> iterator = members.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            for (String id : ids) {
                if(TextUtils.isEmpty(id)){
                    continue;
                }
                // A piece that is not an integer throws here and is ignored, so that id matches no
                // member.
                try {
                    if (user.getnUserID() == Integer.valueOf(id)) {
                        iterator.remove();
                        break;
                    }
                }catch(Exception ex){

                }
            }
        }
        communityList.get(0).setArrOrganizationMemberList(members);
        mCustomRecyclerViewAdapter.notifyDataSetChanged();
        // Posting the edited community lets other subscribers pick up the shortened member list.
        EventBus.getDefault().post(new CommunityEvent(communityList.get(0)));
    }
}
