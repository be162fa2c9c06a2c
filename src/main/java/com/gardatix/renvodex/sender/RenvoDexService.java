/*
 * Runs the screen-sharing sender as an Android service. It creates a RenvoDexSenderService in
 * onCreate, returns it as the binder from onBind, and watches its connection, load and streaming
 * events to keep one status notification current. Taps on the notification and its buttons come
 * back to this service as intents carrying a Messages action string, and onIntent maps each one to
 * a sender call queued on a TaskScheduler. Notification rebuilds are queued on that same
 * scheduler, and they do nothing until updateNotification(int) supplies an id. While connected,
 * the notification uses media style tied to a MediaSessionCompat and the service runs in the
 * foreground; otherwise a plain notification is posted and the service leaves the foreground.
 */
package com.gardatix.renvodex.sender;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardatix.renvodex.sender.components.RenvoDexSenderService;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexNotificationMessage;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common.Logging;
import com.gardatix.renvodex.utilities.TaskScheduler;

import java.util.Locale;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.media.app.NotificationCompat.MediaStyle;

import static com.gardatix.renvodex.utilities.Common.isEqualIgnoreCase;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RenvoDexService extends Service
{
	// Action strings for the PendingIntents this service builds for its notification. onIntent
	// compares them case-insensitively, so any intent carrying one of them is routed to the
	// matching sender call.
	public static class Messages
	{
		private Messages() { }

		public final static String ACTION_USER_PRESSED = "com.gardatix.renvodex.sender.service.USER_PRESSED_NOTIFICATION";
		public final static String ACTION_SESSION = "com.gardatix.renvodex.sender.service.SESSION";
		public final static String ACTION_STOP = "com.gardatix.renvodex.sender.service.STOP";
		public final static String ACTION_PLAY = "com.gardatix.renvodex.sender.service.PLAY";
		public final static String ACTION_PAUSE = "com.gardatix.renvodex.sender.service.PAUSE";
		public final static String ACTION_PLAY_PAUSE = "com.gardatix.renvodex.sender.service.PLAY_PAUSE";
		public final static String ACTION_LOGOUT = "com.gardatix.renvodex.sender.service.LOGOUT";
		public final static String ACTION_TOGGLE_REMOTE_VIEW = "com.gardatix.renvodex.sender.service.TOGGLE_REMOTE_VIEW";
		public static final String ACTION_SCREEN_POSITION_VIEW = "com.gardatix.renvodex.sender.service.ACTION_SCREEN_POSITION_VIEW";
	}


	private final static String TAG = "RenvoDex.Service";

	// With this set to true, updateNotification picks the plain default notification when
	// disconnected and the media-style one when connected.
	private final static boolean USE_MEDIA_STYLE = true;

	private final static int ONGOING_NOTIFICATION_ID = 1;

	private final static String SERVICE_NOTIFICATION_CHANNEL = "com.gardatix.renvodex.sender.service";


	// Queue that runs every sender command and notification refresh started by intents, observer
	// events and message changes. It is created in onCreate, so it exists before onStartCommand
	// can queue work.
	private TaskScheduler scheduler_;
	// Created in onCreate and returned from onBind, so bound clients and this service drive the
	// same sender instance. This service also registers observer_ on it.
	private RenvoDexSenderService sender_;
	// Created only in onInitialize, which runs on the first onStartCommand. createNotification
	// dereferences it, so a media-style notification can only be built after the service has been
	// started, not merely bound.
	private MediaSessionCompat mediaSession_;
	// Guarded by sync_. It makes onStartCommand run onInitialize once per service instance.
	private boolean isStarted_;
	private final Object sync_ = new Object();
	// Guards notificationMessage_, which is written through the public setters and read while
	// notifications are built.
	private final Object notificationMessageSync_ = new Object();
	private RenvoDexNotificationMessage notificationMessage_ = null;
	// Null means no notification is shown. updateNotification() returns early in that case. Only
	// updateNotification(int) sets it, and removeNotification clears it.
	private Integer notificationId_;
	// Records whether the last posted notification was the plain one (true) or the media-style one
	// (false). Null means nothing has been posted since the last removal, so no style switch needs
	// a cancel.
	private Boolean isDefaultNotification_;
	private NotificationChannel serviceNotificationChannel_;

	// Tears down in dependency order. The observer is unregistered first so that no further events
	// queue refreshes. The sender is unloaded in its own try block so a failure there still lets
	// the notification, media session and foreground state be cleared. Each failure is logged with
	// the caller's message as a prefix.
	private void cleanupService(final String message)
	{
		unregister(sender_);

		try {
			if(sender_ != null) {
				sender_.unload();
			}
		}
		catch(Exception ex) {
			Logging.e(TAG, message + "  EXCEPTION  " + ex);
		}

		try {
			removeNotification();
			releaseMediaSession();
			stopForeground(true);
		}
		catch(Exception ex) {
			Logging.e(TAG, message + "  EXCEPTION  " + ex);
		}
	}

	// Notification channels only exist from Android O on, so the channel id is passed to the
	// builder only there. Both branches go through set() for the shared tap intent, icons, title
	// and priority.
	private NotificationCompat.Builder createNotificationBuilder(@NonNull final String channel)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				set(new NotificationCompat.Builder(this, channel)) :
				set(new NotificationCompat.Builder(this));
	}

	// Reads a snapshot of the sender's state for the media-style notification. With no receiver
	// endpoint, the name falls back to the sender's receiver address, the address line is left
	// out, and quad view counts as unsupported.
	private Notification createNotification(
			@NonNull final RenvoDexSenderService sender,
			@NonNull final String channel)
	{
		final boolean isStreaming = sender.getStreamingState() == RenvoDexStreamingState.Playing;
		final boolean isRemoteView = sender.isRemoteViewEnabled();
		final RenvoDexScreenPosition screenPosition = sender.getScreenPosition();

		@Nullable final RenvoDexReceiverEndpoint receiver = sender.getReceiver();
		final String receiverName = receiver != null ? receiver.hostname() : sender.getReceiverAddress();
		final String receiverAddress = receiver != null ? receiver.address() : null;
		final boolean isQuadViewSupported = receiver != null && receiver.isQuadViewSupported();

		return createNotification(
				isStreaming,
				isRemoteView,
				isQuadViewSupported,
				receiverName,
				receiverAddress,
				screenPosition,
				channel);
	}

	// Fills the media session with metadata for the lock screen and media controls: the app logo
	// as album art, a "presenting" or "in dock" title depending on isStreaming, the receiver name
	// as artist, and the address as album. Empty or null name and address are skipped rather than
	// stored as blanks. The session is activated and linked through MediaStyle. The compact-view
	// indices must match the actions added in setMediaTransports: three actions (play/stop, view,
	// close) in the quad case, two (play/stop, close) otherwise.
	private Notification createNotification(
			final boolean isStreaming,
			final boolean isRemoteView,
			final boolean isQuadViewSupported,
			final String receiverName,
			final String receiverAddress,
			final RenvoDexScreenPosition screenPosition,
			@NonNull final String channel)
	{
		final Bitmap app = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_am_logo);

		final MediaMetadataCompat.Builder mediaMetadata = new MediaMetadataCompat.Builder()
				.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, app);

		mediaMetadata.putString(
				MediaMetadataCompat.METADATA_KEY_TITLE,
				getString(isStreaming ? R.string.presenting : R.string.in_dock));

		if(receiverName != null && !receiverName.isEmpty()) {
			mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, receiverName);
		}

		if(receiverAddress != null && !receiverAddress.isEmpty()) {
			mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, receiverAddress);
		}

		mediaSession_.setMetadata(mediaMetadata.build());
		mediaSession_.setActive(true);
		mediaSession_.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		final MediaStyle style = new MediaStyle().setMediaSession(mediaSession_.getSessionToken());

		if (isQuadViewSupported) {
			Logging.e(TAG, "if(isQuadViewSupported) is True setting style.setShowActionsInCompactView(0, 1, 2)");
			style.setShowActionsInCompactView(0, 1, 2);
		} else {
			Logging.e(TAG, "if(isQuadViewSupported) is False setting style.setShowActionsInCompactView(0, 1)");
			style.setShowActionsInCompactView(0, 1);
		}

		final Notification notification = setMediaTransports(
						isStreaming,
						isRemoteView,
						isQuadViewSupported,
						receiverName,
						receiverAddress,
						screenPosition,
						createNotificationBuilder(channel))
				.setStyle(style)
				.build();

		// FLAG_NO_CLEAR keeps a "clear all" swipe from removing the status notification, on top of
		// the ongoing flag set in set().
		notification.flags |= Notification.FLAG_NO_CLEAR;
		return notification;
	}

	// Each button fires an intent back to this service with the given action, which onIntent then
	// dispatches. The code becomes the PendingIntent request code, and each caller passes a
	// different one (1, 2, 3, 4, 7).
	public NotificationCompat.Action createMediaAction(
			final int icon,
			final int code,
			final String label,
			final String action)
	{
		final Intent intent = new Intent(this, RenvoDexService.class);
		intent.setAction(action);
		final PendingIntent intentPending = PendingIntent.getService(this, code, intent, PendingIntent.FLAG_MUTABLE);
		return new NotificationCompat.Action.Builder(icon, label, intentPending).build();
	}

	// Used while not connected. It carries no action buttons or media style, and its text is the
	// custom message description or the fixed fallback line.
	private Notification createDefaultNotification(@NonNull final String channel)
	{
		final Notification notification = set(createNotificationBuilder(channel))
			.setContentText(getNotificationDescription()).build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		return notification;
	}

	// On Android O and later, the channel is looked up once, created if the system has none (low
	// importance, private on the lock screen) and cached in serviceNotificationChannel_. Later
	// calls skip the system lookup. The same id is returned on every version, and older versions
	// ignore it.
	private String getNotificationChannel()
	{
		NotificationManager service = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(serviceNotificationChannel_ == null) {
				serviceNotificationChannel_ = service.getNotificationChannel(SERVICE_NOTIFICATION_CHANNEL);

				if(serviceNotificationChannel_ == null) {
					serviceNotificationChannel_ = new NotificationChannel(
							SERVICE_NOTIFICATION_CHANNEL,
							"RenvoDex",
							NotificationManager.IMPORTANCE_LOW
					);

					serviceNotificationChannel_.setDescription("Northwind Devices Ltd. RenvoDex Screen Sharing");
					serviceNotificationChannel_.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

					service.createNotificationChannel(serviceNotificationChannel_);
				}
			}
		}

		return SERVICE_NOTIFICATION_CHANNEL;
	}

	// A custom message set through setNotificationMessage takes precedence. Otherwise a fixed
	// default line is returned.
	private String getNotificationDescription()
	{
		synchronized (notificationMessageSync_) {
			return notificationMessage_ != null ? notificationMessage_.description() : "Make presentations and collaboration fast and easy.";
		}
	}

	// Builds the connected text when no custom message is set. With a name and an address, the
	// result is "Connected to <name> (<address>)". With only one of them, it is "Connected to
	// <that value>". With neither, it falls back to the no-argument overload. A custom message
	// description always wins over the receiver details.
	private String getNotificationDescription(final String name, final String address)
	{
		synchronized (notificationMessageSync_) {
			if(notificationMessage_ == null) {
				if(name != null && !name.isEmpty() && address != null && !address.isEmpty()) {
					return "Connected to " + name + " (" + address + ")";
				} else if(name != null && !name.isEmpty()) {
					return "Connected to " + name;
				} else if(address != null && !address.isEmpty()) {
					return "Connected to " + address;
				} else {
					return getNotificationDescription();
				}
			} else {
				return notificationMessage_.description();
			}
		}
	}

	// The values match NotificationCompat priority constants, where 1 is high and 2 is max. set()
	// reads this to pick the builder priority.
	private int getNotificationPriority()
	{
		synchronized (notificationMessageSync_) {
			// defaults to high priority
			return notificationMessage_ != null ? notificationMessage_.priority() : 1;
		}
	}

	// Custom title when a message is set, else the fixed app title.
	private String getNotificationTitle()
	{
		synchronized (notificationMessageSync_) {
			return notificationMessage_ != null ? notificationMessage_.title() : "RenvoDex";
		}
	}

	// Runs once on the first start. The media session must exist before any media-style
	// notification is built. The trailing updateNotification only has an effect if an id was
	// already assigned through updateNotification(int).
	private void onInitialize()
	{
		Logging.e(TAG, "onInitialize");

		mediaSession_ = new MediaSessionCompat(this, "renvodex.service");
		mediaSession_.setCallback(mediaSessionCallback_);

		updateNotification();
	}

	// A null intent ends the method early. Each known action is queued on scheduler_ instead of
	// calling the sender directly, so onStartCommand returns without waiting for the sender. Each
	// queued call catches and logs its own exception, so one failed command does not affect later
	// ones. An unknown action is only logged.
	private void onIntent(@Nullable final Intent intent)
	{
		if(intent == null) {
			return;
		}

		final String action = intent.getAction();

		Logging.v(TAG, "onIntent  UNHANDLED  " + action);

		if(isEqualIgnoreCase(action, Messages.ACTION_USER_PRESSED)) {
			Logging.v(TAG, "onIntent  ACTION_USER_PRESSED");

			scheduler_.queue(() -> {
				try {
					sender_.userPressedNotification();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_USER_PRESSED  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(action, Messages.ACTION_SESSION)) {
			Logging.v(TAG, "onIntent  ACTION_SESSION");

			scheduler_.queue(() -> {
				try {
					sender_.onUserPressedCanvasSessionNotification();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_SESSION  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_STOP)) {
			Logging.v(TAG, "onIntent  ACTION_STOP");

			scheduler_.queue(() -> {
				try {
					sender_.stop();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_STOP  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_PLAY)) {
			Logging.v(TAG, "onIntent  ACTION_PLAY");

			scheduler_.queue(() -> {
				try {
					sender_.play();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_PLAY  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_PAUSE)) {
			Logging.v(TAG, "onIntent  ACTION_PAUSE");

			scheduler_.queue(() -> {
				try {
					sender_.pause();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_PAUSE  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_PLAY_PAUSE)) {
			Logging.v(TAG, "onIntent  ACTION_PLAY_PAUSE");

			scheduler_.queue(() -> {
				try {
					sender_.playOrPause();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_PLAY_PAUSE  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_LOGOUT)) {
			Logging.v(TAG, "onIntent  ACTION_LOGOUT");

			scheduler_.queue(() -> {
				try {
					sender_.userDismissRequest();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_LOGOUT  EXCEPTION  " + ex);
				}
			});
		} else if(isEqualIgnoreCase(
				action,
				Messages.ACTION_TOGGLE_REMOTE_VIEW)) {
			Logging.v(TAG, "onIntent  ACTION_TOGGLE_REMOTE_VIEW");

			scheduler_.queue(() -> {
				try {
					sender_.toggleRemoteView();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_TOGGLE_REMOTE_VIEW  EXCEPTION  " + ex);
				}
			});
		} else if (isEqualIgnoreCase(
				action,
				Messages.ACTION_SCREEN_POSITION_VIEW)) {
			Logging.v(TAG, "onIntent  ACTION_SCREEN_POSITION_VIEW");

			scheduler_.queue(() -> {
				try {
					sender_.userPressedScreenPosition();
				}
				catch(Exception ex) {
					Logging.e(TAG, "onIntent  ACTION_SCREEN_POSITION_VIEW  EXCEPTION  " + ex);
				}
			});
		} else {
			Logging.v(TAG, "onIntent  UNHANDLED  " + action);
		}
	}

	// The message is swapped under its lock, then a refresh is queued so the notification picks up
	// the new title, text and priority.
	private void onSetNotificationMessage(final RenvoDexNotificationMessage message)
	{
		synchronized (notificationMessageSync_) {
			notificationMessage_ = message;
		}

		scheduler_.queue(() -> {
			try {
				updateNotification();
			}
			catch(Exception ignored) { }
		});
	}

	// Subscribes observer_ to sender events. A RemoteException from registration is swallowed, in
	// which case no event-driven refreshes will happen.
	private void register(@Nullable final RenvoDexSenderService sender)
	{
		if(sender == null) {
			return;
		}

		try {
			sender.register(observer_);
		}
		catch(RemoteException ignored) { }
	}

	// The field is nulled after release so a second cleanup does not release the session twice.
	private void releaseMediaSession()
	{
		try {
			if(mediaSession_ != null) {
				mediaSession_.release();
				mediaSession_ = null;
			}
		}
		catch(Exception ignored) { }
	}

	// The finally block resets both the id and the style marker even if the cancel throws. After
	// this, updateNotification() stays a no-op until updateNotification(int) assigns an id again.
	private void removeNotification()
	{
		try {
			if(notificationId_ != null) {
				NotificationManagerCompat.from(RenvoDexService.this).cancel(notificationId_);
			}
		}
		catch(Exception ignored) { }
		finally {
			notificationId_ = null;
			isDefaultNotification_ = null;
		}
	}

	// Applies the settings shared by both notification styles. Tapping the body sends
	// ACTION_USER_PRESSED to this service with request code 0. The notification is ongoing, alerts
	// only once, shows no timestamp and never auto-cancels. Priority and title come from the
	// current custom message, or from the defaults when there is none.
	private NotificationCompat.Builder set(@NonNull final NotificationCompat.Builder notification)
	{
		final Intent intent = new Intent(this, RenvoDexService.class);
		intent.setAction(Messages.ACTION_USER_PRESSED);
		final PendingIntent intentPending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_MUTABLE);

		// maximum priority
		if(getNotificationPriority() == 2) {
			// An empty vibration pattern is set only for the max-priority case; other priorities
			// leave vibration untouched.
			notification.setVibrate(new long[0]);
		}

		return notification
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setPriority(getNotificationPriority())
				.setWhen(0)
				.setShowWhen(false)
				.setContentIntent(intentPending)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_am_logo))
				.setSmallIcon(R.mipmap.ic_am_logo)
				.setContentTitle(getNotificationTitle())
				.setAutoCancel(false);
	}

	// Adds the action buttons whose order the compact-view indices in createNotification depend
	// on. The first button is stop while streaming and play otherwise. A view button follows only
	// for quad-view receivers, and close always comes last and maps to ACTION_LOGOUT. For example,
	// a receiver without quad view while streaming gets [stop, close].
	private NotificationCompat.Builder setMediaTransports(
				boolean isStreaming,
				boolean isRemoteView,
				boolean isQuadViewSupported,
				final String receiverName,
				final String receiverAddress,
				RenvoDexScreenPosition screenPosition,
				@NonNull final NotificationCompat.Builder notification)
	{
		final int imageButton, code;
		final String action;
		final String description;

		if(isStreaming) {
			imageButton = R.drawable.ic_menu_media_stop;
			code = 1;
			description = "stop";
			action = Messages.ACTION_STOP;
		} else {
			imageButton = R.drawable.ic_menu_media_play;
			code = 2;
			description = "play";
			action = Messages.ACTION_PLAY;
		}

		final NotificationCompat.Action play = createMediaAction(imageButton, code, description, action);

		// Pick the view icon for the current screen position, fullscreen otherwise
		final int imageButton_ViewButton;
		// The view icon shows the current quadrant. Every value outside the four corner cases,
		// including full screen, uses the full-screen icon.
		switch (screenPosition) {
			case UpperLeft:
				imageButton_ViewButton = R.drawable.ic_menu_media_view_upper_left;
				break;

			case UpperRight:
				imageButton_ViewButton = R.drawable.ic_menu_media_view_upper_right;
				break;

			case LowerLeft:
				imageButton_ViewButton = R.drawable.ic_menu_media_view_lower_left;
				break;

			case LowerRight:
				imageButton_ViewButton = R.drawable.ic_menu_media_view_lower_right;
				break;

			default:
				imageButton_ViewButton = R.drawable.ic_menu_media_view_fullscreen;
				break;
		}

		// Screen position action with the icon chosen above
		final NotificationCompat.Action viewButton = createMediaAction(
				imageButton_ViewButton,
				3,
				"view",
				Messages.ACTION_SCREEN_POSITION_VIEW);

		final NotificationCompat.Action session = createMediaAction(R.drawable.ic_menu_media_session, 4, "session", Messages.ACTION_SESSION);

		final NotificationCompat.Action close = createMediaAction(R.drawable.ic_menu_media_close, 7, "close", Messages.ACTION_LOGOUT);

		if (isQuadViewSupported) {
			// Quad view receivers also get the screen position action
			return set(notification)
					.setContentText(getNotificationDescription(receiverName, receiverAddress))
					.addAction(play)
					.addAction(viewButton)
					.addAction(close);
		}

		return set(notification)
				.setContentText(getNotificationDescription(receiverName, receiverAddress))
				.addAction(play)
				.addAction(close);
	}

	// Gives log lines the intent's action, or an empty string for a null intent.
	private static String toString(@Nullable final Intent intent)
	{
		return intent != null ? intent.getAction() : "";
	}

	// Counterpart of register, called from cleanupService. A null sender or a RemoteException
	// leaves nothing else to do.
	private void unregister(@Nullable final RenvoDexSenderService sender)
	{
		if(sender == null) {
			return;
		}

		try {
			sender.unregister(observer_);
		}
		catch(RemoteException ignored) { }
	}

	// Local (non-binder) listener on the sender, which is why asBinder returns null. Only
	// connection, load and streaming changes matter here, and each one queues its work on
	// scheduler_ instead of touching the notification on the caller's thread. Every other event is
	// deliberately ignored.
	private final IRenvoDexSenderObserver observer_ = new IRenvoDexSenderObserver()
	{
		@Override
		public IBinder asBinder() { return null; }

		@Override
		public void onConnectionStateChangedEvent(RenvoDexConnectionState oldstate, RenvoDexConnectionState newstate)
		{
			// Only the two settled states trigger a refresh, because the notification changes
			// between the plain and media styles exactly at Connected and Disconnected.
			switch(newstate)
			{
				case Connected:
				case Disconnected:
					scheduler_.queue(() -> {
						try {
							updateNotification();
						}
						catch(Exception ignored) { }
					});
					break;
			}
		}

		@Override
		public void onLoadedStateChanged(RenvoDexLoadedState oldstate, RenvoDexLoadedState newstate)
		{
			switch(newstate)
			{
				case Loaded:
					scheduler_.queue(() -> {
						try {
							updateNotification();
						}
						catch(Exception ignored) { }
					});
					break;

				// An unloaded sender takes the notification away and clears its id. Later
				// refreshes do nothing until a new id is supplied.
				case Unloaded:
					scheduler_.queue(() -> {
						try {
							removeNotification();
						}
						catch(Exception ignored) { }
					});
					break;

				default:
					break;
			}
		}

		@Override
		public void onLogEvent(int level, String tag, String message) throws RemoteException
		{
		}

		@Override
		public void onMessageEvent(String title, String message) throws RemoteException
		{
		}

		@Override
		public void onNegotiatedFormatEvent(RenvoDexEncoderFormat oldformat, RenvoDexEncoderFormat newformat) throws RemoteException
		{
		}

		@Override
		public void onNegotiatedResolutionEvent(RenvoDexSize oldsize, RenvoDexSize newsize) throws RemoteException
		{
		}

		@Override
		public void onPreferredFormatChangedEvent(RenvoDexEncoderFormat oldformat, RenvoDexEncoderFormat preferredformat) throws RemoteException
		{
		}

		@Override
		public void onQualityChangedEvent(int oldquality, int quality) throws RemoteException
		{
		}

		@Override
		public void onReceiverChangedEvent(RenvoDexReceiverEndpoint oldreceiver, RenvoDexReceiverEndpoint newreceiver) throws RemoteException
		{
		}

		@Override
		public void onReceiverResolutionChangedEvent(RenvoDexSize receiversize, RenvoDexSize newsize) throws RemoteException
		{
		}

		@Override
		public void onReceiversDiscoveredEvent(RenvoDexReceiverEndpoint[] receivers) throws RemoteException
		{
		}

		@Override
		public void onScreenCapturePermissionChangedEvent(RenvoDexScreenCapturePermission oldpermission, RenvoDexScreenCapturePermission newpermission) throws RemoteException
		{
		}

		@Override
		public void onStreamingStateChangedEvent(RenvoDexStreamingState oldstate, RenvoDexStreamingState newstate)
		{
			// Each of these states changes the play/stop button and the "presenting" title, so the
			// notification is rebuilt.
			switch(newstate)
			{
				case Stopped:
				case Playing:
				case Paused:
					scheduler_.queue(() -> {
						try {
							updateNotification();
						}
						catch(Exception ignored) { }
					});
					break;
			}
		}

		@Override
		public void onUserDismissRequestEvent() throws RemoteException
		{
		}

		@Override
		public void onUserPressedCanvasSessionNotificationEvent() throws RemoteException
		{
		}

		@Override
		public void onUserPressedNotificationEvent() throws RemoteException
		{
		}

		@Override
		public void onUserPressedScreenPositionEvent() throws RemoteException
		{
		}

		@Override
		public void onScreenPositionChangedEvent(RenvoDexScreenPosition oldposition, RenvoDexScreenPosition newposition) throws RemoteException
		{
		}

		@Override
		public void onScreenResolutionChangedEvent(RenvoDexSize oldsize, RenvoDexSize newsize) throws RemoteException
		{
		}
	};

	// Attached to the media session in onInitialize. Each callback only logs and defers to the
	// base implementation, so transport controls from the session take no action here.
	// Notification buttons reach the sender through service intents instead.
	public MediaSessionCompat.Callback mediaSessionCallback_ = new MediaSessionCompat.Callback()
	{
		@Override
		public void onCommand(String command, Bundle extras, ResultReceiver cb)
		{
			Logging.v(TAG, "MediaSession.Callback.onCommand  command= " + command);
			super.onCommand(command, extras, cb);
		}

		@Override
		public void onCustomAction(String action, Bundle extras)
		{
			Logging.v(TAG, "MediaSession.Callback.onCustomAction  action= " + action);
			super.onCustomAction(action, extras);
		}

		@Override
		public void onFastForward()
		{
			Logging.v(TAG, "MediaSession.Callback.onFastForward");
			super.onFastForward();
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent)
		{
			Logging.v(TAG, "MediaSession.Callback.onMediaButtonEvent");
			return super.onMediaButtonEvent(mediaButtonEvent);
		}

		@Override
		public void onPause()
		{
			Logging.v(TAG, "MediaSession.Callback.onPause");
			super.onPause();
		}

		@Override
		public void onPlay()
		{
			Logging.v(TAG, "MediaSession.Callback.onPlay");
			super.onPlay();
		}

		@Override
		public void onPlayFromMediaId(String mediaId, Bundle extras)
		{
			Logging.v(TAG, "MediaSession.Callback.onPlayFromMediaId  mediaId= " + mediaId);
			super.onPlayFromMediaId(mediaId, extras);
		}

		@Override
		public void onPlayFromSearch(String query, Bundle extras)
		{
			Logging.v(TAG, "MediaSession.Callback.onPlayFromSearch  query= " + query);
			super.onPlayFromSearch(query, extras);
		}

		@Override
		public void onPlayFromUri(Uri uri, Bundle extras)
		{
			Logging.v(TAG, "MediaSession.Callback.onPlayFromUri  uri= " + uri);
			super.onPlayFromUri(uri, extras);
		}

		@Override
		public void onRewind()
		{
			Logging.v(TAG, "MediaSession.Callback.onRewind");
			super.onRewind();
		}

		@Override
		public void onSeekTo(long pos)
		{
			Logging.v(TAG, "MediaSession.Callback.onSeekTo  pos= " + pos);
			super.onSeekTo(pos);
		}

		@Override
		public void onSkipToNext()
		{
			Logging.v(TAG, "MediaSession.Callback.onSkipToNext");
			super.onSkipToNext();
		}

		@Override
		public void onSkipToPrevious()
		{
			Logging.v(TAG, "MediaSession.Callback.onSkipToPrevious");
			super.onSkipToPrevious();
		}

		@Override
		public void onSkipToQueueItem(long id)
		{
			Logging.v(TAG, "MediaSession.Callback.onSkipToQueueItem  id= " + id);
			super.onSkipToQueueItem(id);
		}

		@Override
		public void onStop()
		{
			Logging.v(TAG, "MediaSession.Callback.onStop");
			super.onStop();
		}
	};

	// Every binding client receives the same sender instance created in onCreate.
	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		Logging.e(TAG, "~~ onBind ~~  intent= " + toString(intent));
		return sender_;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		// The configuration is forwarded to the sender before the base class handles it. The check
		// covers the case where sender_ has not been created yet.
		if(sender_ != null) {
			sender_.setConfiguration(configuration);
		}

		super.onConfigurationChanged(configuration);
	}

	// The scheduler and sender are created here, before any onStartCommand, because onIntent and
	// the observer both queue work on scheduler_. The scheduler's name is the lowercased tag.
	@Override
	public void onCreate()
	{
		Logging.e(TAG, "~~ onCreate ~~");

		scheduler_ = new TaskScheduler(TAG.toLowerCase(Locale.US));

		sender_ = new RenvoDexSenderService(this);
		register(sender_);

		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Logs first, then calls super.onDestroy(), then runs cleanupService for the unregister,
		// unload, notification and media-session cleanup.
		Logging.e(TAG, "~~ onDestroy ~~");
		super.onDestroy();
		cleanupService("onDestroy");
	}

	@Override
	public void onRebind(Intent intent)
	{
		Logging.e(TAG, "~~ onRebind ~~  intent= " + toString(intent));
		super.onRebind(intent);
	}

	// Reading and setting isStarted_ together under sync_ means only the first start runs
	// onInitialize. Every start, including the first, then dispatches its intent. START_NOT_STICKY
	// tells the system not to recreate the service after it is killed unless new start intents are
	// pending.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logging.e(TAG, "~~ onStartCommand ~~  flags= " + flags + "  startId= " + startId + "  intent= " + toString(intent));

		final boolean wasStarted;

		synchronized(sync_) {
			wasStarted = isStarted_;
			isStarted_ = true;
		}

		if(!wasStarted) {
			onInitialize();
		}

		onIntent(intent);

		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Logging.e(TAG, "~~ onUnbind ~~  intent= " + toString(intent));
		return super.onUnbind(intent);
	}

	// Keeps whatever priority is currently in effect (the previous message's priority, or 1 when
	// none was set) and changes only the title and text.
	public void setNotificationMessage(String title, String description)
	{
		onSetNotificationMessage(new RenvoDexNotificationMessage(title, description, getNotificationPriority()));
	}

	public void setNotificationMessage(final String title, final String description, final int priority)
	{
		onSetNotificationMessage(new RenvoDexNotificationMessage(title, description, priority));
	}

	// Rebuilds and posts the notification for notificationId_, and returns null when no id is set.
	// When the connection state flips between connected and not connected, the old notification is
	// cancelled first. When connected, the notification goes through startForeground. Otherwise
	// stopForeground(true) removes the foreground notification, and notify re-posts it as an
	// ordinary notification under the same id. Building the media-style version needs the media
	// session from onInitialize.
	@SuppressWarnings("UnusedReturnValue")
	public Notification updateNotification()
	{
		if(notificationId_ == null) {
			return null;
		}

		Logging.e(TAG, "~~ updateNotification  id: " + notificationId_ + " ~~");

		final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		final boolean isConnected = sender_.getConnectionState() == RenvoDexConnectionState.Connected;
		Notification notification;
		final String channel = getNotificationChannel();

		// The plain notification is used exactly when not connected. The stored flag lets the next
		// call detect a style change.
		final boolean useDefaultNotification = !isConnected;

		if(isDefaultNotification_ != null && isDefaultNotification_ != useDefaultNotification) {
			//remove old notification because we use additional actions and media style for connected state
			notificationManager.cancel(notificationId_);
			Logging.e(TAG, "### if (isDefaultNotification_ != null && isDefaultNotification_ != useDefaultNotification) ###");
		}

		isDefaultNotification_ = useDefaultNotification;

		if(USE_MEDIA_STYLE) {
			if(useDefaultNotification) {
				notification = createDefaultNotification(channel);
			} else {
				notification = createNotification(sender_, channel);
			}
		} else {
			notification = createNotification(sender_, channel);
		}

		if(isConnected) {
			startForeground(notificationId_, notification);

			Logging.e(TAG, "## if (isConnected): startForeground() ###");
		} else {
			stopForeground(true);

			notificationManager.notify(notificationId_, notification);

			Logging.e(TAG, "#### else (isConnected): stopForeground() ####");
		}

		return notification;
	}

	// Adopts the caller's id, first cancelling any notification still posted under a different
	// previous id so it is not left behind. Then it builds and posts through updateNotification().
	public Notification updateNotification(final int notificationId)
	{
		if(notificationId_ != null && notificationId_ != notificationId) {
			NotificationManagerCompat.from(this).cancel(notificationId_);
		}

		notificationId_ = notificationId;

		return updateNotification();
	}
}
