/*
 * Shows a pull-to-refresh list of partner users, lets the user pick one as partner or disconnect
 * the current one, and marks which users share the current task. The adapter is built either in
 * newInstance, from the given list, or in the first updateUsers call. onViewCreated finds the
 * views and hooks the swipe to loadUsers, and onStart binds the adapter, the disconnect button and
 * row clicks. updateUsers stops the refresh spinner and either swaps in a new list or shows the
 * empty view.
 */
package com.pelvevex;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevo.config.Constants;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

import java.util.List;

public class UsersDialogFragment extends DialogFragment {
	public static UsersDialogFragment newInstance(Context context, List<PartnerInfo> partners) {
		UsersDialogFragment fragment = new UsersDialogFragment();
		
		// With a null list no adapter is made here, and the first updateUsers call creates it
		// instead.
		if (partners != null)
			fragment.adapter = new UsersAdapter(context, partners);
		
		return fragment;
	}
	
	private Button disconnectButton;
	private ListView listView;
	private UsersAdapter adapter;
	private TextView emptyView;
	private boolean firstRun = true;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Returns 0 on success, 3 for any nonzero code from appState.loadUsers, and EC_ExceptionOccur
	 * when it throws.
	 */
	private int loadUsers() {
		AppState appState = AppGlobals.getInstance().getState();
		int nRc = 0;
    	
    	try{
			nRc = appState.loadUsers();
		
			if (nRc != 0) {
				nRc = 3;
				appState.logError("cWorker.LoadUsers error. nRc = " + nRc);
			}
    	} catch (Throwable t) {
    		nRc = Constants.EC_ExceptionOccur;
    		AppGlobals.logError(t);
    	}
    	
    	return nRc;
	}

	public int updateUsers(List<PartnerInfo> partners) {
		int nRc = 0;
		AppState appState = AppGlobals.getInstance().getState();
		
		try{
			// Ends the spinner started by a swipe, whichever branch follows.
			refreshLayout.setRefreshing(false);
			
			// The first list only creates and binds the adapter; list and empty-view visibility
			// change only on later calls.
			if (adapter == null) {
        		adapter = new UsersAdapter(AppGlobals.getInstance().getActivity(), partners);
        		listView.setAdapter(adapter);        	
			} else if (partners != null && !partners.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				nRc = adapter.setUsers(partners);
				
				if (nRc != 0) {
					appState.logError("m_cAdapter.setUsers error. nRc = " + nRc);
				} else {
					// Rows redraw only when setUsers reports 0.
					adapter.notifyDataSetChanged();
				}
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (Throwable t) {
			nRc = Constants.EC_ExceptionOccur;
    		AppGlobals.logError(t);
    	}
			    	
    	return nRc;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		firstRun = true;
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		return inflater.inflate(R.layout.dialog_users_list, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		final AppState appState = AppGlobals.getInstance().getState();
		
		try {
        	if (adapter != null) {
        		// Binding on each start attaches an adapter made in newInstance, since listView
        		// only exists after onViewCreated.
        		listView.setAdapter(adapter);
        	}
        	
        	disconnectButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			appState.disconnectPartner();
        			dismissAllowingStateLoss();
        		}
        	});
        	
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						PartnerInfo partner = adapter.getUser(position);
			            					            
						// A nonzero result keeps the dialog open and shows a toast; only success
						// dismisses it.
						if (appState.selectPartner(partner) != 0) {
							Toast.makeText(AppGlobals.getInstance().getActivity(), "you are not in the same task.", Toast.LENGTH_SHORT).show();
						} else {
							dismissAllowingStateLoss();
						}
					} catch (Throwable t) {
						AppGlobals.logError(t);
					}
				}
        	});
		} catch (Throwable t) {
    		AppGlobals.logError(t);
    	}
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		final AppState appState = AppGlobals.getInstance().getState();
		
    	try {
			super.onViewCreated(view, savedInstanceState);
			
			refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutPartners);
    		refreshLayout.setColorSchemeResources(R.color.turquoise, R.color.green_lite, R.color.orange, R.color.green_dark);
    		
    		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The return code is not used here, and the spinner keeps running until
					// updateUsers is called.
					loadUsers();
				}
			});
					
			disconnectButton = (Button)view.findViewById(R.id.buttonDisconnectPartner);
			listView = (ListView)view.findViewById(R.id.listViewPartners);
			emptyView = (TextView)view.findViewById(R.id.textViewNoUsers);
	    } catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	/**
	 * Static, so it holds no reference to the fragment; it reads the session state through
	 * AppGlobals.
	 */
	private static class UsersAdapter extends BaseAdapter {
		private Context context;
		private List<PartnerInfo> partners;
		
		public UsersAdapter(Context context, List<PartnerInfo> partners) {
			this.context = context;
			this.partners = partners;
		}
		
		/**
		 * Replaces the partner list reference; returns 0 unless an exception is caught.
		 */
		public int setUsers(List<PartnerInfo> partners) {
			int nRc = 0;
			AppState appState = AppGlobals.getInstance().getState();
			
			try {
				this.partners = partners;
	    	} catch (Throwable t) {
	    		nRc = Constants.EC_ExceptionOccur;
	    		AppGlobals.logError(t);
	    	}
	    	
	    	return nRc;
		}
		
		/**
		 * An out-of-range position throws; onItemClick catches and logs it.
		 */
		public PartnerInfo getUser(int position) {
			return partners.get(position);		
		}
		
		@Override
		public int getCount() {
			int count = 0;
			
			try {
				if (partners != null) 
					count = partners.size();
			} catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; clicks look partners up by position.
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			final AppState appState = AppGlobals.getInstance().getState();
	    	LinearLayout userRow = null;
	    	
	        try {
	        	// The current task is read once per row and may be null.
	        	Task task = appState.getTask();
	        	
		        	PartnerInfo tPartner = partners.get(position);
			        
			        // Only a null row is inflated; a recycled row is filled in again.
			        if (row == null) {
			            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			            userRow = (LinearLayout)inflater.inflate(R.layout.dialog_users_row, parent, false);
			        } else {
			        	userRow = (LinearLayout)row;
			        }
			        
			        TextView userTextView = (TextView)userRow.findViewById(R.id.textViewSelectPartner_partnerName);
			        TextView partnerTextView = (TextView)userRow.findViewById(R.id.textViewSelectPartner_partnersPartner);
			        
			        userTextView.setText(tPartner.m_tUserName);
			        
			        // A partner is in the same task when its nTaskID equals the current task's
			        // m_nTaskID; with no task every row is a user of another task.
			        boolean isSelectedTask = task != null && tPartner.nTaskID == task.m_nTaskID;
			        // The same-task or other-task text appears only when the partner has no
			        // partner name; otherwise the row names that partner.
			        String message = isSelectedTask ? context.getString(R.string.same_task_partner) : context.getString(R.string.different_task_user);
			        
			        if (tPartner.m_tPartnerName != null) {
			        	partnerTextView.setText(context.getString(R.string.partner_with, partners.get(position).m_tPartnerName));
			        } else {
			        	partnerTextView.setText(context.getString(R.string.does_not_have_partner, message));
			        }
			        
			        // For a master, slave partners are greyed out, and isEnabled below makes those
			        // same rows unclickable; every other row is set back to white, since rows are
			        // recycled.
			        if (appState.isMaster() && tPartner.m_bIsSlave) {
			        	userRow.setBackgroundColor(Color.GRAY);
			        } else {
			        	userRow.setBackgroundColor(Color.WHITE);
			        }
	        } catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
	        
	        return userRow;
		}
	
		@Override
		public boolean isEnabled(int position) {
			// Starts from BaseAdapter's default and only ever turns it off.
			boolean enabled = super.isEnabled(position);
			AppState appState = AppGlobals.getInstance().getState();
			PartnerInfo partner = partners.get(position);	
	
			if (appState.isMaster() && partner.m_bIsSlave) {
				enabled = false;
			}
			
			return enabled;
		}
	}
}
