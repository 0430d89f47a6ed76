/*
 * Shows a fixed five-row menu in which each row opens one sales report screen. SubListAdapter
 * supplies the rows, and the click listener maps the row's position to the Activity to launch.
 * Both use only the position, so the two position chains must stay in the same order.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SalesQuery extends Activity {

	private ListView reportList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_query);
		
		reportList = (ListView)findViewById(R.id.listView1);
		reportList.setAdapter(new SubListAdapter());
		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long index) {
				Intent intent = null;
				// Position 0 is DailySalesReport, then the daily, weekly, monthly and yearly query
				// screens for positions 1 to 4.
				if (position == 0) {
					intent = new Intent(SalesQuery.this, DailySalesReport.class);
				} else if (position == 1) {
					intent = new Intent(SalesQuery.this, DailySalesQuery.class);
				} else if (position == 2) {
					intent = new Intent(SalesQuery.this, WeeklySalesQuery.class);
				} else if (position == 3) {
					intent = new Intent(SalesQuery.this, MonthlySalesQuery.class);
				} else if (position == 4) {
					intent = new Intent(SalesQuery.this, YearSalesQuery.class);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Has no data behind it: rows differ only in the background drawn for textView1.
	 */
	public class SubListAdapter extends BaseAdapter {
		public int getCount() {
			// Must match the five positions handled in getView and in the click listener.
			return 5;
		}

		/**
		 * The click listener uses only the position, so no item object or id is needed.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.sales_query_item, null); 
			TextView textView1 = (TextView)layout.findViewById(R.id.textView1);
			if (position == 0) {
				// first item keeps the layout's default background
			} else if (position == 1) {
				textView1.setBackgroundResource(R.drawable.img_m_03);
			} else if (position == 2) {
				textView1.setBackgroundResource(R.drawable.img_m_04);
			} else if (position == 3) {
				textView1.setBackgroundResource(R.drawable.img_m_05);
			} else if (position == 4) {
				textView1.setBackgroundResource(R.drawable.img_m_06);
			}
			return layout;
		}
	}
}
