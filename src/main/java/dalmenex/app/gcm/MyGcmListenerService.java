/*
 * Receives GCM push messages and turns each one into a single local effect: a notification, a task
 * status change through TaskDao, or a reward added to the session followed by a notification.
 * onMessageReceived reads type, title and message from the payload, then picks the effect from the
 * sender and the type. Every notification goes through showNotification, which attaches
 * buildMainIntent so that a tap opens MainActivity.
 */
package dalmenex.app.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import dalmenex.app.activity.MainActivity;
import dalmenex.app.app.MyApplication;
import dalmenex.app.data.TaskDao;

public class MyGcmListenerService extends GcmListenerService {
	
	/**
	 * Payload keys, then the type values compared by the switch. They are final fields initialised
	 * with literals, which makes them constants that the switch can use as case labels.
	 */
	final String typeKey = "type", titleKey = "title", messageKey = "message", amountKey = "amount", taskIdKey = "task_id",
	typeGlobal = "0", typeTask = "1", typeReward = "2";
    private final String tag = MyGcmListenerService.class.getSimpleName();

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString(typeKey);
        String title = data.getString(titleKey);
        String message = data.getString(messageKey);

        // Anything sent to the global topic is shown as a notification whatever its type. Messages
        // from the other subscribed topic, and direct ones, fall through to the switch.
        if(from.startsWith("/topics/global")){

            // message received from topic 'global'
            showNotification(title, message);

        }else {

            // message received from registered device
            switch (type) {
                case typeGlobal:
                    showNotification(title, message);
                    break;
                case typeTask:
                    updateTaskStatus(Long.parseLong(data.getString(taskIdKey)));
                    break;
                case typeReward:
                    rewardAndNotify(Float.parseFloat(data.getString(amountKey)), title, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Create intent which opens the main screen from a notification
     */
    private Intent buildMainIntent(){
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("is_from_notification", true);
        // NEW_TASK is needed to start an activity from a service context. Combined with
        // CLEAR_TASK, it replaces the existing task, so MainActivity is the only activity left.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void showNotification(String title, String message) {
        MyApplication.getInstance().getNotificationHelper().showNotification(title, message, buildMainIntent());
    }

	/**
	 * Set the status of the task to 2
	 * @param taskId the id of the task to update
	 */
	private void updateTaskStatus(long taskId){
		TaskDao dao = new TaskDao(getApplicationContext());
		dao.updateStatus(taskId, 2);
	}

	/**
	 * Reward user with the specified amount and display notification to user
	 * @param amount the amount to reward
	 */
	private void rewardAndNotify(float amount, String title, String message){
		MyApplication.getInstance().getSession().addReward(amount);
		showNotification(title, message);
	}
}
