/*
 * Provides a button that opens a full-screen popup listing items under a leading "all" row with id
 * -1, and shows the picked name as its own text. The popup is built on the first click and reused,
 * and the parent items and parent list width are read when it is built, so setData,
 * setIsDoubleList and setPopWindowWidth belong before that first click. In double-list mode a
 * parent pick keeps the popup open, and the host supplies a child list through setClildLists,
 * whose picks close the popup. setExpandColor tints the button while the popup is open, and
 * dismissal resets it.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DropBoxSpinner extends Button {


    /**
     * Parent items; they are copied into the popup's own list only when the popup is built.
     */
    private List<DropBoxBean> parcelableLists;
    /**
     * Child items for double-list mode, copied into the popup by ChlidDataNotify.
     */
    private List<DropBoxBean> clildLists;
    private Context context;
    /**
     * Passed back with every parent pick, so one listener can tell several spinners apart.
     */
    private int identificationId;
    /**
     * Label of the leading id -1 row and the button text after picking it; setFirstItem replaces
     * the string resource default.
     */
    private String all;

    public interface OnClildListItemClickListener {
        void onClildItemSelect(View v, int id);
    }

    private OnClildListItemClickListener mOnClickItemChildListener;

    private OnShakeItemClickListener mOnShakeItemClickListener;

    public interface OnShakeItemClickListener {
        void onItemSelect(View v, int id, int identificationId);
    }

    /**
     * The popup shown when spinner is clicked.
     */
    public SpinnerDropDownPopupWindow dropDown = null;
    /**
     * Background for parent rows; setData replaces it, while child rows use a fixed colour.
     */
    private int backId = R.drawable.selector_item_bg;
    private int backgroundClick = R.color.bg_bt_gray_pressed;
    private int backgroundEnClick = R.color.white;
    private int popWidth = 0;
    private boolean isDoubleList = false;
    /**
     * A value of -1 means no left icon; setExpandColor copies the pressed or unpressed value into
     * this field.
     */
    private int drawableLeftRes = -1;
    private int drawableLeftEnPressRes = -1;
    private int drawableLeftPressRes = -1;
    private int drawableRightRes = R.drawable.xiala;
    private int itemGravity = Gravity.CENTER;


    public DropBoxSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropBoxSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Switches text colour, right arrow and left icon between the open and closed look; the left
     * icon is drawn only when the chosen resource is not -1.
     */
    public void setExpandColor(boolean isExpand) {
        Drawable left = null;
        Drawable right = null;
        if (isExpand) {
            setTextColor(getResources().getColor(R.color.bg_top_bar));
            drawableRightRes = R.drawable.xiala_press;
            drawableLeftRes = drawableLeftPressRes;
        } else {
            setTextColor(getResources().getColor(R.color.text_color_black));
            drawableRightRes = R.drawable.xiala;
            drawableLeftRes = drawableLeftEnPressRes;
        }

        // From API 21 the two-argument getDrawable is used with a null theme; older versions fall
        // back to the single-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            left = drawableLeftRes != -1 ? getResources().getDrawable(drawableLeftRes, null) : null;
            right = getResources().getDrawable(drawableRightRes, null);
        } else {
            left = drawableLeftRes != -1 ? getResources().getDrawable(drawableLeftRes) : null;
            right = getResources().getDrawable(drawableRightRes);
        }
        // Only left and right drawables are set; top and bottom are cleared.
        this.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    /**
     * Constructor used to create the spinner programatically.
     */
    public DropBoxSpinner(final Context context) {
        this(context, null);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        this.setOnClickListener(new SpinnerButtonOnClickListener());
        all = context.getResources().getString(R.string.all);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public DropBoxSpinner(final Context context, final List<DropBoxBean> parcelableLists, int backId, int identificationId) {

        this(context, null);
        init(context);
        setData(parcelableLists, backId, identificationId);
    }

    public void setDrawableLeftEnPressRes(int drawableLeftEnPressRes) {
        this.drawableLeftEnPressRes = drawableLeftEnPressRes;
    }

    public void setDrawableLeftPressRes(int drawableLeftPressRes) {
        this.drawableLeftPressRes = drawableLeftPressRes;
    }

    public void setPopWindowWidth(int popWidth) {
        this.popWidth = popWidth;
    }

    /**
     * Stores the data only; an already built popup keeps the items it copied when it was created.
     */
    public void setData(final List<DropBoxBean> parcelableLists, int backId, int identificationId) {
        this.parcelableLists = parcelableLists;
        this.backId = backId;
        this.identificationId = identificationId;
    }

    public void setmOnClickItemChildListener(OnClildListItemClickListener childListener) {
        this.mOnClickItemChildListener = childListener;
    }

    public void setOnItemSelectedListener(OnShakeItemClickListener listener) {
        this.mOnShakeItemClickListener = listener;
    }

    /**
     * Forwards straight to the popup, which exists only after the button has been clicked once.
     */
    public void setClildLists(List<DropBoxBean> clildLists) {
        this.clildLists = clildLists;
        dropDown.ChlidDataNotify();
    }

    public void setIsDoubleList(boolean isDoubleList) {
        this.isDoubleList = isDoubleList;
    }

    public void setItemGravity(int itemGravity) {
        this.itemGravity = itemGravity;
    }

    public void setFirstItem(String s) {
        this.all = s;
    }

    /**
     * Holds both lists inside a sliding drawer over a translucent full-screen backdrop; tapping
     * the backdrop or closing the drawer dismisses it.
     */
    public class SpinnerDropDownPopupWindow extends PopupWindow {
        private LayoutInflater inflater = null;
        private List<DropBoxBean> items;
        private List<DropBoxBean> childitems;
        private SpinnerDropdownAdapter adapterP = null;
        private SpinnerDropdownAdapter childAdapter;
        private ListView listView;
        private ListView childList;
        private MultiDirectionSlidingDrawer mDrawer;
        private LinearLayout outsideLayout;
        int listCurHeight = 0;//listview的当前总高度
        int screenHeight;//屏幕高度的2/3
        /**
         * Last clicked parent position; starting at 1 means the first real item after the "all"
         * row.
         */
        private int itemClick = 1;

        public SpinnerDropDownPopupWindow(final Context context) {

            super(context);
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
            childitems = new ArrayList<>();
            // Each adapter wraps the popup's own list, so refilling that list and notifying is
            // enough to update its ListView.
            adapterP = new SpinnerDropdownAdapter(items, false);
            childAdapter = new SpinnerDropdownAdapter(childitems, true);
            View view = inflater.inflate(R.layout.drop_box_spinner_fragment, null);
            listView = (ListView) view.findViewById(R.id.listview_shake_fragment_province);
            childList = (ListView) view.findViewById(R.id.listview_shake_fragment_child);
            mDrawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
            outsideLayout = (LinearLayout) view.findViewById(R.id.outside_layout);
            int screenWidth = ((MiracleApp) context.getApplicationContext()).getStoredScreenWidth();
            if (popWidth != ViewGroup.LayoutParams.MATCH_PARENT)
                DropBoxSpinner.this.getWidth();
            int popMaxWidth = MiracleApp.getStoredScreenWidth() / 2;
            // In double-list mode the parent list takes half of MiracleApp.getStoredScreenWidth() as its
            // width, leaving room for the child list. Otherwise it fills the row.
            LinearLayout.LayoutParams params = isDoubleList ? new LinearLayout.LayoutParams(popMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Height cap for the drawer, for example 1280 pixels on a 1920-pixel screen.
            screenHeight = MiracleApp.getStoredScreenHeight() * 2 / 3;
            listView.setLayoutParams(params);
            listView.setAdapter(adapterP);
            listView.setOnItemClickListener(new SpinnerListOnItemClickListener());
            childList.setAdapter(childAdapter);
            childList.setOnItemClickListener(new SpinnerChildListOnItemClickListener());

            // The popup covers the whole window; the visible list area is sized by the drawer
            // layout set in the pre-draw listener below.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_tran)));
            setFocusable(true);
            setOutsideTouchable(true);

            setContentView(view);
            // Fills the parent list once here, so parent items set after construction never reach
            // this popup.
            notifyList();
            // Any dismissal, whether by a pick, the backdrop or the drawer, returns the button to
            // its closed look.
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setExpandColor(false);
                }
            });
            outsideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    dismiss();
                }
            });

            final ViewTreeObserver vto = listView.getViewTreeObserver();
            // Sizes the drawer once from the measured list height plus 60dp, capped at
            // screenHeight; with a 900-pixel list at density 3 that gives 1080, under a 1280 cap.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    listCurHeight = DropBoxSpinner.SpinnerDropDownPopupWindow.this.listView.getMeasuredHeight();
                    listCurHeight = listCurHeight + DensityUtil.dip2px(context , 60.0F);
                    Logger.debug("data", "on pre draw list view height = " + listView.getMeasuredHeight());
                    LinearLayout.LayoutParams lp = null;
                    if (listCurHeight > screenHeight) {
                        lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
                    } else {
                        lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, listCurHeight);
                    }
                    mDrawer.setLayoutParams(lp);
                    // Removing the listener limits sizing to the first draw, so later changes to
                    // the list contents do not resize the drawer.
                    listView.getViewTreeObserver().removeOnPreDrawListener(this);

                    return true;
                }
            });
        }

        private void addAllItem() {
            DropBoxBean sc = new DropBoxBean();
            sc.setItemName(all);
            sc.setId(-1);
            items.add(sc);
        }

        /**
         * The "all" row is always added first, so position 0 always holds id -1 and real items
         * start at 1.
         */
        private void notifyList() {
            items.clear();
            addAllItem();
            if (parcelableLists != null)
                items.addAll(parcelableLists);
            adapterP.notifyDataSetChanged();
        }

        /**
         * Makes the child list visible again, since picking "all" in double-list mode hides it.
         */
        public void ChlidDataNotify() {

            childList.setVisibility(VISIBLE);
            childitems.clear();
            if (clildLists != null)
                childitems.addAll(clildLists);
            childAdapter.notifyDataSetChanged();
        }

        /**
         * Shows the popup under the anchor with no offset, then opens the drawer with an animation
         * if it is closed.
         */
        @Override
        public void showAsDropDown(final View anchor) {
            showAsDropDown(anchor, 0, 0);
            if (!mDrawer.isOpened()) {
                mDrawer.animateOpen();
            }
            update();
            // In double-list mode, clicks the last parent row again so the listener is asked for
            // child data; this is skipped after the "all" row was last picked.
            if (isDoubleList) {
                if (itemClick != 0)
                    listView.performItemClick(listView, itemClick, itemClick);
            }
        }

        class SpinnerListOnItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A different parent row invalidates any checked child row.
                if (itemClick != position) {
                    childList.clearChoices();
                }
                // Ignores a click position the current list no longer holds.
                if (items.size() <= position)//防止ListView条目变化后数组越界
                    return;
                itemClick = position;
                DropBoxBean sc = items.get(position);
                // Every parent pick, including "all", is reported, so a listener must be set
                // before the popup can be used.
                mOnShakeItemClickListener.onItemSelect(DropBoxSpinner.this, sc.getId(),identificationId);
                // Single list: any pick sets the text and closes; the id -1 row uses the all
                // label.
                if (!isDoubleList) {
                    if (sc.getId() != -1) {
                        setText(sc.getItemName().toString().trim());
                    } else {
                        setText(all);
                    }
                    dropDown.dismiss();

                } else {
                    // Double list: only "all" closes the popup and hides the child list; other
                    // rows keep it open for the child list.
                    if (sc.getId() == -1) {
                        dropDown.dismiss();
                        setText(all);
                        childList.setVisibility(GONE);
                    }

                }
            }
        }

        class SpinnerChildListOnItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the child id, shows its name on the button and closes the popup; a child
                // listener must be set.
                DropBoxBean sc = childitems.get(position);
                mOnClickItemChildListener.onClildItemSelect(DropBoxSpinner.this, sc.getId());
                setText(sc.getItemName().toString().trim());
                dropDown.dismiss();

            }
        }

        /**
         * Binds either list; isSecond picks the fixed child background over backId.
         */
        class SpinnerDropdownAdapter extends BaseAdapter {
            List<DropBoxBean> listitems;
            boolean isSecond = false;

            public SpinnerDropdownAdapter(List<DropBoxBean> listDate, boolean isSecond) {
                this.listitems = listDate;
                this.isSecond = isSecond;
            }

            @Override
            public int getCount() {
                return listitems != null ? listitems.size() : 0;
            }

            @Override
            public Object getItem(final int position) {
                return listitems.get(position);
            }


            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                ViewHolder listViewHolder;
                View view_world = convertView;
                if (convertView == null) {
                    listViewHolder = new ViewHolder();
                    view_world = inflater.inflate(R.layout.drop_box_spinner_item, null);

                    listViewHolder.txt = (TextView) view_world.findViewById(R.id.shake_spinner_item_text);
                    listViewHolder.rlyt = (RelativeLayout) view_world.findViewById(R.id.shake_spinner_item_rlyt);
                    listViewHolder.view = (TextView) view_world.findViewById(R.id.shake_spinner_item_llyt_view);
                    view_world.setTag(listViewHolder);
                } else {
                    listViewHolder = (ViewHolder) convertView.getTag();
                }
                // Views are recycled, so the text colour is reset on every bind.
                listViewHolder.txt.setTextColor(context.getResources().getColor(R.color.black));
                // Each item needs a non-null name, since it is trimmed before display.
                String value = listitems.get(position).getItemName().trim();
                listViewHolder.txt.setText(value.isEmpty() ? "" : value);
                if (!isSecond)
                    listViewHolder.rlyt.setBackgroundResource(backId);
                else
                    listViewHolder.rlyt.setBackgroundResource(R.color.bg);
                // Applies the current itemGravity on every bind, so setItemGravity affects rows
                // drawn after it is called.
                listViewHolder.rlyt.setGravity(itemGravity);
                return view_world;
            }

            @Override
            public long getItemId(final int position) {
                // Item ids are simply positions; callers use the stored bean ids, not these.
                return position;
            }

            private final class ViewHolder {
                TextView txt;
                RelativeLayout rlyt;
                TextView view;
            }
        }
    }


    public class SpinnerButtonOnClickListener implements OnClickListener {
        public void onClick(final View v) {
            // The open look is applied first, then the popup is created on the first click only
            // and shown if it is not already visible.
            setExpandColor(true);
            if (dropDown == null) {
                dropDown = new SpinnerDropDownPopupWindow(context);
            }
            if (!dropDown.isShowing()) {
                dropDown.showAsDropDown(DropBoxSpinner.this);
            }
        }
    }
}
