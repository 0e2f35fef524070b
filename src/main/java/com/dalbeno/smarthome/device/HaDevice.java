/*
 * Maps rows of the device table to flat HaDevice records and keeps one static in-memory list per
 * device type. initDevice runs one ContentResolver query per type constant; each filter method
 * selects rows by ha_type, turns every row into a record through fetchAllDBMsgs and fetchOneMsg,
 * and the result is stored in a static field that the getters and find methods read. Those methods
 * return null until initDevice has run. Columns that belong to one device type are read and
 * written only for that type. saveOrUpdatDevicetoDB writes a record back as an update followed by
 * an insert when nothing matched, all under one shared lock.
 */
package com.dalbeno.smarthome.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalbeno.smarthome.db.HaDatabase;
import com.dalbeno.smarthome.host.HaHost;

import java.util.ArrayList;

public class HaDevice {
    private static final String TAG = HaDevice.class.getSimpleName();

    /**
     * Values stored in the ha_type column; each one drives a filter query and, for the types in
     * the switches, which extra columns are read and saved. Area, AC485, curtain, UFH and relay
     * rows carry only the common columns.
     */
    public static final int TYPE_AREA = 0;
    public static final int TYPE_LIGHT = 1;
    public static final int TYPE_AC485 = 2;
    public static final int TYPE_IRAC = 3;
    public static final int TYPE_CURTAIN = 4;
    public static final int TYPE_UFH = 5;
    public static final int TYPE_RELAY = 6;
    public static final int TYPE_ZONE = 7;
    public static final int TYPE_IRDEV = 8;
    public static final int TYPE_SCENARIO = 9;
    public static final int TYPE_ITACH = 10;

    /**
     * Static monitor shared by every saveOrUpdatDevicetoDB call, so the update-then-insert pairs
     * of two saves in this process cannot interleave and both insert the same key;
     * delDeviceByHostCode does not take it.
     */
    private static final Object lock = new Object();

    /**
     * Not unique on its own: IR AC and IR device records keep one row per mode under the same
     * ha_id, and iTach rows can repeat an ha_id for several commands.
     */
    public int ha_id;
    public String ha_name;
    public String ha_comments;
    public int ha_type;
    public int ha_areaid;
    public int ha_state;
    public int ha_x;
    public int ha_y;
    public int ha_z;
    public int ha_energy;

    /**
     * Read and saved only for TYPE_LIGHT rows.
     */
    public int ha_isdimmer;

    /**
     * Filled for TYPE_IRAC and TYPE_IRDEV only; with ha_id and ha_hostcode it identifies the row
     * to update for those types.
     */
    public int ha_modeid;
    public String ha_modename;

    /**
     * ha_skintype is used by TYPE_IRDEV and TYPE_ITACH, ha_ztype by TYPE_ZONE only.
     */
    public int ha_skintype;
    public int ha_ztype;

    /**
     * Used by TYPE_SCENARIO rows only.
     */
    public int ha_scetype;
    public int ha_isenergy;

    /**
     * iTach command columns, filled only for TYPE_ITACH; ha_isother is kept as a boolean here but
     * stored as 1 or 0.
     */
    public String ha_ip;
    public String ha_cmdname;
    public int ha_port;
    public int ha_cmdid;
    public boolean ha_isother;
    public String ha_cmdtext;

    /**
     * ha_hosttype picks the matching key used when saving: 0 matches on ha_id (plus ha_modeid for
     * IR types), 1 matches on ha_name and ha_cmdname. hahost is not filled from the database here.
     */
    public int ha_hosttype;
    public String ha_hostcode;
    public HaHost hahost;


    /**
     * One cache per type, filled by initDevice. A list stays null when its query gave no cursor or
     * zero rows, so callers see null rather than an empty list.
     */
    private static ArrayList<HaDevice> areaList, ligList, ac485List, acirList, curtainList, ufhList, relayList, zoneList, irdevList, scenarioList, itachList;
    /**
     * Replaces every cache with fresh query results on the calling thread; the lists are swapped,
     * not merged, so references handed out earlier keep the old rows.
     */
    public static void initDevice(Context context) {
        ContentResolver cr = context.getContentResolver();

        areaList = filterAreas(cr);
        ligList = filterLigs(cr);
        ac485List = filterAc485(cr);
        acirList = filterIrAC(cr);
        curtainList = filterCurtains(cr);
        ufhList = filterUfhs(cr);
        relayList = filterRelays(cr);
        zoneList = filterZones(cr);
        irdevList = filterIrdevs(cr);
        scenarioList = filterScenarios(cr);
        itachList = filterIritachs(cr);
    }

    /**
     * Returns the cached list object itself, so changes a caller makes to it change the cache;
     * null before initDevice or when no rows matched.
     */
    public static ArrayList<HaDevice> getAreaList() {
        return areaList;
    }

    public static ArrayList<HaDevice> getLigList() {
        return ligList;
    }

    public static ArrayList<HaDevice> getAc485List() {
        return ac485List;
    }

    public static ArrayList<HaDevice> getCurtainList() {
        return curtainList;
    }

    public static ArrayList<HaDevice> getUfhList() {
        return ufhList;
    }

    public static ArrayList<HaDevice> getRelayList() {
        return relayList;
    }

    public static ArrayList<HaDevice> getZoneList() {
        return zoneList;
    }

    public static ArrayList<HaDevice> getScenarioList() {
        return scenarioList;
    }

    /**
     * Builds a new list with one record per distinct ha_id, keeping the first row seen in query
     * order. Rows (id 5 mode 1), (5, 2), (7, 1) give the records for 5/mode 1 and 7/mode 1. The
     * contains check scans idlist, so cost grows with the square of the row count.
     */
    public static ArrayList<HaDevice> getIrAcList() {
        if(acirList != null) {
            ArrayList<Integer> idlist = new ArrayList<Integer>();
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:acirList) {
                if(idlist.contains(dev.ha_id)) {
                    continue;
                } else {
                    idlist.add(dev.ha_id);
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same first-row-per-ha_id pass as getIrAcList, over the IR device cache.
     */
    public static ArrayList<HaDevice> getIrDevList() {
        if(irdevList != null) {
            ArrayList<Integer> idlist = new ArrayList<Integer>();
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:irdevList) {
                if(idlist.contains(dev.ha_id)) {
                    continue;
                } else {
                    idlist.add(dev.ha_id);
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same first-row-per-ha_id pass over the iTach cache, giving one entry per device even when it
     * has several command rows.
     */
    public static ArrayList<HaDevice> getItachList() {
        if(itachList != null) {
            ArrayList<Integer> idlist = new ArrayList<Integer>();
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:itachList) {
                if(idlist.contains(dev.ha_id)) {
                    continue;
                } else {
                    idlist.add(dev.ha_id);
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Collects every cached row with this ha_id, that is, all modes of one IR AC in cache order.
     * Returns an empty list when nothing matches and null only when the cache itself is null.
     */
    public static ArrayList<HaDevice> findIrAcModeListByID(int deviceid) {
        if(acirList != null) {
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:acirList) {
                if(dev.ha_id == deviceid) {
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same lookup over the IR device cache, returning each mode row of one device.
     */
    public static ArrayList<HaDevice> findIrDevModeListByID(int deviceid) {
        if(irdevList != null) {
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:irdevList) {
                if(dev.ha_id == deviceid) {
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Same lookup over the iTach cache, returning each command row stored under one ha_id.
     */
    public static ArrayList<HaDevice> findItachCmdListByID(int deviceid) {
        if(itachList != null) {
            ArrayList<HaDevice> list = new ArrayList<HaDevice>();
            for(HaDevice dev:itachList) {
                if(dev.ha_id == deviceid) {
                    list.add(dev);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Reads the row the cursor is currently on without moving it, so the caller must position the
     * cursor first. Fields for other device types keep their defaults (0, null or false).
     */
    public static HaDevice fetchOneMsg(Cursor c) {
        HaDevice dev = new HaDevice();
        dev.ha_hosttype = c.getInt(c.getColumnIndex("ha_hosttype"));
        dev.ha_hostcode = c.getString(c.getColumnIndex("ha_hostcode"));

        dev.ha_id = c.getInt(c.getColumnIndex("ha_id"));
        dev.ha_name = c.getString(c.getColumnIndex("ha_name"));
        dev.ha_comments = c.getString(c.getColumnIndex("ha_comments"));
        dev.ha_type = c.getInt(c.getColumnIndex("ha_type"));
        dev.ha_areaid = c.getInt(c.getColumnIndex("ha_areaid"));
        dev.ha_x = c.getInt(c.getColumnIndex("ha_x"));
        dev.ha_y = c.getInt(c.getColumnIndex("ha_y"));
        dev.ha_z = c.getInt(c.getColumnIndex("ha_z"));
        dev.ha_state = c.getInt(c.getColumnIndex("ha_state"));
        dev.ha_energy = c.getInt(c.getColumnIndex("ha_energy"));
        // Only the columns belonging to this row's type are read; unknown types get the common
        // fields alone.
        switch (dev.ha_type) {
            case HaDevice.TYPE_LIGHT:
                dev.ha_isdimmer = c.getInt(c.getColumnIndex("ha_isdimmer"));
                break;
            case HaDevice.TYPE_IRAC:
                dev.ha_modeid = c.getInt(c.getColumnIndex("ha_modeid"));
                dev.ha_modename = c.getString(c.getColumnIndex("ha_modename"));
                break;
            case HaDevice.TYPE_ZONE:
                dev.ha_ztype = c.getInt(c.getColumnIndex("ha_ztype"));
                break;
            case HaDevice.TYPE_IRDEV:
                dev.ha_skintype = c.getInt(c.getColumnIndex("ha_skintype"));
                dev.ha_modeid = c.getInt(c.getColumnIndex("ha_modeid"));
                dev.ha_modename = c.getString(c.getColumnIndex("ha_modename"));
                break;
            case HaDevice.TYPE_SCENARIO:
                dev.ha_scetype = c.getInt(c.getColumnIndex("ha_scetype"));
                dev.ha_isenergy = c.getInt(c.getColumnIndex("ha_isenergy"));
                break;
            case HaDevice.TYPE_ITACH:
                dev.ha_skintype = c.getInt(c.getColumnIndex("ha_skintype"));
                dev.ha_ip = c.getString(c.getColumnIndex("ha_ip"));
                dev.ha_cmdname = c.getString(c.getColumnIndex("ha_cmdname"));
                dev.ha_port = c.getInt(c.getColumnIndex("ha_port"));
                dev.ha_cmdid = c.getInt(c.getColumnIndex("ha_cmdid"));
                // Any non-zero value becomes true, matching the 1 or 0 written by
                // saveOrUpdatDevicetoDB.
                dev.ha_isother = (c.getInt(c.getColumnIndex("ha_isother")) != 0);
                dev.ha_cmdtext = c.getString(c.getColumnIndex("ha_cmdtext"));
                break;
        }
        return dev;
    }

    /**
     * Advances with moveToNext from the cursor's current position; a freshly queried cursor sits
     * before the first row, so every row is read. The cursor is left open for the caller to close.
     */
    private static ArrayList<HaDevice> fetchAllDBMsgs(Cursor c) {
        ArrayList<HaDevice> ret = new ArrayList<HaDevice>();

        while (c.moveToNext()) {
            ret.add(fetchOneMsg(c));
        }
        return ret;
    }

    /**
     * The selection is built from an int constant, so no argument binding is needed. Returns null,
     * not an empty list, for a null cursor or zero rows, and closes the cursor whenever one was
     * returned.
     */
    public static ArrayList<HaDevice> filterAreas(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_AREA;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_LIGHT rows, which also carry ha_isdimmer.
     */
    public static ArrayList<HaDevice> filterLigs(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_LIGHT;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_AC485 rows, which carry only the common columns.
     */
    public static ArrayList<HaDevice> filterAc485(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_AC485;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_IRAC rows; the result can hold several rows per ha_id, one per
     * mode.
     */
    public static ArrayList<HaDevice> filterIrAC(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_IRAC;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_CURTAIN rows.
     */
    public static ArrayList<HaDevice> filterCurtains(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_CURTAIN;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_UFH rows.
     */
    public static ArrayList<HaDevice> filterUfhs(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_UFH;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_RELAY rows.
     */
    public static ArrayList<HaDevice> filterRelays(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_RELAY;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_ZONE rows, which also carry ha_ztype.
     */
    public static ArrayList<HaDevice> filterZones(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_ZONE;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_IRDEV rows, with skin type and mode columns.
     */
    public static ArrayList<HaDevice> filterIrdevs(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_IRDEV;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_SCENARIO rows, with ha_scetype and ha_isenergy.
     */
    public static ArrayList<HaDevice> filterScenarios(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_SCENARIO;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Same query pattern for TYPE_ITACH rows, with address and command columns.
     */
    public static ArrayList<HaDevice> filterIritachs(ContentResolver cr) {
        ArrayList<HaDevice> ret = null;
        String selection = "ha_type=" + HaDevice.TYPE_ITACH;
        Cursor c = cr.query(HaDatabase.Devices.CONTENT_URI,
                null,
                selection, null, null);
        if(c != null) {
            if (c.getCount() > 0) {
                ret = fetchAllDBMsgs(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Deletes every row of one host across all device types, with the code bound as a parameter.
     * The static caches are not touched, so initDevice must run again to drop those devices from
     * the lists.
     */
    public static void delDeviceByHostCode(ContentResolver cr, String hostCode) {
        String selection = "ha_hostcode=?";
        cr.delete(HaDatabase.Devices.CONTENT_URI,
                selection, new String[]{hostCode});
    }

    /**
     * Writes the common columns plus the current type's own columns, then updates the row matching
     * the key for the device's host type and inserts when no row matched.
     */
    public static void saveOrUpdatDevicetoDB(HaDevice dev, ContentResolver cr) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("ha_hosttype", dev.ha_hosttype);
            values.put("ha_hostcode", dev.ha_hostcode);

            values.put("ha_id", dev.ha_id);
            values.put("ha_name", dev.ha_name);
            values.put("ha_comments", dev.ha_comments);
            values.put("ha_type", dev.ha_type);
            values.put("ha_areaid", dev.ha_areaid);
            values.put("ha_x", dev.ha_x);
            values.put("ha_y", dev.ha_y);
            values.put("ha_z", dev.ha_z);
            values.put("ha_state", dev.ha_state);
            values.put("ha_energy", dev.ha_energy);
            switch (dev.ha_type) {
                case HaDevice.TYPE_LIGHT:
                    values.put("ha_isdimmer", dev.ha_isdimmer);
                    break;
                case HaDevice.TYPE_IRAC:
                    values.put("ha_modeid", dev.ha_modeid);
                    values.put("ha_modename", dev.ha_modename);
                    break;
                case HaDevice.TYPE_ZONE:
                    values.put("ha_ztype", dev.ha_ztype);
                    break;
                case HaDevice.TYPE_IRDEV:
                    values.put("ha_skintype", dev.ha_skintype);
                    values.put("ha_modeid", dev.ha_modeid);
                    values.put("ha_modename", dev.ha_modename);
                    break;
                case HaDevice.TYPE_SCENARIO:
                    values.put("ha_scetype", dev.ha_scetype);
                    values.put("ha_isenergy", dev.ha_isenergy);
                    break;
                case HaDevice.TYPE_ITACH:
                    values.put("ha_skintype", dev.ha_skintype);
                    values.put("ha_ip", dev.ha_ip);
                    values.put("ha_cmdname", dev.ha_cmdname);
                    values.put("ha_port", dev.ha_port);
                    values.put("ha_cmdid", dev.ha_cmdid);
                    // The boolean is stored as 1 or 0 so fetchOneMsg can read it back with a
                    // non-zero test.
                    values.put("ha_isother", (dev.ha_isother?1:0));
                    values.put("ha_cmdtext", dev.ha_cmdtext);
                    break;
            }

            // For host type 0, IR types add ha_modeid to the key because each mode has its own
            // row. Device 5, mode 2, host code H updates only that mode's row and inserts it if
            // absent. Numbers are bound as strings through "" + value.
            if(dev.ha_hosttype == 0) {
                if(dev.ha_type == HaDevice.TYPE_IRAC || dev.ha_type == HaDevice.TYPE_IRDEV) {
                    int row = cr.update(HaDatabase.Devices.CONTENT_URI, values,
                            "ha_id=? AND "
                                    + "ha_modeid=? AND "
                                    + "ha_hostcode=?",
                            new String[]{"" + dev.ha_id, "" + dev.ha_modeid, dev.ha_hostcode});
                    // Zero updated rows means no row had this key, so a new row is inserted with
                    // the same values.
                    if (row == 0) {   //update 0 rows, insert
                        cr.insert(HaDatabase.Devices.CONTENT_URI, values);
                    }
                } else {
                    // Other host-type-0 devices have one row per ha_id and host code.
                    int row = cr.update(HaDatabase.Devices.CONTENT_URI, values,
                            "ha_id=? AND "
                                    + "ha_hostcode=?",
                            new String[]{"" + dev.ha_id, dev.ha_hostcode});
                    if (row == 0) {   //update 0 rows, insert
                        cr.insert(HaDatabase.Devices.CONTENT_URI, values);
                    }
                }
            } else if(dev.ha_hosttype == 1) {
                int row = cr.update(HaDatabase.Devices.CONTENT_URI, values,
                        "ha_name=? AND "
                                + "ha_cmdname=? AND "
                                + "ha_hostcode=?",
                        new String[]{dev.ha_name, dev.ha_cmdname, dev.ha_hostcode});
                if (row == 0) {   //update 0 rows, insert
                    cr.insert(HaDatabase.Devices.CONTENT_URI, values);
                }
            }
        }
    }

}
