/*
 * Polls a push endpoint with a key read from shared preferences, turns the JSON reply into a
 * PushInfo, and posts one system notification for each push ID newer than the last one recorded. A
 * process-wide singleton holds the Context and a HanduUtils2 that does the HTTP fetch. initContext
 * must run before checkPushState or any preference helper, because they all use mContext. For
 * category pushes the intent is built on a worker thread, which hands the matched category back
 * through a Handler that posts the notification. The preference helpers also track the push URL
 * and the zip and unzip IDs that checkEnvironment compares.
 */
package com.talrolio.android.moboapp.handu.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.activity.HanduDetailActivity;
import com.talrolio.android.moboapp.handu.activity.HanduItemListActivity;
import com.talrolio.android.moboapp.handu.activity.HanduTopicActivity;
import com.talrolio.android.moboapp.handu.activity.ShockEventActivity;
import com.talrolio.android.moboapp.handu.activity.WebViewActivity;
import com.talrolio.android.moboapp.handu.data.PushInfo;
import com.talrolio.android.moboapp.handu.service.PushDownloadService;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.shop.data.Sort;
import com.talrolio.android.moboapp.utils.AppGlobal;
import com.talrolio.android.moboapp.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 该类用于检查推送消息
 * 
 */
public class PushUtil {

    /**
     * The stored key, or "0" when none is stored, is appended directly as the value of the Key
     * parameter.
     */
    public static final String URL_PUSHCHECK = "http://api.shop.example/api.php?method=push&func=push_send&Key=";

    
    static PushUtil instance;
    static HanduUtils2 handuService;
    Context mContext;
    private PushUtil() {
    }

    public static void initContext(Context context){
        PushUtil pu = getInstance();
        pu.mContext = context;
    }
    
    public static synchronized PushUtil getInstance() {
        // Both fields are replaced together whenever either is null. A newly created instance has
        // no Context until initContext is called again.
        if (instance == null || handuService == null) {
            instance = new PushUtil();
            handuService = new HanduUtils2();
        }
        return instance;
    }
    
    /**
     * Any exception yields the PushInfo as constructed. This includes getData returning null,
     * since optInt on null throws and is caught below.
     */
    public PushInfo checkPushState(){
        PushInfo info = new PushInfo();
        
        try {
            String key;
            SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
           
            key = sp.getString("key", "");
            // An empty stored key becomes "0", giving a URL that ends in "Key=0".
            JSONObject jsonObject = handuService.getData(URL_PUSHCHECK + (key.equals("") ? "0" : key));
            if(jsonObject!=null)
                Log.d("push test", jsonObject.toString());
            int type = jsonObject.optInt("Type");
            info.Type = type;
            // Type 0 means there is no push, so ID, Title and Attench are left unset.
            if(type!=0){
                info.ID = jsonObject.optInt("ID");
                info.Title = jsonObject.optString("Title");
                info.Attench = jsonObject.optString("Attench");
                info.Attench = info.Attench.replace("\\", "");
            }
      
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Builds the intent that the notification opens, based on info.Type. Type 1 also starts the
     * download service. Type 2 returns null because its notification is posted later from
     * startClassHandler. Type 0 and any type not listed return the empty Intent created on the
     * next line.
     */
    Intent makeIntent(PushInfo info){
        Intent intent = new Intent();

        switch(info.Type){
        case 1://网页
            startDownloadService(info);
            intent= new Intent(mContext,WebViewActivity.class);
            break;
        case 2://分类
            // Fetches sort list 0 from HanduUtils off the calling thread and looks for a child
            // category whose childSortId equals the push attachment.
            Thread classThread = new Thread(){
                public void run() {
                    super.run();
                    ArrayList<Sort> list = HanduUtils.getInstance().getSortList(0);
                    if(list!=null && list.size()>0){
                        for(int l=0;l<list.size();l++){
                            Sort sort = list.get(l);
                            ArrayList<ChildSort> children=sort.children;
                            if(children!=null && children.size()>0){
                                for(int c=0;c<children.size();c++){
                                    ChildSort childSort = children.get(c);
                                    if(childSort.childSortId.equals(info.Attench)){
                                        // Stores the match in the shared field before the message
                                        // is sent, so the handler reads this child.
                                        child=childSort;
                                        Message msg = new Message();
                                        msg.obj = info;
                                        // startClassHandler was created when PushUtil was
                                        // constructed, so handleMessage runs on that thread's
                                        // Looper rather than on this worker thread.
                                        startClassHandler.sendMessage(msg);
                                        // This break leaves only the inner loop. Later sorts are
                                        // still scanned, and each further match overwrites child
                                        // and sends another message.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                };
            };
            classThread.start();
            // Returning null tells pushInfoHandler to post nothing now.
            intent=null;
            break;
        case 3://产品
            intent = new Intent();
            intent.setClass(mContext, HanduDetailActivity.class);
            intent.putExtra("goodsId", info.Attench);
            intent.putExtra("isFromPush", true);
            break;
        case 4://活动
            intent = new Intent(mContext,ShockEventActivity.class);
            intent.putExtra("isFromPush", true);
            break;
        case 5://专题
            intent = new Intent();
            intent.setClass(mContext, HanduTopicActivity.class);
            intent.putExtra("topicId", info.Attench);
            intent.putExtra("isFromPush", true);
            break;
        case 0://无类型
            break;
    }
        return intent;
    }
    public void pushInfoHandler(PushInfo info){
        // Only IDs above the stored one are shown. For example, with 5 stored, an ID of 6 is shown
        // and 6 is saved, and a repeat of 5 or 6 is ignored. The ID is saved before the intent is
        // built, so a category push with no matching child still counts as shown.
        if(info.ID > getShownId()){
            setShownId(info.ID);
            //create notification
            NotificationManager nm = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
            Notification notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = "您收到了来自示例商店的推送信息";
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            Intent intent ;
            PendingIntent contentItent ;
            
            intent = makeIntent(info);
            if(intent!=null){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only
                // once.
                contentItent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(mContext,"来自示例商店的信息：",info.Title,contentItent);
                // Every notification uses ID 1 after cancelAll, so at most one push notification
                // is visible at a time.
                nm.cancelAll();
                nm.notify(1,notification);
            }
        }
    }

    /**
     * Written by the category-lookup thread and read by startClassHandler.
     */
    private ChildSort child;
    private Handler startClassHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent();
            intent.putExtra("isFromPush", true);
            Bundle bd = new Bundle();
            bd.putString("action", "sort");
            bd.putSerializable("child", child);
            intent.setClass(mContext, HanduItemListActivity.class);
            intent.putExtras(bd);
            // msg.obj carries the PushInfo that the lookup thread attached.
            pushNotification(intent,(PushInfo) msg.obj);
        };
    };
    public void pushNotification(Intent intent,PushInfo info){
        // Unlike pushInfoHandler, this records the ID without comparing it to the stored one.
        setShownId(info.ID);
        //create notification
        NotificationManager nm = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "您收到了来自示例商店的推送信息";
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        PendingIntent contentItent ;
        
        if(intent!=null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            contentItent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(mContext,"来自示例商店的信息：",info.Title,contentItent);
            nm.cancelAll();
            nm.notify(1,notification);
        }
    }

    public void setPushUrl(String url){
        //modify the pushUrl in SharedPreference
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        // commit writes synchronously, so the value is saved when this method returns.
        sp.edit().putString(AppGlobal.SHARED_PREFERENCES_PUSH_URL, url).commit();
    }
    void setShownId(int id){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        sp.edit().putInt(AppGlobal.SHARED_PREFERENCES_SHOWNID, id).commit();
    }
    public String getPushUrl(){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        // Returns null when no push URL has been saved.
        return sp.getString(AppGlobal.SHARED_PREFERENCES_PUSH_URL, null);
    }
    public int getShownId(){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        // Defaults to 0, so on a fresh install any push with a positive ID passes the check in
        // pushInfoHandler.
        return sp.getInt(AppGlobal.SHARED_PREFERENCES_SHOWNID, 0);
    }

    public int getZipId(){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(AppGlobal.SHARED_PREFERENCES_ZIPID, 0);
    }
    public void setZipId(int id){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        sp.edit().putInt(AppGlobal.SHARED_PREFERENCES_ZIPID, id).commit();
    }
    public int getUnZipFolderId(){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(AppGlobal.SHARED_PREFERENCES_UNZIPID, 0);
    }
    public void setUnZipFolderId(int id){
        SharedPreferences sp = mContext.getSharedPreferences(AppGlobal.SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);
        sp.edit().putInt(AppGlobal.SHARED_PREFERENCES_UNZIPID, id).commit();
    }
    void startDownloadService(PushInfo info){
        // The attachment is saved as the push URL before the service start is requested.
        setPushUrl(info.Attench);
        Intent intent = new Intent(mContext, PushDownloadService.class);
        mContext.startService(intent);
    }
    
    /**
     * True only when the zip ID, the unzip folder ID and the shown ID are all equal and index.html
     * exists under WEBPAG_UNZIP_PATH. For example, 7, 7, 7 with the file present gives true, and a
     * shown ID of 8 gives false. It goes through getInstance, so initContext must already have
     * run.
     */
    public static boolean checkEnvironment(){
       return ( (PushUtil.getInstance().getZipId() == PushUtil.getInstance().getUnZipFolderId())
       && PushUtil.getInstance().getZipId() == PushUtil.getInstance().getShownId()
       && FileUtil.isFileExist("index.html",AppGlobal.WEBPAG_UNZIP_PATH));

    }


}
