/*
 * Lets the user pick one language from the string array resource and hands it back to the caller.
 * The caller's current choice arrives as the EXTRA_LANG_SELECTED extra and is matched against the
 * array so its row shows a check icon. A click returns the chosen string under the same extra with
 * RESULT_OK and closes the screen, while leaving by back sends no result data. Whenever the app
 * comes back to the foreground, the splash screen is opened again.
 */
package com.lordavia.tibeticenglish.ui.translate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

public class ChooseLangActivity extends AppBaseActivity implements AdapterView.OnItemClickListener{
	private ListView langList;
	private String[] languages;
	private LangAdapter adapter;
	/**
	 * Row that shows the check icon. It stays 0 when no extra is passed or the passed string
	 * matches no entry, so the first language is checked then.
	 */
	private int selectedIndex;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_lang);

		languages=getResources().getStringArray(R.array.languages);
		if (getIntent() != null && getIntent().getExtras() != null) {
			String langSelected=getIntent().getStringExtra("EXTRA_LANG_SELECTED");
			for (int i = 0; i < languages.length; i++) {
				// The comparison starts from the array side, so a missing extra (null) simply
				// matches nothing.
				if (languages[i].equals(langSelected)) {
					selectedIndex=i;
					break;
				}
			}
		}

		langList= findViewById(R.id.list_lang);
		adapter=new LangAdapter();
		langList.setAdapter(adapter);
		langList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex=position;
		Intent data=new Intent();
		data.putExtra("EXTRA_LANG_SELECTED",languages[position]);
		setResult(Activity.RESULT_OK, data);
		finish();
		overridePendingTransition(android.R.anim.fade_in,R.anim.out_from_bottom);
	}


	private class ItemHolder{
		private TextView label;
		private ImageView icon;
	}

	private class LangAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return languages.length;
		}

		@Override
		public Object getItem(int position) {
			return languages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder  holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_choose_lang,parent,false);
				holder=new ItemHolder();
				holder.label= convertView.findViewById(R.id.tv_item);
				holder.icon= convertView.findViewById(R.id.img_checked);
				convertView.setTag(holder);
			}else{
				holder= (ItemHolder) convertView.getTag();
			}
			String lang=languages[position];
			holder.label.setText(lang);
			// Recycled rows keep their old image, so the icon is cleared on every unselected row.
			if (selectedIndex==position) {
				holder.icon.setImageResource(R.drawable.ic_check);
			}else{
				holder.icon.setImageDrawable(null);
			}

			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the same closing animation as a click, but there is no setResult call, so the
		// caller gets the default cancelled result.
		overridePendingTransition(android.R.anim.fade_in,R.anim.out_from_bottom);
	}

	@Override
	protected void onAppResumed() {
		super.onAppResumed();
		showResumeSplash();
	}

	/**
	 * 重新打开闪屏页
	 */
	public void showResumeSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
		startActivity(intent);

	}
}
