/*
 * Lists the shops a sale can be used at, read as a serializable Store list from the intent's
 * "bundle" extra, and opens StoreInfoActivity for the tapped shop.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.adapter.ShopInfoAdapter;
import com.lorvitro.entity.Store;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 支持适用门店
 */

@ContentView(R.layout.activity_suitable_shop)
public class SuitableShopActivity extends AbActivity {
	@ViewInject(R.id.lv_shop)
	private ListView vSupportShopLv;
	@ViewInject(R.id.act_title)
	private TextView actTile;
	private ShopInfoAdapter mShopAdapter;
	private List<Store> relStores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		actTile.setText(getString(R.string.sale_usable_shop));
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Without the bundle no adapter is set and the list stays empty.
		if (bundle != null) {
			relStores = (List<Store>) bundle.getSerializable("relStores");
			refStoreAdapter(relStores);
		}
	}

	/**
	 * Builds a fresh adapter over the given stores; the click handler reads that same list, so
	 * positions map to its entries.
	 */
	private void refStoreAdapter(final List<Store> mStores) {
		mShopAdapter = new ShopInfoAdapter(mStores, this);
		vSupportShopLv.setAdapter(mShopAdapter);

		vSupportShopLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SuitableShopActivity.this,
								StoreInfoActivity.class);
						// The store id travels under "storeId", the key StoreInfoActivity reads
						// for its detail request.
						intent.putExtra("storeId", mStores.get(position)
								.getId());
						startActivity(intent);
					}
				});
	}

	@OnClick(R.id.act_back_title)
	public void btnOnclick(View view) {
		finish();
	}
}
