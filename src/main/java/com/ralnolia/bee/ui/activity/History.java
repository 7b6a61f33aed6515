/*
 * Lists past orders in a pull-to-refresh list that pages through GetHistoryApi results. Pull-down
 * reloads page 1 and replaces the adapter's data, while pull-up appends the next page until an
 * empty page fixes lastPage. The request callbacks update the adapter data or the no-data view,
 * then pass numeric codes to sendOnUiChangeEvent; handleMessage handles the same codes by
 * attaching the adapter, refreshing it and ending the refresh indicator. Tapping a row opens its
 * details, a long press deletes one order after confirmation, and the banner's right action
 * deletes all orders.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.DeleteAllOrderApi;
import com.ralnolia.bee.api.DeleteOrderApi;
import com.ralnolia.bee.api.GetHistoryApi;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.ui.adapter.HistoryListAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.NoDataView;
import com.ralnolia.bee.ui.component.ptr.PullToRefreshBase;
import com.ralnolia.bee.ui.component.ptr.PullToRefreshListView;
import com.ralnolia.bee.ui.component.swipelayout.util.Attributes;

import java.util.ArrayList;

public class History extends BaseActivity implements  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private HistoryListAdapter adapter;
	/**
	 * Holds the first page that came back empty on a load with isUp false, which is the first load
	 * or a pull-up. The large start value lets pull-up keep requesting until such a page is seen.
	 */
	private int lastPage = 1000000;
	private int page = 1;
	/**
	 * True for pull-down reloads and false for the first load and pull-ups; only a false value
	 * lets an empty page set lastPage.
	 */
	private boolean isUp;
	private Handler mHandler = new Handler();
	private NoDataView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		initBanner();
		view = new NoDataView(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		mListView.setOnItemLongClickListener(this);
		mListView.setBackgroundColor(getResources().getColor(
				R.color.background_primary));
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setEmptyView(this.view);
		this.view.hide();
		showProcessBar();
		getHistorys();
	}
	
	   /**
	    * Requests the current page. Status 0 feeds the result into the adapter, and a non-zero
	    * status is handed to onFailed; page only advances when rows came back.
	    */
	   private void getHistorys() {
			GetHistoryApi.getHistory(page , new BeeApiCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(int statusCode, String successMessage,
						Object dataObj) {
					if (statusCode == 0) {
						closeProcessBar();
						ArrayList<HistoryBean> histories = (ArrayList<HistoryBean>) dataObj;
						// Only an empty first page shows the no-data view, with its button hidden;
						// an empty later page just ends paging.
						if(histories.size() == 0 && page ==1){
							view.setLabelText(getString(R.string.list_empty_tips_text_no));
							view.hideBtn();
							view.show();
						}
						if(histories.size() > 0){  
							// The first non-empty result creates the adapter and posts 3000 so
							// handleMessage attaches it to the list. Later results replace the
							// data (page 1) or append to it, then post 4000 so the adapter is
							// refreshed.
							if (adapter == null) {
								adapter = new HistoryListAdapter(histories, History.this);
								adapter.setMode(Attributes.Mode.Single);
								sendOnUiChangeEvent(3000);
							} else {
								if (page == 1) {
									adapter.setValues(histories);
								} else {
									adapter.addData(histories);
								}
								sendOnUiChangeEvent(4000);
							}
							// A non-empty page moves page on to the next one, so a first load or a
							// pull-down reload of page 1 leaves page at 2 for the next pull-up.
							page++;
						} else { 
							// Example: pages 1 and 2 had rows, so page is 3. A pull-up that gets
							// no rows sets lastPage to 3, and the next pull-up sees 3 < 3 as false
							// and sends no request.
							if (!isUp) {
								lastPage = page;
							}
							// In handleMessage, either code ends the refresh indicator after the
							// same 500 ms delay.
							if (isUp) {
								sendOnUiChangeEvent(1000);
							} else {
								sendOnUiChangeEvent(2000);
							}
						}
					} else {
						onFailed(statusCode, successMessage, dataObj);
					}
				}
				
				@Override
				public void onFailed(int statusCode, String failedMessage,
						Object dataObj) {
					// On failure the refresh ends and the empty view gets a retry button that puts
					// the list back into refreshing.
					closeProcessBar();
					sendOnUiChangeEvent(1000);
					view.setBtnClick(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mPullRefreshListView.setRefreshing(true);
						}
					});
					view.setIconImg(R.drawable.network_xinhao);
					view.setLabelText(getString(R.string.list_empty_tips_text_fail));
					view.show();
				}
			});
		}
	

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The bean comes from the row view's tag, so every row view must carry its HistoryBean as
		// its tag. Rows without a start time open nothing.
		HistoryBean historyBean = (HistoryBean) view.getTag();
		if (TextUtils.isEmpty(historyBean.startTime)) {
		} else {
			Intent intent = getIntent(NavigationActivity.SCREEN_HISTORY_DETAILS);
			Bundle b = new Bundle();
			b.putSerializable("history", historyBean);
			intent.putExtras(b);
			setScreen(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always reloads page 1, also after an empty or failed first load, and lifts
        // the last page found by pulling up.
        showProcessBar();
		isUp = true;
		page = 1;
		lastPage = 1000000;
		getHistorys();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once lastPage is reached, no request is made and code 1000 is posted, with 2000L also
		// passed, so the indicator still closes.
		if (page < lastPage) {
            showProcessBar();
			isUp = false;
			getHistorys();
		} else {
			sendOnUiChangeEvent(1000, 2000L);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes match those passed to sendOnUiChangeEvent. 1000 and 2000 end the refresh after 500
		// ms, 3000 attaches the adapter, and 4000 refreshes the data, selects the first row (even
		// after an append) and ends the refresh. Returning true marks every message as handled.
		if (msg.what == 1000) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else if (msg.what == 2000) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else if (msg.what == 3000) {
			mListView.setAdapter(adapter);
		} else if (msg.what == 4000) {
			if (adapter != null) {
				adapter.refresh();
			}
			if (mListView != null) {
				mListView.setSelection(0);
			}
			if (isUp) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 500);
			} else {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 500);
			}
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The pressed bean is captured as final, so the dialog and delete callbacks act on that
		// row.
		final HistoryBean history = (HistoryBean) parent.getItemAtPosition(position);
		String[] btnText = new String[] { getString(R.string.button_cancel), getString(R.string.button_confirm) };
		MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_text_delete_order), btnText);
		dialog.setOnDialogListener(new OnDialogListener() {
			@Override
			public void onDialogClick(String tag, int position, String value) {
				if (tag.equals("1000")) {
					// Position 2 is the confirm button, listed second in btnText. The row leaves
					// the adapter only on status 0; a non-zero status shows nothing.
					if (position == 2) {
						DeleteOrderApi.deleteOrder(history.orderNumber, new BeeApiCallBack() {
							@Override
							public void onSuccess(int statusCode, String successMessage, Object dataObj) {
								if (statusCode == 0) {
									if (adapter != null) {
										adapter.delete(history);
									}

								}
							}

							@Override
							public void onFailed(int statusCode, String failedMessage, Object dataObj) {
								showNetFailDialog(statusCode, failedMessage);
							}
						});

					}
				}
			}
		});
		dialog.show();
		// Returning true consumes the long press, so onItemClick is not also called for it.
		return true;
	}
	
    @Override
    protected void actionRight(){
    	String[] btnText = new String[] { getString(R.string.button_cancel), getString(R.string.button_confirm) };
		MessageDialog dialog = new MessageDialog(this, "2000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_text_delete_all_order), btnText);
		dialog.setOnDialogListener(new OnDialogListener() {
			@Override
			public void onDialogClick(String tag, int position, String value) {
				if (tag.equals("2000")) {
					if (position == 2) {
						showProcessBar();
						DeleteAllOrderApi.deleteAll(new BeeApiCallBack() {
							@Override
							public void onSuccess(int statusCode, String successMessage, Object dataObj) {
								if (statusCode == 0) {
									closeProcessBar();
									if (adapter != null) {
										// Null values followed by a refresh empty the list shown.
										// With no adapter yet, nothing is cleared and no toast
										// appears, though the progress bar still closes.
										adapter.setValues(null);
										adapter.refresh();
										Toast.makeText(History.this, "删除成功", Toast.LENGTH_SHORT).show();
									}
								} else {
									onFailed(statusCode, successMessage, dataObj);
								}
							}

							@Override
							public void onFailed(int statusCode, String failedMessage, Object dataObj) {
								closeProcessBar();
								showNetFailDialog(statusCode, failedMessage);
							}
						});
					}
				}
			}
		});
		dialog.show();
    }
}
