/*
 * Posts and clears the app's status-bar notifications through one NotificationManager held by a
 * lazily created singleton. The instance remembers the title, content and priority of the last
 * status notification on id 10. The posting methods that check this memory drop exact repeats, and
 * some also drop anything ranked below what is showing, until remove(int) clears it. On API 26+
 * the platform builders post to CHANNEL_ID_1, so createChannel must have created that channel
 * first; older releases go through NotificationCompat. Side methods post an inbox-style list on id
 * 11 and a progress bar driven by a background task on a random id.
 */
package it.mahd.taxidriver.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.activity.NhanDiemActivity;
import it.mahd.taxidriver.activity.NhanDiemActivityKDV;
import it.mahd.taxidriver.app.DDApplication;

import java.util.List;
import java.util.Random;

/**
 * A convenience class to aid in showing notifications using Android's
 * {@link NotificationCompat} and {@link NotificationManager}.
 */
public class NotificationHandler {
    /**
     * Channel id that every API 26+ builder here posts to; it is public and not final, so if it is
     * reassigned, the new id needs its own createChannel call before anything is posted.
     */
    public static String CHANNEL_ID_1 = "my_channel_01";
    /**
     * Fetched once by the first getInstance call and used by every instance method and by the
     * progress task, so none of them may run before getInstance.
     */
    private static NotificationManager mNotificationManager;
    private static NotificationHandler nHandler;
    /**
     * Ranks compared by the gated posting methods: a request ranked below the one currently shown
     * is dropped, while an equal or higher rank replaces it; the values are only ordered, so
     * LOST_DATA (100) outranks all others.
     */
    public final static int PRIORITIZE_STATUS = 0;
    public final static int PRIORITIZE_DON_KHACH = 1;
    public final static int PRIORITIZE_LOST_GPS = 2;
    public final static int PRIORITIZE_LOST_DATA = 100;

    /**
     * Rank of the notification last posted by createBigtextNotification or
     * createButtonCallNotification; starts at 0 and is set back to 0 by remove.
     */
    private int prioritize;

    /***** Variable status notification for check notification co dang xuat hien hay khong ******/
    private String content;
    private Context context;
    private String title;

    /**
     * Same value as the id the expandable notifications use, so cancel(NOTIFICATION_KET_THUC)
     * removes those.
     */
    public final static int NOTIFICATION_KET_THUC = 11;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Get a single instance of this class.
     *
     * @param mContext The Application context is obtained from this parameter.
     * @return A singleton instance of this class.
     */
    public static NotificationHandler getInstance(Context mContext) {
        // On the first call only, title and content start as empty strings rather than null, so
        // the equals checks in the posting methods cannot throw. The manager is taken from the
        // application context, so no Activity is kept, and later calls ignore mContext.
        if (nHandler == null) {
            nHandler = new NotificationHandler();
            nHandler.setContent("");
            nHandler.setTitle("");
            mNotificationManager = (NotificationManager) mContext.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nHandler;
    }

    private NotificationHandler() {
        /*
         * Creates a new instance of this class. This is a singleton instance and hence the
         * constructor is private.
         */
    }

    /** Ham nay la default, chi display len mot thong bao bath ky*/
    public void createSimpleNotification(Context context, String title, String content) {
        // Drops a call whose title and content both match the last tracked notification; there is
        // no priority check here, and prioritize is left unchanged.
        if (this.content.equals(content) && this.title.equals(title)) {
            return;
        }

        // The tap intent goes through a TaskStackBuilder, so opening from the notification builds
        // a back stack for LoginActivity instead of a bare activity.
        Intent intent = new Intent(context, LoginActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent;
        // On API 23+ the PendingIntent is marked immutable, so the notification host cannot fill
        // in its intent; Android 12 and later reject PendingIntents that set neither mutability
        // flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        // Id 10 is shared with the other status notifications, so this replaces whatever they last
        // showed; title and content are recorded only after notify, so the next identical call is
        // dropped.
        mNotificationManager.notify(10, mBuilder.build());
        this.content = content;
        this.title = title;
    }






    /**
     * Channels exist only from API 26; showBadge says whether a badge is shown. A channel with
     * CHANNEL_ID_1 must exist before the O+ builders below post to
     * it.
     */
    public static void createChannel(Context context, String channelId, String channelName, boolean showBadge) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // IMPORTANCE_LOW shows notifications without sound. Once a channel exists, Android keeps
        // its importance, light and vibration settings, and a repeat call with the same id only
        // updates name and description, so edits here reach existing installs only under a new
        // channel id.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        // Configure the notification channel.
        mChannel.setDescription("");

        mChannel.enableLights(false);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(false);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Controls whether the launcher may show a badge for notifications on this channel.
        mChannel.setShowBadge(showBadge);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * kiem tra dieu kien de comfirm dang nhap thanh cong
     * var tieude = 'XE ĐĂNG XUẤT';
     * var noidung = 'NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE';
     * */
    public void createBigtextNotification(Context context, String title, String content, DDApplication mDDApplication, int prioritize){
        Log.d("Main", "tieu de thong bao = "+title);
        // Gates run in this order: null text, the user's show-notification setting, priority, then
        // exact repeat. Any failed gate returns without touching state. Example: while
        // PRIORITIZE_LOST_GPS (2) is showing, a PRIORITIZE_DON_KHACH (1) call returns at the
        // priority check even if its text differs.
        if (title == null || content == null) {
            return;
        }
        if (!mDDApplication.getSettingUser().isShowNoti()){
            return;
        }

        if (prioritize < this.prioritize)
            return;

        if (this.content.equals(content) && this.title.equals(title)) {
            return;
        }
        // Title and content are recorded before the notification is built, while prioritize is
        // stored only at the end, after notify.
        this.content = content;
        this.title = title;

        PendingIntent contentIntent;
        // Main is the default tap target; the two title checks below may replace it.
        Intent mainIntent = new Intent(context, Main.class); // Mac dinh la quay ve main
        Log.d("BigtextNotification", "Main");

        // Titles are compared case-insensitively, lowercased in the default locale, against two
        // fixed strings: the first match opens LoginActivity, and the second opens
        // NhanDiemActivityKDV or NhanDiemActivity depending on isKDV.
        if (title.toLowerCase().equals("XE ĐĂNG XUẤT".toLowerCase())){
            Log.d("Main", "khoi dong activity main");
            mainIntent = new Intent(context, LoginActivity.class);
            Log.d("BigtextNotification", "LoginActivity");
        }

        if (title.toLowerCase().equals("NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE".toLowerCase())){
            Log.d("Main", "khoi dong activity dieu xe");
            if (mDDApplication.isKDV()) {
                mainIntent = new Intent(context, NhanDiemActivityKDV.class);
                Log.d("BigtextNotification", "NhanDiemActivityKDV");
            } else {
                mainIntent = new Intent(context, NhanDiemActivity.class);
                Log.d("BigtextNotification", "NhanDiemActivity");
            }
        }
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add your activity
        stackBuilder.addNextIntent(mainIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // On API 26+ the platform builder posts to CHANNEL_ID_1; setOngoing stops the user from
        // swiping it away, so it stays until remove or cancel clears id 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content).setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(contentIntent)
                    .setColor(context.getColor(android.R.color.transparent))
                    .setOngoing(true)
                    .build();
            mNotificationManager.notify(10, notification);
        } else {
            NotificationCompat.Builder mNotifyBuilder;
            mNotifyBuilder = new NotificationCompat.Builder(context);
            // Below API 26, colour is applied only from Lollipop on; BigTextStyle lets long
            // content expand beyond one line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
                mNotifyBuilder.setColor(context.getResources().getColor(android.R.color.transparent)); // this color you want
            } else{
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
            }

            mNotifyBuilder.setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setOngoing(true) // khong cho xoa
                    .setContentIntent(contentIntent);


            mNotificationManager.notify(10, mNotifyBuilder.build());
        }

        // Stored last, so a call that returned early keeps the previous rank in place.
        this.prioritize = prioritize;

    }
    /**
     * kiem tra dieu kien de comfirm dang nhap thanh cong
     * var tieude = 'XE ĐĂNG XUẤT';
     * var noidung = 'NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE';
     * Dung cho foregroup report status
     * */
    public static Notification createBigtextNotification(Context context, String title, String content){

        // Builds the same layout as the instance method but only returns it. It does not post,
        // skips the setting, priority and repeat checks, is not ongoing, and always opens
        // LoginActivity. Being static, it needs no getInstance call, but its API 26+ branch still
        // needs the CHANNEL_ID_1 channel.
        PendingIntent contentIntent;
        Intent mainIntent = new Intent(context, LoginActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add your activity
        stackBuilder.addNextIntent(mainIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content).setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(contentIntent)
                    .setColor(context.getColor(android.R.color.transparent))
                    .build();
        } else {
            NotificationCompat.Builder mNotifyBuilder;
            mNotifyBuilder = new NotificationCompat.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
                mNotifyBuilder.setColor(context.getResources().getColor(android.R.color.transparent)); // this color you want
            } else{
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
            }

            mNotifyBuilder.setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(contentIntent);
            notification = mNotifyBuilder.build();
        }

        return notification;
    }

    /**
     * Create a notification that can expand (see {@code NotificationCompat.InboxStyle}),
     * one line per sentence of the given text.
     */
    public void createExpandableNotification(Context context, String textToShow) {
        String text = textToShow;

        // The big title, title and text are fixed strings; only the inbox lines come from the
        // argument.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // split takes a regex, so the dot is escaped. Each sentence becomes one line and trailing
        // empty pieces are dropped, so "a.b." gives two lines, while empty text still yields one
        // empty line.
        String[] events = text.split("\\.");
        inboxStyle.setBigContentTitle("This is a big title");
        for (String evt : events) {
            inboxStyle.addLine(evt);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("Expandable notification")
                .setContentText("This is an example of an expandable notification")
                .setStyle(inboxStyle)
                .setDefaults(Notification.DEFAULT_ALL);
        // Id 11 is separate from the status id 10, so this neither replaces the status
        // notification nor updates title, content or prioritize; a second call replaces the first
        // expandable notification.
        mNotificationManager.notify(11, mBuilder.build());
    }

    /**
     * Same as the String overload, but each list element becomes one inbox line with no splitting.
     */
    public void createExpandableNotification(Context context, List<String> text) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("This is a big title");
        for (String evt : text) {
            inboxStyle.addLine(evt);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("Expandable notification")
                .setContentText("This is an example of an expandable notification")
                .setStyle(inboxStyle)
                .setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(11, mBuilder.build());
    }

    /**
     * Create a progressive notification that displays a progress bar, a percentage complete and a
     * message indicating whether the task is waiting or running. This notification enclosed the
     * actual code that runs in AsyncTask.
     */
    public void createProgressNotification(final Context context) {
        // We randomly generate progres id which will be used as our notifications id.
        final int progresID = new Random().nextInt(1000);
        // This one builder is shared by all three task callbacks: the background thread changes it
        // during the loop, and onPostExecute changes it again on the UI thread.
        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.refresh)
                .setContentTitle("Progres notification")
                .setContentText("Now waiting")
                .setTicker("Progress notification created")
                .setUsesChronometer(true)
                .setProgress(100, 0, true);

        new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the work starts and shows an indeterminate bar
                // under the random id.
                mNotificationManager.notify(progresID, nBuilder.build());
            }

            @Override
            protected Integer doInBackground(Integer... integers) {
                try {
                    // After a 5 s wait the loop steps i through 0, 5, …, 100, since the bound is
                    // maximal + 1. That is 21 updates 500 ms apart, about 10.5 s in all; an
                    // interrupt ends the loop early.
                    Thread.sleep(5000);

                    int maximal = 100;
                    for (int i = 0; i < maximal + 1; i += 5) {
                        nBuilder.setContentTitle("Progress running...")
                                .setContentText("Now running...")
                                .setProgress(maximal, i, false)
                                .setSmallIcon(R.drawable.download)
                                .setContentInfo(i + " %");
                        mNotificationManager.notify(progresID, nBuilder.build());
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // setProgress is not reset, so the final notification keeps the last bar value
                // (100 after a full run) while the chronometer is switched off.
                nBuilder.setContentText("Progress finished :D")
                        .setContentTitle("Progress finished !!")
                        .setTicker("Progress finished !!!")
                        .setSmallIcon(R.drawable.accept)
                        .setUsesChronometer(false);
                mNotificationManager.notify(progresID, nBuilder.build());
            }
        }.execute();
    }

    /**
     * create    thong bao a man hinh login khi randon y
     *
     * */
    public void createButtonNotification(Context context, String title, String content) {
        PendingIntent pandingIntent ;
        // Posts on id 10 without reading or updating title, content or prioritize, so it replaces
        // the status notification while the repeat check still holds the old text.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pandingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pandingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        // On API 26+ the notification has a grey colour and no buttons. Below that it gets two
        // actions, and both launch LoginActivity through the same PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content).setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pandingIntent)
                    .setColor(context.getColor(R.color.md_grey_400))
                    .build();
            mNotificationManager.notify(10, notification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker("Showing button notification")
                    .addAction(R.drawable.accept, "Đăng nhập", pandingIntent)
                    .addAction(R.drawable.cancel, "Bỏ qua", pandingIntent);
            mNotificationManager.notify(10, mBuilder.build());
        }
    }

    /**
     * create    thong bao a man hinh login khi randon y
     *
     * */
    public void createButtonCallNotification(Context context, DDApplication mDDApplication, String title, String content, String phoneNumber, int prioritize) {
        // Same gates, in the same order and with the same early returns, as the instance
        // createBigtextNotification.
        if (title == null || content == null)
            return;

        if (!mDDApplication.getSettingUser().isShowNoti()) {
            return;
        }

        if (prioritize < this.prioritize)
            return;

        if (this.content.equals(content) && this.title.equals(title)) {
            return;
        }

        this.content = content;
        this.title = title;

        // The action button starts ACTION_CALL for the given number, which Android only allows
        // with the CALL_PHONE permission; tapping the notification body opens LoginActivity
        // through the back stack instead.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel: "+phoneNumber));

        Intent mainIntent = new Intent(context, LoginActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add your activity
        stackBuilder.addNextIntent(mainIntent);

        PendingIntent contentIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        PendingIntent pendingIntent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // The call button is added as a Notification.Action on API 26+ and through
        // NotificationCompat below; unlike createBigtextNotification, this notification is not
        // ongoing, so the user can dismiss it while its title and content stay recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Action action =
                    new Notification.Action.Builder(
                            Icon.createWithResource(context, R.drawable.ic_call_notification),
                            "GỌI KHÁCH HÀNG", pendingIntent)
                            .build();

            Notification notification = new Notification.Builder(context, CHANNEL_ID_1)
                    .setContentTitle(title)
                    .setContentText(content).setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .addAction(action)
                    .setColor(context.getColor(android.R.color.transparent))
                    .build();
            mNotificationManager.notify(10, notification);
        } else {
            NotificationCompat.Builder mNotifyBuilder;
            mNotifyBuilder = new NotificationCompat.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
                mNotifyBuilder.setColor(context.getResources().getColor(android.R.color.transparent)); // this color you want
            } else{
                mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification);
            }
            // Build the notification

            mNotifyBuilder.setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .addAction(R.drawable.ic_call_notification, "GỌI KHÁCH HÀNG", pendingIntent)
                    .setContentIntent(contentIntent);

            mNotificationManager.notify(10, mNotifyBuilder.build());
        }

        // Rank is stored only after a successful post, as in createBigtextNotification.
        this.prioritize = prioritize;
    }

    public void remove(int prioritize) {
        // Clears only when the given rank is at least the current one: with 2 showing, remove(1)
        // does nothing, while remove(2) or remove(100) clears. cancelAll removes every
        // notification this app posted, including ids 11 and the progress ones, and resetting the
        // state lets the same text be posted again.
        if (this.prioritize <= prioritize) {
            mNotificationManager.cancelAll();
            this.content = "";
            this.title = "";
            this.prioritize = 0;
        }
    }
    public void cancel(int id){
        // Removes one id but keeps title, content and prioritize, so an identical later post is
        // still dropped and lower ranks stay blocked until remove runs.
        mNotificationManager.cancel(id);
    }
}
