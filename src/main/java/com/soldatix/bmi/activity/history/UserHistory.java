/*
 * Shows every active user from the Store as an expandable list, with one group and a single child
 * per user, under a header row that holds the add-user image. The activity registers itself as a
 * user-change listener on the Store. Its callbacks only record which kind of change happened and
 * to which user, and onPostResume later turns those flags into a toast and a list refresh.
 * MyExpandableListAdapter reads users by position from the store and takes its group count from
 * the cached resultCount. It hands drawing and expand/collapse to one ParentChildViewWrapper per
 * group position, kept in groupViewWrappers, and every refresh recomputes resultCount before
 * re-setting the adapter.
 */
package com.soldatix.bmi.activity.history;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldatix.bmi.R;
import com.soldatix.bmi.persistence.IUser;
import com.soldatix.bmi.persistence.IUserChangedEventListener;
import com.soldatix.bmi.persistence.Store;
import com.soldatix.bmi.util.MainMenu;

import java.util.HashMap;
import java.util.Map;

public class UserHistory extends ExpandableListActivity implements
		IUserChangedEventListener {

	// res
	private MainMenu mainMenu;

	/**
	 * Obtained in onCreate and closed in onDestroy; getStore fetches it again if it is still null.
	 */
	private Store store;

	/**
	 * Last user reported by any change callback; onPostResume does nothing unless it is non-null.
	 */
	private IUser dirtyUser = null;

	// state when a user is about to be edited
	private int beingEditedGroupPosition;

	// map of views that are used to draw user entries in the list,
	// one wrapper per group position.
	private Map<Integer, ParentChildViewWrapper> groupViewWrappers = new HashMap<Integer, ParentChildViewWrapper>();

	// store the number of users actually retrieved from devices database.
	private int resultCount;

	/**
	 * Single adapter instance; passing it to setListAdapter again makes the list re-query
	 * getGroupCount and redraw.
	 */
	private MyExpandableListAdapter mAdapter;
	
	// dirty user detection.
	private boolean isUserAdded;

	/**
	 * Each flag is raised by its change callback and lowered once onPostResume, or userRemoved for
	 * a deletion, has handled it.
	 */
	private boolean isUserUpdated;

	private boolean isUserDeleted;
	
	
	
	// ------------------------ events ------------------------ //

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainMenu = new MainMenu(this);
		store = Store.getStore(this);

		store.addUserChangedListener(this);

		// The header is inflated without a parent and added before setListAdapter, since older
		// ListView versions accept header views only before an adapter is set.
		View adView = getLayoutInflater().inflate(
				R.layout.ad_plus_adduser_include, null);
		getExpandableListView().addHeaderView(adView);

		mAdapter = new MyExpandableListAdapter();
		setListAdapter(mAdapter);
		// Must run after the adapter exists; it caches the initial user count that getGroupCount
		// returns.
		mAdapter.setInput();
		getExpandableListView().setOnScrollListener(sOnScrollChangedListener);
		getExpandableListView().setBackgroundResource(
				R.drawable.road_through_the_woods);
		getExpandableListView().setAnimation(
				AnimationUtils.loadAnimation(this, R.anim.push_up_in));

		// The add-user image lives in the header inflated above, so it can be found only after
		// addHeaderView.
		ImageView addUserImageView = (ImageView) findViewById(R.id.addUserImageView);
		addUserImageView.setOnClickListener(new AddUserListener(this));
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mainMenu.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mainMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if (store != null) {
			store.closeDB();
		}

		store.removeUserChangedListener(this);

		super.onDestroy();
	}

	/** returns the store, fetching it lazily if not yet set */
	public Store getStore() {
		// Lazily fetches the store so callers get a store even if onCreate has not set one.
		if (store == null) {
			store = Store.getStore(this);
		}

		return store;
	}

	// ------------------------ utilities ------------------------ //

	public void userRemoved(IUser u, int groupPosition) {
		// Cleared first, so a deletion already flagged by userRemovedEvent is not toasted a second
		// time by onPostResume.
		isUserDeleted = false; // change the default.
		try {
			// remove user from being edited. Wrappers are kept by position, and each later position
			// now holds the next user, so those wrappers are built again too.
			for (int position = groupPosition; position < resultCount; position++) {
				groupViewWrappers.remove(position);
			}

			// The count is refreshed before the adapter is re-set; with the old count the list
			// would ask for a position the store no longer has.
			resultCount = store.getActiveListOfUsers().size();
			setListAdapter(mAdapter); // just a trigger

			Toast.makeText(
					UserHistory.this,
					new StringBuilder().append(
							getString(R.string.toast_user_removed)).append(" ").append(u.getName()),
					Toast.LENGTH_SHORT).show();
		}
		// thrown when the list view notices the adapter content changed
		// without notification; restart the activity to recover.
		catch (IllegalArgumentException e) {
			// Recovers by closing this activity and starting a fresh instance, which rebuilds the
			// list and the wrapper map from the store.
			finish();
			startActivity(new Intent(getApplicationContext(), UserHistory.class));
		}
	}

	public synchronized void setBeingEditedGroup(int groupPosition) {
		this.beingEditedGroupPosition = groupPosition;
	}

	// ------------------------ IUserChangedEventListener
	// ------------------------ //

	/** {@inheritDoc} */
	@Override
	public void userRemovedEvent(IUser u) {
		// Only records the change; the visible list is refreshed later in onPostResume.
		isUserDeleted = true;
		dirtyUser = u;
	}

	/** {@inheritDoc} */
	@Override
	public void userAddedEvent(IUser u) {
		isUserAdded = true;
		dirtyUser = u;
	}

	/** {@inheritDoc} */
	@Override
	public void userUpdatedEvent(IUser u) {
		isUserUpdated = true;
		dirtyUser = u;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		// Each flag is handled on its own, so several pending changes are reported in the order
		// added, updated, deleted, all naming the same dirtyUser.
		if (dirtyUser != null) {
			try {
				if (isUserAdded) {
					isUserAdded = false;
					Toast.makeText(
							UserHistory.this,
							new StringBuilder().append(
									getText(R.string.toast_user_added)).append(" ").append(dirtyUser.getName()),
							Toast.LENGTH_SHORT).show();

					resultCount = store.getActiveListOfUsers().size();
					setListAdapter(mAdapter); // just a trigger
				}

				if (isUserUpdated) {
					isUserUpdated = false;
					Toast.makeText(
							UserHistory.this,
							new StringBuilder()
									.append(getText(R.string.toast_user_edited))
									.append(" ").append(dirtyUser.getName()),
							Toast.LENGTH_SHORT).show();

					// The edited group's cached wrapper receives the changed user before the
					// refresh, then the group is expanded again so the edited entry stays open. A
					// wrapper must already exist at beingEditedGroupPosition. The group is the
					// edited user's own, as an edit made from another screen sets none here; a user
					// removed since has none, and the removal below builds every wrapper again.
					int editedPosition = store.getActiveListOfUsers().indexOf(dirtyUser);
					if (editedPosition >= 0) {
						beingEditedGroupPosition = editedPosition;
					}
					groupViewWrappers.get(beingEditedGroupPosition).userEdited(
							dirtyUser);
					
					resultCount = store.getActiveListOfUsers().size();
					setListAdapter(mAdapter); // just a trigger
					getExpandableListView().expandGroup(beingEditedGroupPosition);
				}

				if (isUserDeleted) {
					isUserDeleted = false;
					Toast.makeText(
							UserHistory.this,
							new StringBuilder().append(
									getString(R.string.toast_user_removed)).append(" ").append(dirtyUser.getName()),
							Toast.LENGTH_SHORT).show();

					// The removed user's position is not known here, so every wrapper is built again.
					groupViewWrappers.clear();
					resultCount = store.getActiveListOfUsers().size();
					setListAdapter(mAdapter); // just a trigger
				}
			}
			// thrown when the list view notices the adapter content changed
			// without notification; restart the activity to recover.
			catch (IllegalArgumentException e) {
				finish();
				startActivity(new Intent(getApplicationContext(), UserHistory.class));
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	// ------------------------------------------------------------ //
	
	/**
	 * logs list scrolling events
	 */
	AbsListView.OnScrollListener sOnScrollChangedListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log
					.d("OnScrollListener.onScrollStateChanged",
							"onScrollStateChanged: " + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Logs only when the number of visible rows equals the number of active users; a zero
			// count is ignored.
			if (visibleItemCount != 0 && visibleItemCount == store.getActiveListOfUsers().size()) {
				Log.e("OnScrollListener.onScroll", "visisble: "
						+ visibleItemCount);
			}
		}
	};

	// ------------------------------------------------------------ //

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Hides the default group indicator, ignoring any failure, and caches the current user
		 * count for getGroupCount.
		 */
		void setInput() {
			try {
			getExpandableListView().setGroupIndicator(null);
			} catch (Throwable e) {
				// ignored
			}
			resultCount = store.getActiveListOfUsers().size();
		}

		// ---------------------- overriding ---------------------- //

		/** {@inheritDoc} */
		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			// Expects a wrapper for this position, created when getGroupView first drew the group.
			groupViewWrappers.get(groupPosition).onGroupCollapsed();
		}

		/** {@inheritDoc} */
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			groupViewWrappers.get(groupPosition).onGroupExpanded();
		}

		/** {@inheritDoc} */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return store.getActiveListOfUsers().get(groupPosition);
		}

		/** {@inheritDoc} */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/** {@inheritDoc} */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Each user group has exactly one child row.
			return 1;
		}

		/** {@inheritDoc} */
		@Override
		public Object getGroup(int groupPosition) {
			return store.getActiveListOfUsers().get(groupPosition);
		}

		/** {@inheritDoc} */
		@Override
		public int getGroupCount() {
			// Comes from the cached resultCount rather than the store, so it changes only when a
			// refresh path recomputes it.
			return resultCount;
		}

		/** {@inheritDoc} */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getGroupId and getChildId.
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Wrappers are built once per group position and reused, and convertView is ignored.
			// For example, the first draw of group 3 builds a wrapper for the fourth active user
			// and stores it under key 3, and every later draw of group 3 reuses it.
			ParentChildViewWrapper view = groupViewWrappers.get(groupPosition);

			if (view == null) {
				view = new ParentChildViewWrapper(UserHistory.this, store
						.getActiveListOfUsers().get(groupPosition),
						groupPosition, parent);
				groupViewWrappers.put(groupPosition, view);
			}

			return view.getGroupView();
		}

		/** {@inheritDoc} */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Relies on getGroupView having already built the wrapper for this group; the child
			// view comes from that same wrapper.
			ParentChildViewWrapper view = groupViewWrappers.get(groupPosition);
			return view.getChildView();
		}

	}
}
