/*
 * Lets the user pick an existing task from a searchable list or create a new one by name, then
 * closes. newInstance stores the task list, and onViewCreated looks up the views and wires the
 * create button and search box. onStart hands the list to showTasks, which builds the adapter and
 * row click handler the first time. Typing in the search box runs the adapter's filter, whose
 * results replace the list the adapter reads its count, rows and clicked tasks from.
 */
package com.pelvevex;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevo.f.session.Task;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TasksDialogFragment extends DialogFragment {
	/**
	 * Set only by newInstance and passed to showTasks on every onStart.
	 */
	private List<Task> tasks;
	private TasksAdapter adapter;
	private EditText searchBox;
	private EditText newTaskName;
	private LinearLayout existingTaskLayout;
	private ListView listView;
	
	private class TasksAdapter extends BaseAdapter implements Filterable {
		private List<Task> tasks;
		/**
		 * Null until the filter first publishes; from then on getCount, getTask and getView read
		 * this list instead of tasks.
		 */
		private List<Task> filteredTasks;
		private DateFormat dateFormat;
		private Filter filter;
		
		public TasksAdapter(List<Task> tasks) {
			this.tasks = tasks;
			// Locale-default instance set to the device's current time zone; a failure there is
			// only logged.
			dateFormat = DateFormat.getInstance();
			
			try {
				TimeZone timeZone = Calendar.getInstance().getTimeZone();
				
				if (timeZone != null) {
					dateFormat.setTimeZone(timeZone);
				}
			} catch (Throwable t) {
				AppGlobals.logError(t);
			}
			
		}
		
		/**
		 * Positions refer to the filtered list once one exists; an out-of-range position is logged
		 * and yields null.
		 */
		public Task getTask(int position) {
			Task task = null;
			
			try {
				task = filteredTasks == null ? tasks.get(position) : filteredTasks.get(position);
			} catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
			
			return task;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			
			try {
				// Any failure is logged and reported as zero rows.
				count = filteredTasks == null ? tasks.size() : filteredTasks.size();
			} catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
			
			return count;
		}

		@Override
		public Filter getFilter() {
			Filter filter = this.filter;
			
			try {
				// Built lazily on the first call and kept in this.filter for later calls.
				if (filter == null) filter = this.filter = new Filter() {
					@Override
					protected FilterResults performFiltering(CharSequence keyword) {
						FilterResults result = null;
						
						try {
							result = new FilterResults();
							
			                // An empty keyword publishes the original tasks list itself, so
			                // filteredTasks then points at the same list as tasks.
			                if(keyword.length() == 0) {
			                	// no FILTER. 	
			                	result.count = tasks.size();
			                	result.values = tasks;
			                } else {
			                	// perform filter.
			                	final List<Task> filteredList = new ArrayList<Task>();
			                	Task task;
			                	
			                	keyword = keyword.toString().toLowerCase();
			                	
			                	for (int i = 0; i < tasks.size(); i++) {
			                		task = tasks.get(i);
			                		
				                    // Matching is a case-insensitive prefix test on the task name:
				                    // "re" keeps "Report" and "review" but not "Free".
				                    if (task.m_tTaskName.toLowerCase().startsWith(keyword.toString())) {
				                    	filteredList.add(task);
				                    }
			                    }
			                	
			                	result.count = filteredList.size();
			                	result.values = filteredList;
			                }
			                
						} catch (Throwable t) {
				    		AppGlobals.logError(t);
				    	}
		                
		                return result;
					}
					
					@SuppressWarnings("unchecked")
					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {
						try {
							// Runs on the UI thread after performFiltering; the unchecked cast
							// holds because both branches store a List<Task>.
							filteredTasks = (List<Task>) results.values;
							notifyDataSetChanged();
						} catch (Throwable t) {
				    		AppGlobals.logError(t);
				    	}
					}
			    };
			} catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
			
			return filter;
		}

		@Override
		public Object getItem(int position) {
			Object item = getTask(position);
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Rows are inflated with the activity held by AppGlobals, not the fragment's own
			// context.
			Activity activity = AppGlobals.getInstance().getActivity();
			
	    	LinearLayout taskRow = null;
	    	
	        try {
				// Recycled rows are reused as they are; only a null row is inflated.
				if (row == null) {
				    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
				    taskRow = (LinearLayout)inflater.inflate(R.layout.dialog_tasks_row, parent, false);
				} else {
					taskRow = (LinearLayout)row;
				}
			    
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
				
		    	TextView taskNameTextView = (TextView)taskRow.findViewById(R.id.textViewTasksListTaskName);
		    	TextView creationDateTextView = (TextView)taskRow.findViewById(R.id.textViewTasksListCreationDate);
		    	List<Task> list = filteredTasks == null ? tasks : filteredTasks;
			    Task task = list.get(position);
			    // m_cCreationTime is taken as milliseconds since the epoch and shown as
			    // day/month/year hour:minute, e.g. 0 becomes 01/01/1970 00:00 in UTC.
			    Date date = new Date(task.m_cCreationTime);
			    
			    taskNameTextView.setText(task.m_tTaskName);
			    creationDateTextView.setText(sdf.format(date));
			} catch (Throwable t) {
	    		AppGlobals.logError(t);
	    	}
			
	        return taskRow;
		}
	}
	
	public static TasksDialogFragment newInstance(List<Task> tasks, boolean isTablet) {
		TasksDialogFragment fragment = new TasksDialogFragment();
		
		fragment.tasks = tasks;
		
		return fragment;
	}
	
	public void showTasks(List<Task> tasks) {
		final AppState appState = AppGlobals.getInstance().getState();
		
    	try {
        	// The adapter and click handler are set up only the first time; later calls keep the
        	// adapter's original list and just redraw it, so the tasks argument is then not used.
        	if (listView.getAdapter() == null || adapter == null) {
        		adapter = new TasksAdapter(tasks);
        		listView.setAdapter(adapter);
        		
        		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// position indexes the filtered list when a search is active, and
							// getTask reads the same list.
							Task task = adapter.getTask(position);
				            int nRc = appState.chooseTask(task);
				            
				            // A nonzero code from chooseTask is logged, but the dialog still
				            // closes.
				            if (nRc != 0) {
				            	appState.logError("ChooseTask error " + nRc);
				            }
				                      
				        	dismissAllowingStateLoss();
						} catch (Throwable t) {
				    		AppGlobals.logError(t);
				    	}
					}
	        	});
        		
        		// The existing-task section is only made visible once the list has an adapter.
        		existingTaskLayout.setVisibility(View.VISIBLE);
        	} else {
        		adapter.notifyDataSetChanged();
        	}
		} catch (Throwable t) {
    		AppGlobals.logError(t);
    	}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Must run before the dialog's content is set; a window feature requested afterwards
		// throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		return inflater.inflate(R.layout.dialog_tasks_list, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showTasks(tasks);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final AppState appState = AppGlobals.getInstance().getState();

		try{
	        newTaskName = (EditText)view.findViewById(R.id.editTextNewTaskName);
	    	searchBox = (EditText)view.findViewById(R.id.editTextSearchTask);
	        existingTaskLayout = (LinearLayout)view.findViewById(R.id.linearLayoutExistsTask);
	        listView = (ListView)view.findViewById(R.id.listViewTasks);

	        view.findViewById(R.id.imageViewCreateNewTask).setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		String taskName = newTaskName.getText().toString().trim();
	           		
	           		// A blank or whitespace-only name keeps the dialog open, turns the hint red
	           		// and brings up the keyboard on the name field.
	           		if (taskName.isEmpty()) {
	           			newTaskName.setHint(R.string.message_enter_task_name);
	           			newTaskName.setHintTextColor(Color.RED);
        				AppGlobals.showKeyboard(newTaskName);
            		} else {
	           			appState.createTask(taskName);
	           			AppGlobals.hideKeyboard(newTaskName);
	            		dismissAllowingStateLoss();
            		}
	        	}
	        });
	        
	        searchBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// The search icon shows only while the box is empty.
						if (s.length() == 0) {
							searchBox.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
						} else {
							searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					} catch (Throwable t) {
						AppGlobals.logError(t);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if (adapter != null) {
							// Every text change re-filters through the adapter's single Filter. Nothing happens
							// until showTasks has created the adapter.
							adapter.getFilter().filter(s);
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
}
