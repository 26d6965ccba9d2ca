/*
 * Caches DataSource objects on disk with Java serialization, keyed by data source id plus index.
 * getDataSource tries the local file first; on a miss it calls getDataSourceFromServer and writes
 * any non-null result back with saveDataSourceToLocal. The next call with the same id and index
 * then reads from disk. The files live in a folder under the context's internal files directory,
 * named after the last segment of AppGlobal.LOCAL_DATASOURCE_PATH.
 */
package com.talrolio.android.moboapp.utils;

import android.content.Context;

import com.talrolio.android.moboapp.data.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DataSourceUtils {
	private Context context;
	public DataSourceUtils(Context context){
		this.context = context;
	}
	
	/**
	 * 根据数据结点id得到数据结点数据
	 * @param dataSourceId
	 * @return
	 */
	public DataSource getDataSource(String dataSourceId, int index){
		DataSource dataSource = new DataSource();
		// The object constructed on the line above is discarded here; the result comes from the
		// local lookup.
		dataSource = getDataSourceFromLocal(dataSourceId, index);
		// A null from the local read covers both a missing file and a failed deserialization, so
		// an unreadable file is fetched again and overwritten.
		if(dataSource ==null){
			dataSource = getDataSourceFromServer(dataSourceId, index);
			
			if(dataSource != null){
				saveDataSourceToLocal(dataSource);
			}else{
				return null;
			}
		}
		return dataSource;
	}
	
	/**
	 * 根据结点id从本地得到dataSource
	 * @param dataSourceId
	 * @return
	 */
	@SuppressWarnings("unused")
	private DataSource getDataSourceFromLocal(String dataSourceId, int index){
		DataSource dataSource = new DataSource();
		//判断文件是否存在
		File txtFile =new File(getDataSourceDirectory(),dataSourceId + String.valueOf(index));
		if(!txtFile.exists()){
			return null;
		}
		
		try {
			FileInputStream fis = new FileInputStream(txtFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Any read or cast failure, including a class change that breaks deserialization, is
			// printed and turned into a null return instead of being thrown.
			dataSource = (DataSource)ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			dataSource = null;
		} 
		
		return dataSource;
	}
	
	/**
	 * 根据dataSourceId构造请求参数，返回空的数据源
	 * @param dataSourceId
	 * @return
	 */
	@SuppressWarnings("unused")
	private DataSource getDataSourceFromServer(String dataSourceId, int index){
		DataSource dataSource = new DataSource();
		//构造post请求
		HttpPost post = new HttpPost(AppGlobal.SERVER_GETNODE);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Both parameters are sent as strings, with the index written in decimal.
		BasicNameValuePair pair = new BasicNameValuePair("dataSourceId", dataSourceId);
		BasicNameValuePair pair2 = new BasicNameValuePair("index", String.valueOf(index));
		
		params.add(pair);
		params.add(pair2);
		
		return dataSource;
	}
	
	private void getDataSourceParams(String dataSourceId, JSONObject json){
	}
	
	private File getDataSourceDirectory(){
		// Only the final name of the configured path is used, so the cache sits in the app's
		// internal storage whatever the external root is.
		return new File(context.getFilesDir(), new File(AppGlobal.LOCAL_DATASOURCE_PATH).getName());
	}
	
	@SuppressWarnings("unused")
	private String getString(InputStream is,String format){
		try {
			if(is != null){
				StringBuffer sb = new  StringBuffer();
				InputStreamReader isr = new InputStreamReader(is,format);
				char[] data = new char[1000];
				while(true){
					int len = isr.read(data);
					if(len<=0){
						break;
					}
					sb.append(String.copyValueOf(data, 0, len));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 将数据源保存到本地
	 * @param dataSource
	 */
	@SuppressWarnings("unused")
	private void saveDataSourceToLocal(DataSource dataSource){
		if(dataSource == null){
			return;
		}
		File serializeFile = getDataSourceDirectory();
		if(!serializeFile.exists()){
			// Creates the cache folder on the first save.
			serializeFile.mkdirs();
		}
		
		ObjectOutputStream oos =null;
		try {
			File txtFile =new File(serializeFile,dataSource.dataSourceId + String.valueOf(dataSource.index));
			if(txtFile.exists()){
				// An existing file for the same id and index is replaced.
				txtFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(txtFile);
			
			oos =new ObjectOutputStream(fos);
			if(dataSource != null){
				oos.writeObject(dataSource);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flushing and closing happen in finally, so they run even when writing failed; close
			// errors are only printed.
			if(oos != null){
				try {
					oos.flush();
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	
}
