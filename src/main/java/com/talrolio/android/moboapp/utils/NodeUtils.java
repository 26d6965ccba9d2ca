/*
 * Resolves tree nodes by id, reading a serialized copy from local storage first and otherwise
 * fetching it by HTTP POST, then caching it on disk. getNode drives this path: getNodeFromLocal,
 * then getNodeFromServer, then saveNodeToLocal. A JSON reply with ResultCode 0 fills the node's
 * ids, child id list, display params and data source list. Child lists are resolved by calling
 * getNode once for each child id, so each child may also hit the network.
 */
package com.talrolio.android.moboapp.utils;

import android.content.Context;

import com.talrolio.android.moboapp.data.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NodeUtils{
	Context context;
	public NodeUtils(Context context){
		this.context=context;
	}
	
	//获取根节点
	public Node getRootNode(){
		Node rootNode=new Node();
		// The root is built in memory and is never read from disk or the server.
		rootNode.nodeId="root";
		rootNode.templetId="";
		return rootNode;
	}
	
	//根据nodeId获取节点
	public Node getNode(String nodeId){
		Node inNode =null;
		inNode = getNodeFromLocal(nodeId);
		if(inNode==null){//未能在本地获取
			// getNodeFromServer returns null only for a null or blank body; on a non-200 status, a
			// nonzero ResultCode or an exception it returns an empty Node, which is then saved
			// like any other.
			inNode = getNodeFromServer(nodeId);
			if(inNode==null){//无法获取
				return null;
			}else{//在网络端获取
				saveNodeToLocal(inNode);
				return inNode;
			}
		}else{//能在本地获取
			return inNode;
		}
	}
	
	//将nodetypeid对应的数据转换成节点所需要的参数hashmap
	private HashMap<String, Object> getNodeParams(String nodeType,JSONObject json){
		HashMap<String, Object> result = new HashMap<String, Object>();
		String[] names = {"image", "icon", "title", "text"};
		// Because json!=null is checked in the loop condition, a missing data object yields an
		// empty map; only keys that are present are copied, as strings.
		for(int i=0;json!=null&&i<names.length;i++){
			if(json.has(names[i])){
				result.put(names[i], json.optString(names[i]));
			}
		}
		return result;
	}
	
	//将datasourceid对应的数据转换成数据源所需要的参数hashmap
	private HashMap<String, Object> getDataSourceParams(String dataSourceType,JSONObject json){
		HashMap<String, Object> result = new HashMap<String, Object>();
		return result;
	}
	
	//把http返回流转换成字符串
	private String getString(InputStream is, String charEncode)  {
		try {
			if (is != null) {
				StringBuffer sb = new StringBuffer();
				InputStreamReader rid = new InputStreamReader(is, charEncode);
				char[] buffer = new char[1000];
				int len = 0;
				// Reads 1000-char chunks until read reports no more data; a null stream or any
				// exception gives null.
				while ((len = rid.read(buffer)) > 0) {
					sb.append(String.copyValueOf(buffer, 0, len));
				}
				return sb.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//获取子节点列
	public ArrayList<Node> getChildNodeList(String nodeId){
		ArrayList<Node> result = new ArrayList<Node>();
		Node target=getNode(nodeId);
		// Returns null rather than an empty list when the node can't be resolved or has no
		// children, so callers must null-check.
		if(target==null){
			return null;
		}
		ArrayList<String> childNodeIdList=target.childNodeIdList;
		if(childNodeIdList==null){
			return null;
		}else if(childNodeIdList.size()<=0){
			return null;
		}else{
			for(int i=0;i<childNodeIdList.size();i++){
				// A child id that can't be resolved adds a null entry, so the list size always
				// matches childNodeIdList.
				result.add(getNode(childNodeIdList.get(i)));
			}
			return result;
		}
	}
	
	//通过HTTP向服务端获取节点信息
	private Node getNodeFromServer(String nodeId){
		return getNodeFromServer(nodeId, 0);
	}
	
	private Node getNodeFromServer(String nodeId,int cursor){
		Node result = new Node();
		HttpPost httpRequest=new HttpPost(AppGlobal.SERVER_GETNODE);
		
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("NodeId",nodeId));
		params.add(new BasicNameValuePair("appId",String.valueOf(AppGlobal.getAppId())));
		params.add(new BasicNameValuePair("cursor",String.valueOf(cursor)));
		
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
			// Any other status skips parsing and returns the empty Node created above.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				InputStream is=httpResponse.getEntity().getContent();
				String resultStr=getString(is, "UTF-8");
				if(resultStr == null){
					return null;
				}else if(resultStr.replaceAll(" ", "").equals("")){
					return null;
				}else{
					//尝试解码json
					JSONObject json = new JSONObject(resultStr); 
					if(json!=null){
						// ResultCode defaults to 1 when absent, so a reply without it leaves the
						// result empty.
						int resultCode = json.optInt("ResultCode", 1);
						if(resultCode==0){
							//开始解码获取数据节点类型
							result.nodeId = json.optString("NodeId");
							
							result.dataSourceId = json.optString("DatasourceId");
							result.nodeTypeId = json.optString("NodetypeID");
							result.templetId = json.optString("TemplateId");
							
							//解码并加入子节点的id
							JSONArray childNodeIdArray = json.optJSONArray("SubNode");
							// childNodeIdList stays null when SubNode is missing but becomes an
							// empty list for an empty array; getChildNodeList treats both as no
							// children.
							if(childNodeIdArray!=null){
								result.childNodeIdList = new ArrayList<String>();
								if(childNodeIdArray.length()>0){
									for(int i=0;i<childNodeIdArray.length();i++){
										result.childNodeIdList.add(childNodeIdArray.getString(i));
									}
								}
							}
							
							//将nodetypeid对应的数据转换成节点所需要的参数hashmap
							JSONObject nodeData = json.optJSONObject("data");
							result.params = getNodeParams(result.nodeTypeId,nodeData);
							
							//解码并加入DataSource参数
							JSONArray dataSourceArray = json.optJSONArray("dataSource");
							if(dataSourceArray!=null){
								result.dataSourcesList = new ArrayList<HashMap<String,Object>>();
								if(dataSourceArray.length()>0){
									for(int i=0;i<dataSourceArray.length();i++){
										// Every entry is keyed by the top-level dataSourceId, not
										// by a value inside the array element.
										result.dataSourcesList.add(getDataSourceParams(json.optString("dataSourceId"),
												dataSourceArray.getJSONObject(i)));
									}
								}
							}				
						}
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON also lands here, and the partly filled result is still returned.
			e.printStackTrace();
		} 
		
		return result;
	}
	
	//从本地获取节点
	private Node getNodeFromLocal(String nodeId){
		Node inNode = new Node();
		// Each node is stored in its own file named after its id; a null id becomes the name
		// "null".
		File file = new File(AppGlobal.LOCAL_NODE_PATH, String.valueOf(nodeId));
		if(!file.exists()){
			return null;
		}else{
			try {
				FileInputStream fis = new FileInputStream(AppGlobal.LOCAL_NODE_PATH+File.separator+String.valueOf(nodeId)); 
				ObjectInputStream ois = new ObjectInputStream(fis); 
				// Uses Java serialization, so Node must be Serializable; any read failure returns
				// null and getNode falls back to the server.
				inNode = (Node)ois.readObject();
				return inNode;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	//向本地存储节点(使用序列化的方式存储)
	private void saveNodeToLocal(Node node){
		if(node!=null){
			ObjectOutputStream out = null;
			File serFile = new File(AppGlobal.LOCAL_NODE_PATH);
			if(!serFile.exists()){
				// LOCAL_ROOT is created first because File.mkdir does not create missing parent
				// directories.
				File rootFile = new File(AppGlobal.LOCAL_ROOT);
				if(!rootFile.exists()){
					rootFile.mkdir();
				}
				serFile.mkdir();
			}
			try {
				File file = new File(AppGlobal.LOCAL_NODE_PATH, String.valueOf(node.nodeId));
				// An existing copy for this id is removed so the file holds only the newest node.
				if(file.exists()){
					file.delete();
				}
				out = new ObjectOutputStream(new FileOutputStream(AppGlobal.LOCAL_NODE_PATH+File.separator+String.valueOf(node.nodeId))); 
				if(node!=null){
					out.writeObject(node);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Flushing and closing in finally releases the stream even when writeObject
				// throws.
				if(out!=null){
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
