/*
 * Lists the user's PEIG instances held in a Result, which comes first from the launching intent
 * and later from fresh reads. updateView copies the Result's values into the array the adapter
 * reads and notifies the list, or shows an empty message. Each row shows the instance's name in
 * green or red by active state, its ids, an icon and a status image. For rows not logged in,
 * tapping the status image calls the service to activate or deactivate that instance, and on
 * success readMyPeigIds reloads the data through onFinishReadMyPeigIds and updateView.
 */
package com.dralenia.demo.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.dralenia.demo.home.R;
import com.dralenia.demo.home.utils.AppUtil;
import com.dralenia.peig.lib2.Result;

import java.text.MessageFormat;

public class PeigIdsListActivity extends BaseHelperActivity implements OnItemClickListener {

	protected static final String LOG_TAG = "PeigIdsListActivity";

	/**
	 * Shared key: MainActivity puts the Result under it, and onCreate reads it back.
	 */
	public static final String EXTRA_RESULT = "extra_result";
	
	private boolean mHasPermanentMenuKey;

	private LayoutInflater inflater;

	/**
	 * list
	 */
	private PeigIdAdapter adapter = null;
	private ListView list = null;
	/**
	 * Backing array for the adapter; null means an empty list, and only updateView assigns it.
	 */
	private Result.PeigInstanceData[] arr;


	/**
	 * Current data; set from the intent in onCreate and replaced on each successful read.
	 */
	private Result result;

	/**
	 * view elements
	 */
	private TextView textView = null;


	/**
	 * ActionBar
	 */
	private ActionBar actionBar = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_peig_ids);


		textView = (TextView)findViewById(R.id.textview);



		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(this);

		adapter = new PeigIdAdapter();
	
		list.setAdapter(adapter);	



		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);



		mHasPermanentMenuKey = ViewConfiguration.get(this)
				.hasPermanentMenuKey();


		// buildActionBar
		buildActionBar();



		// Without the extra, result stays null and updateView shows the empty text.
		if(getIntent().getParcelableExtra(EXTRA_RESULT) != null)
		{
			result = getIntent().getParcelableExtra(EXTRA_RESULT);
		}



	}


	/**
	 * buildActionBar
	 */
	private void buildActionBar() {

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		if (mHasPermanentMenuKey) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		} else {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setIcon(null);

		}

	}


	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();

		// onResume follows onCreate and every return to this screen, so the list is rebuilt from
		// the current result each time.
		updateView();
		
	}


	private void updateView() {
		
		// Checks run left to right so later ones never see a null; for example a values array of
		// length 0 falls to the empty branch.
		if (result != null 
				&& result.getPeigData().getValues()!= null
				&& result.getPeigData().getValues().length > 0
				) {

			textView.setVisibility(View.GONE);

			arr = result.getPeigData().getValues();
			// Notifying makes the ListView call getCount and getView again with the new array.
			adapter.notifyDataSetChanged();

		} else {
			arr = null;
			// The array is cleared before notifying so getCount returns 0 and old rows disappear.
			adapter.notifyDataSetChanged();
			textView.setVisibility(View.VISIBLE);
			textView.setText(R.string.empty);
		}
		
	}


	
	/**
	 * Caches a row's child views and stores itself as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {

		private TextView title;
		private TextView uuid;
		private TextView build_version;
		private TextView build_number;
		private ImageView icon;
		private ImageView image_status;
		
		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			uuid = (TextView) view.findViewById(R.id.uuid);
			build_version = (TextView) view.findViewById(R.id.build_version);
			build_number = (TextView) view.findViewById(R.id.build_number);
			icon = (ImageView) view.findViewById(R.id.icon);
			image_status = (ImageView) view.findViewById(R.id.image_status);
			
			view.setTag(this);
		}
		

	}
	
	
	/**
	 * PeigIdAdapter
	 */
	private class PeigIdAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// A null array counts as zero rows, so the list is empty before data arrives.
			return arr == null ? 0 : arr.length;
		}


		@Override
		public Object getItem(int index) {
			return  arr == null ? null : arr[index];
		}


		@Override
		public long getItemId(int pos) {
			// The position serves as the row id, so ids are not stable across reloads.
			return pos;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				
				ViewHolder holder;
				// A recycled row already carries its ViewHolder as its tag from the constructor.
				if (convertView != null) {
					holder = (ViewHolder)convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.peig_ids_list_item, null);
					holder = new ViewHolder(convertView);
				}
				

				// Declared final so the click listener below keeps this row's instance.
				final Result.PeigInstanceData obj = arr[position];
				

				holder.title.setText(obj.getPeigIdName());
				if(obj.isPeigActive()) {
					holder.title.setTextColor(getResources().getColor(R.color.green));
				} else {
					holder.title.setTextColor(getResources().getColor(R.color.red));
				}
				
				holder.uuid.setText(obj.getPeigId());
				holder.build_version.setText(obj.getPeigType().getBuildVersion());
				// The build number is wrapped in brackets, for example 12 shows as [12].
				holder.build_number.setText(MessageFormat.format("[{0}]", obj.getPeigType().getBuildNumber()));
				
				
				
				holder.icon.setImageDrawable(AppUtil.getDrawableByName(obj.getPeigTypePictureAdmin(), getApplicationContext()));
				
				
				
				// Clearing the listener matters because a recycled row may still hold the previous
				// row's toggle listener.
				if(obj.isLoggedIn()) {
					holder.image_status.setImageResource(R.drawable.ic_account_box);
					holder.image_status.setOnClickListener(null);
				} else {
					if(obj.isPeigActive()) {
						holder.image_status.setImageResource(R.drawable.ic_done);
					} else  {
						holder.image_status.setImageResource(R.drawable.ic_block);						
					}
					
					
					// toggle active
					holder.image_status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("obj = "+obj);
							System.out.println("v = "+v);
							
							if(obj.isPeigActive()) {
								deactivatePeig(obj);
							} else  {
								activatePeig(obj);
							}
							
						}
					});
				}
				
				
			} catch (Exception e) {
				// Any binding error is printed and the row is still returned, possibly only partly
				// filled.
				e.printStackTrace();
			}


			return convertView;
		}

	}



	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Log.d(LOG_TAG, "onItemClick, position="+position);
	}
	
	

	/**
	 * Success re-reads the ids so the list shows the new state; a logout result authenticates
	 * first, which then re-reads.
	 */
	private void activatePeig(final Result.PeigInstanceData peigInstance) {
		
		showLoadingDialog();
		
		app.getPeigAPI()
		.activateMyPeig(getString(R.string.endpoint), peigInstance.getPeigId(), 
				new Handler() {
					public void handleMessage(android.os.Message msg) {

						dismissLoadingDialog();
						
						if (msg.getData() != null)
						{

							Result result = msg.getData().getParcelable("result");


							System.out.println("# result.isOK() = "+result.isOK());
							System.out.println("# result.isLogout() = "+result.isLogout());

							if (result.isOK()) {
								readMyPeigIds();
							} else if (result.isLogout()) {
								remoteAuthenticate();
							}
						}

					}
				});

	}
	
	/**
	 * Same flow as activatePeig, with the deactivate call on the service.
	 */
	private void deactivatePeig(final Result.PeigInstanceData peigInstance) {

		showLoadingDialog();

		app.getPeigAPI()
		.deactivateMyPeig(getString(R.string.endpoint), peigInstance.getPeigId(), 
				new Handler() {
					public void handleMessage(android.os.Message msg) {

						dismissLoadingDialog();
						
						
						if (msg.getData() != null)
						{

							Result result = msg.getData().getParcelable("result");


							System.out.println("# result.isOK() = "+result.isOK());
							System.out.println("# result.isLogout() = "+result.isLogout());

							if (result.isOK()) {
								readMyPeigIds();
							} else if (result.isLogout()) {
								remoteAuthenticate();
							}
						}

					}
				});

	}
	
	

	/**
	 * Same flow as activatePeig, with the revoke call on the service.
	 */
	private void revokePeig(final Result.PeigInstanceData peigInstance) {

		showLoadingDialog();
		
		app.getPeigAPI()
		.revokeMyPeig(getString(R.string.endpoint), peigInstance.getPeigId(), 
				new Handler() {
					public void handleMessage(android.os.Message msg) {

						dismissLoadingDialog();

						if (msg.getData() != null)
						{

							Result result = msg.getData().getParcelable("result");


							System.out.println("# result.isOK() = "+result.isOK());
							System.out.println("# result.isLogout() = "+result.isLogout());

							if (result.isOK()) {
								readMyPeigIds();
							} else if (result.isLogout()) {
								remoteAuthenticate();
							}
						}

					}
				});
	}





	@Override
	void onFinishRemoteAuthenticate(Result result) {
		// Re-reads the ids after a logout forced a new login, so the change the user asked for is
		// reflected.
		readMyPeigIds();
	}
	
	@Override
	void onFinishReadMyPeigIds(Result result) {
		
		// Keeping the new Result means later onResume calls show it instead of the intent's older
		// data.
		this.result = result;
		updateView();
		
	}

	



}
