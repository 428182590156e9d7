/*
 * Reads the phone's serving cell, CDMA base-station data and neighbouring cells from
 * TelephonyManager and turns them into JSON for the location task. The constructor registers a
 * PhoneStateMonitor for cell-location and signal-strength events; without the permission at table
 * index 0 it leaves telephonyManager unset. collectCellInfo() resets the per-call fields, refills
 * them from the current CellLocation and builds up to three cell objects from
 * getNeighborCellIds(); on CDMA it replaces these with one object parsed from
 * buildCdmaCellString(). getCellJson() and buildCdmaCellString() each repeat the CDMA read on
 * their own, and each successful read adds a CellRecord to cellRecords.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SettingsUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoCollector {
   private static final String[] strings;
   int psc;
   private int baseStationId;
   private int cellId;
   private Context context;
   private boolean isCdma;
   private boolean isGsm;
   /**
    * Text form of the most recent CDMA CellRecord, set by buildCdmaCellString and by the direct
    * CDMA path of collectCellInfo.
    */
   private String lastCellString;
   private PhoneStateListener listener;
   private int lac;
   /**
    * Degrees, obtained by dividing the CDMA base-station value by 14400. Keeps the value from the
    * last CDMA read, since collectCellInfo does not reset it.
    */
   private double latitude;
   private double longitude;
   private int mcc;
   private int mnc;
   private int networkId;
   private int systemId;
   private TelephonyManager telephonyManager;
   private String networkType;
   private String networkInfo;
   private String operatorName;
   /**
    * Grows by one record per successful direct CDMA read and is never cleared in this class.
    */
   private ArrayList<CellRecord> cellRecords;

   /**
    * Stores the passed context as is. The listen mask 18 is LISTEN_CELL_LOCATION (16) plus
    * LISTEN_SIGNAL_STRENGTH (2).
    */
   public CellInfoCollector(Context context) {
      this.psc = 0;
      this.baseStationId = 0;
      this.cellId = 0;
      this.isCdma = false;
      this.isGsm = false;
      this.lac = 0;
      this.latitude = 0.0D;
      this.longitude = 0.0D;
      this.mcc = 0;
      this.mnc = 0;
      this.networkId = 0;
      this.systemId = 0;
      this.networkType = "";
      this.networkInfo = "";
      this.operatorName = "";
      this.cellRecords = new ArrayList<CellRecord>();
      this.context = null;
      this.context = context;
      // Without this permission no listener is registered and telephonyManager stays null, so the
      // read methods end up returning null.
      if(!SettingsUtil.hasPermission(context, strings[0])) {
         return;
      }

      try {
         this.listener = new PhoneStateMonitor(this);
         this.telephonyManager = (TelephonyManager)context.getSystemService(strings[25]);
         this.telephonyManager.listen(this.listener, 18);
      } catch (Exception e) {
         DebugLog.logSetupError();
      }

   }

   /**
    * Performs the same CDMA read as getCellJson but returns the record's toString(), which
    * collectCellInfo parses as a JSON object. Returns null without the permission, on a non-CDMA
    * phone or on any exception.
    */
   private String buildCdmaCellString() {
      if(this.context != null && !SettingsUtil.hasPermission(this.context, strings[0])) {
         return null;
      } else {
         try {
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            String operator = this.telephonyManager.getNetworkOperator();
            int length = operator.length();
            // mcc and mnc are parsed only from a five-character operator code: "31026" gives mcc
            // 310 and mnc 26. Longer codes keep the previous values here, while the record's mcc
            // below still takes the first three characters.
            if(length == 5) {
               this.mcc = Integer.parseInt(operator.substring(0, 3));
               this.mnc = Integer.parseInt(operator.substring(3, length));
            }

            // Phone type 2 is TelephonyManager.PHONE_TYPE_CDMA.
            if(this.telephonyManager.getPhoneType() == 2) {
               if(cellLocation instanceof CdmaCellLocation) {
                  CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
                  if(cellLocation != null) {
                     // Base station coordinates are given in quarter seconds.
                     this.latitude = (double)cdmaLocation.getBaseStationLatitude() / 14400.0D;
                     this.longitude = (double)cdmaLocation.getBaseStationLongitude() / 14400.0D;
                     this.systemId = cdmaLocation.getSystemId();
                     this.baseStationId = cdmaLocation.getBaseStationId();
                     this.networkId = cdmaLocation.getNetworkId();
                     (new StringBuilder()).append(this.systemId);
                     DebugLog.logVerbose();
                     (new StringBuilder()).append(this.baseStationId);
                     DebugLog.logVerbose();
                     (new StringBuilder()).append(this.networkId);
                     DebugLog.logVerbose();
                     CellRecord record = new CellRecord();
                     record.setBaseStationId(this.baseStationId);
                     record.setNetworkId(this.networkId);
                     record.setSystemId(this.systemId);
                     // An operator code shorter than three characters makes substring throw, and
                     // the catch below turns that into a null result.
                     record.setMcc(Integer.parseInt(operator.substring(0, 3)));
                     record.setRadioType(strings[1]);
                     this.cellRecords.add(record);
                     (new StringBuilder()).append(record.summary());
                     DebugLog.logInfo();
                     this.lastCellString = record.toString();
                     return this.lastCellString;
                  }
               }
            }
         } catch (Exception ignored) {
            ;
         }

         return null;
      }
   }

   public final int getBaseStationId() {
      return this.baseStationId;
   }

   /**
    * Reads the CDMA cell afresh on each call and returns the record's toJsonArray(). A non-CDMA
    * phone, a missing permission or a failure gives null.
    */
   public final JSONArray getCellJson() {
      if(this.context != null && !SettingsUtil.hasPermission(this.context, strings[0])) {
         return null;
      } else {
         try {
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            String operator = this.telephonyManager.getNetworkOperator();
            int length = operator.length();
            if(length == 5) {
               this.mcc = Integer.parseInt(operator.substring(0, 3));
               this.mnc = Integer.parseInt(operator.substring(3, length));
            }

            if(this.telephonyManager.getPhoneType() == 2) {
               if(cellLocation instanceof CdmaCellLocation) {
                  CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
                  if(cellLocation != null) {
                     // Example: a raw latitude of 1800000 gives 1800000 / 14400 = 125.0 degrees.
                     this.latitude = (double)cdmaLocation.getBaseStationLatitude() / 14400.0D;
                     this.longitude = (double)cdmaLocation.getBaseStationLongitude() / 14400.0D;
                     this.systemId = cdmaLocation.getSystemId();
                     this.baseStationId = cdmaLocation.getBaseStationId();
                     this.networkId = cdmaLocation.getNetworkId();
                     (new StringBuilder()).append(this.systemId);
                     DebugLog.logVerbose();
                     (new StringBuilder()).append(this.baseStationId);
                     DebugLog.logVerbose();
                     (new StringBuilder()).append(this.networkId);
                     DebugLog.logVerbose();
                     CellRecord record = new CellRecord();
                     record.setBaseStationId(this.baseStationId);
                     record.setNetworkId(this.networkId);
                     record.setSystemId(this.systemId);
                     record.setMcc(Integer.parseInt(operator.substring(0, 3)));
                     record.setRadioType(strings[1]);
                     this.cellRecords.add(record);
                     return record.toJsonArray();
                  }
               }
            }
         } catch (Exception e) {
            // Failures are printed and fall through to the null return.
            e.printStackTrace();
         }

         return null;
      }
   }

   /**
    * Returns null when no CellLocation can be read, including when telephonyManager is null
    * because the constructor lacked the permission; the resulting exception is caught here.
    */
   public final JSONArray collectCellInfo() {
      CellLocation location = null;

      try {
         location = this.telephonyManager.getCellLocation();
      } catch (Exception e) {
         DebugLog.logCellError();
      }

      if(location == null) {
         DebugLog.logWarning(strings[22], strings[23]);
         return null;
      } else {
         // Resets the per-call identity fields so values from an earlier call do not leak into
         // this result. latitude, longitude and the CDMA ids are not reset.
         this.isGsm = false;
         this.isCdma = false;
         this.cellId = 0;
         this.lac = 0;
         this.mcc = 0;
         this.mnc = 0;
         this.networkType = "";
         this.networkInfo = "";
         this.operatorName = "";
         // A null context skips the permission check.
         if(this.context == null || SettingsUtil.hasPermission(this.context, strings[0])) {
            // Reads the location a second time after the reset. If this read fails, the fields
            // stay zero and the JSON below carries zeros.
            location = null;

            try {
               location = this.telephonyManager.getCellLocation();
            } catch (Exception e) {
               DebugLog.logCellError();
            }

            if(location == null) {
               DebugLog.logDebug();
            } else {
               this.operatorName = this.telephonyManager.getNetworkOperatorName();
               // The network type name, network info and operator name read here go into every
               // cell object below.
               this.networkType = SettingsUtil.networkTypeName(this.telephonyManager.getNetworkType());
               this.networkInfo = SettingsUtil.getNetworkInfo(this.context);
               (new StringBuilder(strings[20])).append(this.networkType).append(strings[10]).append(this.operatorName).append(strings[2]).append(this.networkInfo);
               DebugLog.logDebug();
               // Stays 0 if getPhoneType throws, which skips the CDMA branch below.
               int phoneType = 0;

               try {
                  phoneType = this.telephonyManager.getPhoneType();
                  if(location instanceof GsmCellLocation) {
                     this.isGsm = true;
                     GsmCellLocation gsmLocation = (GsmCellLocation)location;
                     this.cellId = gsmLocation.getCid();
                     this.lac = gsmLocation.getLac();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               try {
                  String operator = this.telephonyManager.getNetworkOperator();
                  int length = operator.length();
                  // Unlike the other readers, this one splits any code longer than three
                  // characters: "310260" gives mcc 310 and mnc 260.
                  if(length > 3) {
                     this.mcc = Integer.parseInt(operator.substring(0, 3));
                     this.mnc = Integer.parseInt(operator.substring(3, length));
                  }

                  if(phoneType == 2) {
                     if(location instanceof CdmaCellLocation) {
                        CdmaCellLocation cdmaLocation = (CdmaCellLocation)location;
                        this.latitude = (double)cdmaLocation.getBaseStationLatitude() / 14400.0D;
                        this.longitude = (double)cdmaLocation.getBaseStationLongitude() / 14400.0D;
                        this.systemId = cdmaLocation.getSystemId();
                        this.baseStationId = cdmaLocation.getBaseStationId();
                        this.networkId = cdmaLocation.getNetworkId();
                        (new StringBuilder(strings[4])).append(this.systemId).append(strings[18]).append(this.baseStationId).append(strings[17]).append(this.networkId);
                        DebugLog.logVerbose();
                        CellRecord record = new CellRecord();
                        record.setBaseStationId(this.baseStationId);
                        record.setNetworkId(this.networkId);
                        record.setSystemId(this.systemId);
                        // Here the mcc is set only when the operator code has at least three
                        // characters, so a short code does not abort the record.
                        if(operator != null && operator.length() >= 3) {
                           record.setMcc(Integer.parseInt(operator.substring(0, 3)));
                        }

                        record.setRadioType(strings[1]);
                        this.cellRecords.add(record);
                        (new StringBuilder(strings[11])).append(record.summary());
                        DebugLog.logInfo();
                        this.lastCellString = record.toString();
                     } else {
                        // Other CDMA location classes are read through reflection.
                        Class<?> locationClass = location.getClass();
                        // The getter names come from the string table. A missing method or a
                        // non-Integer result throws, and the catch logs it while leaving isCdma
                        // false.
                        Method baseStationGetter = locationClass.getMethod(strings[8], new Class[0]);
                        Method systemGetter = locationClass.getMethod(strings[5], new Class[0]);
                        Method networkGetter = locationClass.getMethod(strings[19], new Class[0]);
                        Object[] noArgs = new Object[0];
                        this.baseStationId = ((Integer)baseStationGetter.invoke(location, noArgs)).intValue();
                        this.systemId = ((Integer)systemGetter.invoke(location, noArgs)).intValue();
                        this.networkId = ((Integer)networkGetter.invoke(location, noArgs)).intValue();
                        Method latitudeGetter = locationClass.getMethod(strings[12], new Class[0]);
                        Method longitudeGetter = locationClass.getMethod(strings[15], new Class[0]);
                        this.latitude = ((Integer)latitudeGetter.invoke(location, noArgs)).intValue() / 14400.0D;
                        this.longitude = ((Integer)longitudeGetter.invoke(location, noArgs)).intValue() / 14400.0D;
                     }

                     // Set after either CDMA path completes, which later makes the method return
                     // the CDMA object instead of the per-cell array.
                     this.isCdma = true;
                  }
               } catch (Exception e) {
                  DebugLog.logCellError();
               }
            }
         } else {
            // Without the permission nothing is read, but an array is still built from the zeroed
            // fields.
            DebugLog.logPermissionDenied();
         }

         JSONArray result = new JSONArray();
         // Holds pairs of cell id and signal level, with the serving cell first and then the
         // neighbours.
         int[] cellIds = this.getNeighborCellIds();
         long lacValue = (long)this.lac;
         int mccValue = this.mcc;
         int mncValue = this.mnc;
         // Fewer than two values (no serving cell, or no neighbours) is replaced by the serving
         // cell paired with -60. Because -60 is outside 0..31, that cell reports signal 0; with
         // cellId 0 the result is {0, -60}.
         if(cellIds.length < 2) {
            cellIds = new int[]{this.cellId, -60};
         }

         // Stepping by two over pairs and stopping at index 4 gives at most three cells: the
         // serving cell and two neighbours.
         for(int index = 0; index < cellIds.length && index <= 4; index += 2) {
            int rssi = cellIds[index + 1];
            int signal;
            // Converts a level from 0 to 31 to dBm as 2 × level − 113, so level 20 gives −73 and
            // level 0 gives −113. Anything else, such as 99, becomes 0.
            if(rssi >= 0 && rssi <= 31) {
               signal = rssi * 2 - 113;
            } else {
               signal = 0;
            }

            try {
               JSONObject cell = new JSONObject();
               // Every object carries the same lac, mcc, mnc, network type, network info and
               // operator name. Only the cell id and signal differ, and the field at index 6 is
               // always 0.
               cell.put(strings[13], cellIds[index]);
               cell.put(strings[7], lacValue);
               cell.put(strings[3], mccValue);
               cell.put(strings[24], mncValue);
               cell.put(strings[9], signal);
               cell.put(strings[6], 0);
               cell.put(strings[16], this.networkType);
               cell.put(strings[21], this.networkInfo);
               cell.put(strings[14], this.operatorName);
               result.put(cell);
            } catch (Exception e) {
               // A failed put drops only this cell, and the loop goes on.
               e.getMessage();
               DebugLog.logError();
            }
         }

         // For CDMA the per-cell array is discarded. A JSONException or NullPointerException from
         // the record string falls back to it.
         if(this.isCdma) {
            try {
               JSONObject cdmaCell = new JSONObject(this.buildCdmaCellString());
               JSONArray cdmaArray = (new JSONArray()).put(cdmaCell);
               return cdmaArray;
            } catch (JSONException e) {
               ;
            } catch (NullPointerException e) {
               ;
            }
         }

         return result;
      }
   }

   /**
    * Returns [cellId, psc, cid1, rssi1, ...], an empty array when cellId is 0, or just [cellId]
    * when there are no neighbours. With three neighbours of which one has cid 65535, the buffer
    * has 8 slots, only 6 are used, and a 6-element copy is returned.
    */
   public final int[] getNeighborCellIds() {
      if(this.cellId == 0) {
         return new int[0];
      } else {
         List<NeighboringCellInfo> neighbors = this.telephonyManager.getNeighboringCellInfo();
         if(neighbors != null && neighbors.size() != 0) {
            int size = neighbors.size();
            // Room for the serving pair plus one pair per neighbour; the array is trimmed below
            // after invalid neighbours are skipped.
            int[] values = new int[size * 2 + 2];
            int pos = 0 + 1;
            values[0] = this.cellId;
            int next = pos + 1;
            values[pos] = this.psc;

            for(NeighboringCellInfo info : neighbors) {
               int cid = info.getCid();
               // Skips neighbours whose cid is 0 or below, or equal to 0xFFFF (65535).
               if(cid > 0 && cid != '\uffff') {
                  int rssiPos = next + 1;
                  values[next] = cid;
                  next = rssiPos + 1;
                  values[rssiPos] = info.getRssi();
               }
            }

            int[] result = new int[next];
            System.arraycopy(values, 0, result, 0, next);
            return result;
         } else {
            return new int[]{this.cellId};
         }
      }
   }

   /**
    * Reflects only the last collectCellInfo call.
    */
   public final boolean isCdmaPhone() {
      return this.isCdma;
   }

   public final boolean isGsmPhone() {
      return this.isGsm;
   }

   /**
    * Returns 1.0 in every case. On GSM it also queries the neighbours and discards the result.
    */
   public final float getSignalStrength() {
      if(this.isCdma) {
         return 1.0F;
      } else {
         if(this.isGsm) {
            this.getNeighborCellIds();
         }

         return 1.0F;
      }
   }

   static {
      // Decodes the string table.
      String[] table = new String[26];
      // Uses the same table loop as the location task with its own five-position key: each entry
      // is XORed char by char, interned and stored. stage advances the slot from 0 through 25, and
      // the loop stops after slot 25.
      String encoded = "";
      int stage = -1;
      int slot = 0;

      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         int pending;
         if(length == 1) {
            pos = 0;
            pending = 1;
         } else {
            pos = 0;
            pending = 0;
         }

         while(true) {
            if(pending != 0) {
               int keyIndex = pos;

               while(true) {
                  char ch = chars[pos];
                  int key;
                  switch(keyIndex % 5) {
                  case 0:
                     key = 52;
                     break;
                  case 1:
                     key = 70;
                     break;
                  case 2:
                     key = 125;
                     break;
                  case 3:
                     key = 19;
                     break;
                  default:
                     key = 10;
                  }

                  chars[pos] = (char)(ch ^ key);
                  ++keyIndex;
                  // This always breaks for a non-empty array, so each pass XORs one char and the
                  // outer loop then advances pos.
                  if(length != 0) {
                     break;
                  }

                  pos = length;
               }

               pos = keyIndex;
               pending = 0;
               continue;
            }

            if(length <= pos) {
               String decoded = (new String(chars)).intern();
               switch(stage) {
               case 0:
                  table[slot] = decoded;
                  slot = 2;
                  encoded = "";
                  stage = 1;
                  break;
               case 1:
                  table[slot] = decoded;
                  slot = 3;
                  encoded = "";
                  stage = 2;
                  break;
               case 2:
                  table[slot] = decoded;
                  slot = 4;
                  encoded = "";
                  stage = 3;
                  break;
               case 3:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 4;
                  slot = 5;
                  break;
               case 4:
                  table[slot] = decoded;
                  slot = 6;
                  encoded = "";
                  stage = 5;
                  break;
               case 5:
                  table[slot] = decoded;
                  slot = 7;
                  encoded = "";
                  stage = 6;
                  break;
               case 6:
                  table[slot] = decoded;
                  slot = 8;
                  encoded = "";
                  stage = 7;
                  break;
               case 7:
                  table[slot] = decoded;
                  slot = 9;
                  encoded = "";
                  stage = 8;
                  break;
               case 8:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 9;
                  slot = 10;
                  break;
               case 9:
                  table[slot] = decoded;
                  slot = 11;
                  encoded = "";
                  stage = 10;
                  break;
               case 10:
                  table[slot] = decoded;
                  slot = 12;
                  encoded = "";
                  stage = 11;
                  break;
               case 11:
                  table[slot] = decoded;
                  slot = 13;
                  encoded = "";
                  stage = 12;
                  break;
               case 12:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 13;
                  slot = 14;
                  break;
               case 13:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 14;
                  slot = 15;
                  break;
               case 14:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 15;
                  slot = 16;
                  break;
               case 15:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 16;
                  slot = 17;
                  break;
               case 16:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 17;
                  slot = 18;
                  break;
               case 17:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 18;
                  slot = 19;
                  break;
               case 18:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 19;
                  slot = 20;
                  break;
               case 19:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 20;
                  slot = 21;
                  break;
               case 20:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 21;
                  slot = 22;
                  break;
               case 21:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 22;
                  slot = 23;
                  break;
               case 22:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 23;
                  slot = 24;
                  break;
               case 23:
                  table[slot] = decoded;
                  slot = 25;
                  encoded = "";
                  stage = 24;
                  break;
               case 24:
                  table[slot] = decoded;
                  break decode;
               default:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 0;
                  slot = 1;
               }

               // Leaving the inner loop restarts the outer one, which reloads encoded for the next
               // slot.
               break;
            }

            pending = 1;
         }
      }

      strings = table;
   }
}
