/*
 * Drives a button that opens a drop-down list of choices and reports the picked item's id to a
 * listener. A click resets the shared placeholder rows to the localized "all" text, creates the
 * popup the first time, and shows it under the button. The popup fills its main list in one of two
 * ways. If a table name was set, a background database query fills it and puts a placeholder row
 * first. Otherwise it shows the plain strings given to setData. In the area filter variant,
 * tapping a parent row loads that row's children into a second list, and the final pick comes from
 * that list.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.FleaMarketType;
import com.lanvinex.miracle.model.db.Area;
import com.lanvinex.miracle.model.db.FourParameter;
import com.lanvinex.miracle.sql.DaoMasterManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The setData overloads must be called before the first click, because the popup reads the table
 * name, background, string list and width only when it is first built and then reuses them.
 */
public class ShakeSpinner extends Button {
	/* 等宽体的标识符 */
	public static final int Monospaced = 0;

	/* 标准体的标示符 */
	public static final int Standard = -1;
	/**
	 * Placeholder row shown first in the flea-market list; each click sets it to the "all" text
	 * with category id -1, which is the id reported when that row is chosen.
	 */
	private FleaMarketType fleaMarketType = new FleaMarketType();

	/**
	 * Passed to the popup; -1 selects the screen-fraction width, and any other value, including
	 * the default 0, uses the button's width.
	 */
	private int popWidth = 0;

	/**
	 * Created on the first click and kept for later clicks, so its lists and running tasks survive
	 * between openings.
	 */
	private SpinnerDropDownPopupWindow dropDown = null;
	private Context context;

	/**
	 * Plain strings for the custom mode, which is used when no table name is set; they are copied
	 * into the popup list only when the popup is built.
	 */
	private List<String> stringLists;
	/**
	 * Row background for the main list; the default value also marks the home-page area variant,
	 * which shows one flat list instead of parent and child lists.
	 */
	private int backId = R.drawable.selector_item_bg;

	private OnShakeItemClickListener mOnShakeItemClickListener;

	/**
	 * Chooses the data source by exact comparison, quotes included, with the literals checked in
	 * the popup.
	 */
	private String tableName;

	/**
	 * Localized "all" label, loaded once in init and written into every placeholder row on each
	 * click.
	 */
	private String all;

	/**
	 * Each ShakeSpinner keeps its own highlighted parent row. -1 means none is
	 * highlighted. It is reset when a child is picked or the first row is chosen.
	 */
	private int beforeIndex = -1;

	private boolean isJustChooseProvince = false;

	/**
	 * The id argument depends on the mode: an area, trade or category id for database rows, or the
	 * row position for custom lists and the filter's first row.
	 */
	public interface OnShakeItemClickListener {
		public void onItemSelect(View v, int id);
	}

	public class SpinnerButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The placeholder rows are reset before showing: area id 0, trade id -1, category id
			// -1, each named with the "all" text.
			area.setName(all);
			area.setId(0);
			mFourParameter.setName(all);
			mFourParameter.setId(-1);
			fleaMarketType.setName(all);
			fleaMarketType.setCateid(-1);

			// The popup is lazily built here, after layout, so the getWidth calls in its
			// constructor see the real button width.
			if (dropDown == null) {
				dropDown = new SpinnerDropDownPopupWindow(context);
			}
			if (!dropDown.isShowing()) {
				dropDown.showAsDropDown(ShakeSpinner.this);
			}
		}

	}

	public ShakeSpinner(Context context) {
		this(context, null);
		init(context);
	}

	public ShakeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShakeSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		this.context = context;
		all = getResources().getString(R.string.all_text);
		this.setOnClickListener(new SpinnerButtonOnClickListener());
	}

	public void setPopWindowWidth(int width) {
		this.popWidth = width;
	}

	/**
	 * A backId of -1 keeps the current row background; any other value replaces it.
	 */
	public void setData(List<String> cityNames, int backId) {
		this.stringLists = cityNames;
		if (backId != -1)
			this.backId = backId;

		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setData(List<String> cityNames) {
		setData(cityNames, -1);
	}

	/**
	 * The backId is stored without a -1 check, and because it is compared with the default
	 * selector, it also picks the area variant.
	 */
	public void setData(String tableName, int backId) {
		this.tableName = tableName;
		this.backId = backId;

		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setOnItemSelectedListener(OnShakeItemClickListener li) {
		this.mOnShakeItemClickListener = li;
	}

	/**
	 * Holds two lists side by side: the main list, backed by items and adapterP, and the child
	 * list, backed by cityItems and cityAdapter, which only the area filter variant shows.
	 */
	public class SpinnerDropDownPopupWindow extends PopupWindow {

		private LayoutInflater inflater = null;
		private ListView listView, cityListView;
		private SpinnerDropdownAdapter adapterP = null;
		private SpinnerCityAdapter cityAdapter = null;
		private List<Serializable> items, cityItems;

		/**
		 * Both adapters are bound to the same list objects that the tasks later clear and refill,
		 * so each refill only needs a notifyDataSetChanged call.
		 */
		public SpinnerDropDownPopupWindow(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			items = new ArrayList<Serializable>();
			cityItems = new ArrayList<Serializable>();
			cityAdapter = new SpinnerCityAdapter(cityItems, false);
			adapterP = new SpinnerDropdownAdapter(items, false);
			View v = inflater.inflate(R.layout.listview_shake_fragment, null);
			listView = (ListView) v.findViewById(R.id.listview_shake_fragment_province);
			cityListView = (ListView) v.findViewById(R.id.listview_shake_fragment_child);
			// The child list is given the button's width.
			cityListView.setLayoutParams(new LinearLayout.LayoutParams(ShakeSpinner.this.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			cityListView.setAdapter(cityAdapter);
			cityListView.setOnItemClickListener(new SpinnerOnItemClickListener());
			// -1 means two fifths of the screen width, otherwise the button's own width
			int pw = (int) (((MiracleApp) context.getApplicationContext()).getScreenWidth() * 2.0 / 5D);
			if (popWidth != -1) {
				pw = ShakeSpinner.this.getWidth();
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pw, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The popup height is half the screen height, for example 960 for a screen 1920 pixels
			// tall; its width wraps the visible lists.
			int ph = (int) (((MiracleApp) context.getApplicationContext()).getScreenHeight() / 2D);

			listView.setLayoutParams(params);
			listView.setAdapter(adapterP);
			listView.setOnItemClickListener(new SpinnerListOnItemClickListener());

			setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			setHeight(ph);
			// 0x000000 has a zero alpha byte, so the background is fully transparent.
			setBackgroundDrawable(new ColorDrawable(0x000000));
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(v);
			// Only the three quoted table names start a query; any other non-empty name leaves
			// both lists empty.
			if (!TextUtils.isEmpty(tableName)) {
				if (tableName.equals("'54qj_category_trade'")) {// 四重奏
					getFourParameterList();
					cityListView.setVisibility(View.GONE);
				} else if (tableName.equals("'54qj_category_area'")) {// 咨询城市分类
					// The home variant hides the child list and shows the children of area 2151
					// directly in the main list.
					if (backId == R.drawable.selector_item_bg) {// 首页用
						cityListView.setVisibility(View.GONE);
						getCities(2151);
					} else {
						getProvinceTask();
					}
				} else if (tableName.equals("'qj_second_hand_category'")) {// 跳蚤市场
					getList();
					cityListView.setVisibility(View.GONE);
				}
			} else {// 自定义
				// Custom mode copies stringLists once here; later changes to that list are not
				// reflected unless the popup is rebuilt.
				cityListView.setVisibility(View.GONE);
				notifyList();
			}
		}

		private void notifyList() {
			items.clear();
			if (stringLists != null)
				items.addAll(stringLists);
			adapterP.notifyDataSetChanged();
		}

		/**
		 * Always shown with a 20-pixel downward offset from the anchor.
		 */
		@Override
		public void showAsDropDown(View anchor) {
			showAsDropDown(anchor, 0, 20);
			update();
		}

		/**
		 * Renders rows of four possible item types, chosen by the item's runtime class, and reuses
		 * inflated rows through ViewHolder tags.
		 */
		class SpinnerDropdownAdapter extends BaseAdapter {
			List<Serializable> listitems;
			boolean isSecond = false;

			public SpinnerDropdownAdapter(List<Serializable> lstPlayed, boolean isSecond) {
				this.listitems = lstPlayed;
				this.isSecond = isSecond;

			}

			public int getCount() {
				if (listitems != null)
					return listitems.size();
				else
					return 0;
			}

			public Object getItem(int position) {
				return listitems.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.shake_spinner_item, null);
					holder.txt = (TextView) convertView.findViewById(R.id.shake_spinner_item_text);
					holder.rlyt = (RelativeLayout) convertView.findViewById(R.id.shake_spinner_item_rlyt);
					holder.view = (TextView) convertView.findViewById(R.id.shake_spinner_item_llyt_view);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();

				}

				// Each type branch sets the text color and background again, because a recycled
				// row may still carry another row's styling.
				Serializable item = listitems.get(position);
				if (item instanceof FourParameter) {
					holder.txt.setTextColor(context.getResources().getColor(R.color.black));
					String txt = ((FourParameter) item).getName().trim();
					if (!txt.isEmpty()) {

					} else {
						txt = "";
					}
					holder.txt.setText(txt);
					holder.rlyt.setBackgroundResource(backId);
				} else if (item instanceof Area) {
					if (backId == R.drawable.selector_item_bg) {// 首页用
						holder.rlyt.setBackgroundResource(backId);
						holder.view.setVisibility(View.GONE);
						holder.txt.setTextColor(getResources().getColor(R.color.black));
					} else {
						// In the filter variant, the row at beforeIndex is drawn white, with its
						// marker and bar-colored text, and all other rows are gray with white
						// text. Tapping row 3, for example, sets beforeIndex to 3, and the notify
						// call redraws only that row as highlighted.
						if (beforeIndex == position) {
							holder.rlyt.setBackgroundResource(R.color.white);
							holder.view.setVisibility(View.VISIBLE);
							holder.txt.setTextColor(getResources().getColor(R.color.bg_top_bar));
						} else {
							holder.rlyt.setBackgroundResource(R.color.shake_city_gray);
							holder.view.setVisibility(View.GONE);
							holder.txt.setTextColor(getResources().getColor(R.color.white));
						}
					}
					// Names are trimmed, so a name made only of spaces shows as a blank row.
					String txt = ((Area) item).getName().trim();
					if (!txt.isEmpty()) {

					} else {
						txt = "";
					}
					holder.txt.setText(txt);
				} else if (item instanceof FleaMarketType) {
					holder.txt.setTextColor(context.getResources().getColor(R.color.black));
					String txt = ((FleaMarketType) item).getName().trim();
					if (!txt.isEmpty()) {

					} else {
						txt = "";
					}
					holder.txt.setText(txt);
					holder.rlyt.setBackgroundResource(backId);
				} else if (item instanceof String) {
					holder.txt.setTextColor(context.getResources().getColor(R.color.black));
					String txt = item.toString().trim();
					if (!txt.isEmpty()) {

					} else {
						txt = "";
					}
					holder.txt.setText(txt);
					holder.rlyt.setBackgroundResource(backId);
				}

				return convertView;
			}
		}

		private final class ViewHolder {
			/** 文字 */
			private TextView txt;

			private TextView view;
			private RelativeLayout rlyt;

		}

		/**
		 * Each loader cancels its previous task if it has not finished, so a stale query cannot
		 * overwrite newer results; AsyncTask skips onPostExecute for cancelled tasks.
		 */
		private void getList() {

			if (listTask != null) {
				if (listTask.getStatus() != AsyncTask.Status.FINISHED) {
					listTask.cancel(true);
				}
			}
			listTask = new GetListTask();
			listTask.execute();
		}

		private GetListTask listTask;

		class GetListTask extends AsyncTask<String, Integer, List<FleaMarketType>> {

			@Override
			protected List<FleaMarketType> doInBackground(String... params) {
				// The database is opened at most once per popup and then kept in db.
				if (db == null) {
					db = DaoMasterManager.getInstance().openDatabase("54qj_new.db");
				}
				if (!TextUtils.isEmpty(tableName)) {
					return DaoMasterManager.getInstance().getDaoSession().getFleaCategoryDao().queryAll();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<FleaMarketType> list) {
				// The flea-market placeholder goes in front of the queried categories, so position
				// 0 reports category id -1.
				items.clear();
				if (!TextUtils.isEmpty(tableName)) {
					if (tableName.equals("'qj_second_hand_category'")) {
						items.add(fleaMarketType);
					}
				}
				items.addAll(list);
				adapterP.notifyDataSetChanged();
				super.onPostExecute(list);
			}

		}

		private GetProvinceTask provinceTask;

		/**
		 * Parent id 0 asks for the top-level areas.
		 */
		private void getProvinceTask() {

			if (provinceTask != null) {
				if (provinceTask.getStatus() != AsyncTask.Status.FINISHED) {
					provinceTask.cancel(true);
				}
			}
			provinceTask = new GetProvinceTask();
			provinceTask.execute(0);
		}

		private GetCitiesTask cityTask;

		/**
		 * The home variant writes the results into the main list, and the filter variant writes
		 * them into the child list; the choice depends on backId in onPostExecute.
		 */
		private void getCities(int p) {

			if (cityTask != null) {
				if (cityTask.getStatus() != AsyncTask.Status.FINISHED) {
					cityTask.cancel(true);
				}
			}
			cityTask = new GetCitiesTask();
			cityTask.execute(p);
		}

		private SQLiteDatabase db;

		class GetCitiesTask extends AsyncTask<Integer, Integer, List<Area>> {

			@Override
			protected List<Area> doInBackground(Integer... params) {

				return DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
			}

			@Override
			protected void onPostExecute(List<Area> list) {
				// The home variant puts the placeholder area, id 0, in front of the children, so
				// choosing it reports id 0.
				if (backId == R.drawable.selector_item_bg) {// 首页用
					items.clear();
					items.add(area);
					items.addAll(list);
					adapterP.notifyDataSetChanged();
				} else {// 筛选器用
					cityItems.clear();
					cityItems.addAll(list);
					cityAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(list);
			}

		}

		/*
		 * 查询地区数据库
		 */
		class GetProvinceTask extends AsyncTask<Integer, Integer, List<Area>> {

			@Override
			protected List<Area> doInBackground(Integer... params) {

				List<Area> list = DaoMasterManager.getInstance().getDaoSession().getAreaDao().queryByParentId(params[0]);
				return list;
			}

			@Override
			protected void onPostExecute(List<Area> list) {
				// When the flag is set, each area's child count is set to 0 before the list is
				// shown.
				if (isJustChooseProvince) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setChildCount(0);
					}
				}
				// The final order is the placeholder, then area 2151 if it is found, then the
				// remaining areas in query order. For example, the query result [A(1), B(2151),
				// C(3)] becomes [all, B, A, C].
				items.clear();
				items.add(area);
				Area oversea = null;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId() == 2151) {
						oversea = list.get(i);
						if (oversea != null && oversea.getId() != -1) {
							list.remove(i);
						}
					}
				}
				if (oversea != null && oversea.getId() != -1) {
					items.add(oversea);
				}
				items.addAll(list);
				adapterP.notifyDataSetChanged();
				super.onPostExecute(list);
			}

		}

		/**
		 * Renders the child areas; every row has the same look, so styling is set only when a row
		 * is first inflated.
		 */
		class SpinnerCityAdapter extends BaseAdapter {
			List<Serializable> listitems;
			boolean isSecond = false;

			public SpinnerCityAdapter(List<Serializable> lstPlayed, boolean isSecond) {
				this.listitems = lstPlayed;
				this.isSecond = isSecond;
				Log.d("ShakeSpinner", "" + listitems.size());
			}

			public int getCount() {
				if (listitems != null)
					return listitems.size();
				else
					return 0;
			}

			public Object getItem(int position) {
				return listitems.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.shake_spinner_item, null);
					holder.txt = (TextView) convertView.findViewById(R.id.shake_spinner_item_text);
					holder.txt.setBackgroundResource(R.drawable.selector_item_bg);
					holder.txt.setTextColor(context.getResources().getColor(R.color.black));
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();

				}

				Serializable item = listitems.get(position);
				if (item instanceof Area) {
					String txt = ((Area) item).getName().trim();
					if (!txt.isEmpty()) {

					} else {
						txt = "";
					}
					holder.txt.setText(txt.trim());

				}

				return convertView;
			}
		}

		/**
		 * Handles a pick in the child list. It reports the child's area id, sets the button text,
		 * hides the child list, clears the highlight and closes the popup.
		 */
		class SpinnerOnItemClickListener implements AdapterView.OnItemClickListener {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnShakeItemClickListener != null)
					mOnShakeItemClickListener.onItemSelect(ShakeSpinner.this, ((Area) cityItems.get(position)).getId());
				String txt = ((Area) cityItems.get(position)).getName();
				if (!txt.isEmpty()) {

				} else {
					txt = "";
				}
				ShakeSpinner.this.setText(txt.trim());
				cityListView.setVisibility(View.GONE);
				beforeIndex = -1;
				dropDown.dismiss();
			}
		}

		/**
		 * Dispatches on tableName the same way the constructor chose the data source, so the casts
		 * match the item types that the loaders put into items.
		 */
		class SpinnerListOnItemClickListener implements AdapterView.OnItemClickListener {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!TextUtils.isEmpty(tableName)) {
					if (tableName.equals("'54qj_category_trade'")) {
						if (mOnShakeItemClickListener != null)
							mOnShakeItemClickListener.onItemSelect(ShakeSpinner.this,
									((FourParameter) items.get(position)).getId());
						String txt = ((FourParameter) items.get(position)).getName().trim();
						if (!txt.isEmpty()) {

						} else {
							txt = "";
						}
						ShakeSpinner.this.setText(txt);
						dropDown.dismiss();
					} else if (tableName.equals("'54qj_category_area'")) {
						// The home variant reports the tapped area's id directly; for the
						// placeholder row, that id is 0.
						if (backId == R.drawable.selector_item_bg) {// 首页用
							if (mOnShakeItemClickListener != null)
								mOnShakeItemClickListener
										.onItemSelect(ShakeSpinner.this, ((Area) items.get(position)).getId());
							ShakeSpinner.this.setText(((Area) items.get(position)).getName());
							dropDown.dismiss();
						} else {
							// In the filter variant, row 0 is the placeholder. It reports position
							// 0 and closes the popup at once, without loading children.
							if (position == 0) {// 全城
								if (mOnShakeItemClickListener != null)
									mOnShakeItemClickListener.onItemSelect(ShakeSpinner.this, position);
								ShakeSpinner.this.setText(((Area) items.get(position)).getName());
								cityListView.setVisibility(View.GONE);
								beforeIndex = -1;
								dropDown.dismiss();
							} else {
								// Any other row keeps the popup open. It highlights that parent
								// row and loads its children, and the pick is then made from the
								// child list.
								beforeIndex = position;
								adapterP.notifyDataSetChanged();
								cityListView.setVisibility(View.VISIBLE);
								getCities(((Area) items.get(position)).getId());
							}
						}
					} else if (tableName.equals("'qj_second_hand_category'")) {

						if (mOnShakeItemClickListener != null)
							mOnShakeItemClickListener.onItemSelect(ShakeSpinner.this,
									((FleaMarketType) items.get(position)).getCateid());
						String txt = ((FleaMarketType) items.get(position)).getName().trim();
						if (!txt.isEmpty()) {

						} else {
							txt = "";
						}
						ShakeSpinner.this.setText(txt);
						dropDown.dismiss();
					}
				} else {
					// Custom mode reports the row position rather than an id, and it updates the
					// button text only when the item is a String.
					if (mOnShakeItemClickListener != null)
						mOnShakeItemClickListener.onItemSelect(ShakeSpinner.this, position);
					Serializable item = items.get(position);
					if (item instanceof String) {
						ShakeSpinner.this.setText(item.toString().trim());
					}
					dropDown.dismiss();
				}
			}
		}

		/**
		 * This is only called for the trade table, so onPostExecute puts the shared trade
		 * placeholder, id -1, first.
		 */
		private void getFourParameterList() {

			if (getFourParameterListTask != null) {
				if (getFourParameterListTask.getStatus() != AsyncTask.Status.FINISHED) {
					getFourParameterListTask.cancel(true);
				}
			}
			getFourParameterListTask = new GetFourParameterListTask();
			getFourParameterListTask.execute();
		}

		private GetFourParameterListTask getFourParameterListTask;

		class GetFourParameterListTask extends AsyncTask<String, Integer, List<FourParameter>> {

			@Override
			protected List<FourParameter> doInBackground(String... params) {
				if (db == null) {
					db = DaoMasterManager.getInstance().openDatabase("54qj_new.db");
				}
				if (!TextUtils.isEmpty(tableName)) {
					if (tableName.equals("'54qj_category_type'")) {
						return DaoMasterManager.getInstance().getDaoSession().getJobTypeDao().queryByParentId(-1);
					} else if (tableName.equals("'54qj_category_trade'")) {
						return DaoMasterManager.getInstance().getDaoSession().getTradeDao().loadActiveParameters();
					} else {
						return DaoMasterManager.getInstance().getDaoSession().getSalaryDao().queryAll();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<FourParameter> list) {
				items.clear();
				if (!TextUtils.isEmpty(tableName)) {
					if (tableName.equals("'54qj_category_trade'")) {
						items.add(mFourParameter);
					}
					if (tableName.equals("'qj_second_hand_category'")) {
					}
				}
				items.addAll(list);
				adapterP.notifyDataSetChanged();
				super.onPostExecute(list);
			}

		}
	}

	/**
	 * Both placeholders are static, so every ShakeSpinner shares them, and each click resets their
	 * names and ids before the popup opens.
	 */
	private static FourParameter mFourParameter = new FourParameter();
	private static Area area = new Area();
}
