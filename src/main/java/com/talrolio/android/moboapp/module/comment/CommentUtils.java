/*
 * Exchanges comment data with the server through HTTP POST requests with form-encoded or raw
 * bodies. It fetches a page of comments, posts a comment with optional images, votes on a comment,
 * and uploads a single image. Each call blocks until the server answers, uses a new
 * DefaultHttpClient, and reads the body through getString. A status other than 200, a blank body
 * or an exception counts as failure, and a ResultCode of 0 means success. submitComment first
 * uploads each file through uploadImage and then sends the returned ids as a comma-separated list.
 */
package com.talrolio.android.moboapp.module.comment;

import android.content.Context;

import com.talrolio.android.moboapp.utils.AppApplication;
import com.talrolio.android.moboapp.utils.AppGlobal;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentUtils {

	private Context context;
	private AppApplication application;

	public CommentUtils(Context context){
			this.context=context;
			// The cast requires the app's Application object to be an AppApplication; otherwise
			// construction throws ClassCastException.
			application=(AppApplication)this.context.getApplicationContext();
	}
	
	
	/**
	 * 获取评论列表
	 * 
	 * @param nodeId 结点id
	 * @param dataSourceId 数据源id
	 * @param index 作为数据id发送
	 * @return 返回评论列表，null表示请求失败
	 */
	public static ArrayList<Comment> getCommentsOf(String nodeId,String dataSourceId,int index) {
		// If the reply has no Comments array, this list is returned empty rather than null.
		ArrayList<Comment> commentList=new ArrayList<Comment>();
		
		HttpPost httpRequest=new HttpPost(AppGlobal.SERVER_COMMENT);
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("NodeId", nodeId));
		params.add(new BasicNameValuePair("DataId", String.valueOf(index)));
		params.add(new BasicNameValuePair("DatasourceId", dataSourceId));
		// The request always asks for the first page, with ten comments per page.
		params.add(new BasicNameValuePair("PageNumber", "0"));
		params.add(new BasicNameValuePair("PageCount", "10"));
		params.add(new BasicNameValuePair("Action", "GetComment"));
		params.add(new BasicNameValuePair("Key", "YOUR_COMMENT_KEY"));
	
		try
		{ 
			//发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			//取得HTTP response
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest); 
			if(httpResponse.getStatusLine().getStatusCode() != 200){
				return null;
			}
			String receive=getString(httpResponse.getEntity().getContent(),"UTF-8");
			if(receive==null) return null;
			// replaceAll removes only space characters, so a body made of spaces fails here, but
			// tabs or newlines would reach the JSON parser.
			if(receive.replaceAll(" ", "").equals("")) return null;
			JSONObject jsonObj=new JSONObject(receive);
			if(jsonObj!=null){
				jsonObj.optInt("ResultCode", 1);
				// The reply's fields are named after Comment's; Time is yyyy-MM-dd HH:mm:ss and Url
				// holds the image links separated by commas.
				JSONArray comments=jsonObj.optJSONArray("Comments");
				// The null check in the loop condition lets a reply without Comments fall through
				// to the empty list.
				for(int i=0;comments!=null&&i<comments.length();i++){
					JSONObject json=comments.getJSONObject(i);
					Comment comment=new Comment();
					comment.commentId=json.optString("CommentId");
					comment.userId=json.optString("UserId");
					comment.nodeId=json.optString("NodeId");
					comment.userName=json.optString("UserName");
					// A missing or malformed Time makes parse throw, and the catch then returns
					// null for the whole request, discarding comments already parsed.
					comment.time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.optString("Time"));
					// Unlike the other string fields, which default to an empty string, url is
					// null when the key is absent.
					comment.url=json.optString("Url", null);
					comment.text=json.optString("Text");
					comment.good=json.optInt("Good");
					comment.bad=json.optInt("Bad");
					commentList.add(comment);
				}
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
			return null;
		}
		
		return commentList;
	}
	
	
	
	
	/**
	 * 发表评论
	 * 
	 * @param text 评论内容
	 * @param filePathList 本地图片（可以为null）
	 * @param nodeId 结点id
	 * @param dataSourceId 数据源id
	 * @param index 作为数据id发送
	 * @return 评论是否发送成功
	 */
	public static boolean submitComment(String text,ArrayList<String> filePathList,String nodeId,String dataSourceId,int index) {
		String msg=text;
		if(msg==null) msg="";
		// Spaces are removed only for the emptiness check, not from the message that is actually
		// sent.
		String stripped=msg.replaceAll(" ", "");
		// An empty but non-null list passes this check, so blank text with an empty list is still
		// sent.
		if((filePathList==null)&&(stripped.equals(""))){
			return false;
		}
		// The request is refused only when both ids are null; a single null id is still sent.
		if((nodeId==null)&&(dataSourceId==null)){
			return false;
		}
		ArrayList<String> images=new ArrayList<String>();
		
		//上传图片
		if(filePathList!=null&&filePathList.size()>0){
			for(int i=0;i<filePathList.size();i++){
				// Failed uploads, which return null or an empty id, are skipped, and the comment
				// is sent with the images that succeeded.
				String id=uploadImage(new File(filePathList.get(i)));
				if(id!=null&&(!id.equals(""))){
					images.add(id);
				}
			}
		}
		//发送评论
		boolean success=false;
			
		HttpPost httpRequest=new HttpPost(AppGlobal.SERVER_COMMENT);
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("NodeId", nodeId));
		params.add(new BasicNameValuePair("DataId",String.valueOf(index)));
		params.add(new BasicNameValuePair("DatasourceId",dataSourceId ));
		params.add(new BasicNameValuePair("Message",msg));
		params.add(new BasicNameValuePair("Action", "Comment"));
		params.add(new BasicNameValuePair("Key", "YOUR_COMMENT_KEY"));
		StringBuilder imagesListBuilder=new StringBuilder();
		if(images.size()>0){
			for(int i=0;i<images.size();i++){
				// Each id is followed by a comma, so ids a and b become "a,b,"; with no images the
				// parameter is an empty string.
				imagesListBuilder.append(images.get(i)+",");
			}
		}
		params.add(new BasicNameValuePair("image", imagesListBuilder.toString()));
		// Lower-case copies of the ids are added only when they are non-empty, alongside the
		// capitalized ones already sent.
		if(nodeId!=null&&!nodeId.equals("")) params.add(new BasicNameValuePair("nodeId", nodeId));
		if(dataSourceId!=null&&!dataSourceId.equals("")) params.add(new BasicNameValuePair("dataSourceId", dataSourceId));
		try
		{ 
			//发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			//取得HTTP response
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest); 
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String receive=getString(httpResponse.getEntity().getContent(),"UTF-8");
				if(receive==null) return false;
				if(receive.replaceAll(" ", "").equals("")) return false;
				JSONObject jsonObj=new JSONObject(receive);
				if(jsonObj!=null){
					// A missing ResultCode defaults to 1 and counts as failure.
					if(jsonObj.optInt("ResultCode", 1)==0){//成功
						success=true;
					}
				}
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
			success=false;
		}
		return success;
	}
	
	
	
	
	
	
	
	/**
	 * 发表评论的赞
	 * 
	 * @param commentId 评论id
	 * @param isGood 赞还是踩
	 * @return 是否发送成功
	 */
	public boolean goodOrBad(String commentId,boolean isGood) {
		boolean result=false;
		
		HttpPost httpRequest=new HttpPost(AppGlobal.SERVER_COMMIT_GOODORBAD);
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("CommentId", commentId));
		params.add(new BasicNameValuePair("appId",String.valueOf(AppGlobal.getAppId())));
		if(isGood){
			// "1" records an up vote and "-1" a down vote.
			params.add(new BasicNameValuePair("action","1"));
		}else{
			params.add(new BasicNameValuePair("action","-1"));
		}
		
		try
		{ 
			//发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			//取得HTTP response
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest); 
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String receive=getString(httpResponse.getEntity().getContent(),"UTF-8");
				if(receive==null) return false;
				if(receive.replaceAll(" ", "").equals("")) return false;
				JSONObject jsonObj=new JSONObject(receive);
				if(jsonObj!=null){
					if(jsonObj.optInt("ResultCode", 1)==0){//成功
						result=true;
					}
				}
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	
	
	
	/**
	 * 上传图片至服务器。<br>
	 * @param imgFile 图片文件
	 * @return 图片资源id；响应为空时返回null，其他失败返回空字符串。
	 */
	public static String uploadImage(File imgFile){
		String imgId=null;
		
		// Because result starts as an empty string, a non-200 status, a non-zero ResultCode or an
		// exception returns "". Only a null or blank body returns null.
		String result=new String();
		HttpPost httpRequest=new HttpPost(AppGlobal.SERVER_UPLOAD_IMAGE+"?AppId="+AppGlobal.getAppId());
		try {
			// The file is sent as the raw request body, with the app id passed in the query
			// string.
			httpRequest.setEntity(new FileEntity(imgFile,"binary/octet-stream"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String receive=getString(httpResponse.getEntity().getContent(),"UTF-8");
				if(receive==null) return null;
				if(receive.replaceAll(" ", "").equals("")) return null;
				JSONObject jsonObj=new JSONObject(receive);
				if(jsonObj!=null){
					if(jsonObj.optInt("ResultCode", 1)==0){//成功
						result=jsonObj.optString("id");
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		imgId=result;
		return imgId;
	}
	
	
	
	
	/**
	 * 获取流的字符串。<br>
	 * 
	 * @param inputStream 输入流
	 * @param encoding 编码
	 * @return 改流代表的字符串，失败返回null
	 * */
	private static String getString(InputStream inputStream,String encoding) {
		// A null stream, or any read error, returns null.
		try{
			 if( inputStream != null)
	         {
				 StringBuffer sb = new StringBuffer();
				 InputStreamReader isr = new InputStreamReader(inputStream, encoding);
				 char[] data = new char[1000];
				 int len;
				 // The stream is read in chunks of up to 1000 chars until read returns -1 at end
				 // of stream.
				 while ((len = isr.read(data)) > 0) {
					 sb.append(String.copyValueOf(data, 0, len));
				 }
	
				 return sb.toString();
			 }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
}
