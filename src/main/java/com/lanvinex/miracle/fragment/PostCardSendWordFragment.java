/*
 * Shows a paged list of suggested wishes, loaded through MyAsyncTask with the method
 * News.getWishesList, next to a text field for the postcard's message. Pulling the header reloads
 * page 1, and pulling the footer fetches the next page. Tapping a wish copies its text into the
 * field. Next puts the message, or the field's hint if the field is empty, into the arguments as
 * post_content and adds PostCardReceiverFragment. pageIndex and the wishes list are shared between
 * loadWishes and onWishesLoaded.
 */
package com.lanvinex.miracle.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Wishes;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.WishesAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PostCardSendWordFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Button backButton;
	private Button nextButton;
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private EditText contentEdit;
	/**
	 * Holds the latest request. loadWishes cancels it if it has not finished before starting a new
	 * one.
	 */
	private MyAsyncTask requestTask;

	private final int pageSize = 10;
	/**
	 * One-based number of the last page requested. It is advanced before a footer request and
	 * rolled back if that request fails.
	 */
	private int pageIndex = 1;

	/**
	 * The same list instance is given to the adapter. onWishesLoaded changes it in place and then
	 * calls notifyAdapterChanged.
	 */
	private List<Wishes> wishes = new ArrayList<Wishes>();

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.post_card_send_word_fragment, container, false);

		backButton = (Button) rootView.findViewById(R.id.bt_top_bar_back);
		nextButton = (Button) rootView.findViewById(R.id.bt_top_bar_right);
		titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
		titleView.setText(getResources().getString(R.string.post_card_title_send_word));
		nextButton.setText(getResources().getString(R.string.next));
		nextButton.setVisibility(View.VISIBLE);

		refreshView = (PullToRefreshView) rootView.findViewById(R.id.pv_pc_sd_fragment_recommend);
		listView = (ListView) rootView.findViewById(R.id.lv_pc_sd_fragment_recommend);

		contentEdit = (EditText) rootView.findViewById(R.id.et_pc_sd_fragment_content);

		WishesAdapter adapter = new WishesAdapter(getActivity().getApplication(), wishes);
		listView.setAdapter(adapter);

		return rootView;
	}
	
	@Override
	public void initViews() {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView.setOnItemClickListener(this);
		// Listeners are registered before the header refresh is started on open.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			goBack();
			break;
		case R.id.bt_top_bar_right:
			goToReceiver();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadWishes(true);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadWishes(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String str = wishes.get(position).getStrContent();
		if (!TextUtils.isEmpty(str)) {
			contentEdit.setText(str);
		}
	}

	/**
	 * The result arrives through onSuccess, which hands it to onWishesLoaded along with the
	 * refresh flag. The page parameters are sent as nPageSize (10) and nPage.
	 */
	public void loadWishes(final boolean refresh) {
		if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED)
			requestTask.cancel(true);

		requestTask = new MyAsyncTask(getActivity());

		requestTask.setResultHandler(new MyAsyncTask.OnPostHandler<Object>() {

			@Override
			public void onSuccess(Result<Object> result) {
				onWishesLoaded(result, refresh);
			}
		});

		// false appends the next page, true starts again from the first page
		if (!refresh) {
			pageIndex++;
		} else {
			pageIndex = 1;
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nPageSize", String.valueOf(pageSize));
		params.put("nPage", String.valueOf(pageIndex));

		requestTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethod("News.getWishesList").setParams(params);
		requestTask.execute();
	}

	/**
	 * Example of a failure: pages 1 and 2 are loaded, a footer pull asks for page 3 and fails, and
	 * pageIndex goes back to 2, so the next pull asks for page 3 again.
	 */
	private void onWishesLoaded(Result<Object> result, boolean refresh) {
		// After the error is shown, the code below does not run.
		if (result.getnFlag() != 1) {
			ToastUtil.showText(getActivity(), result.getStrError());
			if (!refresh) {
				pageIndex--;
			}
			refreshView.setEnablePullLoadMoreDataStatus(true);
			refreshView.onRefreshComplete();
			return;
		}

		List<Wishes> l = result.getArrWishesList();
		// true replaces the list and false appends to it. A null or empty page adds nothing.
		if (refresh) {
			wishes.clear();
		}
		if (l != null && !l.isEmpty()) {
			wishes.addAll(l);
		}
		notifyAdapterChanged(listView);
		refreshView.onRefreshComplete();
		// Load-more turns off once the last requested page reaches nMaxPage. Example: with
		// nMaxPage 3, it turns off after page 3 loads.
		refreshView.setEnablePullLoadMoreDataStatus(pageIndex >= result.getnMaxPage() ? false : true);
	}

	/**
	 * An empty field sends the hint text instead. For example, if the user types nothing, the hint
	 * becomes post_content.
	 */
	private void goToReceiver() {
		String str = null;
		Editable ed = contentEdit.getEditableText();
		if (ed != null) {
			str = ed.toString();
			if (TextUtils.isEmpty(str)) {
				str = contentEdit.getHint().toString();
			}
		} else {
			str = contentEdit.getHint().toString();
		}

		Bundle bdl = getArguments();
		// The arguments bundle is passed on with post_content added, so later screens see every
		// earlier value.
		bdl.putString("post_content", str);
		addFragment(PostCardReceiverFragment.newInstance(bdl), R.id.fm_post_card_content);
	}

	@Override
	public void releaseResources() {
		if (backButton != null) {
			backButton.setOnClickListener(null);
			backButton = null;
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(null);
			nextButton = null;
		}
		titleView = null;
	}
}
