/*
 * Tracks the app's sync state and pushes it to listeners stored by tag. Progress and status are
 * posted as StatusUpdate runnables to a Handler on the thread that built the module. lastStatus
 * and lastMessage keep the last badge, and pendingUpdate keeps the last progress, so bind can
 * replay both to a new listener. Status 1 and 2 are error badges that block progress updates and
 * the timed check until a sync result of 1 resets the status. Status 3 is the last-synchronized
 * text. A timer re-checks the status every minute.
 */
package com.welretix.tms.droid.tasker.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import app.base.ThemedActivity;
import app.resource.AppManager;
import core.common.app.util.NetworkUtils;
import core.common.app.util.ThemeResolver;
import app.modules.AppModule;
import app.tabs.api.TabManagerCallback;
import app.tabs.api.TabStateListener;
import core.common.client.api.AppSession;
import lib.shared.data.db.Database;
import app.util.StringUtils;
import client.common.sync.api.reports.ReportBatch;

import com.welretix.tms.droid.tasker.AttrIds;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.alerts.AlertTimeFormatter;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.plnex.group.TaskGroup;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncManager implements AppModule {
	private String lastMessage;
	private int lastStatus = 0;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Stored by tag, so binding again under the same tag replaces the earlier listener.
	 */
	private Map<String, TabManagerCallback> listeners =  new HashMap<String, TabManagerCallback>();
	/**
	 * Every StatusUpdate constructor sets this, even before the update runs, so bind replays the
	 * one built most recently.
	 */
	private StatusUpdate pendingUpdate = null;
	private Handler handler;
	private FlowCounts flowCounts;
	protected final TaskerApp taskerApp;

	public SyncManager(TaskerApp taskerApp) {
		this.taskerApp = taskerApp;

		// A Handler with no arguments uses the looper of the constructing thread, and the posted
		// runnables run there.
		handler = new Handler();
		final Handler timerHandler = new Handler();
		// The runnable posts itself again after 60000 ms (one minute), so checkSyncStatus runs
		// every minute, starting one minute after construction.
		Runnable timerRunnable = new Runnable() {

			@Override
			public void run() {
				checkSyncStatus();
				timerHandler.postDelayed(this, 60000);
			}
		};
		timerHandler.postDelayed(timerRunnable, 60000);

	}

	private void postUpdate(Integer maxValue, Integer progressValue, String messageText) {
		handler.post(new StatusUpdate(maxValue, progressValue, messageText));
	}

	private void onConnectivityChanged() {
		// Online, the status is simply re-checked. Offline, an error badge is raised only when
		// something is waiting or the user is logged out, and the session holds sync error text.
		if(NetworkUtils.isConnected(taskerApp)) {
			refreshStatus();
		} else {
			handler.post(new Runnable() {
				@Override public void run() {
					AppSession session = taskerApp.getSession();
					boolean offline = !session.isAuthenticated();
					boolean hasUnsentChanges = session.hasUnsentChanges();
					boolean hasPendingItems = session.countPendingItems() > 0;
					if((offline || hasUnsentChanges || hasPendingItems) && session.getSyncError() != null && session.getSyncError().getText() != null) {
						notifyListeners(1, session.getSyncError().getText());
					}
				}
			});
		}
	}

	/**
	 * Runs only while lastStatus is 0 or less, or 3, so the timer never replaces an error badge.
	 * Not authenticated gives 1. A last update more than 24 hours ago (86,400,000 ms) gives 2.
	 * Otherwise the elapsed time gives 3. Any exception, such as having no current activity, is
	 * printed and gives false.
	 */
	public boolean checkSyncStatus() {
		try {
			if((lastStatus <= 0 || lastStatus == 3)) {
				boolean authenticated = taskerApp.getSession().isAuthenticated();
				long latestUpdate = taskerApp.getSession().getLastUpdate();
				long currentTime = System.currentTimeMillis();
				if (!authenticated) {
					String message = taskerApp.getString(StringIds.msg_flowSyncFailedShort);
					notifyListeners(1, message);
					taskerApp.getCurrentActivity().setSyncStatus(message);
					return false;
				}
				if (latestUpdate + 24 * 60 * 60 * 1000L < currentTime) {
					String message = taskerApp.getString(StringIds.err_lastFlowUpdateMoreThan24HoursAgoShort);
					notifyListeners(2, message);
					taskerApp.getCurrentActivity().setSyncStatus(message);
					return false;
				}

				// The last-synchronized text is looked up through an attribute of the action bar
				// theme and used as a format string, with the elapsed time filled in.
				ContextThemeWrapper themeWrapper = new ContextThemeWrapper(taskerApp, taskerApp.getActionBarTheme());
				Resources.Theme theme = themeWrapper.getTheme();
				int textId = ThemeResolver.resolveResId(AttrIds.lastSynchronizedText, theme);

				CharSequence relativeTimeSpanString = AlertTimeFormatter.formatElapsed(taskerApp, latestUpdate);
				String message = String.format(taskerApp.getString(textId), relativeTimeSpanString);

				if (message == null) {
					return false;
				}

				notifyListeners(3, message);
				taskerApp.getCurrentActivity().setSyncStatus(message);
				return true;
			}
		} catch(Exception e) {e.printStackTrace();}
		return false;
	}

	@Override
	public void onSyncResult(final int result, final String message) {
		// A sync that succeeded ends the error status held since the last one, so the status
		// re-check below runs.
		if (result == 1) {
			resetStatus(result);
		}
		// resetStatus posts to this same handler first, so lastStatus is already 0 when this
		// runnable calls checkSyncStatus.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// On result 1 the status is re-checked, the counts are rebuilt, the screens on the
				// event bus reload the data and a drawer activity is restarted. A blank update always
				// follows to reset listener progress.
				if(result == 1) {
					checkSyncStatus();
					// Building a new FlowCounts recounts the store and starts the flow syncer.
					flowCounts = new FlowCounts();
					taskerApp.getEventBus().dataChanged();
					ThemedActivity activity = taskerApp.getCurrentActivity();
					if(activity instanceof BaseDrawerActivity)
						((BaseDrawerActivity)activity).restartApp();
				} else if(message != null) {
					notifyListeners(1, message);
				}
				// reset any status
				new StatusUpdate().run();
			}
		});
	}

	@Override
	public TabStateListener getState() {
		if(flowCounts == null) {
			flowCounts = new FlowCounts();
		}
		return flowCounts;
	}

	@Override
	public void unbind(String tag) {
		// Removing by key acts as an unbind; the key is the tag passed to bind.
		listeners.remove(tag);
	}

	/**
	 * The constructor queries the database and starts the flow syncer. isActive counts only unsent
	 * flows and items, not sentPlans.
	 */
	public class FlowCounts implements TabStateListener {

		private int notSentFlows;

		private int notSentItems;

		private int sentPlans;

		public FlowCounts() {
			refresh();
			countSentPlans();
		}

		@Override
		public void refresh() {
			// The counts and the flow state change are committed in one transaction, and the
			// syncer starts only after the commit.
			FlowStore flowStore = taskerApp.getFlowStore();
			Database.Transaction transaction = flowStore.getDatabase().getTransaction();
			flowStore.countFlows(null);
			{
				transaction.begin();

				notSentFlows = flowStore.countFlows(FlowState.NOT_SENT);
				flowStore.clearCache();
				notSentItems = flowStore.countItems(FlowState.NOT_SENT);

				flowStore.markFlows(FlowState.SENT, FlowState.SENDING);
				transaction.commit();
			}
			startFlowSyncer();
		}

		@Override
		public boolean isActive() {
			return notSentFlows > 0 || notSentItems > 0;
		}

		/**
		 * A group counts as a sent plan when every one of its tasks has sent set, so an empty
		 * group counts as well. For example, groups [sent, sent] and [sent, unsent] give 1.
		 */
		public void countSentPlans() {
			PlnexTaskStore plnexTaskStore = AppManager.getInstance().getService(PlnexTaskStore.class);
			PlnexTask[] tasks = plnexTaskStore.getTasks();
			List<TaskGroup> planningGroups = TaskGroup.fromTasks(tasks);

			sentPlans = 0;
			for(TaskGroup taskGroup : planningGroups) {
				boolean planIsDone = true;
				for(PlnexTask task : taskGroup.getTasks()) {
					if(planIsDone && !task.sent) {
						planIsDone = false;
						break;
					}
				}
				if(planIsDone) {
					sentPlans++;
				}
			}
		}

		public void startFlowSyncer() {
			TaskerApp.getInstance().getFlowSyncer().start();
		}

	}

	/**
	 * The no-argument form is the blank reset; the message form sets messageOnly, which listeners
	 * take as complete. run does nothing while an error badge (1 or 2) is held. It iterates over a
	 * copy, so a listener that binds or unbinds during showTab does not break the loop.
	 */
	public class StatusUpdate implements Runnable {
		public final Integer maxValue, progressValue;
		public final String messageText;
		public final boolean messageOnly;
		public StatusUpdate(Integer maxValue, Integer progressValue, String messageText) {
			this.maxValue = maxValue;
			this.progressValue = progressValue;
			this.messageText = messageText;
			this.messageOnly = false;
			pendingUpdate = this;
		}
		public StatusUpdate(String message) {
			this.maxValue = null;
			this.progressValue = null;
			this.messageText = message;
			this.messageOnly = true;
			pendingUpdate = this;
		}

		public StatusUpdate() {
			this.maxValue = null;
			this.progressValue = null;
			this.messageText = null;
			this.messageOnly = true;
			pendingUpdate = this;
		}
		@Override
		public void run() {
			if (lastStatus > 0 && lastStatus != 3) {
				return;
			}
			for (TabManagerCallback listener : new ArrayList<TabManagerCallback>(listeners.values())) {
				listener.showTab(this.messageText, this.messageOnly, this.maxValue, this.progressValue);
			}
		}
	}

	@Override
	public void postProgress(int total, int current, final String message) {
		// total and current are boxed into the Integer fields, so progress updates always carry
		// both counts.
		handler.post(new StatusUpdate(total, current, message));
	}
	public void postMessage(final String message) {
		handler.post(new StatusUpdate(message));
	}
	public void postStatus(Integer maxValue, Integer progressValue, String message) {
		if(handler != null) {
			handler.post(new StatusUpdate(maxValue, progressValue, message));
		}
	}

	public void postText(String text) {
		if(handler != null) {
			handler.post(new StatusUpdate(text));
		}
	}

	public void postCounts(Integer maxValue, Integer progressValue, String messageText) {
		if(handler != null) {
			handler.post(new StatusUpdate(maxValue, progressValue, messageText));
		}
	}

	@Override
	public void postErrorCode(int errorCode) {
		handleError(errorCode, null);
	}

	/**
	 * Only error codes with the 0x400 bit set reach the listeners. Not being logged in, no
	 * network, or a timeout gives recoverable level 1; anything else gives level 2. A blank
	 * message is replaced by the generic unknown-error text.
	 */
	public void handleError(final int errorCode, final String message) {
		// What a failed send left stays unsent: the counts are rebuilt from the store when next asked.
		flowCounts = null;
		if(message != null & taskerApp.getCurrentActivity() instanceof SettingsActivity2) {
			((SettingsActivity2) taskerApp.getCurrentActivity()).setSyncStatus(taskerApp.getCurrentActivity().getResources().getString(StringIds.msg_flowSyncFailedShort));
		}
		if((errorCode & 0x400) > 0) {
			final Activity activity = taskerApp.getCurrentActivity();
			if(activity == null) {
				return;
			}
			final String text;
			if(!StringUtils.hasText(message)) {
				text = activity.getResources().getString(StringIds.err_unknownError);
			} else {
				text = message;
			}
			final boolean recoverable = !taskerApp.getSession().isAuthenticated() || (errorCode == FlowSyncer.NO_NETWORK || errorCode == FlowSyncer.TIMEOUT);
			final int level = recoverable ? 1 : 2;
			handler.post(new Runnable() {
				@Override public void run() {
					// The blank update runs first, while lastStatus is not yet an error, so
					// listeners stop their progress before the badge arrives.
					new StatusUpdate().run();
					notifyListeners(level, text);
				}
			});
		}
	}

	public void resetStatus(final int status) {
		if(handler != null) {
			// Clears the status on the handler thread, which lets StatusUpdate and checkSyncStatus
			// run again.
			handler.post(new Runnable() {
				@Override
				public void run() {
					lastStatus = 0;
				}});
		}
	}

	@Override
	public void bind(TabManagerCallback listener, String tag) {
		listeners.put(tag, listener);
		if(lastStatus > 0 && lastStatus != 3) {
			listener.setBadge(lastStatus, lastMessage);
		} else if (pendingUpdate != null) {
			if (lastStatus == 3 && pendingUpdate.messageText == null) {
				listener.setBadge(lastStatus, lastMessage);
			} else {
				listener.showTab(pendingUpdate.messageText, pendingUpdate.messageOnly, pendingUpdate.maxValue, pendingUpdate.progressValue);
			}
		}
	}

	public void notifyListeners(int status, String message) {
		// The status is stored before listeners are told, so one that binds later still gets it
		// through bind.
		lastStatus = status;
		lastMessage = message;
		for(TabManagerCallback listener : new ArrayList<TabManagerCallback>(listeners.values())) {
			listener.setBadge(status, message);
		}
	}

	public void registerConnectivityReceiver() {
		// The receiver is kept in a field so unregisterConnectivityReceiver can remove it;
		// removing it twice does nothing.
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onConnectivityChanged();
			}
		};
		taskerApp.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregisterConnectivityReceiver() {
		if(connectivityReceiver != null) {
			taskerApp.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	@Override
	public void onSelected() {
		// Starts the flow syncer through the counts instance built earlier by getState,
		// onSyncResult or syncFlows.
		flowCounts.startFlowSyncer();
	}

	public void syncFlows() {
		// Recounts the store and starts the flow syncer again.
		getState().refresh();
	}

	/**
	 * Starts a full sync: what waits is sent, then the user's data is downloaded.
	 */
	public void sync() {
		taskerApp.getFlowSyncer().sync();
	}

	public AppSession getSession() {
		return taskerApp.getSession();
	}

	/**
	 * Queues the batch to be sent; fullSync sends it with a full sync, else it goes in the
	 * background.
	 */
	public void submit(boolean fullSync, ReportBatch batch) {
		// The batch is queued in the flow store before either send path starts, so the syncer
		// finds it.
		taskerApp.getFlowStore().queueItem(batch.getRequest().getCommand(), batch.serialize());
		if (fullSync) {
			sync();
		} else {
			taskerApp.getFlowSyncer().start();
		}
	}

	public void refreshStatus() {
		// Posted, so the check runs on the handler thread with the other status changes.
		handler.post(new Runnable() {
			@Override public void run() {
				checkSyncStatus();
			}
		});
	}

}
