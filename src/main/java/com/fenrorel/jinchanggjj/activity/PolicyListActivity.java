/*
 * Shows a paged list of items loaded from the URL passed in the launching intent, with
 * pull-to-refresh and load-more when the list reaches the bottom. onCreate builds the views and
 * requests page 1; getData sends a GET for 20 items of currentPage, and paramData parses the
 * reply, appends NewsModel rows to newsList and tells the adapter to redraw. newsList, currentPage
 * and isLoadAllData are shared by the request, parse, scroll and refresh paths. Tapping a row
 * opens WebviewActivity with that row's title and url.
 */
package com.fenrorel.jinchanggjj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.model.NewsModel;
import com.fenrorel.jinchanggjj.param.ParamJson;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.Utils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;
import com.fenrorel.jinchanggjj.view.MyPullUpListView;
import com.fenrorel.jinchanggjj.view.RefreshableView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyListActivity extends BaseActivity implements View.OnClickListener, RefreshableView.RefreshListener{
	private MyPullUpListView mListView;
	private String titleString;
	private TextView titleTextView;
	private List<NewsModel> newsList = new ArrayList<NewsModel>();
	private MyListAdapter myListAdapter;
	private DisplayImageOptions options;
	/**
	 * Starts at 1, is raised by paramData after each done reply, and is set back to 1 only by
	 * onRefresh.
	 */
	private int currentPage = 1;
	private RefreshableView mRefreshableView;
	private ProgressBar progressBar;
	/**
	 * Set true by paramData when a page has fewer than 20 entries; only onRefresh clears it again.
	 */
	private boolean isLoadAllData = false;//上拉加载跟多是否加载完毕
	private String url = "";
	/**
	 * Any exception during setup or the first request is caught and dropped, so the activity still
	 * opens.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.activity_policylist);
			this.initView();
			this.getData();
		} catch (Exception e) {
		}
	}

	private void initView() {
		try {
			titleTextView = (TextView) this.findViewById(R.id.title_text);
			this.findViewById(R.id.back_btn).setOnClickListener(this);
			mListView = (MyPullUpListView) this.findViewById(R.id.list);
			titleString = this.getIntent().getStringExtra("title");
			titleTextView.setText(titleString);
			mRefreshableView = (RefreshableView)findViewById(R.id.refresh_root);
			mRefreshableView.setRefreshListener(this);
			progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
			myListAdapter = new MyListAdapter(this);
			mListView.initBottomView();
			mListView.setAdapter(myListAdapter);
			// On reaching the bottom, the next page is fetched unless every page is already
			// loaded, in which case only the refresh indicator is ended.
			mListView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
				
				@Override
				public void scrollBottomState() {
					if(!isLoadAllData){
						getData();
					}else{
						mRefreshableView.finishRefresh();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * The url is read from the intent again on each call. For example, with currentPage at 3 the
	 * query carries PrmItemsPerPage=20 and PrmPageNo=3. Both callbacks hide the progress bar and
	 * end the refresh indicator, whatever the result.
	 */
	private void getData() {
		url = this.getIntent().getStringExtra("url");
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("PrmItemsPerPage", "20");
		paramsMap.put("PrmPageNo", currentPage+"");
        // The page size 20 sent here must match the 20 that paramData compares against to decide
        // that no pages remain.
        HttpUtil.doGet(HttpUtil.getPath(url, paramsMap), "LOGIN",
        		new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
			
			@Override
			public void onSuccess(JSONObject result) {
				paramData(result.toString());
				progressBar.setVisibility(View.GONE);
				mRefreshableView.finishRefresh();
			}
			
			@Override
			public void onError(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				PreferencesUtils.showMsg(getApplicationContext(), "获取数据失败");
				mRefreshableView.finishRefresh();
			}
		}); 
	}
	private void paramData(String string) {
		try {
			// Page 1 means a first load or a refresh, so old rows are dropped before the new ones
			// are appended; later pages append to what is shown.
			if(currentPage==1){
				newsList.clear();
				myListAdapter.notifyDataSetChanged();
			}
			ParamJson paramJson = new ParamJson(string);
			if(paramJson.isDone()){
				// The page advances only on a done answer, after the currentPage==1 check above, so
				// after an error or a refusal the next scroll asks for the same page again.
				currentPage ++;
				JSONArray jsonArray = paramJson.getJsonObject().getJSONArray("list");
				if(jsonArray!=null){
					// A page of 20 entries leaves more to load; a page of 13 sets the flag so the
					// next bottom scroll sends no request. When the total is an exact multiple of
					// 20, one further request that returns an empty list (0 < 20) is what sets the
					// flag.
					if(jsonArray.length()<20){
						isLoadAllData = true;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsModel news = new NewsModel();
						// Each field is read by its key as it stands; comment counts are not in
						// the reply, so they are set blank.
						news.setId(PreferencesUtils.getString(jsonArray.getJSONObject(i), "cotentId"));
						news.setTitle(PreferencesUtils.getString(jsonArray.getJSONObject(i), "title"));
						news.setCommentTimes("");
						news.setSources(PreferencesUtils.getString(jsonArray.getJSONObject(i), "comeFrom"));
						news.setImgUrl(PreferencesUtils.getString(jsonArray.getJSONObject(i), "thumb"));
						news.setWebUrl(PreferencesUtils.getString(jsonArray.getJSONObject(i), "url"));
						news.setTime(PreferencesUtils.getString(jsonArray.getJSONObject(i), "createTime"));
						news.setShowClassic(PreferencesUtils.getString(jsonArray.getJSONObject(i), "showClassic"));
						newsList.add(news);
					}
				}
				myListAdapter.notifyDataSetChanged();
			}else{
				// A refused reply shows the server's msg when present, otherwise a generic network
				// failure message.
				String msg = paramJson.getString("msg");
				if(msg.length()>0){
					PreferencesUtils.showMsg(getApplicationContext(), msg);
				}else{
					PreferencesUtils.showMsg(getApplicationContext(), "获取数据失败，请检查网络！");
				}
			}
		} catch (Exception e) {
			// A parse error shows the generic failure message; rows added before the error stay in
			// the list.
			PreferencesUtils.showMsg(getApplicationContext(), "获取数据失败");
		}
	}
	@Override
	public void onClick(View v) {
		try {
			if(v.getId()==R.id.back_btn){
				this.finish();
			}
		} catch (Exception e) {
		}
	}
	class MyListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public MyListAdapter(Activity activity){
			inflater = activity.getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This new holder is used only for a freshly inflated row; a recycled row swaps in the
			// holder stored in its tag.
			ViewHolder viewHolder = new ViewHolder();
			final NewsModel newsModel = newsList.get(position);
			if(convertView==null){
				convertView = inflater.inflate(R.layout.news_item, null);
				viewHolder.headPhoto = (ImageView) convertView.findViewById(R.id.photo_image);
				viewHolder.title = (TextView) convertView.findViewById(R.id.news_title_text);
				viewHolder.commentTimes = (TextView) convertView.findViewById(R.id.comment_times_text);
				viewHolder.sources = (TextView) convertView.findViewById(R.id.sources_text);
				viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date_text);
				viewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year_text);
				viewHolder.dataLinearLayout = (LinearLayout) convertView.findViewById(R.id.data_layout);
				// The comment count icon is hidden once, when the row is inflated, so recycled
				// rows keep it hidden.
				convertView.findViewById(R.id.comment_times_image).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//显示图片的配置  
	        options = new DisplayImageOptions.Builder()  
	            .showStubImage(R.drawable.peitubg)          //设置图片下载期间显示的图片  
	            .showImageForEmptyUri(R.drawable.peitubg)  //设置图片Uri为空或是错误的时候显示的图片  
	            .showImageOnFail(R.drawable.peitubg)       //设置图片加载/解码过程中错误时候显示的图片  
	            .cacheInMemory()                        //设置下载的图片是否缓存在内存中  
	            .cacheOnDisc()                          //设置下载的图片是否缓存在SD卡中  
	            .build();                                      
	        viewHolder.title.setText(newsModel.getTitle());
	        // Sources get a label prefix; an empty source is set to "" so a recycled row does not
	        // keep the previous row's text.
	        if(newsModel.getSources()!=null&&newsModel.getSources().length()>0){
	        	viewHolder.sources.setText("来源"+newsModel.getSources());
	        }else{
	        	viewHolder.sources.setText("");
	        }
	        viewHolder.commentTimes.setText(newsModel.getCommentTimes());
	        // The image is hidden and the date block shown for every row, so the thumbnail is
	        // never displayed.
	        viewHolder.headPhoto.setVisibility(View.GONE);
	        viewHolder.dataLinearLayout.setVisibility(View.VISIBLE);
        	// The single time string is split by Utils into a month-day part and a year part for
        	// the two date views.
        	viewHolder.dateTextView.setText(Utils.getMMDD(newsModel.getTime()));
        	viewHolder.yearTextView.setText(Utils.getYYYY(newsModel.getTime()));
	        // The listener is set again on every bind so that it captures this position's model,
	        // not the one a recycled row last showed.
	        convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),WebviewActivity.class);
					intent.putExtra("title", newsModel.getTitle());
					intent.putExtra("url", newsModel.getWebUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds the row views found once per inflated row, reused through the row's tag.
	 */
	public class ViewHolder{
		public ImageView headPhoto;
		public TextView title;
		public TextView sources;
		public TextView commentTimes;
		public TextView dateTextView;
		public TextView yearTextView;
		public LinearLayout dataLinearLayout;
	}

	@Override
	public void onRefresh(RefreshableView view) {
		try {
			isLoadAllData = false;
			currentPage = 1;
			getData();
		} catch (Exception e) {
		}
	}
}
