/*
 * Lists gift categories and opens GiftGalleryActivity for the tapped one, waiting for its result.
 * The category list is requested once in init, and its response fills the list. When the gallery
 * ends with GIFT_GALLERY_FINISH, this activity finishes too, so both screens close together.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.GiftsCategoriesAdapter;
import com.ralrorix.wandamovie.bean.GiftsCategories;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.GiftsCategoriesTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;

public class GiftsCategoriesActivity extends BaseActivity implements InitView,
		AdapterView.OnItemClickListener {

	private static final String TAG = GiftsCategoriesActivity.class
			.getSimpleName();
	/**
	 * Request code for the gallery launch, checked in onActivityResult.
	 */
	public static final int GIFT_GALLERY = 1;
	/**
	 * Result code that GiftGalleryActivity sets after sending a gift or before opening the gold
	 * coin screen.
	 */
	public static final int GIFT_GALLERY_FINISH = 2;
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_NAME = "extra_name";
	private ListView mListView;
	private ArrayList<GiftsCategories> mArrayList;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_category_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mListView = (ListView) findViewById(R.id.gift_category_layout_content_listview);
	}

	@Override
	public void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.gift));
		doGiftsCategoriesTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GIFT_GALLERY:
			// Any other result code, such as the gallery being closed with back, leaves this list
			// open.
			if (resultCode == GIFT_GALLERY_FINISH) {
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doGiftsCategoriesTask() {
		GiftsCategoriesTask task = new GiftsCategoriesTask();
		// Only the first page of up to 20 categories is requested.
		task.setCount("20");
		task.setPage("1");
		executeTask(task, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GiftsCategories giftsCategorys = (GiftsCategories) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(this, GiftGalleryActivity.class);
		// The tapped category's id and name go to the gallery as the EXTRA_ID and EXTRA_NAME
		// extras.
		intent.putExtra(GiftsCategoriesActivity.EXTRA_ID, giftsCategorys
				.getId());
		intent.putExtra(GiftsCategoriesActivity.EXTRA_NAME, giftsCategorys
				.getName());
		startActivityForResult(intent, GiftsCategoriesActivity.GIFT_GALLERY);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// A null response is only logged, and the list stays empty.
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else
			switch (task.getTaskId()) {
			// Task 24 is the category list; a status other than 200 leaves the list unchanged.
			case TaskID.GIFTS_CATEGORIES_TASK:
				if (resp.getStatusCode() == 200) {
					mArrayList = GiftsCategories.constructGiftsCategories(resp
							.asJsonObject());
					mListView
							.setAdapter(new GiftsCategoriesAdapter(this,
									mArrayList));
				}
				break;
			default:
				break;
			}
	}

}
