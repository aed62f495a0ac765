/*
 * Stores IM packets per user in the t_packet table, always going through the ContentResolver and a
 * URI built from the helper's authority, so the provider does the SQL. Saving is an upsert: an
 * update keyed on user and packet_id, then an insert for whatever updated no row. savePacket does
 * this for one packet, and saveAllPacket does it in batches. Writes and removals first require a
 * non-empty username from IMClientConfig. Change notifications on the URI reach a ContentObserver
 * registered in the constructor, which relays them to the registered OnDbEventListener objects.
 */
package com.pingan.core.im.client.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.PAPacketParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * database Dao for IM
 *
 */
public class IMClientPacketDao implements IMClientDaoInterface {
    public static final String TABLE_NAME = "t_packet";
    /**
     * These are parallel arrays: FIELD_TYPES[i] is the SQL type of FIELD_NAMES[i], so all three
     * columns are TEXT, and both arrays must keep the same length and order.
     */
    public static final String[] FIELD_NAMES = {IMClientPacketColumns.USER,
            IMClientPacketColumns.PACKET_ID,
            IMClientPacketColumns.PACKET,};
    public static final String[] FIELD_TYPES = {"TEXT", "TEXT", "TEXT"};
    private static final String TAG = IMClientPacketDao.class.getSimpleName();
    private final ArrayList<OnDbEventListener> listenerList = new ArrayList<OnDbEventListener>(
            3);
    private final IMClientDBHelper helper;
    private Context context;
    private ContentObserver dbObserver;

    /**
     * Instantiates a new iMClientPacket dao.
     *
     * @param context
     */
    public IMClientPacketDao(Context context) {
        this.context = context;
        helper = IMClientDBHelper.getHelper(context);
        dbObserver = new DBContentObserver(IMClientDBHelper.getHelper(context).getHandler());

        context.getContentResolver().registerContentObserver(getContentUri(), true, dbObserver);

    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public String[] getFieldName() {
        return FIELD_NAMES;
    }

    public String[] getFieldType() {
        return FIELD_TYPES;
    }

    /**
     * This fires the observer registered in the constructor, which calls dispatchDbListener. The
     * provider never calls notifyChange itself, so listeners learn of writes only when a caller
     * passes notify as true or calls this directly.
     */
    public void notifyDBChange() {
        context.getContentResolver().notifyChange(getContentUri(), null);
    }

    public Uri getContentUri() {
        return Uri.parse("content://" + IMClientDBHelper.getHelper(context).getAuthority() + "/"
                + getTableName());
    }

    public void addDbEventListener(OnDbEventListener listener) {

        synchronized (this.listenerList) {
            listenerList.add(listener);
        }

    }

    public void removeDbEventListener(OnDbEventListener listener) {

        synchronized (this.listenerList) {
            listenerList.remove(listener);
        }
    }

    /**
     * Calls every listener while holding the listenerList lock. A listener that adds or removes
     * listeners inside onDatabaseChange changes the list during iteration, which the ArrayList
     * iterator rejects with ConcurrentModificationException.
     */
    public void dispatchDbListener() {

        synchronized (this.listenerList) {
            Iterator<OnDbEventListener> it = listenerList.iterator();
            while (it.hasNext()) {
                OnDbEventListener listener = it.next();
                listener.onDatabaseChange(helper, getTableName());

            }
        }

    }

    /**
     * Save PAPacket.
     *
     * @param packet the pa packet
     */
    public synchronized boolean savePacket(PAPacket packet, boolean notify) {
        PALog.d(TAG, "savePacket getUsername:" + IMClientConfig.getInstance().getUsername());
        boolean result = false;
        // The user column is part of the row key below, so with no username nothing is written and
        // false is returned.
        if (TextUtils.isEmpty(IMClientConfig.getInstance().getUsername())) {
            PALog.w(TAG, "updateConfig username is null");
            return result;
        }
        ContentValues values = new ContentValues();

        String username = IMClientConfig.getInstance().getUsername();
        values.put(IMClientPacketColumns.USER, username);
        values.put(IMClientPacketColumns.PACKET_ID, packet.getPacketID());
        values.put(IMClientPacketColumns.PACKET, packet.toString());

        boolean isSucc = false;
        ContentResolver contentResolver = context.getContentResolver();
        String where = "user =? and packet_id =?";
        String[] whereValue = {username, packet.getPacketID()};
        // This is the first upsert step: it overwrites the stored text of a row with the same user
        // and packet_id. count is the number of rows changed, which is 0 when the packet is new.
        int count = contentResolver.update(this.getContentUri(), values, where, whereValue);

        if (count > 0) {
            isSucc = true;
        } else {
            // A returned URI counts as success; the provider returns null when the insert fails.
            if (null != contentResolver.insert(getContentUri(), values)) {
                count = 1;
                isSucc = true;
            }
        }

        if (count > 0) {
            isSucc = true;
        }
        // Observers hear of the write only when the caller asked for it and a row was changed or
        // added.
        if (notify && isSucc) {
            notifyDBChange();
        }
        return isSucc;
    }

    /**
     * Upserts a list in two batches and modifies paPacketList in place: packets whose update hit a
     * row are removed, so the caller's list ends up holding only the packets sent for insert.
     * Returns true whenever a username is set, whatever the batches did.
     */
    public boolean saveAllPacket(ArrayList<PAPacket> paPacketList, boolean notify) {
        boolean result = false;
        if (TextUtils.isEmpty(IMClientConfig.getInstance().getUsername())) {
            PALog.w(TAG, "updateConfig username is null");
            return result;
        }

        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                paPacketList.size());
        String username = IMClientConfig.getInstance().getUsername();
        for (PAPacket packet : paPacketList) {
            ContentValues values = new ContentValues();

            values.put(IMClientPacketColumns.USER, username);
            values.put(IMClientPacketColumns.PACKET_ID, packet.getPacketID());
            values.put(IMClientPacketColumns.PACKET, packet.toString());

            //Add update
            String where = "user =? and packet_id =?";
            String[] whereValue = {username, packet.getPacketID()};
            // There is one update per packet, in list order, so results[i] below belongs to
            // paPacketList.get(i).
            operations.add(ContentProviderOperation.newUpdate(this.getContentUri()).withValues(values).withSelection(where, whereValue).build());
        }
        ContentProviderResult[] results = null;
        try {
            // If this batch throws, results stays null and the filter below is skipped, leaving
            // every packet to be inserted.
            results = contentResolver.applyBatch(helper.getAuthority(), operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        ArrayList<PAPacket> updateList = new ArrayList<PAPacket>(paPacketList.size());
        // For example, with packets A, B and C where only A and C already exist, the counts are 1,
        // 0 and 1, so A and C are removed and only B is left for inserting. Removal waits until
        // after the scan so indexes still line up with results.
        if (results != null && results.length > 0) {
            for (int i = 0; i < results.length; i++) {
                if (results[i].count.intValue() > 0) {
                    updateList.add(paPacketList.get(i));
                }
            }
            for (PAPacket packet : updateList) {
                paPacketList.remove(packet);
            }
        }

        if (paPacketList.size() > 0) {
            for (PAPacket packet : paPacketList) {
                ContentValues values = new ContentValues();

                values.put(IMClientPacketColumns.USER, username);
                values.put(IMClientPacketColumns.PACKET_ID, packet.getPacketID());
                values.put(IMClientPacketColumns.PACKET, packet.toString());

                //Add insert
                operations.add(ContentProviderOperation.newInsert(getContentUri()).withValues(values).build());
            }
        }

        try {
            contentResolver.applyBatch(helper.getAuthority(), operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // The result is true here even when either batch threw, since those exceptions are only
        // printed.
        result = true;
        return result;
    }

    public synchronized boolean removePacket(String packetID) {
        return this.removePacket(packetID, false);
    }

    /**
     * remove packet data.
     *
     * @param packetID the packet id
     */
    public synchronized boolean removePacket(String packetID, boolean notify) {
        boolean result = false;
        PALog.v("httppush", "httppush 移除推送内容  packetID:" + packetID);
        if (TextUtils.isEmpty(IMClientConfig.getInstance().getUsername())) {
            PALog.w(TAG, "updateConfig username is null");
            return result;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The filter is packet_id alone; the username check above only decides whether the delete
        // runs.
        String where = "packet_id =?";
        String[] whereValue = {packetID};
        int count = contentResolver.delete(this.getContentUri(), where, whereValue);
        if (count > 0) {
            result = true;
        }
        if (notify && result) {
            notifyDBChange();
        }
        return result;
    }

    /**
     * Query all.
     *
     * @return the ArrayList
     */
    public ArrayList<PAPacket> queryAll(String... excIDs) {
        ArrayList<PAPacket> result = new ArrayList<PAPacket>();
        ContentResolver contentResolver = context.getContentResolver();
        String where = "user = ? ";
        StringBuilder whereBuilder = new StringBuilder(where);
        String[] args = null;
        if (excIDs != null && excIDs.length > 0) {
            args = new String[excIDs.length + 1];
            // The base clause ends in a space, so two IDs give "user = ? and packet_id NOT IN
            // (?,?)" with args {username, id1, id2}. deleteCharAt then drops the trailing comma
            // the loop leaves.
            whereBuilder.append("and packet_id NOT IN (");
            args[0] = IMClientConfig.getInstance().getUsername();

            for (int i = 0; i < excIDs.length; i++) {
                whereBuilder.append("?,");
                args[i + 1] = excIDs[i];
            }
            whereBuilder.deleteCharAt(whereBuilder.length() - 1);
            whereBuilder.append(")");
        } else {
            args = new String[]{IMClientConfig.getInstance().getUsername()};
        }

        where = whereBuilder.toString();

        String[] projection = {IMClientPacketColumns.PACKET};
        PALog.i("bugTrace", "url" + this.getContentUri() + " projection:" + projection + " selection:" + where
                + " selectionArgs" + args);
        Cursor cursor = null;
        // Each row's text is parsed back into a PAPacket. Any exception, including a missing
        // packet column, stops reading and returns the packets parsed so far, and the cursor is
        // closed in every case.
        try {
            cursor = contentResolver.query(this.getContentUri(), projection, where, args, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PAPacket iqPacket = PAPacketParserUtils
                            .parserXmlToPAPacket(cursor.getString(cursor.getColumnIndexOrThrow(IMClientPacketColumns.PACKET)));
                    result.add(iqPacket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Puts each named field as text. Because of the "" + concatenation, a missing key becomes the
     * string "null", and a null map gives empty values.
     */
    private ContentValues genContentValues(HashMap<String, Object> data, String[] fieldName) {
        ContentValues values = new ContentValues();
        for (String filed : fieldName) {
            if (data != null)
                values.put(filed, "" + data.get(filed));
        }
        return values;
    }

    /**
     * Column names of the packet table.
     */
    public static final class IMClientPacketColumns implements BaseColumns {
        public static final String USER = "user";
        public static final String PACKET_ID = "packet_id";
        public static final String PACKET = "packet";
    }

    /**
     * Because onChange runs on the helper's handler passed in here, listeners are called on that
     * handler's thread.
     */
    private class DBContentObserver extends ContentObserver {
        public DBContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            dispatchDbListener();
            super.onChange(selfChange);
        }
    }

}
