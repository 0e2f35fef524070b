/*
 * Builds per-host records of areas, devices, zones, scenarios and trigger rules from a
 * configuration XML stream delivered through SAX callbacks, keeping each record both as a
 * HoneyWidget and as a parallel JSONObject. startDocument creates the two lists. startElement
 * remembers which section, group and item element is open, and appends a fresh widget and JSON
 * object whenever an item element begins. characters routes the trimmed text of recognised field
 * elements onto the newest widget and JSON object, and endElement clears the field state.
 * endDocument writes the JSON objects into the "config" SharedPreferences under "data", appending
 * to the stored entries when HoneyHost reports more than one host.
 */
package com.dalbeno.smarthome.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the state of one parse and is tied to one HoneyHost through hwhost and hostcode, so every
 * record it produces is labelled with that host. The lists are recreated in startDocument, so
 * parsing a second document with the same instance starts from empty lists instead of adding to
 * the first result. The callbacks share the tag fields below and depend on SAX calling them in
 * document order.
 */
public class HoneyParse extends BaseParser {
    private static final String tag = "HoneyParse";
    /**
     * Used only in endDocument, to open the "config" preferences where the JSON records are saved.
     */
    private Context context;
    /**
     * Name of the innermost element whose text is being read. startElement sets it and endElement
     * blanks it, so text that follows a closing tag, such as indentation, matches no field branch
     * in characters.
     */
    private String currentTag = "";
    /** Text of the current element so far; SAX may hand it over in several chunks. */
    private StringBuilder textBuffer = new StringBuilder();
    /**
     * Last section element seen, for example "Device_Info" or "Zone_Info". It is never reset at
     * the section's closing tag, so it stays in force until another section element starts.
     */
    private String firstTag = "";
    /**
     * Holds the item name in flat sections (such as "area" or "zone") and the group name inside
     * Device_Info (such as "LIGHT"). Like firstTag it is only overwritten and never cleared.
     */
    private String secondTag = "";
    /**
     * Item element inside a Device_Info group, such as "light". Device_Info fields match on the
     * pair secondTag and thirdTag. For example, after a LIGHT group, a new CURTAIN group leaves
     * thirdTag at "light", and no pair matches until the first "curtain" item overwrites it.
     */
    private String thirdTag = "";
    /**
     * Holds the VERSION text, which is also pushed to hwhost; stays "0" when the document has no
     * VERSION element.
     */
    private String version = "0";
    /**
     * Host whose configuration is being parsed; each created widget receives it through setHwhost,
     * and the VERSION value is written to it.
     */
    private HoneyHost hwhost;
    /**
     * Tags every JSON record with the host it came from, so records from several hosts can share
     * one stored array; built once in the constructor.
     */
    private String hostcode;
    /**
     * One widget per item element, in document order. The last entry is the item currently being
     * filled by characters.
     */
    private ArrayList<HoneyWidget> list_honeywell;
    /**
     * Parallel to list_honeywell: each item branch in startElement appends to both lists, so index
     * i in each list describes the same item and the last entries belong together.
     */
    private ArrayList<JSONObject> list_jo;
    /**
     * Output array assembled in endDocument. It is created empty in startDocument and replaced by
     * the stored array only when several hosts exist.
     */
    private JSONArray ja;


    /**
     * Only keeps the host and context; the lists are created in startDocument, so
     * getList_honeywell returns null until a parse has started.
     */
    public HoneyParse(Context context, HoneyHost hwhost) {
        super();
        this.context = context;
        this.hwhost = hwhost;
        // Joins the host and UDP port as text with no separator, e.g. host text H and port 8080
        // give "H8080". Two hosts get the same code only if these joined strings coincide.
        hostcode = String.valueOf(hwhost.getHost()) + hwhost.getUdpPort();
    }

    /**
     * Returns the list built by the latest parse. A later parse assigns a new list instead of
     * clearing this one, so a reference taken earlier keeps the old widgets.
     */
    public ArrayList<HoneyWidget> getList_honeywell() {
        return list_honeywell;
    }

    /**
     * Replaces the list that characters writes into through its last entry; the next startDocument
     * overwrites it again with a new empty list.
     */
    public void setList_honeywell(ArrayList<HoneyWidget> list_honeywell) {
        this.list_honeywell = list_honeywell;
    }

    @Override
    public boolean parse(String xmlString) {
        return false;
    }

    /**
     * Accumulates text and reruns the whole dispatch on every chunk with the text gathered so far,
     * so setters, parseInt and lookups run once per chunk. Each call overwrites the same widget
     * field and JSON key, because put replaces an existing key, so the call for the final chunk
     * leaves the complete value: "12" then "123" ends as 123. Each branch writes to the last
     * entries of both lists, that is, the item opened most recently.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        textBuffer.append(ch, start, length);
        String chars = textBuffer.toString().trim();// trim():除去字符串两端的空白字符
        // Text that is empty after trimming has nothing to store; this also skips the blank text
        // SAX reports between nested elements.
        if (chars.length() > 0) {
            // VERSION is recognised in any section and needs no item, so it never touches the
            // lists.
            if (currentTag.equals("VERSION")) {
                version = chars;
                hwhost.setVersion(version);
            } else if (currentTag.equals("id")) {
                if (firstTag.equals("Area_Info")) {
                    if (secondTag.equals("area")) {
                        // The newest widget is the area whose start tag set secondTag to "area",
                        // so the list already holds it when its id text arrives.
                        HoneyWidget area = list_honeywell.get(list_honeywell.size() - 1);
                        // This parseInt sits outside the try, so id text that is not numeric
                        // throws NumberFormatException out of characters and ends the SAX parse.
                        // The conversion inside the try below repeats it only for the JSON value.
                        int id = Integer.parseInt(chars);
                        area.setId(id);

                        // The JSON record gets the same id, so the stored data and the widget
                        // agree.
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Device_Info")) {
                    // Device_Info matches the group and item together, e.g. secondTag "LIGHT" with
                    // thirdTag "light". An item whose tags form none of these pairs gets no fields
                    // from this section.
                    if (secondTag.equals("LIGHT") && thirdTag.equals("light")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        light.setId(id);
                        // The first argument is the type code that lights receive in startElement
                        // (1). When a widget with that code and id is found among
                        // HoneyHost.getWidgets(), its layers, energy, type id and position are
                        // carried over onto the newly parsed light. Otherwise the new widget keeps
                        // what its factory gave it.
                        HoneyWidget temp = HoneyWidget.findWidgetByID(1, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            light.setLayers(temp.getLayers());
                            light.setEnergy(temp.getEnergy());
                            light.setTypeid(temp.getTypeid());
                            light.setX(temp.getX());
                            light.setY(temp.getY());
                        }
                        // Only the id goes into the JSON record; the fields copied from the match
                        // stay on the widget.
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSLIGHT") && thirdTag.equals("hbuslight")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        light.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(14, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            light.setLayers(temp.getLayers());
                            light.setEnergy(temp.getEnergy());
                            light.setTypeid(temp.getTypeid());
                            light.setX(temp.getX());
                            light.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSCURTAIN") && thirdTag.equals("hbuscurtain")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        light.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(15, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            light.setLayers(temp.getLayers());
                            light.setEnergy(temp.getEnergy());
                            light.setTypeid(temp.getTypeid());
                            light.setX(temp.getX());
                            light.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("AC485") && thirdTag.equals("ac485")) {
                        HoneyWidget ac485 = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        ac485.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(2, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            ac485.setLayers(temp.getLayers());
                            ac485.setEnergy(temp.getEnergy());
                            ac485.setX(temp.getX());
                            ac485.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-AC") && thirdTag.equals("irac")) {
                        HoneyWidget irac = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        irac.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(3, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            irac.setLayers(temp.getLayers());
                            irac.setEnergy(temp.getEnergy());
                            irac.setX(temp.getX());
                            irac.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-DEV") && thirdTag.equals("irdev")) {
                        HoneyWidget irdev = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        irdev.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(13, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            irdev.setLayers(temp.getLayers());
                            irdev.setEnergy(temp.getEnergy());
                            irdev.setTypeid(temp.getTypeid());
                            irdev.setX(temp.getX());
                            irdev.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("CURTAIN") && thirdTag.equals("curtain")) {
                        HoneyWidget curtain = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        curtain.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(4, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            curtain.setLayers(temp.getLayers());
                            curtain.setEnergy(temp.getEnergy());
                            curtain.setX(temp.getX());
                            curtain.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("UFH") && thirdTag.equals("ufh")) {
                        HoneyWidget ufh = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        ufh.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(5, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            ufh.setLayers(temp.getLayers());
                            ufh.setEnergy(temp.getEnergy());
                            ufh.setX(temp.getX());
                            ufh.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("RELAY") && thirdTag.equals("relay")) {
                        HoneyWidget relay = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        relay.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(6, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            relay.setLayers(temp.getLayers());
                            relay.setEnergy(temp.getEnergy());
                            relay.setX(temp.getX());
                            relay.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Wireless_Zone_Info")) {
                    if (secondTag.equals("wizone")) {
                        HoneyWidget wizone = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        wizone.setId(id);
                        // Code 7 is the type wizone records receive in startElement; the zone
                        // branch below uses 8.
                        HoneyWidget temp = HoneyWidget.findWidgetByID(7, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            wizone.setLayers(temp.getLayers());
                            wizone.setEnergy(temp.getEnergy());
                            wizone.setX(temp.getX());
                            wizone.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Zone_Info")) {
                    if (secondTag.equals("zone")) {
                        HoneyWidget zone = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        zone.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(8, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            zone.setLayers(temp.getLayers());
                            zone.setEnergy(temp.getEnergy());
                            zone.setX(temp.getX());
                            zone.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Scenario_Info")) {
                    if (secondTag.equals("scenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        scenario.setId(id);
                        HoneyWidget temp = HoneyWidget.findWidgetByID(9, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            scenario.setComments(temp.getComments());
                            scenario.setX(temp.getX());
                            scenario.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("id", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("scenarioid")) {
                if (firstTag.equals("Fast_Scenario_Info")) {
                    if (secondTag.equals("fasescenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        int id = Integer.parseInt(chars);
                        scenario.setScenario_id(id);
                        // The lookup uses code 9, the scenario type, not the fast scenario's own
                        // type 10, so the comments and position copied come from the referenced
                        // scenario.
                        HoneyWidget temp = HoneyWidget.findWidgetByID(9, id, HoneyHost.getWidgets());
                        if (temp != null) {
                            scenario.setComments(temp.getComments());
                            scenario.setX(temp.getX());
                            scenario.setY(temp.getY());
                        }
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("scenarioid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("name")) {
                if (firstTag.equals("Area_Info")) {
                    if (secondTag.equals("area")) {
                        HoneyWidget area = list_honeywell.get(list_honeywell.size() - 1);
                        // The widget shows a Chinese label meaning "all" while the JSON keeps the
                        // original: <name>all</name> gives the widget name "全部" and the JSON name
                        // "all".
                        if (chars.equals("all"))
                            area.setName("全部");
                        else
                            area.setName(chars);

                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Device_Info")) {
                    if (secondTag.equals("LIGHT") && thirdTag.equals("light")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        light.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSLIGHT") && thirdTag.equals("hbuslight")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        light.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSCURTAIN") && thirdTag.equals("hbuscurtain")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        light.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("CURTAIN") && thirdTag.equals("curtain")) {
                        HoneyWidget curtain = list_honeywell.get(list_honeywell.size() - 1);
                        curtain.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("UFH") && thirdTag.equals("ufh")) {
                        HoneyWidget ufh = list_honeywell.get(list_honeywell.size() - 1);
                        ufh.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("RELAY") && thirdTag.equals("relay")) {
                        HoneyWidget relay = list_honeywell.get(list_honeywell.size() - 1);
                        relay.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Wireless_Zone_Info")) {
                    if (secondTag.equals("wizone")) {
                        HoneyWidget wizone = list_honeywell.get(list_honeywell.size() - 1);
                        wizone.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Zone_Info")) {
                    if (secondTag.equals("zone")) {
                        HoneyWidget zone = list_honeywell.get(list_honeywell.size() - 1);
                        zone.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Scenario_Info")) {
                    // The scenario names "Away" and "Home" become Chinese labels for being out and
                    // being at home on the widget. Other names pass through unchanged, and the
                    // JSON keeps the English text in every case.
                    if (secondTag.equals("scenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        if (chars.equals("Away")) {
                            scenario.setName("外出");
                        } else if (chars.equals("Home")) {
                            scenario.setName("在家");
                        } else
                            scenario.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Fast_Scenario_Info")) {
                    if (secondTag.equals("fasescenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        scenario.setName(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("name", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (currentTag.equals("areaid")) {
                if (firstTag.equals("Device_Info")) {
                    if (secondTag.equals("LIGHT") && thirdTag.equals("light")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        // Text that is not numeric throws from this parseInt before the try is
                        // reached, as in the id branches.
                        light.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSCURTAIN") && thirdTag.equals("hbuscurtain")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        light.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("HBUSLIGHT") && thirdTag.equals("hbuslight")) {
                        HoneyWidget light = list_honeywell.get(list_honeywell.size() - 1);
                        light.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("AC485") && thirdTag.equals("ac485")) {
                        HoneyWidget ac485 = list_honeywell.get(list_honeywell.size() - 1);
                        ac485.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-AC") && thirdTag.equals("irac")) {
                        HoneyWidget irac = list_honeywell.get(list_honeywell.size() - 1);
                        irac.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-DEV") && thirdTag.equals("irdev")) {
                        HoneyWidget irdev = list_honeywell.get(list_honeywell.size() - 1);
                        irdev.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("CURTAIN") && thirdTag.equals("curtain")) {
                        HoneyWidget curtain = list_honeywell.get(list_honeywell.size() - 1);
                        curtain.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("UFH") && thirdTag.equals("ufh")) {
                        HoneyWidget ufh = list_honeywell.get(list_honeywell.size() - 1);
                        ufh.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("RELAY") && thirdTag.equals("relay")) {
                        HoneyWidget relay = list_honeywell.get(list_honeywell.size() - 1);
                        relay.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Wireless_Zone_Info")) {
                    if (secondTag.equals("wizone")) {
                        HoneyWidget wizone = list_honeywell.get(list_honeywell.size() - 1);
                        wizone.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Zone_Info")) {
                    if (secondTag.equals("zone")) {
                        HoneyWidget zone = list_honeywell.get(list_honeywell.size() - 1);
                        zone.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Scenario_Info")) {
                    if (secondTag.equals("scenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        scenario.setArea_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("areaid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else if (currentTag.equals("modeid")) {
                if (firstTag.equals("Device_Info")) {
                    if (secondTag.equals("IR-AC") && thirdTag.equals("irac")) {
                        HoneyWidget irac = list_honeywell.get(list_honeywell.size() - 1);
                        irac.setMode_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modeid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-DEV") && thirdTag.equals("irdev")) {
                        HoneyWidget irdev = list_honeywell.get(list_honeywell.size() - 1);
                        irdev.setMode_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modeid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setMode_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modeid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("modename")) {
                if (firstTag.equals("Device_Info")) {
                    if (secondTag.equals("IR-AC") && thirdTag.equals("irac")) {
                        HoneyWidget irac = list_honeywell.get(list_honeywell.size() - 1);
                        irac.setMode_name(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modename", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (secondTag.equals("IR-DEV") && thirdTag.equals("irdev")) {
                        HoneyWidget irdev = list_honeywell.get(list_honeywell.size() - 1);
                        irdev.setMode_name(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modename", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setMode_name(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modename", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("isenergy")) {
                if (firstTag.equals("Scenario_Info")) {
                    if (secondTag.equals("scenario")) {
                        HoneyWidget scenario = list_honeywell.get(list_honeywell.size() - 1);
                        scenario.setIsenergy(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("isenergy", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("typeid")) {
                if (firstTag.equals("Trigger_Rule_Info")) {
                    if (secondTag.equals("triggerrule")) {
                        HoneyWidget triggerrule = list_honeywell.get(list_honeywell.size() - 1);
                        triggerrule.setTypeid(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("typeid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("fireval")) {
                if (firstTag.equals("Trigger_Rule_Info")) {
                    if (secondTag.equals("triggerrule")) {
                        HoneyWidget triggerrule = list_honeywell.get(list_honeywell.size() - 1);
                        triggerrule.setFireval(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("fireval", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("modid")) {
                if (firstTag.equals("Trigger_Rule_Info")) {
                    if (secondTag.equals("triggerrule")) {
                        HoneyWidget triggerrule = list_honeywell.get(list_honeywell.size() - 1);
                        triggerrule.setMode_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("modeid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("comments")) {
                if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setComments(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("comments", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("itemid")) {
                if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setItemid(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("itemid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("seconds")) {
                if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setSeconds(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("seconds", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("sid")) {
                if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setScenario_id(Integer.parseInt(chars));
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("scenarioid", Integer.parseInt(chars));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentTag.equals("sname")) {
                if (firstTag.equals("Trigger_ITEM_Info")) {
                    if (secondTag.equals("triggeritem")) {
                        HoneyWidget triggeritem = list_honeywell.get(list_honeywell.size() - 1);
                        triggeritem.setScenario_name(chars);
                        JSONObject jo = list_jo.get(list_jo.size() - 1);
                        try {
                            jo.put("sname", chars);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs once the whole document has been read. With one host (getHostSize() <= 1), ja is still
     * the empty array from startDocument, so the stored value is replaced by this parse's records.
     * With more hosts, the stored array is loaded first and the new records are appended: 5 stored
     * plus 3 parsed gives 8. Records already stored for the same hostcode are not removed first,
     * so parsing that host twice in this mode keeps both copies.
     */
    public void endDocument() throws SAXException {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences config = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor configeditor = config.edit();

        if (HoneyHost.getHostSize() > 1) {
            // The default "[]" lets the first run, with nothing stored yet, parse to an empty
            // array.
            String data = config.getString("data", "[]");
            try {
                ja = new JSONArray(data);
            } catch (JSONException e) {
                ja = new JSONArray();
            }
        }


        // Records are appended in document order, one per item element, after any entries loaded
        // above.
        for (int i = 0; i < list_jo.size(); i++) {
            ja.put(list_jo.get(i));
        }

        // Logs the full array that is about to be saved, including entries loaded from storage.
        Log.i("parse", ja.toString());
        configeditor.putString("data", ja.toString());
        // commit writes synchronously and returns whether the write succeeded; the result is not
        // checked here.
        configeditor.commit();
    }

    /**
     * Runs for every closing tag, including section and item tags; the section, group and item
     * tags stay set, because the next sibling item still needs them.
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Blanking the current tag means text after the closing tag, up to the next opening tag,
        // matches no branch in characters.
        currentTag = "";
        // Clearing the buffer keeps a finished field's text from being prefixed to later text.
        textBuffer.setLength(0);
    }

    /**
     * Creates fresh lists for each document, so a previous parse's results are not mixed in. SAX
     * calls this before any element, so the lists exist before startElement appends to them.
     */
    public void startDocument() throws SAXException {
        list_honeywell = new ArrayList<HoneyWidget>();
        list_jo = new ArrayList<JSONObject>();
        // Starts empty; endDocument replaces it with the stored array only when several hosts
        // exist.
        ja = new JSONArray();

    }

    /**
     * Classifies each opening tag by exact, case-sensitive name, so "LIGHT" is a group and "light"
     * is an item. Section tags set firstTag and Device_Info group tags set secondTag. Item tags
     * set secondTag or thirdTag and append a new widget plus a JSON record holding its numeric
     * "type" and the hostcode. Tags matching no branch change only currentTag.
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("Area_Info")) {
            firstTag = "Area_Info";
        } else if (qName.equals("area")) {
            secondTag = "area";

            // Areas are type 0. The record gets "type" and "hostcode" now; characters adds the
            // item's fields as their text arrives.
            HoneyWidget area = HoneyWidget.area();
            area.setHwhost(hwhost);
            list_honeywell.add(area);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 0);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The record is added even if one of the puts failed, so the two lists stay the same
            // length.
            list_jo.add(jo);
        } else if (qName.equals("Device_Info")) {
            firstTag = "Device_Info";
        } else if (qName.equals("LIGHT")) {
            secondTag = "LIGHT";
        } else if (qName.equals("HBUSLIGHT")) {
            secondTag = "HBUSLIGHT";
        } else if (qName.equals("HBUSCURTAIN")) {
            secondTag = "HBUSCURTAIN";
        } else if (qName.equals("light")) {
            thirdTag = "light";
            HoneyWidget light = HoneyWidget.light();
            light.setHwhost(hwhost);
            list_honeywell.add(light);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 1);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("hbuslight")) {
            thirdTag = "hbuslight";
            HoneyWidget light = HoneyWidget.hbuslight();
            light.setHwhost(hwhost);
            list_honeywell.add(light);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 14);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("hbuscurtain")) {
            thirdTag = "hbuscurtain";
            HoneyWidget light = HoneyWidget.hbuscurtain();
            light.setHwhost(hwhost);
            list_honeywell.add(light);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 15);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("AC485")) {
            secondTag = "AC485";
        } else if (qName.equals("ac485")) {
            thirdTag = "ac485";
            HoneyWidget ac485 = HoneyWidget.aC485();
            ac485.setHwhost(hwhost);
            list_honeywell.add(ac485);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 2);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("IR-AC")) {
            secondTag = "IR-AC";
        } else if (qName.equals("irac")) {
            thirdTag = "irac";
            HoneyWidget irac = HoneyWidget.irac();
            irac.setHwhost(hwhost);
            list_honeywell.add(irac);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 3);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("IR-DEV")) {
            secondTag = "IR-DEV";
        } else if (qName.equals("irdev")) {
            thirdTag = "irdev";
            HoneyWidget irdev = HoneyWidget.irdev();
            irdev.setHwhost(hwhost);
            list_honeywell.add(irdev);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 13);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("CURTAIN")) {
            secondTag = "CURTAIN";
        } else if (qName.equals("curtain")) {
            thirdTag = "curtain";
            HoneyWidget curtain = HoneyWidget.curtain();
            curtain.setHwhost(hwhost);
            list_honeywell.add(curtain);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 4);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("UFH")) {
            secondTag = "UFH";
        } else if (qName.equals("ufh")) {
            thirdTag = "ufh";
            HoneyWidget ufh = HoneyWidget.ufh();
            ufh.setHwhost(hwhost);
            list_honeywell.add(ufh);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 5);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("RELAY")) {
            secondTag = "RELAY";
        } else if (qName.equals("relay")) {
            thirdTag = "relay";
            HoneyWidget relay = HoneyWidget.relay();
            relay.setHwhost(hwhost);
            list_honeywell.add(relay);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 6);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Wireless_Zone_Info")) {
            firstTag = "Wireless_Zone_Info";
        } else if (qName.equals("wizone")) {
            secondTag = "wizone";
            HoneyWidget wizone = HoneyWidget.wizone();
            wizone.setHwhost(hwhost);
            list_honeywell.add(wizone);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 7);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Zone_Info")) {
            firstTag = "Zone_Info";
        } else if (qName.equals("zone")) {
            secondTag = "zone";
            HoneyWidget zone = HoneyWidget.zone();
            zone.setHwhost(hwhost);
            list_honeywell.add(zone);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 8);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Scenario_Info")) {
            firstTag = "Scenario_Info";
        } else if (qName.equals("scenario")) {
            secondTag = "scenario";
            HoneyWidget scenario = HoneyWidget.scenario();
            scenario.setHwhost(hwhost);
            list_honeywell.add(scenario);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 9);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Fast_Scenario_Info")) {
            firstTag = "Fast_Scenario_Info";
        } else if (qName.equals("fasescenario")) {
            secondTag = "fasescenario";
            HoneyWidget fasescenario = HoneyWidget.fasescenario();
            fasescenario.setHwhost(hwhost);
            list_honeywell.add(fasescenario);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 10);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Trigger_Rule_Info")) {
            firstTag = "Trigger_Rule_Info";
        } else if (qName.equals("triggerrule")) {
            secondTag = "triggerrule";
            HoneyWidget triggerrule = HoneyWidget.triggerrule();
            triggerrule.setHwhost(hwhost);
            list_honeywell.add(triggerrule);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 11);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        } else if (qName.equals("Trigger_ITEM_Info")) {
            firstTag = "Trigger_ITEM_Info";
        } else if (qName.equals("triggeritem")) {
            secondTag = "triggeritem";
            HoneyWidget triggeritem = HoneyWidget.triggeritem();
            triggeritem.setHwhost(hwhost);
            list_honeywell.add(triggeritem);
            JSONObject jo = new JSONObject();
            try {
                jo.put("type", 12);
                jo.put("hostcode", hostcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            list_jo.add(jo);
        }
        // Set for every element, recognised or not, so text is routed by the name of the innermost
        // open element.
        currentTag = qName;
        // Drops text collected for the enclosing element, such as the indentation before this tag,
        // so the buffer holds only this element's own text.
        textBuffer.setLength(0);
    }
}
