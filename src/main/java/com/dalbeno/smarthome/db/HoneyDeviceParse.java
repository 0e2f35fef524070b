/*
 * Builds HaDevice records for one host from a configuration XML document, using SAX callbacks, and
 * stores them when the document ends. startDocument creates the device list. startElement records
 * the current section tags and appends a new HaDevice each time an item element opens. characters
 * then fills fields of the last appended device, picking the field from the element being read and
 * the enclosing section tags. endElement clears the current element, and endDocument saves each
 * collected device through the content resolver and calls HaDevice.initDevice. The list exists
 * only after startDocument, so the callbacks must come from a parser run in document order.
 */
package com.dalbeno.smarthome.db;

import android.content.ContentResolver;
import android.content.Context;

import com.dalbeno.smarthome.data.BaseParser;
import com.dalbeno.smarthome.device.HaDevice;
import com.dalbeno.smarthome.host.HaHost;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HoneyDeviceParse extends BaseParser {

	/**
	 * Read only in endDocument, to get the ContentResolver used for saving and as the argument of
	 * HaDevice.initDevice.
	 */
	private Context context;
	/**
	 * Every device created in startElement keeps a reference to this host and takes its
	 * ha_hostcode from the host's getHostcode().
	 */
	private HaHost hwhost;
	/**
	 * Host value and UDP port joined as text with no separator; for example, a host rendered as
	 * "abc" with port 9000 gives "abc9000".
	 */
	private String hostcode;

	private static final String tag = "HoneyParse";
	private String currentTag = "";
	/**
	 * Section context for characters: firstTag is the info block, secondTag the group or item, and
	 * thirdTag the item inside a Device_Info group. Each is set only when a recognized element
	 * opens and never cleared on close, so it holds the most recently opened one of its level.
	 */
	private String firstTag = "";
	private String secondTag = "";
	private String thirdTag = "";
	
	/**
	 * Filled in document order of the item start tags; characters always writes into the last
	 * entry, which is the item whose element is currently open.
	 */
	private ArrayList<HaDevice> list_honeywell;

	private String version = "0";
	/**
	 * Collects the text of the current element across split characters callbacks; startElement and
	 * endElement empty it so text never carries from one element into the next.
	 */
	private StringBuilder textBuffer = new StringBuilder();

	public HoneyDeviceParse(Context context, HaHost hwhost){
		this.context=context;
		this.hwhost=hwhost;
		// Concatenation, not addition: String.valueOf makes the left side a String, so the port is
		// appended as digits.
		hostcode=String.valueOf(hwhost.getHost())+hwhost.getUdpPort();
	}
	

	
	/**
	 * Null until startDocument runs; afterwards it holds the devices of the latest parse,
	 * including those already saved in endDocument.
	 */
	public ArrayList<HaDevice> getList_honeywell() {
		return list_honeywell;
	}
	/**
	 * A list set here is replaced by a new empty list when the next parse reaches startDocument.
	 */
	public void setList_honeywell(ArrayList<HaDevice> list_honeywell) {
		this.list_honeywell = list_honeywell;
	}

	public boolean parse(String xml) {
		return false;

	}

	
	//----------------------------------------------------------
	// ContentHandler methods

	//读入XML时，读到一段字符时的处理方法
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one element's text over several calls. Because the buffer accumulates,
		// each call writes the full text so far: "Kitchen" sent as "Kit" then "chen" writes "Kit"
		// and then "Kitchen", so the last write holds the whole value.
		textBuffer.append(ch, start, length);
		String theString = textBuffer.toString().trim();
		// Whitespace between elements trims to empty and is ignored here, so only real element
		// text reaches a device.
		if(theString.length()>0)
		{
			if(currentTag.equals("VERSION"))
			{
				version =  theString;
			}
			else if(currentTag.equals("id"))
			{
				if(firstTag.equals("Area_Info"))
				{
					if(secondTag.equals("area"))
					{
						// The last list entry is the area created when its start tag was read;
						// with no item added yet, get(-1) would throw IndexOutOfBoundsException.
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
						// Text that is not a decimal integer makes parseInt throw
						// NumberFormatException, which this method does not catch.
						device.ha_id=Integer.parseInt(theString);
					}
				}
				else if (firstTag.equals("Device_Info"))
				{
					// Both the group tag and its matching item tag must be current; a light id
					// inside LIGHT passes, while an id under a group whose item tag differs is
					// dropped.
					if(secondTag.equals("LIGHT") && thirdTag.equals("light"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("AC485") && thirdTag.equals("ac485"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("IR-AC") && thirdTag.equals("irac"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("IR-DEV") && thirdTag.equals("irdev"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("CURTAIN") && thirdTag.equals("curtain"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("UFH") && thirdTag.equals("ufh"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
					else if(secondTag.equals("RELAY") && thirdTag.equals("relay"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
					}
				}
				else if(firstTag.equals("Wireless_Zone_Info"))
				{
					if(secondTag.equals("wizone"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
						// Writes the same wireless zone kind set in startElement, so this id
						// branch keeps the zone kind at 2 after the id is read.
						device.ha_ztype=2;
					}
				}
				else if(firstTag.equals("Zone_Info"))
				{
					if(secondTag.equals("zone"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
						// Wired zones get kind 1, matching the value set when the zone element
						// opened.
						device.ha_ztype=1;
					}
				}
				else if(firstTag.equals("Scenario_Info"))
				{
					if(secondTag.equals("scenario"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);			
						device.ha_id=Integer.parseInt(theString);
						device.ha_scetype=0;
					}
				}

			}
			else if(currentTag.equals("scenarioid"))
			{
				if(firstTag.equals("Fast_Scenario_Info"))
				{
					if(secondTag.equals("fasescenario"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_id=Integer.parseInt(theString);
						// Fast scenarios carry their id in scenarioid rather than id; scene kind 1
						// separates them from ordinary scenarios of kind 0, which share type 9.
						device.ha_scetype=1;
					}
				}
			}
			else if(currentTag.equals("name"))
			{
				HaDevice device;
				if(firstTag.equals("Area_Info"))
				{
					if(secondTag.equals("area"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
						// An area named "all" is shown with the Chinese label 全部; every other area
						// name is kept as given.
						if(theString.equals("all"))
							device.ha_name="全部";
						else
							device.ha_name=theString;
					}
				}
				else if (firstTag.equals("Device_Info"))
				{
					if(secondTag.equals("LIGHT") && thirdTag.equals("light"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
					else if(secondTag.equals("AC485") && thirdTag.equals("ac485"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
						device.ha_name=theString;
					}
					else if(secondTag.equals("IR-AC") && thirdTag.equals("irac"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
						device.ha_name=theString;
					}
					else if(secondTag.equals("IR-DEV") && thirdTag.equals("irdev"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
						device.ha_name=theString;
					}
					else if(secondTag.equals("CURTAIN") && thirdTag.equals("curtain"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
					else if(secondTag.equals("UFH") && thirdTag.equals("ufh"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
					else if(secondTag.equals("RELAY") && thirdTag.equals("relay"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
				}
				else if(firstTag.equals("Wireless_Zone_Info"))
				{
					if(secondTag.equals("wizone"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
						
					}
				}
				else if(firstTag.equals("Zone_Info"))
				{
					if(secondTag.equals("zone"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
				}
				else if(firstTag.equals("Scenario_Info"))
				{
					if(secondTag.equals("scenario"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
				}
				else if(firstTag.equals("Fast_Scenario_Info"))
				{
					if(secondTag.equals("fasescenario"))
					{
						device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_name=theString;
					}
				}
			}
			else if(currentTag.equals("areaid"))
			{
				// Areas take no areaid: only devices, zones and scenarios are linked to an area
				// through this field.
				if (firstTag.equals("Device_Info"))
				{
					if(secondTag.equals("LIGHT") && thirdTag.equals("light"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("AC485") && thirdTag.equals("ac485"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("IR-AC") && thirdTag.equals("irac"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("IR-DEV") && thirdTag.equals("irdev"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("CURTAIN") && thirdTag.equals("curtain"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("UFH") && thirdTag.equals("ufh"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
					else if(secondTag.equals("RELAY") && thirdTag.equals("relay"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
				}
				else if(firstTag.equals("Wireless_Zone_Info"))
				{
					if(secondTag.equals("wizone"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
				}
				else if(firstTag.equals("Zone_Info"))
				{
					if(secondTag.equals("zone"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);				
						device.ha_areaid=Integer.parseInt(theString);
					}
				}
				else if(firstTag.equals("Scenario_Info"))
				{
					if(secondTag.equals("scenario"))
					{
						HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);			
						device.ha_areaid=Integer.parseInt(theString);
					}
				}
			}
			else if(currentTag.equals("modeid"))
			{
				// Only infrared air conditioners and infrared devices record a mode id; the same
				// check on firstTag, secondTag and thirdTag selects them.
				if(firstTag.equals("Device_Info") && secondTag.equals("IR-AC") && thirdTag.equals("irac"))
				{
					HaDevice device = (HaDevice) list_honeywell.get(list_honeywell.size()-1);
					device.ha_modeid=Integer.parseInt(theString);
				}
				else if(firstTag.equals("Device_Info") && secondTag.equals("IR-DEV") && thirdTag.equals("irdev"))
				{
					HaDevice device = (HaDevice) list_honeywell.get(list_honeywell.size()-1);
					device.ha_modeid=Integer.parseInt(theString);
				}
				else if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{

					}
				}
			}
			else if(currentTag.equals("modename"))
			{
				if(firstTag.equals("Device_Info") && secondTag.equals("IR-AC") && thirdTag.equals("irac"))
				{
					HaDevice device = (HaDevice) list_honeywell.get(list_honeywell.size()-1);
					device.ha_modename=theString;
				}
				else if(firstTag.equals("Device_Info") && secondTag.equals("IR-DEV") && thirdTag.equals("irdev"))
				{
					HaDevice device = (HaDevice) list_honeywell.get(list_honeywell.size()-1);
					device.ha_modename=theString;
				}
				else if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{
						
					}
				}
			}
			else if(currentTag.equals("isenergy"))
			{
				// The energy flag is read only for ordinary scenarios and must be decimal integer
				// text.
				if(firstTag.equals("Scenario_Info") && secondTag.equals("scenario"))
				{
					HaDevice device=(HaDevice) list_honeywell.get(list_honeywell.size()-1);
					device.ha_isenergy=Integer.parseInt(theString);
				}
			}
			else if(currentTag.equals("typeid"))
			{
				if(firstTag.equals("Trigger_Rule_Info"))
				{
					if(secondTag.equals("triggerrule"))
					{
						
					}
				}
			}
			else if(currentTag.equals("fireval"))
			{
				// fireval 不做处理
			}
			else if(currentTag.equals("modid"))
			{
				if(firstTag.equals("Trigger_Rule_Info"))
				{
					if(secondTag.equals("triggerrule"))
					{
						
					}
				}
			}
			else if(currentTag.equals("comments"))
			{
				if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{
						
					}
				}
			}
			else if(currentTag.equals("itemid"))
			{
				if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{

					}
				}
			}
			else if(currentTag.equals("seconds"))
			{
				if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{
						
					}
				}
			}
			else if(currentTag.equals("sid"))
			{
				if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{
						
					}
				}
			}
			else if(currentTag.equals("sname"))
			{
				if(firstTag.equals("Trigger_ITEM_Info"))
				{
					if(secondTag.equals("triggeritem"))
					{
						
					}
				}
			}
		}
	}

	//读完XML文件时执行
	public void endDocument() throws SAXException {
		// Runs once all callbacks are done, so every device already has the fields found in its
		// element.
		ContentResolver cr=context.getContentResolver();
        // Devices are passed in document order; a failure while saving one stops the loop before
        // the later ones.
        for ( HaDevice ha : list_honeywell){
        	HaDevice.saveOrUpdatDevicetoDB(ha, cr);
        }
        // Called only after the whole list has been passed to saveOrUpdatDevicetoDB.
        HaDevice.initDevice(context);
	}

	//读到结束标签时执行
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Clearing currentTag means text that follows a closed child, still inside its parent,
		// matches no field branch in characters.
		currentTag="";
		textBuffer.setLength(0);
	}

	//开始解析时
	public void startDocument() throws SAXException {
		//数据数组初始化
		list_honeywell = new ArrayList<HaDevice>();
	}

	//读到起始标签时执行
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		// Group and section elements only set a context tag; item elements also append a new
		// HaDevice with type, host type 0 and this host, before any of their field text arrives.
		if(qName.equals("Area_Info"))
		{
			firstTag="Area_Info";
		}
		else if(qName.equals("area"))
		{
			secondTag="area";
			HaDevice area = new HaDevice();
			area.ha_type=0;//*****区域的类型是0		
			area.ha_hosttype=0;
			// The code comes from hwhost.getHostcode(), not from the hostcode field built in the
			// constructor.
			area.ha_hostcode=hwhost.getHostcode();
			area.hahost=hwhost;
			list_honeywell.add(area);
		}
		else if(qName.equals("Device_Info"))
		{		
			firstTag="Device_Info";
		}
		else if(qName.equals("LIGHT"))
		{
			secondTag="LIGHT";
		}
		else if(qName.equals("light"))
		{
			thirdTag="light";
			HaDevice light = new HaDevice();
			light.ha_type=1;//*****灯的类型是1
			light.ha_hosttype=0;
			light.ha_hostcode=hwhost.getHostcode();
			light.hahost=hwhost;
			list_honeywell.add(light);
		}
		else if(qName.equals("AC485"))
		{
			secondTag="AC485";
		}
		else if(qName.equals("ac485"))
		{
			thirdTag="ac485";
			HaDevice ac485 = new HaDevice();
			ac485.ha_type=2;//*****485空调的类型是2
			ac485.ha_hosttype=0;
			ac485.ha_hostcode=hwhost.getHostcode();
			ac485.hahost=hwhost;
			list_honeywell.add(ac485);

		}
		else if(qName.equals("IR-AC"))
		{
			secondTag="IR-AC";
		}
		else if(qName.equals("irac"))
		{
			thirdTag="irac";
			HaDevice irac = new HaDevice();
			irac.ha_type=3;//*****红外空调的类型是3
			irac.ha_hosttype=0;
			irac.ha_hostcode=hwhost.getHostcode();
			irac.hahost=hwhost;
			list_honeywell.add(irac);
		}
		else if(qName.equals("IR-DEV"))
		{
			secondTag="IR-DEV";
		}
		else if(qName.equals("irdev"))
		{
			thirdTag="irdev";
			HaDevice irdev = new HaDevice();
			irdev.ha_type=8;//*****红外设备的类型是8
			irdev.ha_hosttype=0;
			irdev.ha_hostcode=hwhost.getHostcode();
			irdev.hahost=hwhost;
			list_honeywell.add(irdev);
		}
		else if(qName.equals("CURTAIN"))
		{
			secondTag="CURTAIN";
		}
		else if(qName.equals("curtain"))
		{
			thirdTag="curtain";
			HaDevice curtain = new HaDevice();
			curtain.ha_type=4;//*****窗帘的类型是4
			curtain.ha_hosttype=0;
			curtain.ha_hostcode=hwhost.getHostcode();
			curtain.hahost=hwhost;
			list_honeywell.add(curtain);
		}
		else if(qName.equals("UFH"))
		{
			secondTag="UFH";
		}
		else if(qName.equals("ufh"))
		{
			thirdTag="ufh";
			HaDevice ufh = new HaDevice();
			ufh.ha_type=5;//*****UFH的类型是5
			ufh.ha_hosttype=0;
			ufh.ha_hostcode=hwhost.getHostcode();
			ufh.hahost=hwhost;
			list_honeywell.add(ufh);
		}
		else if(qName.equals("RELAY"))
		{
			secondTag="RELAY";
		}
		else if(qName.equals("relay"))
		{
			thirdTag="relay";
			HaDevice relay = new HaDevice();
			relay.ha_type=6;//*****RELAY的类型是6
			relay.ha_hosttype=0;
			relay.ha_hostcode=hwhost.getHostcode();
			relay.hahost=hwhost;
			list_honeywell.add(relay);
		}
		else if (qName.equals("Wireless_Zone_Info"))
		{
			firstTag="Wireless_Zone_Info";
		}
		else if (qName.equals("wizone"))
		{
			secondTag="wizone";
			HaDevice wizone = new HaDevice();
			wizone.ha_type=7;//*****无线区的类型是7
			wizone.ha_hosttype=0;
			// The wireless zone kind is set here, before any child text is read.
			wizone.ha_ztype=2;//送无线区类型2
			wizone.ha_hostcode=hwhost.getHostcode();
			wizone.hahost=hwhost;
			list_honeywell.add(wizone);
		}
		else if (qName.equals("Zone_Info"))
		{
			firstTag="Zone_Info";
		}
		else if (qName.equals("zone"))
		{
			secondTag="zone";
			HaDevice zone = new HaDevice();
			zone.ha_type=7;//********区的类型是7
			zone.ha_ztype=1;//有线区类型是1
			zone.ha_hosttype=0;
			zone.ha_hostcode=hwhost.getHostcode();
			zone.hahost=hwhost;
			list_honeywell.add(zone);
		}
		else if (qName.equals("Scenario_Info"))
		{
			firstTag="Scenario_Info";
		}
		else if (qName.equals("scenario"))
		{
			secondTag="scenario";
			HaDevice scenario = new HaDevice();
			scenario.ha_type=9;//*****场景的类型是9	
			// Ordinary scenarios start with scene kind 0; fasescenario below uses the same type 9
			// with kind 1.
			scenario.ha_scetype=0;
			scenario.ha_hosttype=0;
			scenario.ha_hostcode=hwhost.getHostcode();
			scenario.hahost=hwhost;
			list_honeywell.add(scenario);
		}
		else if (qName.equals("Fast_Scenario_Info"))
		{
			firstTag="Fast_Scenario_Info";
		}
		else if (qName.equals("fasescenario"))
		{
			secondTag="fasescenario";
			HaDevice scenario = new HaDevice();
			scenario.ha_type=9;//*****场景的类型是9	
			scenario.ha_scetype=1;
			scenario.ha_hosttype=0;
			scenario.ha_hostcode=hwhost.getHostcode();
			scenario.hahost=hwhost;
			list_honeywell.add(scenario);
		}
		else if (qName.equals("Trigger_Rule_Info"))
		{
			// Trigger elements only set context tags and create no HaDevice, so characters writes
			// no trigger field into any device.
			firstTag="Trigger_Rule_Info";
		}
		else if (qName.equals("triggerrule"))
		{
			secondTag="triggerrule";
		}
		else if (qName.equals("Trigger_ITEM_Info"))
		{
			firstTag="Trigger_ITEM_Info";
		}
		else if (qName.equals("triggeritem"))
		{
			secondTag="triggeritem";
		}
		// Done for every element, including unrecognized ones, so field elements such as id or
		// name become currentTag and start with an empty buffer.
		textBuffer.setLength(0);
		currentTag=qName;
	}

}
