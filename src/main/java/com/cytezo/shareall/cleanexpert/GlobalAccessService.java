package com.cytezo.shareall.cleanexpert;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.cytezo.shareall.R;

import java.util.Collections;
import java.util.List;

/**
 * Accessibility service that reacts to this app's own clear-cache toast by clicking the Storage
 * entry and then a Clear Cache button in the active window.
 */
public class GlobalAccessService extends AccessibilityService {
	/**
	 * 0 idle, 1 Storage still to click, 2 Clear Cache still to click.
	 */
	private int mClearStep;

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		System.out.println("GlobalAccessService.onServiceConnected");
		// Announces with this action that the service has connected, before its event filter is
		// set.
		sendBroadcast(new Intent("com.quantum.settings.junk_clean.action"));
		// Config set here: notification-state events, which include toasts, and window changes, which
		// show the settings pages, are delivered, at most one per type every 100 ms.
		AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
		serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
		serviceInfo.notificationTimeout = 100;
		serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		setServiceInfo(serviceInfo);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Events are ignored entirely below Jelly Bean.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return;
		Log.v(TAG,
				String.format("onAccessibilityEvent: [type] %s [class] %s [package] %s [time] %s [fullscreen] %s [text] %s",
						getEventType(event), event.getClassName(), event.getPackageName(),
						event.getEventTime(), Boolean.toString(event.isFullScreen()),
						getEventText(event)));

		try {
			// A toast event has no source node, so the clicks look in the active window, on this
			// event and the ones after it: Storage once, then the first Clear Cache button, which
			// on newer systems shows only once the storage page is up. Any exception is printed
			// and swallowed, so one failed event does not stop the service.
			if (checkIfSingleClearCache(event)) {
				System.out.println("GlobalAccessService.onAccessibilityEvent1 ");
				mClearStep = 1;
			}
			AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
			if (mClearStep > 0 && nodeInfo != null) {

				System.out.println("GlobalAccessService.onAccessibilityEvent2 ");
				// Text search is a case-insensitive substring match on visible text; only the
				// first matching node is clicked, through its nearest clickable parent.
				List<AccessibilityNodeInfo> infos = mClearStep == 1 ? nodeInfo.findAccessibilityNodeInfosByText("Storage") : Collections.<AccessibilityNodeInfo>emptyList();
				for (AccessibilityNodeInfo info : infos) {
					while (!info.isClickable() && info.getParent() != null) info = info.getParent();
					info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					mClearStep = 2;
					break;
				}

				System.out.println("GlobalAccessService.onAccessibilityEvent3 ");
				// Of all "Clear Cache" matches, only the first whose class is Button gets clicked.
				infos = nodeInfo.findAccessibilityNodeInfosByText("Clear Cache");
				for (AccessibilityNodeInfo info : infos) {
					if (info.getClassName().equals(Button.class.getName())) {
						info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
						mClearStep = 0;
						break;
					}
				}
				System.out.println("GlobalAccessService.onAccessibilityEvent4 ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a toast from this app whose joined text, trimmed, equals clear_cache_m
	 * trimmed. Example: text ["Done"] joins to "Done\n", and trimming gives "Done".
	 */
	private boolean checkIfSingleClearCache(AccessibilityEvent event) {
		System.out.println("GlobalAccessService.checkIfSingleClearCache1 " +(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED));
		System.out.println("GlobalAccessService.checkIfSingleClearCache2 " +(event.getPackageName().equals(getPackageName())));
		System.out.println("GlobalAccessService.checkIfSingleClearCache3 " + (getEventText(event).length()+" "+getString(R.string.clear_cache_m).length()+" "+(getEventText(event).trim().equals(getString(R.string.clear_cache_m).trim()))));

		return (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				&& event.getPackageName().equals(getPackageName())
				&& event.getClassName().toString().contains("Toast")
				&& getEventText(event).trim().equals(getString(R.string.clear_cache_m).trim()));
	}

	/**
	 * Readable event type name for logging; types not listed give "default".
	 */
	private final String getEventType(AccessibilityEvent event) {
		String type = "default";
		switch (event.getEventType()) {
			case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
				type = "TYPE_NOTIFICATION_STATE_CHANGED";
				break;
			case AccessibilityEvent.TYPE_VIEW_CLICKED:
				type = "TYPE_VIEW_CLICKED";
				break;
			case AccessibilityEvent.TYPE_VIEW_FOCUSED:
				type = "TYPE_VIEW_FOCUSED";
				break;
			case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
				type = "TYPE_VIEW_LONG_CLICKED";
				break;
			case AccessibilityEvent.TYPE_VIEW_SELECTED:
				type = "TYPE_VIEW_SELECTED";
				break;
			case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
				type = "TYPE_VIEW_TEXT_CHANGED";
				break;
			case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
				type = "TYPE_WINDOW_STATE_CHANGED";
				break;
			case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
				type = "TYPE_VIEW_HOVER_ENTER";
				break;
			case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
				type = "TYPE_VIEW_HOVER_EXIT";
				break;
			case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END:
				type = "TYPE_TOUCH_EXPLORATION_GESTURE_END";
				break;
			case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START:
				type = "TYPE_TOUCH_EXPLORATION_GESTURE_START";
				break;
			case AccessibilityEvent.TYPE_VIEW_SCROLLED:
				type = "TYPE_VIEW_SCROLLED";
				break;
			case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
				type = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
				break;
			case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
				type = "TYPE_WINDOW_CONTENT_CHANGED";
				break;
		}
		return type;
	}

	/**
	 * Appends '\n' after every text item, so the result always ends in a newline unless the list
	 * is empty, which gives "".
	 */
	private final String getEventText(AccessibilityEvent event) {
		StringBuilder sb = new StringBuilder();
		for (CharSequence s : event.getText()) {
			sb.append(s);
			sb.append('\n');
		}
		return sb.toString();
	}

	@Override
	public void onInterrupt() {
	}

	private static final String TAG = GlobalAccessService.class.getSimpleName();
}
