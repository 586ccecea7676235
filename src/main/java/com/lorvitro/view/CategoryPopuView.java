/*
 * Two-level type picker. refItemData loads categories, each a parent VouType with its own child
 * list, and builds the parent list for the left ListView. The right ListView shows the children of
 * the selected parent. Both lists are fields changed in place and refreshed through their
 * adapters, and parItems index i lines up with typeItems index i. Tapping a parent that has
 * children swaps the right list, while tapping a parent without children, or any child, reports
 * that VouType through OnSelectListener. updateShowText restores a selection by name and relies on
 * the adapters that refItemData creates.
 */
package com.lorvitro.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvitro.adapter.TypeCategoryAdapter;
import com.lorvitro.entity.Category;
import com.lorvitro.entity.VouType;
import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryPopuView extends RelativeLayout implements
		ViewBaseAction {
	private OnSelectListener mOnSelectListener;
	private Context mContext;
	/**
	 * Categories in the order received, where index i matches index i in parItems.
	 */
	private List<Category<VouType>> typeItems = new ArrayList<Category<VouType>>();
	private ListView mListView;
	private ListView mListViewSub;
	private Button mHide;
	private TypeCategoryAdapter parAdapter;
	private TypeCategoryAdapter subAdapter;
	private LayoutInflater inflater;
	/**
	 * Children of the selected parent. The same list instance backs subAdapter, so it is cleared
	 * and refilled rather than replaced.
	 */
	private List<VouType> subItems = new ArrayList<VouType>();
	private List<VouType> parItems = new ArrayList<VouType>();
	/**
	 * Selected parent and child indexes, used as the adapters' initial selection and as the scroll
	 * targets in setDefaultSelect.
	 */
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Name of the chosen child, with the 不限 text removed once refListData runs.
	 */
	private String showString = "全部";

	

	public CategoryPopuView(Context context) {
		super(context);
		initView(context);
	}

	public CategoryPopuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CategoryPopuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Restores a selection by name in two steps. First it selects the first parent whose name
	 * equals showArea and loads that parent's children. Then it selects the first child whose
	 * name, with 不限 removed, equals the trimmed showBlock. If no parent matches, the child search
	 * runs over the children already shown. Example: a child named 不限 becomes the empty string and
	 * so matches a showBlock of "  ".
	 */
	public void updateShowText(String showArea, String showBlock) {
		if (showArea == null || showBlock == null) {
			return;
		}
		for (int i = 0; i < parItems.size(); i++) {
			if (parItems.get(i).getTypeName().equals(showArea)) {
				parAdapter.setSelectedPosition(i);
				subItems.clear();
				if(i<typeItems.size()){
					subItems.addAll(typeItems.get(i).getItemLists());
				}
				subAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				break;
			}
		}
		for (int j = 0; j < subItems.size(); j++) {
			if (subItems.get(j).getTypeName().replace("不限", "")
					.equals(showBlock.trim())) {
				subAdapter.setSelectedPosition(j);
				tBlockPosition = j;
				break;
			}

		}
		setDefaultSelect();
	}

	private void initView(Context context) {
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_all, this, true);
		mListView = (ListView) findViewById(R.id.cat_lv);
		mListViewSub = (ListView) findViewById(R.id.cat_lv_sub);
		// Each list gets half the display height, e.g. 960 px on a 1920 px display, with width 0
		// and weight 1 so the two lists split the row evenly. The cast requires the context to be
		// an Activity.
		int displayHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(0,
				(int) (displayHeight * 0.5));
		rl.weight = 1;
		mListView.setLayoutParams(rl);
		mListViewSub.setLayoutParams(rl);
		mHide = (Button) findViewById(R.id.hide);
		// The hide button only forwards to the listener and does not hide this view itself.
		mHide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSelectListener != null) {
					mOnSelectListener.onHidePressed();
				}
			}
		});
	}

	/**
	 * Creates each adapter on the first call (mode 1 for parents, 2 for children) and only
	 * notifies it on later calls. The children of tEaraPosition are appended, so the caller must
	 * clear subItems first, as refItemData does.
	 */
	private void refListData() {

		if (parAdapter == null) {

			parAdapter = new TypeCategoryAdapter(parItems, mContext, 1);
			parAdapter.setSelectedPositionNoNotify(tEaraPosition);
			mListView.setAdapter(parAdapter);
			parAdapter
					.setOnItemClickListener(new TypeCategoryAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							// A parent with children replaces the right list. A parent with none
							// empties the right list and is itself reported as the selection.
							if (position < typeItems.size()) {
								subItems.clear();
								if (typeItems.get(position).getItemLists()
										.size() > 0) {
									subItems.addAll(typeItems.get(position)
											.getItemLists());
									subAdapter.notifyDataSetChanged();
								}else{
									subAdapter.notifyDataSetChanged();
									if (mOnSelectListener != null) {
										mOnSelectListener.onTypeSelect(parItems.get(position));
									}
								}

							}
						}
					});
		} else {
			parAdapter.notifyDataSetChanged();
		}
		// The bound check keeps an empty category list or a stale position from reaching get.
		if(tEaraPosition<typeItems.size()){
			subItems.addAll(typeItems.get(tEaraPosition).getItemLists());
		}
		
		if (subAdapter == null) {

			subAdapter = new TypeCategoryAdapter(subItems, mContext, 2);
			subAdapter.setSelectedPositionNoNotify(tBlockPosition);
			mListViewSub.setAdapter(subAdapter);
			subAdapter
					.setOnItemClickListener(new TypeCategoryAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							// Records the tapped child's name before it is reported to the
							// listener.
							if(position<subItems.size()){
								showString = subItems.get(position)
										.getTypeName();
							}
							
							if (mOnSelectListener != null) {
								mOnSelectListener.onTypeSelect(subItems.get(position));
							}
						}
					});
		} else {
			subAdapter.notifyDataSetChanged();
		}
		// Derives the shown name from the preselected child when that index exists, otherwise
		// keeping the earlier value.
		if(tBlockPosition<subItems.size()){
			showString = subItems.get(tBlockPosition)
					.getTypeName();
		}
		
		// Removes 不限 so a catch-all child shows only its remaining text, e.g. 不限 alone becomes
		// empty.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * Replaces all data. It copies the categories, derives parItems from each category's own type
	 * and clears subItems so that refListData appends to an empty list. Only then are the lists
	 * rebuilt. The selected positions are kept, not reset.
	 */
	public void refItemData(List<Category<VouType>> typeItem) {
		typeItems.clear();
		typeItems.addAll(typeItem);
		for (int i = 0; i < typeItems.size(); i++) {
			Log.i("aaaaa",
					"========path===i============"
							+ typeItems.get(i).getType().getImgPath());
		}
		List<VouType> tempType = new ArrayList<VouType>();
		List<Category<VouType>> vList = typeItems;
		for (Category<VouType> category : vList) {
			tempType.add(category.getType());
		}
		parItems.clear();
		parItems.addAll(tempType);
		subItems.clear();
		refListData();
	}

	/**
	 * Scrolls each list to its selected index without changing the highlighted item.
	 */
	public void setDefaultSelect() {
		mListView.setSelection(tEaraPosition);
		mListViewSub.setSelection(tBlockPosition);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * onTypeSelect receives either a child or a parent that has no children.
	 */
	public interface OnSelectListener {
		public void onTypeSelect(VouType vType);
		public void onHidePressed();
	}

}
