/*
 * Builds per-position action strings and hands results to a Handler. Each build method joins a
 * fixed prefix, the app's package name, an event suffix and posId. sendMessage packs a message
 * type, an optional payload and an optional DownloadTask into one Message's data bundle and posts
 * it. showErrorInfo reads the "error" entry back out of such a Message and can show it as a toast.
 */
package com.dalrozo.vj.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalrozo.vj.utils.Logger;

public class MessageUtil {
	private static String TAG = "MessageUtil";
	
	
	/**
	 * No separator is added between the prefix and the package name. For package com.example.app
	 * and posId 3, the result is "cn.xlmobicom.example.app.download.sucess.3". Only an exact
	 * string match connects a sender and a receiver, so the suffix spelling must stay as it is.
	 */
	public static String buildDownloadSuccessAction(Context context, String posId){
	    return "cn.xlmobi"+context.getApplicationInfo().packageName + ".download.sucess." + posId;
	}
	
	public static String buildTurnOffAction(Context context, String posId){
	    return "cn.xlmobi"+context.getApplicationInfo().packageName + ".adview.turnoff." +posId;
	}
	
    public static String buildReportInstallAction(Context context, String posId) {
        return "cn.xlmobi" + context.getApplicationInfo().packageName + ".adview.resportinstall." + posId;
    }
	public static String buildFrameworkFailedAction(Context context, String posId){
	    return "cn.xlmobi"+context.getApplicationInfo().packageName + ".download.framework.failed." +posId;
	}
	public static String buildDownloadFailedAction(Context context, String posId){
	    return "cn.xlmobi"+context.getApplicationInfo().packageName + ".download.faile." +posId;
	}
	
		/**
		 * messageType becomes message.what. The switch only decides the bundle key under which the
		 * payload's text is stored. object is turned into text with String.valueOf and is skipped
		 * when null.
		 */
		public static void sendMessage(int messageType,Handler handler,Object object,DownloadTask task){
		    Message message = new Message();
		    message.what=messageType;
		    switch (messageType) {
		    // These codes, and any code not handled by another case, store the payload under
		    // "error", which showErrorInfo reads.
		    case -1:
		    case 403:
		    case 404:
		    case 408:
		    case 500:
		    case 504:
		    case 100000:
		    case 100001:
		    case 100002:
		    case 100003:
		    case 100005:
		    case 100006:
		    case 100009:
		    case 100010:
		    case 100015:
		    case 100019:
		        if(object != null){
		            message.getData().putString("error", String.valueOf(object));
		        }
		        break;
		    // 100008 and 100021 share the key "responseContent".
		    case 100008:
		        if(object != null){
		            message.getData().putString("responseContent", String.valueOf(object));
		        }
		        break;
		    // This key is all lower case, "packagename". Bundle keys are case-sensitive, so it
		    // does not collide with the "packageName" entry added from task below.
		    case 100011:
		        if(object != null){
		            message.getData().putString("packagename", String.valueOf(object));
		        }
		        break;
		    // If task is non-null, the later put of task.getContent() under the same "content" key
		    // replaces this value.
		    case 100014:
		        if(object != null){
		            message.getData().putString("content", String.valueOf(object));
		        }
		        break;
		    case 100021:
		        if(object != null){
		            message.getData().putString("responseContent", String.valueOf(object));
		        }
		        break;
		    default:
		        if(object != null){
		            message.getData().putString("error", String.valueOf(object));
		        }
		        break; 
		    }
		    Logger.info(TAG,"sendMessage() -- the data is:" + task);
		    // task is optional. When present, its fields are copied after the payload, so they win
		    // on any shared key.
		    if(task != null){
		        Logger.info(TAG,"sendMessage() -- the requestType is:" + task.getRequestType() + "; the packageName is:" + task.getPackageName());
		        Logger.info(TAG,"sendMessage() -- the requestAction is:" + task.getRequestAction());
		        message.getData().putInt("requestType", task.getRequestType());
		        message.getData().putString("url", task.getUrl());
		        message.getData().putString("appName", task.getAppName());
		        message.getData().putString("packageName", task.getPackageName());
		        message.getData().putString("requestMethodName", task.getRequestMethodName());
		        message.getData().putString("savePath", task.getSavePath());
		        message.getData().putString("fileName", task.getFileName());
		        message.getData().putString("requestAction", task.getRequestAction());
		        message.getData().putString("content", task.getContent());
		        message.getData().putString("writecontent", task.getWriteContent());
		        message.getData().putInt("requestNum", task.getRequestNum());
		    }
		    // With a null handler, the built message is only logged and then dropped.
		    if(handler != null){
		        Logger.info(TAG,"sendMessage() ");
		        handler.sendMessage(message);
		    }else{
		        Logger.info(TAG,"sendMessage() -- the handler is null ~");
		    }
		}
		/**
		 * Returns the "error" text with a leading "LMError:" removed; for example,
		 * "LMError:timeout" becomes "timeout". It returns null when the message has no "error"
		 * entry.
		 */
		public static String showErrorInfo(Context context,Message msg,boolean showToast)
	    {   
			String error = msg.getData().getString("error");
       	    if ((error != null) && (!"".equals(error.trim()))
       	            && (error.startsWith("LMError:"))) {
       	        // 8 is the length of "LMError:", so substring(8) keeps exactly the text after the
       	        // prefix.
       	        error = error.substring(8);
       	    }
	        Logger.info(TAG,"showErrorInfo() -- the error is :"+error);
	        if(showToast){
	            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	        }
	        return error;
	    }
}
