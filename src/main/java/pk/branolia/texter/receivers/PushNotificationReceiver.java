/*
 * Turns an incoming push intent into either a full-screen dialog activity or a system
 * notification. onReceive copies the string extras into instance fields, then calls
 * makeNotification, either directly or from the image loader's callback once the "icon" URL has
 * loaded or failed. makeNotification picks a path from the action ("message", "link" or "upgrade")
 * and from whether ad_type is "popup". Popup paths start StartupDailog and hand the bitmap over
 * through ApplicationState. The other paths build a notification with MakeNotificationBuilder and
 * post it under the fixed id 3; upgrade paths first check that the installed versionCode is below
 * the pushed one.
 */
package pk.branolia.texter.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.library.NotificationAdd;
import pk.branolia.texter.library.StartupDailog;

public class PushNotificationReceiver extends WakefulBroadcastReceiver {
	/**
	 * The payload fields below are set in onReceive and read later by makeNotification, which may
	 * run inside an asynchronous image-loader callback, so they must all be assigned before any
	 * load starts.
	 */
	Context mcontext;
	String msg,action,value,title,button,ad_type,icon;
	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		this.mcontext=context;
		// Nothing is shown when the extras bundle is empty.
		if (!extras.isEmpty()) {
			this.msg=extras.getString("message");  
			this.action=extras.getString("action");
			this.value=extras.getString("referencevalue");
			this.title=extras.getString("title");
			this.button=extras.getString("button");
			this.ad_type=extras.getString("ad_type"); 
			this.icon=extras.getString("icon");
			if(msg!=null){
				// Turns the two-character sequence backslash-n sent in the payload into a real
				// line break, so "Hi\nThere" shows as two lines.
				msg=msg.replace("\\n",System.getProperty("line.separator"));
			}
			//===========Default button text for popups==============
			if(button==null && "popup".equalsIgnoreCase(ad_type)){
				// An explicit button text from the payload always wins; only popups with no text
				// get "OK", so non-popup notifications without a button text get no action button.
				button="OK";
			}
			
			if(icon!=null){
				// The options must be assigned before loadImage, which takes them as an argument;
				// RGB_565 uses less memory per pixel than ARGB_8888 and drops alpha.
				options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
				// Both branches init the loader with default configuration and request the same
				// image with the same callbacks.
				if(ImageLoader.getInstance()==null){
					ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
					// loadImage returns at once; the notification or dialog appears only when one
					// of these callbacks runs.
					ImageLoader.getInstance().loadImage(icon, options,new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							// A successful image load passes the bitmap to makeNotification. A
							// failed load still shows the message, without an image.
							makeNotification(mcontext, loadedImage);
						}
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							makeNotification(mcontext, null);
						}
					});
				}else{
					ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
					// As above, a load failure still calls makeNotification with a null bitmap, so
					// the message is never dropped because of a bad icon URL.
					ImageLoader.getInstance().loadImage(icon, options,new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							makeNotification(mcontext, loadedImage);
						}
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							makeNotification(mcontext, null);
						}
					});
				}
			}else{
				// With no icon URL, the notification or dialog is shown at once, with no image.
				makeNotification(mcontext,null);
			}
			

		}
	}
	void makeNotification(Context context,Bitmap loadedImage){
			// A push without message or action is ignored, as is any action other than the three
			// handled below.
			if(this.msg!=null && this.action !=null ){
				if(this.action.equalsIgnoreCase("message")){
					if("popup".equalsIgnoreCase(ad_type)){
						showDialog(this.msg,this.action,mcontext,this.title,this.button,loadedImage);
					}else{
						sendNotification(this.msg, this.mcontext,this.title,this.button,this.action,loadedImage);
					}
				}else if(this.action.equalsIgnoreCase("link")){
					// For "link", a missing referencevalue means nothing is shown; a null ad_type
					// is treated as a non-popup.
					if(value!=null){
						if(ad_type!=null){
							if(ad_type.equalsIgnoreCase("popup")){
								showUpgradeDialog(this.msg,this.action,this.mcontext,this.title,this.button,this.value,loadedImage);
			                 }else{
			                	 sendNotificationLink(this.msg,this.value , this.mcontext,this.title,this.button,this.action,loadedImage);	
				                }
						}else{
							sendNotificationLink(this.msg,this.value , this.mcontext,this.title,this.button,this.action,loadedImage);
						}
					}
				}else if(this.action.equalsIgnoreCase("upgrade")){
					// For "upgrade", referencevalue holds the target versionCode as a decimal
					// string.
					if(value!=null){
						if(ad_type!=null){
							if(ad_type.equalsIgnoreCase("popup")){
								showUpgradeDialog(this.msg,this.action,this.mcontext,this.title,this.button,this.value,loadedImage);
			                }else{
			                 	sendNotificationUpgrade(this.msg,this.value , this.mcontext,this.title,this.button,this.action,loadedImage);
				            }
						}else{
							sendNotificationUpgrade(this.msg,this.value , this.mcontext,this.title,this.button,this.action,loadedImage);
						}
					}
				}
			}
	}
	private void showUpgradeDialog(String msg,String link,Context context,String title,String adBtnTxet,String value,Bitmap loadedImage) {
		// The bitmap is not put into the intent; it is left in a static field of ApplicationState
		// for the started activity, and is null when no image loaded.
		ApplicationState.pushPopupImage=loadedImage;
		if(link.equalsIgnoreCase("upgrade")){
			final int i=getAppVersion(context);
			final int val=Integer.valueOf(value);
			// The dialog opens only when the installed version is older, for example installed 12
			// with value "15"; a value of "12" or lower shows nothing, and a non-numeric value
			// makes Integer.valueOf throw.
			if(i<val){
				Intent intent = new Intent(context, StartupDailog.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// receiver's Context, not from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("message", msg);
				intent.putExtra("link", link); 
				intent.putExtra("title", title);
				intent.putExtra("btnText", adBtnTxet); 
				// In the upgrade case the url extra is empty; in the link case below it carries
				// the pushed value.
				intent.putExtra("upgrade","false");
				intent.putExtra("url","");
				context.startActivity(intent); 
			}
		}else{
			Intent intent = new Intent(context, StartupDailog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("message", msg);
			intent.putExtra("link", link); 
			intent.putExtra("title", title);
			intent.putExtra("btnText", adBtnTxet); 
			intent.putExtra("upgrade","false");
			intent.putExtra("url",value);
			context.startActivity(intent); 
		}
	}
	private void showDialog(String msg, String link, Context context, String title, String adBtnText,Bitmap bitmap) {
		ApplicationState.pushPopupImage=bitmap;
		Intent intent = new Intent(context, StartupDailog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
		intent.putExtra("message", msg);
		intent.putExtra("link", link); 
		intent.putExtra("title", title);
		intent.putExtra("btnText", adBtnText);
		intent.putExtra("upgrade","false");
		// url comes from the value field, not a parameter, so it is whatever referencevalue the
		// last onReceive stored, possibly null.
		intent.putExtra("url",value);
		context.startActivity(intent);
	}
	//========For Display Dialog========
	private void showDailogAdd(final String msg,final String link,Context context,String title,String adBtnTxet) {
		// Same launch as showDialog, but without a url extra and without setting the popup image.
		Intent intent = new Intent(context, StartupDailog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
		intent.putExtra("message", msg);
		intent.putExtra("link", link); 
		intent.putExtra("title", title);
		intent.putExtra("btnText", adBtnTxet); 
		intent.putExtra("upgrade","false");
		context.startActivity(intent); 
	}
	  /**
	   * Built in onReceive only when an icon URL is present; otherwise it stays unset.
	   */
	  DisplayImageOptions options;
	 //============For Display in Notification===================
	 
	 public void sendNotification(String msg,Context context,String title,String adBtnText,String link,Bitmap bitmap) {
		 // Every notification from this class uses id 3, so a new push replaces the previous one
		 // instead of stacking.
		 int notificationIsd=3;
	     NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 Intent intent2 = new Intent(context, MainActivity.class);
	     // Tapping the body opens MainActivity; request code 0 and no flags mean an equal
	     // PendingIntent created earlier is reused.
	     PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, 0);
	     Intent intent = new Intent(context,NotificationAdd.class);
       	 // link here is the action string, so this extra is "message" for this path.
       	 intent.putExtra("link",link); 
         intent.putExtra("notificationId",notificationIsd);
         intent.putExtra("path","MainActivity");
	     // The request code is the current time cast to int, so each button PendingIntent differs
	     // from earlier ones and keeps its own extras instead of matching a previous one.
	     PendingIntent btnIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent, 0);
	     @SuppressWarnings("deprecation")
	   	 Notification notification=MakeNotificationBuilder(contentIntent,btnIntent,"New Notification",title,msg,bitmap,adBtnText);
	     mNotificationManager.notify(notificationIsd,notification);
	}
	 //==========NOTIFICATION BUILDER==========
	    public Notification MakeNotificationBuilder(PendingIntent contentIntent,PendingIntent BtnIntent,String Ticker,String title,String message,Bitmap icon,String adBtnTxet){
			// Uses the field mcontext, not a parameter, so onReceive must have run first.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mcontext);
			// The eight branches differ only in three choices: a large icon when a bitmap loaded,
			// the given title or the string resource when the title is null, and an action button
			// only when button text is present.
			if(icon!=null){
				if(title!=null){
			if(adBtnTxet!=null){
				return  builder
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.notify_push)
						.setTicker(Ticker)
						.setWhen(0)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setLargeIcon(icon)  
						 .setStyle(new NotificationCompat.BigTextStyle()
					     .bigText(message))
					     .setContentText(message)
					     .setDefaults( Notification.DEFAULT_ALL)
					     .addAction(R.drawable.notification_add_action_btn, adBtnTxet,BtnIntent)
					     .build();
			}else{	
				return   builder
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.notify_push)
						.setTicker(Ticker)
						.setWhen(0)
						.setAutoCancel(true)
						.setContentTitle(title)
						.setLargeIcon(icon)  
						 .setStyle(new NotificationCompat.BigTextStyle()
					     .bigText(message))
					     .setContentText(message)
					     .setDefaults( Notification.DEFAULT_ALL)
					     .build();	
			   }}else{
				    // Null title with a bitmap: falls back to the push_notifiation_title string.
				    if(adBtnTxet!=null){
				    	return   builder
								.setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true)
								.setContentTitle(mcontext.getString(R.string.push_notifiation_title))
								.setLargeIcon(icon)  
								 .setStyle(new NotificationCompat.BigTextStyle()
							     .bigText(message))
							     .setContentText(message)
							     .setDefaults( Notification.DEFAULT_ALL)
							     .addAction(R.drawable.notification_add_action_btn, adBtnTxet,BtnIntent)
							     .build();
				     }else{
				    	return   builder
								.setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true)
								.setContentTitle(mcontext.getString(R.string.push_notifiation_title))
								.setLargeIcon(icon)
								.setStyle(new NotificationCompat.BigTextStyle()
							    .bigText(message))
							    .setContentText(message)
							    .setDefaults( Notification.DEFAULT_ALL)
							    .build();		
				   }
				   }
			     }else{
			    	 // No bitmap loaded, so these four variants set no large icon.
			    	 if(title!=null){
			    		 if(adBtnTxet!=null){
			 	        return	builder
			 				    .setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true) 
								.setContentTitle(title)
			  				    .setStyle(new NotificationCompat.BigTextStyle()
							    .bigText(message))
							    .setContentText(message)
							    .setDefaults( Notification.DEFAULT_ALL)
								.addAction(R.drawable.notification_add_action_btn, adBtnTxet,BtnIntent)
							    .build();
			 	       }else{	   
				        return builder
				        	    .setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true) 
								.setContentTitle(title)
			 				    .setStyle(new NotificationCompat.BigTextStyle()
							    .bigText(message))
							    .setContentText(message)
							    .setDefaults( Notification.DEFAULT_ALL)
							    .build();
			      	     }
			       }else{
			    	    // No bitmap and no title: the string resource supplies the title.
			    	    if(adBtnTxet!=null){
			 	        return	builder
			 				    .setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true) 
								.setContentTitle(mcontext.getString(R.string.push_notifiation_title))
			  				    .setStyle(new NotificationCompat.BigTextStyle()
							    .bigText(message))
							    .setContentText(message)
							    .setDefaults( Notification.DEFAULT_ALL)
								.addAction(R.drawable.notification_add_action_btn, adBtnTxet,BtnIntent)
							    .build();
			 	       }else{	   
				        return builder
								.setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notify_push)
								.setTicker(Ticker)
								.setWhen(0)
								.setAutoCancel(true) 
								.setContentTitle(mcontext.getString(R.string.push_notifiation_title))
			 				    .setStyle(new NotificationCompat.BigTextStyle()
							    .bigText(message))
							    .setContentText(message)
							    .setDefaults(Notification.DEFAULT_ALL)
							    .build();
			      	     }
			   }
			}
	    }
	 //================For Display in Notification for Link=============
	 public void sendNotificationLink(String msg,String value,Context context,String title,String adBtnText,String link,Bitmap bitmap) {
	     NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 int notificationIsd=3;
		 // Tapping the body opens the pushed URL with ACTION_VIEW, so value must parse to a URI
		 // some installed app can handle.
		 Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(value));
	     PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, 0);
	     Intent intent = new Intent(context,NotificationAdd.class);
    	 intent.putExtra("link",value); 
         intent.putExtra("notificationId",notificationIsd);
         // The button goes to NotificationAdd with the URL itself as link and "uriFire" as path,
         // unlike the other paths, which pass the action string.
         intent.putExtra("path","uriFire");
	     PendingIntent pIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent, 0);
	     Notification notification=MakeNotificationBuilder(contentIntent,pIntent,"New Notification",title,msg,bitmap,adBtnText);
	     mNotificationManager.notify(notificationIsd, notification);
	}
	 //================For Display in Notification for Upgrade when Current Version is Less Than Upgrade Version==========
	public void sendNotificationUpgrade(String msg,String value,Context context,String title,String adBtnTxet,String link,Bitmap bitmap) {
		final int i=getAppVersion(context);
		// Parsed before the version check, so a non-numeric value throws here even when nothing
		// would be shown.
		final int val=Integer.valueOf(value);
		 int notificationIsd=3;
		// Example: installed versionCode 20 and value "21" posts the notification; value "20"
		// posts nothing.
		if(i<val){
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Tapping opens this app's own store page, built from its package name with the market
			// scheme.
			Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+context.getPackageName()));
		    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, 0);
		    Intent intent1 = new Intent(context,NotificationAdd.class);
		    // link is the action string, so this extra is "upgrade", not the version number.
		    intent1.putExtra("link",link); 
		    intent1.putExtra("notificationId",notificationIsd);
		    intent1.putExtra("path","upgrade");
		    PendingIntent pIntent = PendingIntent.getActivity(context,(int) System.currentTimeMillis(), intent1, 0);
		    Notification notification=MakeNotificationBuilder(contentIntent,pIntent,"New Notification",title,msg,bitmap,adBtnTxet);
		    mNotificationManager.notify(notificationIsd, notification);
		}
	}
	//=====To get App Version of App========
	public static int getAppVersion(Context context) {
	    try {
	        // Flags 0 ask for no extra package data; only versionCode is read.
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The app always queries its own package, and the checked exception is rethrown
	        // unchecked so callers need no try block.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
}
