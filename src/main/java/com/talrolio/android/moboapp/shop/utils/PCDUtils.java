/*
 * Reads province, city and district lists from bundled XML resources. Each getter parses its
 * resource from the start on every call and keeps only matching start tags. Each getter also puts
 * a placeholder with id -1 and a prompt label at index 0, so real entries begin at index 1. Cities
 * are filtered by a province id and districts by a city id, so a caller picks a province, then its
 * cities, then their districts.
 */
package com.talrolio.android.moboapp.shop.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.shop.data.City;
import com.talrolio.android.moboapp.shop.data.District;
import com.talrolio.android.moboapp.shop.data.Province;

import java.util.ArrayList;

//从省份XML中获取省份、地区、县数据
public class PCDUtils {
	Context c;
	public PCDUtils(Context context){
		c = context;
	}

	public ArrayList<Province> getProvinces(){
		ArrayList<Province> result = new ArrayList<Province>();
		
		Province fp = new Province();
		fp.pid = -1;
		fp.pname = "选择所在省";
		result.add(fp);
		
		XmlResourceParser xrParser;
		xrParser = c.getResources().getXml(R.xml.provinces);
		
		int eventType;
		
		try{
			// Each pass reads the current event and calls next() at the end. An exception, such as
			// a missing or non-numeric ID attribute, stops parsing, and the entries gathered so
			// far are returned, always including the placeholder.
			while((eventType=xrParser.getEventType()) != XmlResourceParser.END_DOCUMENT)
			
			{
				if(eventType == XmlResourceParser.START_TAG && xrParser.getName().equals("Province"))
				{
					String tmpStr = "";
					Province p = new Province();
					tmpStr = xrParser.getAttributeValue(null, "ID");
					p.pid = Integer.parseInt(tmpStr);
					
					tmpStr = xrParser.getAttributeValue(null, "ProvinceName");
					p.pname = tmpStr;
					result.add(p);
				}
				xrParser.next();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public ArrayList<City> getCities(int pid){
		ArrayList<City> result = new ArrayList<City>();
		
		XmlResourceParser xrParser;
		xrParser = c.getResources().getXml(R.xml.cities);	
		
		City fc = new City();
		fc.cid = -1;
		fc.pid = pid;
		fc.cname = "选择所在市";
		// The placeholder's code is "0", while real cities take their ZipCode attribute.
		fc.code = "0";
		result.add(fc);

		int eventType;
		try{
			while((eventType=xrParser.getEventType()) != XmlResourceParser.END_DOCUMENT)
			{
			
			if(eventType == XmlResourceParser.START_TAG && xrParser.getName().equals("City"))
			{
				String tmpStr = "";
				tmpStr = xrParser.getAttributeValue(null, "PID");
				int pidi = Integer.parseInt(tmpStr);
				
				// Only cities whose PID attribute equals pid are kept. For a pid that matches no
				// City tag, the result holds just the placeholder.
				if(pid == pidi){
					// This local c hides the Context field c inside this block.
					City c = new City();
					tmpStr = xrParser.getAttributeValue(null, "ID");
					int ci = Integer.parseInt(tmpStr);
					c.cid = ci;
					c.pid = pid;
					tmpStr = xrParser.getAttributeValue(null, "CityName");
					c.cname = tmpStr;
					c.code = xrParser.getAttributeValue(null, "ZipCode");
					result.add(c);
				}
			}
			xrParser.next();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public ArrayList<District> getDistricts(int cid){
		ArrayList<District> result = new ArrayList<District>();
		
		XmlResourceParser xrParser;
		xrParser = c.getResources().getXml(R.xml.districts);	
		
		District fd = new District();
		fd.cid = cid;
		fd.did = -1;
		fd.dname = "选择所在区县";
		result.add(fd);
		
		
		int eventType;
		try{
			while((eventType=xrParser.getEventType()) != XmlResourceParser.END_DOCUMENT)
			{
			
			if(eventType == XmlResourceParser.START_TAG && xrParser.getName().equals("District"))
			{
				String tmpStr = "";
				tmpStr = xrParser.getAttributeValue(null, "CID");
				int cidi = Integer.parseInt(tmpStr);
				
				// Same filter as getCities, applied to the CID attribute, so a cid with no
				// matching District tag yields only the placeholder.
				if(cid == cidi){
					District d = new District();
					tmpStr = xrParser.getAttributeValue(null, "ID");
					int di = Integer.parseInt(tmpStr);
					d.did = di;
					d.cid = cid;
					tmpStr = xrParser.getAttributeValue(null, "DistrictName");
					d.dname = tmpStr;
					result.add(d);
				}
			}
			xrParser.next();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;	}
}
